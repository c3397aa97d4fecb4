package com.lorrovia.ios.security.combined;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.security.laua.LauaSecurityRuntime;
import com.lorrovia.ios.security.ls.LsSecurityRuntime;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.lawrm.exception.RMDirectoryException;
import com.lorrovia.lawrm.util.RMUserApis;
import com.lorrovia.lawsec.api.job.Job;
import com.lorrovia.lawsec.api.job.Report;
import com.lorrovia.rdtech.crtio.DynamicCrtioMsg;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.EvalRecord;

import java.util.Set;

import net.sf.ehcache.CacheException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CombinedSecurityRuntime is a IosSecurityRuntime which 
 * delegates to a LAUA or LS runtime as the invoking user 
 * is LAUA or LS. CombinedSecurityRuntime finds this using the 
 * user API.
 */
public class  CombinedSecurityRuntime 
    implements IosSecurityRuntime
{   
    /**
     * What string.
     */
    public static final String WhatStr =
	"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/combined/Attic/CombinedSecurityRuntime.java,v 1.1.4.1.2.18 2010/01/12 06:32:54 devuser Exp $;";
    

    /**
     * CombinedSecurityRuntime constructor comment.
     * @exception IosSecurityException IOS end user directory exception
     */
    public CombinedSecurityRuntime() 
	throws IosSecurityException
    {
	// The field initializers have already created both the LS and LAUA runtimes before this runs;
	// here only the shared flag cache is made ready.
	establishCache();
    }

    
    /**
     * establishCache - this intializes the LS flag cache if it 
     * currently doesn't exist.
     * @exception IosSecurityException ios end user directory exception
     */
    private void establishCache() 
	throws IosSecurityException
    {       
	// The cache field is static, so all instances share one flag cache; only the first
	// construction builds it and later ones return here and reuse it. This check is made without a
	// lock.
	if (m_lsUserCache != null) return;

	if (LOG.isDebugEnabled()){
	    LOG.debug("creating lsUserFlagCache");
	}             
	
	try {   	
	    // A cache already registered under this name is reused rather than added again, so the
	    // flags survive the creation of further runtimes.
	    if (!LawsonCacheManager.getInstance().cacheExists("lsUserFlagCache")){
		LawsonCacheManager.getInstance().addCache("lsUserFlagCache");                
	    }
	    // The wrapper is built over the named Ehcache, keyed by user id with a Boolean LS flag as
	    // the value.
	    m_lsUserCache = new LawsonCache<String, Boolean>(LawsonCacheManager.getInstance().getEhcache("lsUserFlagCache"));
	} catch (CacheException e){        
	    // Cache failures are rethrown as IosSecurityException with an empty key, so the
	    // constructor declares only that exception.
	    throw new IosSecurityException("", e);
	}
    }
    

    /**
     * isDataAreaSecured method comment.
     * <p>
     * @return true if data area is secured, false otherwise
     * @param dataAreaName A la data area name
     * @param user Profile user
     * @exception IosSecurityException IOS security exception
     */
    public IosSecurityResult isDataAreaSecured(String dataAreaName,
					       UserProfile user)
	throws IosSecurityException
    {
	// Every public check follows this pattern: resolve the user's LS flag first, then hand the
	// call unchanged to the LS runtime when it is set and to the LAUA runtime otherwise. If the
	// flag cannot be resolved, the check throws instead of falling back to LAUA.
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isDataAreaSecured(dataAreaName,
							 user);
	}
	return m_lauaSecurityRuntime.isDataAreaSecured(dataAreaName,
						       user);
    }
    

    /**
     * isDrillSecured method comment.
     * <p>
     * @return true if drill is secured, false otherwise
     * @param dataAreaName A la data area name
     * @param drill Profile drill
     * @param user Profile user
     * @exception IosSecurityException IOS security exception
     */
    public IosSecurityResult isDrillSecured(String dataAreaName,
					    DrillRule drill,
					    UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isDrillSecured(dataAreaName,
						      drill,
						      user);
	}
	return m_lauaSecurityRuntime.isDrillSecured(dataAreaName,
						    drill,
						    user);
    }
    

    /**
     * isDistributionGroupSecured method comment.
     * <p>
     * @return true if distribution group is secured, false otherwise
     * @param distributionGroupName String distribution group name
     * @param user UserProfile user
     * @exception IosSecurityException Ios exception
     */
    public IosSecurityResult isDistributionGroupSecured(String distributionGroupName,
							UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isDistributionGroupSecured(distributionGroupName,
								  user);
	}
	return m_lauaSecurityRuntime.isDistributionGroupSecured(distributionGroupName,
								user);
    }


    /**
     * isPrinterSecured method comment.
     * <p>
     * @return true if printer is secured
     * @param printerName String
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */
    public IosSecurityResult isPrinterSecured(String printerName,
					      UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isPrinterSecured(printerName,
							user);
	}
	return m_lauaSecurityRuntime.isPrinterSecured(printerName,
						      user);
    }
	
    

    /**
     * isSystemCodeSecured method comment.
     * <p>
     * @return true if system code is secured
     * @param dataAreaName String data area
     * @param systemCode String system code
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */
    public IosSecurityResult isSystemCodeSecured(String dataAreaName,
						 String systemCode,
						 UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isSystemCodeSecured(dataAreaName, 
							   systemCode, 
							   user);
	}
	return m_lauaSecurityRuntime.isSystemCodeSecured(dataAreaName,
							 systemCode,
							 user);
    }
    

    /**
     * isTableSecured method comment.
     * <p>
     * @return true if table is secured, false otherwise
     * @param dataAreaName String data area name
     * @param tableName String table name
     * @param actionCode String action code
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */
    public IosSecurityResult isTableSecured(String dataAreaName, 
					    String tableName, 
					    String actionCode, 
					    UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isTableSecured(dataAreaName, 
						      tableName, 
						      actionCode, 
						      user);
	}
	return m_lauaSecurityRuntime.isTableSecured(dataAreaName, 
						    tableName, 
						    actionCode, 
						    user);
    }


    /**
     * Returns a set of secured fields within the designated table.
     * @param dataArea The name of the data area the table belongs.
     * @param tableName The name of the table that the field belongs.
     * @param user The user performing the action.
     * @return A possibly empty set of fields within the specified dataArea.table which
     * have some security restriction.
     *
     * @exception IosSecurityException Underlying system
     * exception
     */
    public Set getSecuredTableFields(String dataArea,
			             String tableName,
			             UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.getSecuredTableFields(dataArea,
							     tableName,
							     user);
	}
	return m_lauaSecurityRuntime.getSecuredTableFields(dataArea,
			                                   tableName,
			                                   user);
    }
    

    /**
     * isTableDataSecured method comment.
     * <p>
     * @return true if table is secured, false otherwise
     * @param dataAreaName String data area name
     * @param file DBFile to check
     * @param actionCode String action code
     * @param fields Set fields in issue
     * @param evalRec EvalRecord eval record
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */    
    public IosSecurityResult isTableDataSecured(String dataAreaName,
						DBFile file, 
						String actionCode, 
						Set fields,
						EvalRecord evalRec,
						UserProfile user)
	throws IosSecurityException
    {
        if (checkLS(user)){
	    return m_lsSecurityRuntime.isTableDataSecured(dataAreaName, 
							  file, 
							  actionCode, 
							  fields,
							  evalRec,
							  user);


	}
	return m_lauaSecurityRuntime.isTableDataSecured(dataAreaName, 
						        file, 
						        actionCode, 
						        fields,
						        evalRec,
						        user);
    }
    

    /**
     * isTableDataSecured method comment.
     * <p>
     * @return true if table is secured, false otherwise
     * @param dataAreaName String data area name
     * @param systemCode String system code
     * @param file DBFile to check
     * @param actionCode String action code
     * @param fields Set fields in issue
     * @param evalRec EvalRecord eval record
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */ 
    public IosSecurityResult isTableDataSecured(String dataAreaName,
						String systemCode,
						DBFile file, 
						String actionCode, 
						Set fields,
						EvalRecord evalRec,
						UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isTableDataSecured(dataAreaName, 
							  systemCode, 
							  file, 
							  actionCode, 
							  fields,
							  evalRec,
							  user);


	}
	return m_lauaSecurityRuntime.isTableDataSecured(dataAreaName, 
						        systemCode, 
						        file, 
						        actionCode, 
						        fields,
						        evalRec,
							user);
    }
    

    /**
     * getTableRestrictionType method comment.
     * <p>
     * @return tablerestriction type
     * @param dataArea String 
     * @param tableName String table name
     * @param actionCode String action code
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */ 
    public int getTableRestrictionType(String dataArea,
		                       String tableName,
		                       String actionCode, 
		                       UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.getTableRestrictionType(dataArea,
                                                               tableName,
                                                               actionCode,
                                                               user);


        }
	return m_lauaSecurityRuntime.getTableRestrictionType(dataArea,
                                                             tableName,
                                                             actionCode,
							     user);
    }
    

    /**
     * getRestrictedTableFields method comment.
     * <p>
     * @return Set[]
     * @param dataArea String 
     * @param tableName String table name
     * @param actionCode String action code
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */ 
    public Set[] getRestrictedTableFields(String dataArea,
		                          String tableName,
		                          String actionCode, 
		                          UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.getRestrictedTableFields(dataArea,
			                                        tableName,
			                                        actionCode,
			                                        user);


	}
	return m_lauaSecurityRuntime.getRestrictedTableFields(dataArea,
			                                      tableName,
                                                              actionCode,
							      user);
    }
    

    /**
     * isTokenSecured method comment.
     * <p>
     * @return true if token is secured, false otherwise
     * @param dataAreaName String data area name
     * @param tokenName String token name
     * @param actionCode String action code
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */ 
    public IosSecurityResult isTokenSecured(String dataAreaName, 
					    String tokenName, 
					    String actionCode, 
					    UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isTokenSecured(dataAreaName, 
						      tokenName, 
						      actionCode, 
						      user);


	}
	return m_lauaSecurityRuntime.isTokenSecured(dataAreaName, 
						    tokenName, 
						    actionCode, 
						    user);

    }

    
    /**
     * isTokenSecured method comment.
     * <p>
     * @return true if token is secured, false otherwise
     * @param dataAreaName String data area name
     * @param tokenName String token name
     * @param actionCode String action code
     * @param user UserProfile
     * @param audit boolean audit flag, used only by the LS runtime
     * @exception IosSecurityException IOS security exception
     */ 
    public IosSecurityResult isTokenSecured(String dataAreaName, 
					    String tokenName, 
					    String actionCode, 
					    UserProfile user,
						boolean audit)
						throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isTokenSecured(dataAreaName, 
						      tokenName, 
						      actionCode, 
						      user, audit);


	}
	// The LAUA runtime has no audit form of this check, so the audit flag is dropped on this path.
	return m_lauaSecurityRuntime.isTokenSecured(dataAreaName, 
						    tokenName, 
						    actionCode, 
						    user);

    }

    /**
     * isTabSecured method comment.
     * <p>
     * @return true if tab is secured, false otherwise
     * @param dataAreaName String data area name
     * @param tokenName String token name
     * @param lsTabName String LS tab name
     * @param tabName String tab name
     * @param tabNumber int tab number
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */  
    public IosSecurityResult isTabSecured(String dataAreaName,
					  String tokenName,
					  String lsTabName,
					  String tabName,
					  int tabNumber,
					  UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    // Both tab names go to whichever runtime is chosen; each picks the one it uses.
	    return m_lsSecurityRuntime.isTabSecured(dataAreaName, 
						    tokenName,
						    lsTabName,
						    tabName,
						    tabNumber,
						    user);


	}
	return m_lauaSecurityRuntime.isTabSecured(dataAreaName, 
						  tokenName,
						  lsTabName,
						  tabName,
						  tabNumber,
						  user);
    }
    

    /**
     * getTokenRestrictionType method comment.
     * <p>
     * @return token restriction type
     * @param dataArea String 
     * @param tokenName String token name
     * @param actionCode String action code
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */ 
    public int getTokenRestrictionType(String dataArea,
		                       String tokenName,
		                       String actionCode, 
		                       UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.getTokenRestrictionType(dataArea,
                                                               tokenName,
                                                               actionCode,
                                                               user);


        }
	return m_lauaSecurityRuntime.getTokenRestrictionType(dataArea,
                                                             tokenName,
                                                             actionCode,
							     user);
    }
    

    /**
     * getRestrictedTokenFields method comment.
     * <p>
     * @return Set[]
     * @param dataArea String 
     * @param tokenName String token name
     * @param actionCode String action code
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */
    public Set[] getRestrictedTokenFields(String dataArea,
					  String tokenName,
					  String actionCode,
					  UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.getRestrictedTokenFields(dataArea,
			                                        tokenName,
			                                        actionCode,
			                                        user);


	}
	return m_lauaSecurityRuntime.getRestrictedTokenFields(dataArea,
			                                      tokenName,
                                                              actionCode,
							      user);
    }
    

    /**
     * isTokenDataSecured method comment.
     * <p>
     * @return IosSecurityResult
     * @param dataAreaName String data area name
     * @param crtio DynamicCrtioMsg token data
     * @param actionCode String action code
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */
    public IosSecurityResult isTokenDataSecured(String dataAreaName,
						DynamicCrtioMsg crtio, 
						String actionCode, 
						UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isTokenDataSecured(dataAreaName, 
						          crtio, 
						          actionCode, 
						          user);


	}
	return m_lauaSecurityRuntime.isTokenDataSecured(dataAreaName, 
						        crtio, 
						        actionCode, 
							user);
    }
    

    /**
     * isBatchUserSecured method comment.
     * <p>
     * @return true if batch user is secured, false otherwise
     * @param userName String batch user name
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */ 
    public IosSecurityResult isBatchUserSecured(String userName,
					        UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isBatchUserSecured(userName,
				     		          user);


	}
	return m_lauaSecurityRuntime.isBatchUserSecured(userName,
							user);
    }
    

    /**
     * isBatchUserViewReportSecured method comment.
     * <p>
     * @return true if batch user is secured, false otherwise
     * @param userName String batch user name
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */
    public IosSecurityResult isBatchUserViewReportSecured(String userName,
					        UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    return m_lsSecurityRuntime.isBatchUserViewReportSecured(userName,
				     		          user);


	}
	return m_lauaSecurityRuntime.isBatchUserViewReportSecured(userName,
							user);
    }
    

    /** 
     * isJobQueueSecured method comment.
     * <p>
     * @return true if job queue is secured, false otherwise
     * @param jobQueue String job queue
     * @exception IosSecurityException IOS security exception
     */
    public IosSecurityResult isJobQueueSecured(String jobQueue,
						   UserProfile user)
						   throws IosSecurityException{
						       if (checkLS(user)){
							   // The job queue check is routed like the others.
							   return m_lsSecurityRuntime.isJobQueueSecured(jobQueue, user);
						       }
						       return m_lauaSecurityRuntime.isJobQueueSecured(jobQueue, user);
						   }

    /** 
     * isJobSecured method comment.
     * <p>
     * @return true if job is secured, false otherwise
     * @param jobName String job name
     * @param jobOwnerUserName String job owner
     * @exception IosSecurityException IOS security exception
     */ 
    public IosSecurityResult isJobSecured(String jobName,
                                          String jobOwnerUserName,
                                          UserProfile user)
    throws IosSecurityException
	{
        IosSecurityRuntime rt;
        if (checkLS(user))
            {
                rt = m_lsSecurityRuntime;
            }
        else rt = m_lauaSecurityRuntime;
        
        return rt.isJobSecured(jobName, jobOwnerUserName, user);
	}

    /**
     * Job form of isJobSecured: resolves name and owner from the job and routes like the string
     * form.
     */
    public IosSecurityResult isJobSecured(Job myJob,
                                          UserProfile user)
    throws IosSecurityException
	{
        // Name and owner are read from the job before the user is checked, so a null job fails
        // before any directory lookup. From here on the path is the same as the string form above.
        String jobName = myJob.getJobName();
        String jobOwnerUserName = myJob.getJobOwner();
        IosSecurityRuntime rt;
        if (checkLS(user))
            {
                rt = m_lsSecurityRuntime;
            }
        else rt = m_lauaSecurityRuntime;
        
        return rt.isJobSecured(jobName, jobOwnerUserName, user);
	
	}
    

    /**
     * see com.lorrovia.ios.security.IosSecurityRuntime.isReportSecured(Report, UserProfile)
     */
    public IosSecurityResult isReportSecured(Report myReport,
			                  UserProfile user)
	throws IosSecurityException
    {
	IosSecurityRuntime runtime;
	if (checkLS(user))     
	    {
	    runtime = m_lsSecurityRuntime;
	    }
	else
	    {
	    runtime = m_lauaSecurityRuntime;
	    }
	// The Report object is passed through as is; only the choice of runtime depends on the user.
	return runtime.isReportSecured(myReport, user);
    }

    /** 
     * isExecutableSecured method comment.
     * <p>
     * @return IosSecurityResult
     * @param executableName String executable name
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */ 
    public IosSecurityResult isExecutableSecured(String executableName,
                                                 UserProfile user)
    throws IosSecurityException
	{
        IosSecurityRuntime runtime;
        if (checkLS(user))
            {
                runtime = m_lsSecurityRuntime;
            }
        else
            {
                runtime = m_lauaSecurityRuntime;
            }
        
        // The result of the chosen runtime is returned without change.
        return runtime.isExecutableSecured(executableName, user);
	}


    

    /**
     * isGenUserSecured method comment.
     * <p>
     * @return true if generic user is secured, false otherwise
     * @param user UserProfile
     * @exception IosSecurityException IOS security exception
     */ 
    public IosSecurityResult isGenUserSecured(UserProfile user)
	throws IosSecurityException
    {
	if (checkLS(user)){
	    // Only the user is passed; the runtime chosen by the LS flag decides the result.
	    return m_lsSecurityRuntime.isGenUserSecured(user);

	}
	return m_lauaSecurityRuntime.isGenUserSecured(user);
	
    }
    

    /**
     * refreshCache method comment.
     * <p>
     * @exception IosSecurityException Ios security exception
     */
    public void refreshCache()
	throws IosSecurityException
    {    
        // Order matters: the LS runtime is refreshed first, then LAUA, then the flag cache. If
        // either runtime throws, the flag cache is not cleared and users keep their cached LS
        // flags.
        m_lsSecurityRuntime.refreshCache();
        m_lauaSecurityRuntime.refreshCache();
	try {
	    // Clearing the flags makes the next check for each user query the directory again, so a
	    // user moved between LS and LAUA is routed afresh.
	    m_lsUserCache.removeAll();
	} catch (CacheException e){
	    throw new IosSecurityException("", e);
	}
    }
    

    /**
     * checkLS - is the profile using LS.
     * @param user A profile user
     * @return true if LS
     * @exception IosSecurityException Ios end user directory exception
     */
    private boolean checkLS(UserProfile user)
	throws IosSecurityException
    {
	// Declared before the try so the error handlers can log it; it stays null if getId itself
	// fails.
	String userId = null;
	try {
	    // A null user fails here with a NullPointerException, which none of the handlers below
	    // catch.
	    userId = user.getId();
	    if (LOG.isDebugEnabled()) {
		LOG.debug("checking LS flag for user " + user.getId());
	    }             
	    Boolean checkLS = null;
	    // Reads take the cache lock so the lookup does not overlap a directory call made under the
	    // same lock.
	    synchronized(m_lsUserCache){
		checkLS = m_lsUserCache.getEntry(user.getId());
	    }
	    // A null entry means the user is not cached yet: ask the user directory once and store the
	    // answer. A cached flag is reused until refreshCache clears it or the cache drops it.
	    if (checkLS == null){

		if (LOG.isDebugEnabled()){
		    LOG.debug("caching LS flag for user " + user.getId());
		}                    
		// The directory call runs under the cache lock, so misses from all threads are serialized,
		// while the store below is outside the lock. Two threads missing on the same user can each
		// query the directory, and the later put overwrites the first.
		synchronized(m_lsUserCache){
                    checkLS = Boolean.valueOf(RMUserApis.checkLS(user.getId()));
                }
                m_lsUserCache.putEntry(user.getId(), checkLS);
	    }
	    // Never null here, since a miss has just filled it, so unboxing cannot fail.
	    return checkLS.booleanValue();
	} catch(AgentException ae) {
            if (LOG.isErrorEnabled()) {
                LOG.error("checkLS() throws AgentException for userId=" + userId + ae);
            }
            // AgentException keeps its key so the caller's message lookup still works.
            throw new IosSecurityException(ae.getKey(),
					   ae);
        } catch(RMDirectoryException rmde) {
            if (LOG.isErrorEnabled()) {
                LOG.error("checkLS() throws RMDirectoryException for userId=" + userId + rmde);
            }
            // Directory failures become an unchecked SystemRuntimeException, so they pass through
            // every public check without being declared.
            throw new SystemRuntimeException("Lawson RM",
                                             rmde);
	}   catch (CacheException ce){
	    // Cache failures carry an empty key, as in establishCache.
	    throw new IosSecurityException("", ce);
	}
    }

    /**
     * checks if the data in the job is restricted by tokens on the table
     * @return IosSecurityResult
     * @param jobName Name of the job/batch
     * @param jobOwnerUserName Name of the job owner
     * @param tokenName name of the token
     * @param user User performing the action
     */
    public IosSecurityResult isJobSecuredByToken(String jobName,
                                                 String jobOwnerUserName,
                                                 String tokenName,
                                                 UserProfile user)
    throws IosSecurityException 
    {
        IosSecurityRuntime rt;
        if ( checkLS(user) )
        {
            rt = m_lsSecurityRuntime;
        } 
        else rt = m_lauaSecurityRuntime;
        
        // Routed like isJobSecured, with the token name added.
        return rt.isJobSecuredByToken(jobName, jobOwnerUserName,tokenName, user);
    }

    /** 
     * Logger for this class.
     */
    private static final Log LOG =
        LogFactory.getLog(CombinedSecurityRuntime.class);

    
    /**
     * The reference to the LSSecurityRuntime.
     */
    private LsSecurityRuntime m_lsSecurityRuntime = 
	new LsSecurityRuntime();
    
    
    /**
     * The reference to the LauaSecurityRuntime.
     */
    private LauaSecurityRuntime m_lauaSecurityRuntime = 
	new LauaSecurityRuntime();
    

    /**
     * User cache for LS.
     * This cache will be used to add users and their LS flag.
     * The key will be the user id and the value is a Boolean indicating
     * whether user is LS or not.
     */
    private static  LawsonCache<String, Boolean> m_lsUserCache = null;
}
