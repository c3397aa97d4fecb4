package com.lorrovia.ios.security;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.lawsec.api.job.Job;
import com.lorrovia.lawsec.api.job.Report;
import com.lorrovia.rdtech.crtio.DynamicCrtioMsg;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.EvalRecord;

import java.util.Set;

/**
 * Implementations are created by name through IosSecurityFactory, so each needs a public
 * no-argument constructor.
 */
public interface IosSecurityRuntime
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/Attic/IosSecurityRuntime.java,v 1.3.2.1.2.12 2009/08/18 09:18:56 devfour Exp $";
    
    /**
     * These single-letter codes are the only values meant for the operation parameter of the table
     * and token checks.
     */
    public static final String INQUIRE = "I";

    public static final String ADD = "A";

    public static final String CHANGE = "C";

    public static final String DELETE = "D";

    /**
     * Check whether the user has access to basic operations against data
     * areas.
     * @param dataarea - the dataarea name that is being secured.
     * @param userProfile - the current user profile to control security
     *                 enforcement.
     * @return result - the results of the security enforcement.
     * @throws IosSecurityException
     */
    public IosSecurityResult isDataAreaSecured(String dataarea, UserProfile userProfile) 
        throws IosSecurityException;

    /**
     * Checks whether the user may follow the given drill rule within the data area.
     */
    public IosSecurityResult isDrillSecured(String dataarea, 
                                            DrillRule drillRule, 
                                            UserProfile userProfile)
        throws IosSecurityException;

    /**
     * Check whether the user has access to a file within a dataarea to
     * <code>operation</code>.  Valid operations are: inquire, add, change,
     * and delete.  The values to check for the various operations are 
     * <code>INQUIRE</code>, <code>ADD</code>, <code>CHANGE</code>, and
     * <code>DELETE</code>, respectively. These values must be sent as the 
     * operation parameter.
     * @param dataarea - the dataarea to which the file belongs.
     * @param table - the file name to which access will be checked.
     * @param operation - the operation that will be checked against access.
     * @param userProfile - the current user profile.
     * @return result - the results of the security enforcement.
     * @throws IosSecurityException
     */
    public IosSecurityResult isTableSecured(String dataarea, 
                                            String table, 
                                            String operation,
                                            UserProfile userProfile) 
        throws IosSecurityException;

    /**
     * Checks access to the data of the table described by dbf, for the given action code, columns
     * and record.
     */
    public IosSecurityResult isTableDataSecured(String dataarea,
                                                DBFile dbf,
                                                String actionCode,
                                                Set columns,
                                                EvalRecord evalRec,
                                                UserProfile userProfile)
        throws IosSecurityException;

    /**
     * Returns the table's restriction type for the operation as an int code.
     */
    public int getTableRestrictionType(String dataarea,
                                       String table,
                                       String operation,
                                       UserProfile userProfile)
        throws IosSecurityException;
    
    /**
     * Returns the restricted fields for the table and operation as an array of sets rather than a
     * single set.
     */
    public Set[] getRestrictedTableFields(String dataarea,
                                          String table,
                                          String operation,
                                          UserProfile userProfile)
        throws IosSecurityException;

    /**
     * Same check as the other isTableDataSecured, with the system code added as a separate
     * argument.
     */
    public IosSecurityResult isTableDataSecured(String dataarea, 
                                                String systemCode,
                                                DBFile dbf, 
                                                String actionCode,
                                                Set columns, 
                                                EvalRecord evalRec, 
                                                UserProfile profile) 
        throws IosSecurityException;

    /**
     * Check whether the user has access to basic operations against tokens 
     * (or stored token documents) within a dataarea.  If the data area is 
     * secured a <code>SecurityResult</code> object will be returned that 
     * indicates whether the user has access to the basic <code>INQUIRE</code>,
     * <code>ADD</code>,<code>CHANGE</code>, and <code>DELETE</code> operations.
     * 
     * @param dataarea - the dataarea name that is being secured.  This name
     *                   must be the name of the dataarea and NOT the cell
     *                   address.
     * @param tokenName - the name of the token that is to be secured.
     * @param operation - the operation that will be checked against access.
     * @param userProfile - the current user profile to control security
     *                 enforcement.
     * @return result - the results of the security enforcement.  If the return
     *                  value is <code>null</code>if the opn is not being 
     *                  secured.
     * @throws IosSecurityException
     */
    public IosSecurityResult isTokenSecured(String dataarea, 
                                            String tokenName, 
                                            String operation, 
                                            UserProfile userProfile) 
        throws IosSecurityException;
    
    /**
     * Check whether the user has access to basic operations against tokens 
     * (or stored token documents) within a dataarea.  If the data area is 
     * secured a <code>SecurityResult</code> object will be returned that 
     * indicates whether the user has access to the basic <code>INQUIRE</code>,
     * <code>ADD</code>,<code>CHANGE</code>, and <code>DELETE</code> operations.
     * The method also needs to know whether any other check on the fields
     * needs to be done or not.
     * 
     * @param dataarea - the dataarea name that is being secured.  This name
     *                   must be the name of the dataarea and NOT the cell
     *                   address.
     * @param tokenName - the name of the token that is to be secured.
     * @param operation - the operation that will be checked against access.
     * @param userProfile - the current user profile to control security
     *                 enforcement.
     * @param canStopCheckForFields - whether the check on fields needs to be stopped or not.
     * @return result - the results of the security enforcement.  If the return
     *                  value is <code>null</code>if the opn is not being 
     *                  secured.
     * @throws IosSecurityException
     */
    public IosSecurityResult isTokenSecured(String dataarea, 
                                            String tokenName, 
                                            String operation, 
                                            UserProfile userProfile,
                                            boolean canStopCheckForFields) 
        throws IosSecurityException;
    
    /**
     * Checks whether the user may run the named executable.
     */
    public IosSecurityResult isExecutableSecured(String execName, 
                                                 UserProfile profile)
        throws IosSecurityException;
        
    /**
     * Check whether the user has access to a tab within a dataarea.
     * @param dataarea - the dataarea name that is being secured.  This name
     *                   must be the name of the dataarea and NOT the cell
     *                   address.
     * @param tabName - the name of the tab.
     * @param userProfile - the current user profile to control security
     *                 enforcement.
     * @return result - the results of the security enforcement.  If the return
     *                  value is <code>null</code>if the opn is not being 
     *                  secured.
     * @throws IosSecurityException
     */
    public IosSecurityResult isTabSecured(String dataarea, 
                                          String tokenName,
                                          String lsTabName,
                                          String tabName,
                                          int tabIndex,
                                          UserProfile userProfile)
        throws IosSecurityException;
    
    /**
     * The token counterpart of getTableRestrictionType.
     */
    public int getTokenRestrictionType(String dataarea, 
                                       String tokenName,
                                       String operation,
                                       UserProfile userProfile)
        throws IosSecurityException;

    /**
     * The token counterpart of getRestrictedTableFields, also returning an array of sets.
     */
    public Set[] getRestrictedTokenFields(String dataarea,
                                          String tokenName,
                                          String operation,
                                          UserProfile userProfile)
        throws IosSecurityException;

    /**
     * Checks field-level access for a token message, for the given action code.
     */
    public IosSecurityResult isTokenDataSecured(String dataarea,
                                                DynamicCrtioMsg crtioMsg,
                                                String actionCode,
                                                UserProfile userProfile)
        throws IosSecurityException;
    
    public IosSecurityResult isBatchUserSecured(String batchuser,
                                                UserProfile userProfile)
        throws IosSecurityException;

    public IosSecurityResult isBatchUserViewReportSecured(String batchUser,
                                                          UserProfile userProfile)
        throws IosSecurityException;

    public IosSecurityResult isDistributionGroupSecured(String distroGroup,
                                                        UserProfile userProfile)
        throws IosSecurityException;

    public IosSecurityResult isJobQueueSecured(String jobQueue,
                                               UserProfile userProfile)
        throws IosSecurityException;
    
    /**
     * Identifies the job by name and owner; the overload below takes a Job object instead.
     */
    public IosSecurityResult isJobSecured(String jobName,
                                          String jobOwnerUserName,
                                          UserProfile userProfile)
        throws IosSecurityException;
    
    /**
     * Like isJobSecured by name and owner, with tokenName added for a token-based check.
     */
    public IosSecurityResult isJobSecuredByToken(String jobName,
            String jobOwnerUserName,
            String tokenName,
            UserProfile userProfile)
            throws IosSecurityException;
            
    public IosSecurityResult isJobSecured(Job job,
                                          UserProfile userProfile)
        throws IosSecurityException;
    
    /**
     * Checks whether the user may see the given report.
     */
    public IosSecurityResult isReportSecured(Report rpt,
                                             UserProfile userProfile)
        throws IosSecurityException;

    public IosSecurityResult isPrinterSecured(String printer,
                                              UserProfile userProfile)
        throws IosSecurityException;

    /**
     * Checks one system code within a product line.
     */
    public IosSecurityResult isSystemCodeSecured(String productLine,
                                                 String systemCode,
                                                 UserProfile userProfile)
        throws IosSecurityException;

    /**
     * This check depends only on the user profile.
     */
    public IosSecurityResult isGenUserSecured(UserProfile userProfile)
        throws IosSecurityException;

    /**
     * Asks the implementation to reload any security data it has cached.
     */
    public void refreshCache() throws IosSecurityException;
    /**
     * Returns a single Set, unlike getRestrictedTableFields, which returns an array of sets.
     */
    public Set getSecuredTableFields(String dataarea, String table, UserProfile userProfile) throws IosSecurityException;
}
