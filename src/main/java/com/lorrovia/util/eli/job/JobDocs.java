/*
 * Turns records from the JOB, JOBSTEP, QUEUEDJOB, TITLE and USERRPT tables into XML for three
 * request types: a job list, a print manager report list and a job schedule. Each public entry
 * point stores the profile and request type in fields, resolves the internal and display user
 * names, and runs the security checks. It then calls getParameters so that the paging and find
 * fields are set, and hands off to one read method. Each read method pages through Dme results,
 * applies the find or filter rules, and builds XML that ends with a NAVIGATION element holding
 * previous, refresh and next keys. Almost all state lives in instance fields that later steps
 * read, so calls must run in that order and one instance must not serve two requests at once.
 */
package com.lorrovia.util.eli.job;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.groups.user.UserGroup;
import com.lorrovia.ios.jobs.report.ReportDataImpl;
import com.lorrovia.ios.jobs.report.SecurableReportDataImpl;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.lawsec.authen.LSFSecurityAuthenException;
import com.lorrovia.lawsec.authen.LawsonUtil;
import com.lorrovia.rdtech.jnilauntdll.JniLauntdll;
import com.lorrovia.rdtech.util.UnivCfg;
import com.lorrovia.util.eli.EliXML;
import com.lorrovia.util.eli.LawsonLanguage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobDocs reads data from various database tables
 * and returns XML in a structured format.
 *
 * Database tables used are:
 *  JOB, JOBSTEP, QUEUEDJOB, TITLE, USERRPT
 */
public class JobDocs
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/job/"
        + "Attic/JobDocs.java,v 1.6.2.1.2.29.2.5 2010/06/03 04:06:20 devuser Exp $";

    // Set up logging
    private static final Log LOG = LogFactory.getLog(JobDocs.class);
    /**
     * Passed as the first argument of every DmeRequest built in this class.
     */
    private static final String PROGRAM_NAME = "JOBDOCS";

    // Operations used in filter and find methods.
    private static final int NO_FIND_OP     = -1;
    /**
     * EQUALS is an exact, case-insensitive match; STARTS_WITH is a case-sensitive prefix match
     * chosen when the find key ends in '*'. NO_FIND_OP is the default and matches everything.
     */
    private static final int EQUALS         =  1;
    private static final int STARTS_WITH    =  2;

    // Hard-coded Request Type constants
    public static final String JOB_LIST      = "JOBLIST";
    /**
     * Besides naming the request, each of these values is written as the root element name of the
     * message XML built by getMessageXml.
     */
    public static final String PRINT_MANAGER = "PRINTMANAGER";
    public static final String JOB_SCHEDULE  = "JOBSCHEDULE";
    /**
     * Decides whether getUserNameFromDisplayName and getDisplayNameFromUserName convert names
     * through JniLauntdll or return them unchanged.
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("window") != -1;
    private static final boolean IS_OS400   = System.getProperty("os.name").indexOf("400") !=-1;

    // Instance variables
    private UserProfile userProfile;
    /**
     * Set first by each public method so that getMessageXml and the missing-file warning in
     * fileExists use the current request's name.
     */
    private String requestType;
    private String userName;     // internal user name
    private String dspUserName; // user name displayed to end users
    /**
     * Value of _JOBNAME. When non-null it adds a second key to the JOB and JOBSTEP queries,
     * selects URPSET6 on the new USERRPT indexes, and filters rows in code in readQueuedJobs and,
     * on the old indexes, in readUserReports.
     */
    private String jobNameParameter;
    /**
     * Value of _PAGEKEY, the record at which a page starts. Its form depends on the request:
     * "filename,filepath" for the print manager, a job name for the job list and a job number for
     * the schedule.
     */
    private String key;
    /**
     * Only a positive value caps the rows emitted per page; the default of -1 lists every matching
     * row and leaves the navigation keys empty.
     */
    private int pageSize = -1;
    private String findKey;
    /**
     * Set by setFindOperation from the raw _FINDKEY, before getParameters strips a trailing '*'.
     */
    private int findOperation       = NO_FIND_OP;
    private String findKeyField;
    /**
     * When true, records are filtered by findKeyField before paging, so navigation indexes refer
     * to the filtered list.
     */
    private boolean filter;
    /**
     * When true, the record named by key is skipped and the page starts at the next record that
     * matches the find key.
     */
    private boolean findNext;
    /**
     * Set by setOwnerInfo and written as the longname attribute of JOBLIST when non-null.
     */
    private String ownerLongName;
    private String productLine;
    /**
     * Value of _JOBSTATUS. It selects the QUEUEDJOB index in readQueuedJobs and whether
     * readJobSchedule reverses the list.
     */
    private String jobStatus;

    private IosSecurityRuntime iosSecRuntime;
    /**
     * Becomes true once the requested job name has passed security; readQJsForJoblist then skips
     * its per-row isJobSecured call.
     */
    private boolean jobSecurityChecked      = false;
    private final String SEC_VIOLATION      = "Security Violation";
    private final String NO_RECORDS_FOUND   = "No Records Found";

    // Instance variables to control XML generation
    private boolean fDstGrpSec  = true;
    /**
     * Stays true unless NEWURPSETS is TRUE, YES or ON. It decides which USERRPT index
     * readUserReports uses and whether that method filters by job name in code.
     */
    private boolean hasOldURPs = true;

    /**
     * One Dme instance is shared by every query this object makes.
     */
    private Dme dme = null;

    // Maximum number of job names combined into one key value
    private static final int MAXFILTERNODES = 100;

    /**
     * Reads both configuration flags once, so a configuration change only affects instances
     * created after it.
     */
    public JobDocs( )
    {
       iosSecRuntime = IosSecurityFactory.getInstance();

       String newURPSets = UnivCfg.getProperty( "NEWURPSETS" );
       if (newURPSets != null && (newURPSets.equalsIgnoreCase( "TRUE" ) || newURPSets.equalsIgnoreCase( "YES" ) || newURPSets.equalsIgnoreCase( "ON" )))
          hasOldURPs = false; // use the new user report indexes

       // Only the exact value OFF, in any case, turns off the distribution-group check that hides
       // secured reports belonging to other users.
       String strDstGrpSec = UnivCfg.getProperty( "DSTGRPSEC" );
       if (strDstGrpSec != null && strDstGrpSec.equalsIgnoreCase( "OFF" ))
          fDstGrpSec = false;

       dme = new Dme( );
    }

   /**
    * Queries the JOB, JOBSTEP and USERRPT tables by user name
    *
    * @param userProfile is the Agent's UserProfile.  This is used
    *   for authorization and user name.
    * @param parameters are query inputs.
    */
    public String getJobList( UserProfile userProfile, Map parameters )
        throws AgentException
    {
        LawsonLanguage language = null;
        String returnString = null;
        LOG.debug("ENTERING JobDocs.getJobList");

        // Only the first Language attribute is used. Without one, language stays null and titles
        // are looked up without a language list.
        List attrList = userProfile.getAttributes( "Language" );
        if ( attrList.size() > 0 )
        {
            language = new LawsonLanguage( (String) attrList.get(0) );
        }

        // requestType must be set before any early return, so that a security-violation message is
        // wrapped in JOBLIST.
        this.requestType = JOB_LIST;
        this.userProfile = userProfile;
        this.userName = getUserName( parameters );
      	LOG.debug("  after  calling JobDocs.getUserName");

        // The user-level check runs first. A denied user gets a JOBLIST document holding only the
        // Security Violation message.
        if(isUserNameSecured( this.userName ))
        {
            return getMessageXml( SEC_VIOLATION );
        }
      	LOG.debug("  after  calling JobDocs.isUserNameSecured");

        jobNameParameter = (String)parameters.get( "_JOBNAME" );

        // The job-level check runs only when a job name was given; passing it lets later per-row
        // queued-job checks be skipped.
        if(jobNameParameter != null)
        {
            if(isJobSecured( jobNameParameter, this.userName ))
            {
                return getMessageXml( SEC_VIOLATION );
            }
            else
            {
                jobSecurityChecked = true;
		      	LOG.debug("  after  calling JobDocs.isJobSecured");
            }
        }

        // readJobList passes this field to readJobSteps and readUserReports, so it must be set
        // before that call.
        productLine = (String)parameters.get( "_PRODUCTLINE" );

        // Fills key, pageSize, the find fields, filter and findNext, which readJobList and
        // printJobList read.
        getParameters( parameters );

        if ( language == null )
        {
            returnString = new String( readJobList( null ) );
        }
        else
        {
            returnString = new String( readJobList( language.getLanguages()) );
        }

        LOG.debug("LEAVING JobDocs.getJobList");
        return returnString;
    }

   /**
    * Queries the QUEUEDJOB table by user name
    *
    * @param userProfile is the Agent's UserProfile.  This is used
    *   for authorization and user name.
    * @param parameters are query inputs.
    */
    public String getJobSchedule( UserProfile userProfile, Map parameters )
        throws AgentException
    {
        LOG.debug("ENTERING JobDocs.getJobList");
        // Follows the same order of security steps as getJobList, but wraps any message in
        // JOBSCHEDULE.
        this.requestType = JOB_SCHEDULE;
        this.userProfile = userProfile;
        this.userName = getUserName( parameters );
      	LOG.debug("  after  calling JobDocs.getUserName");

        if(isUserNameSecured( this.userName ))
        {
            return getMessageXml( SEC_VIOLATION );
        }
      	LOG.debug("  after  calling JobDocs.isUserNameSecured");

        jobNameParameter = (String)parameters.get( "_JOBNAME" );

        if(jobNameParameter != null)
        {
            if(isJobSecured( jobNameParameter, this.userName ))
            {
                return getMessageXml( SEC_VIOLATION );
            }
            else
            {
                jobSecurityChecked = true;
		      	LOG.debug("  after  calling JobDocs.isJobSecured");
            }
        }

        // Must be stored before readJobSchedule, because readQueuedJobs picks its index from it.
        jobStatus = (String)parameters.get( "_JOBSTATUS" );
        productLine = (String)parameters.get( "_PRODUCTLINE" );

        getParameters( parameters );

        LOG.debug("LEAVING JobDocs.getJobList");
        return new String( readJobSchedule() );
    }

   /**
    * Queries the USERRPT table
    *
    * @param userProfile is the Agent's UserProfile.  This is used
    *   for authorization and user name.
    * @param parameters are query inputs.
    */
    public String getPrintManager( UserProfile userProfile, Map parameters )
        throws AgentException
    {
        LawsonLanguage language = null;
      	LOG.debug("ENTERING JobDocs.getPrintManager");
        this.requestType    = PRINT_MANAGER;
        this.userProfile    = userProfile;

        // The language list only affects description lookups for <online> reports; other reports
        // use JOBSTEP descriptions.
        List attrList = userProfile.getAttributes( "Language" );
        if ( attrList.size() > 0 )
        {
            language = new LawsonLanguage( (String)attrList.get(0) );
        }

        userName = getUserName( parameters );
        jobNameParameter = (String)parameters.get( "_JOBNAME" );
      	LOG.debug("  after  calling JobDocs.getUserName");

        // With a job name, access hinges on the batch-user view-report check instead of the
        // user-group check in isUserNameSecured.
        if(jobNameParameter != null)
        {
            if(isBatchUserViewReportSecured( this.userName ))
            {
                return getMessageXml( SEC_VIOLATION );
            }

            // Marks job security as done so that per-row checks in readQJsForJoblist are skipped
            // on later calls on this instance.
            jobSecurityChecked = true;
            LOG.debug("  after  calling JobDocs.isBatchUserSecuredForSupClass");
        }
        else if(isUserNameSecured( this.userName ))
        {
            return getMessageXml( SEC_VIOLATION );
        }

        LOG.debug("  after  calling JobDocs.isUserNameSecured");

        // Must run before readPrintManager, which reads key, pageSize and the find fields.
        getParameters( parameters );

        String returnString = null;

        if ( language == null )
        {
            returnString = new String( readPrintManager( null ) );
        }
        else
        {
            returnString = new String( readPrintManager( language.getLanguages() ) );
        }

        LOG.debug( "LEAVING JobDocs.getPrintManager" );
        return returnString;
    }

    private String readPrintManager( Vector languages )
        throws AgentException
    {
      	LOG.debug("  ENTERING JobDocs.readPrintManager");

        // TODO does this need to be a vector?
        Vector<UserReport> userReports = readUserReports( userName, null );
      	LOG.debug("    after JobDocs.readUserReports");

        // With filtering, the list used for paging and navigation indexes holds only matching
        // reports.
        if( filter && findKeyField != null )
        {
            userReports = filterUserReports( userReports, findKeyField, findKey );
        	LOG.debug("    after JobDocs.filterUserReports");
        }

        if( userReports.isEmpty() )
            return getMessageXml( NO_RECORDS_FOUND );

        String keyFilename      = "";
        String keyFilepath      = "";

        // The key is split at its first comma. For "RPT1,/prt/dir" the file name is "RPT1" and the
        // path "/prt/dir". If there is no comma, or the comma is the first character, both stay
        // empty and no report matches the key.
        if(key != null)
        {
            int index = key.indexOf( ',' );

            if(index > 0)
            {
                keyFilename = key.substring( 0, index );
                keyFilepath = key.substring( index + 1 );
            }
        }

        UserReport urp          = null;
        String filename         = null;
        String filepath         = null;
        String juname           = null;
        String jobName          = null;
        String jobDescription    = null;
        String jobStatus        = null;
        int size                = 0;
        int startIndex          = 0;
        int nextIndex           = -1;
        // With neither a page key nor a find field, output starts at the first report.
        boolean start           = (key == null && findKeyField == null);
        boolean getNext         = false;
        StringBuffer            sb = new StringBuffer();
        sb.append( "<PRINTMANAGER>\n"  );
        sb.append( "<REPORTS>\n"  );
        List<UserReport> finalReportList = new ArrayList<UserReport>();

        int v_size = userReports.size();
        for ( int i = 0; i < v_size; i++ )
        {
            urp         = userReports.elementAt(i);
            filename    = urp.getPrtFileName();
            filepath    = urp.getPrtFilePath();
            juname      = urp.getJobUserName();

           // findNext mode: the report named by key that also matches the find key sets getNext
           // and is itself skipped. The next matching report starts the page. For reports A, B, C
           // where B is the key and C matches, the page starts at C.
           if ( findNext && key != null && findKeyField != null )
            {
                boolean matchesFindKey = valueMatchesFindKey( urp.getValueByName( findKeyField ) );

                if(getNext && matchesFindKey)
                {
                    start      = true;
                    startIndex  = i;
                    getNext    = false;
                }

                if(filename.equalsIgnoreCase( keyFilename ) && filepath.equalsIgnoreCase( keyFilepath ) && matchesFindKey)
                {
                    getNext = true;
                	continue;
                }
            }
            else if( findKeyField != null && key != null )
            {
                if( filename.equalsIgnoreCase( keyFilename ) && filepath.equalsIgnoreCase( keyFilepath ) &&
                        valueMatchesFindKey( urp.getValueByName( findKeyField )))
                {
                    start = true;
                    startIndex = i;
                }
            }
            else if ( key != null && filename.equalsIgnoreCase( keyFilename ) && filepath.equalsIgnoreCase( keyFilepath ) )
            {
                start = true;
                startIndex = i;
            }
            else if( findKeyField != null && valueMatchesFindKey( urp.getValueByName( findKeyField )))
            {
                if(!start)
                {
                    startIndex = i;
                }

                start = true;
            }

            if ( start )
            {
                // The page is full. nextIndex records the first report not shown, which becomes
                // the NEXTCALL key.
                if( pageSize > 0 && size == pageSize )
                {
                    nextIndex = i;
                    break;
                }

                if ( filename != null && filepath != null )
                {
                    jobName = urp.getJobName();

                    // A report is skipped without using a page slot when its file is missing, when
                    // it belongs to this user and isReportSecured denies it, or when it belongs to
                    // another user, is denied, and the distribution-group check is on.
                    if(!fileExists( filename, filepath ) ||
                      (userName.equals( juname ) && isReportSecured(urp)) ||
                      (!userName.equals( juname ) && isReportSecured(urp) && fDstGrpSec))
                    {
                        continue;
                    }

                    finalReportList.add( urp ) ;
                }

                // Reports with a null file name or path are not listed but still count toward
                // size.
                size++;
            }
        }

      	LOG.debug("    after v_size for loop");

        // Descriptions and statuses are fetched in bulk for the reports that made the page only,
        // not for every report read.
        @SuppressWarnings("unchecked")
        Map<String, String>jobDescriptions = readJobDescriptions( finalReportList );
        @SuppressWarnings("unchecked")
        Map<String, StdConst.JobStatus> jobStatuses = readJobStatuses( finalReportList ); 

        UserReport displayReport = null;
        for ( Iterator<UserReport>it = finalReportList.iterator();it.hasNext();) 
        {
            displayReport = it.next();

            if(displayReport == null)
            {
                continue;
            }

            jobName = displayReport.getJobName();
            jobDescription = null;

            // <online> reports take a title from TITLE by token in the user's languages. Other
            // reports look up the JOBSTEP description keyed as in readJobDescriptions, for example
            // "U1__PAYJOB__1".
            if( jobName.equalsIgnoreCase( "<online>" ))
            {
                jobDescription = getTokenTitle( displayReport.getProductLine(), displayReport.getToken(), languages );
            }
            else
            {
                jobDescription = jobDescriptions.get( displayReport.getJobUserName().trim().toUpperCase() +
                        "__" + jobName.toUpperCase() + "__" + displayReport.getStepNbr() );
            }

            // An empty description is treated as missing so that the title fallback below applies.
            if( jobDescription != null && jobDescription.equals( "" ))
            {
                jobDescription = null;
            }

            if( jobDescription == null )
            {
                // The fallback looks up the title without a language list, so getTokenTitle goes
                // straight to getEnglishTitle; "No Description" is the last resort.
                jobDescription = getTokenTitle( displayReport.getProductLine(), displayReport.getToken(), null );

                if( jobDescription == null || jobDescription.equals( "" ))
                {
                    jobDescription = "No Description";
                }
            }

            sb.append( "<REPORT FILENAME=\"" + escape( displayReport.getPrtFileName() ) );
            sb.append( "\" FILEPATH=\"" + escape( displayReport.getPrtFilePath() ) );
            sb.append( "\" TOKEN=\"" + displayReport.getToken() );
            sb.append( "\" PRODUCTLINE=\"" + displayReport.getProductLine() );
            sb.append( "\" USERNAME=\"" +  escape( dspUserName ));
            sb.append( "\" JOBSTEP=\"" + displayReport.getStepNbrSeq() );
            sb.append( "\" CREATEDATE=\"" +  unformatDate( displayReport.getCreatedDate()) );
            sb.append( "\" CREATETIME=\"" +  unformatTime( displayReport.getCreatedTime()) );
            sb.append( "\" SUBMITUSER=\"" + getDisplayNameFromUserName( displayReport.getSubmittedUser() ) );
            sb.append( "\" JOBUSERNAME=\"" + getDisplayNameFromUserName( displayReport.getJobUserName() ) );

            if( jobName.equalsIgnoreCase( "<online>" ))
            {
                // Writes the job name already escaped, matching what escape would produce for
                // "<online>".
                sb.append( "\" JOBNAME=\"&lt;online&gt;" );
            }
            else
            {
                sb.append( "\" JOBNAME=\"" + escape( jobName ) );
            }

            sb.append( "\" DSTGROUP=\"" + displayReport.getDstGrp() );
            sb.append( "\" JOBDESCRIPTION=\"" + escape( jobDescription ) );

            // Status keys use the job user and job name without a step number, in the same
            // upper-cased form readJobStatuses builds.
            StdConst.JobStatus jobStatusObj = jobStatuses.get( displayReport.getJobUserName().trim().toUpperCase()
                    + "__" + jobName.trim().toUpperCase() );

            // Reset for each report, so a report with no QUEUEDJOB row gets an empty JOBSTATUS.
            jobStatus = "";
            
            if (jobStatusObj != null)
            {
               jobStatus = jobStatusObj.toString();
            }

            sb.append( "\" JOBSTATUS=\"" + jobStatus + "\"/>\n" );
        }

      	LOG.debug("    after XML print loop");

        String previousKey      = "";
        String currentKey       = "";
        String nextKey          = "";

        // Navigation indexes are positions in userReports, so they include reports later skipped
        // for security or missing files.
        if( pageSize > 0 && v_size > 0 )
        {
            // The previous key points pageSize positions back, clamped at 0. With pageSize 10,
            // startIndex 25 gives index 15, and startIndex 4 gives index 0.
            if(startIndex > 0)
            {
                if( (startIndex - pageSize) < 0 )
                {
                    urp = userReports.elementAt( 0 );
                }
                else
                {
                    urp = userReports.elementAt( startIndex - pageSize );
                }

                previousKey = urp.getPrtFileName() + "," + urp.getPrtFilePath();
            }

            urp = userReports.elementAt( startIndex );
            currentKey = urp.getPrtFileName() + "," + urp.getPrtFilePath();

            // nextIndex is only set when the loop broke on a full page; otherwise NEXTCALL stays
            // empty.
            if(nextIndex > 0)
            {
                urp = userReports.elementAt( nextIndex );
                nextKey = urp.getPrtFileName() + "," + urp.getPrtFilePath();
            }
        }

      	LOG.debug("    after pageSize block");

        // An empty page after findNext means no later match exists. PREVIOUSCALL then points at
        // the start of the last full page: with 23 reports and pageSize 10 that is index 13, and
        // with one page or less it is index 0.
        if ( size == 0 )
        {
            if (findNext)
            {
                sb.append( "<MESSAGE>No more records found</MESSAGE>\n" );

                if( pageSize > 0 && v_size > pageSize )
                {
                    urp = userReports.elementAt( v_size - pageSize );
                }
                else
                {
                    urp = userReports.elementAt( 0 );
                }

                previousKey = urp.getPrtFileName() + "," + urp.getPrtFilePath();
            }
            else
            {
                sb.append( "<MESSAGE>No Records Found</MESSAGE>\n" );
            }

        }

      	LOG.debug("    after (size == 0) block");

        sb.append(  "</REPORTS>\n" );
        // Keys are escaped because file names and paths may contain XML-special characters.
        sb.append( "<NAVIGATION PREVIOUSCALL=\"" )
            .append( escape( previousKey ))
            .append( "\" REFRESHCALL=\"" )
            .append( escape( currentKey ))
            .append( "\" NEXTCALL=\"" )
            .append( escape( nextKey ))
            .append( "\" />\n" );
        sb.append(  "</PRINTMANAGER>\n" );

      	LOG.debug("  LEAVING  JobDocs.readPrintManager");
        return sb.toString();
    }
   /**
    * Connect to database and build a Map of descriptions from JOBSTEP entries.
    * Map key format is "<username>__<jobname>__<stepnbr>"
    */
    private Map<String, String> readJobDescriptions( List<UserReport> reportList )
        throws AgentException
    {
        //  Build the dme request object
        DmeRequest jobstepRequest = new DmeRequest( PROGRAM_NAME, "GEN", "JOBSTEP" );
        Record    record;
        RecordSet descRecords;
        Iterator<Record> it;
        String jobstepPDL;

        // Initialize variables
        Map<String, String> jobDescriptions = new HashMap<String, String>();
        // Maps each trimmed job user name to its distinct job names, so each user needs only as
        // many queries as there are chunks of job names.
        Map<String, List<String>> keyMap = new HashMap<String, List<String>>();  // used to build keys
        String jobName;
        String jobUserName;
        StringBuilder jobNameKey = null;
        List<StringBuilder> jobNameKeys = new ArrayList<StringBuilder>(); // used to hold collection of jobNameKey StringBuilders
        // Element 0 holds the job user name and element 1 a semicolon-joined list of job names;
        // the same array is reused for every request.
        String[] keyValues = { null, null };
        int USERNAME_FLD = 0;
        int JOBNAME_FLD = 1;
        int STEPNBR_FLD = 2;
        int DESCRIPTION_FLD = 3;
        int PDL_FLD = 4;
        int keyCounter = 0;

        jobstepRequest.setIndexName( "JSTSET2" );
        String[] stepFieldNames = { "UserName", "Jobname", "Stepnbr", "Description", "Productline" };
        jobstepRequest.setFieldNames( stepFieldNames );

        // Build all keys and store in map
        for( UserReport currentReport : reportList)
        {
            jobName = currentReport.getJobName().trim();

            // <online> reports are skipped here because readPrintManager takes their description
            // from TITLE instead.
            if( jobName.equalsIgnoreCase( "<online>" ))
                continue;

            jobUserName = currentReport.getJobUserName().trim(); 

            if(!keyMap.containsKey( jobUserName ))
                keyMap.put( jobUserName, new ArrayList<String>() );

            if(!keyMap.get( jobUserName ).contains( jobName ))
                keyMap.get( jobUserName ).add( jobName ); 
        }

        // Execute query for each jobUserName key set
        for( String jobUserName_key : keyMap.keySet() )
        {
            List<String> keyValueList = keyMap.get( jobUserName_key );

            if(keyValueList == null || keyValueList.size() == 0 )
               continue;          
            
            keyValues[USERNAME_FLD] = jobUserName_key;
            keyValues[JOBNAME_FLD] = null;
            jobNameKey = null;
            jobNameKeys.clear();
            keyCounter = 0; 
            
            // Generate jobName keys
            for( String key_value : keyValueList )
            {
              // Job names are packed into chunks of at most MAXFILTERNODES joined by ';'. A
              // chunk's builder goes into jobNameKeys when it is started, so 250 names give three
              // keys of 100, 100 and 50 names.
              if(jobNameKey == null)
              {
                  jobNameKey = new StringBuilder();
                  jobNameKeys.add( jobNameKey );
                  jobNameKey.append(key_value);
              }
              else
              {
                  jobNameKey.append(";").append(key_value);
              }

              // Resetting jobNameKey to null makes the next name start a new chunk.
              if(++keyCounter >= MAXFILTERNODES )
              {
                  jobNameKey = null;
                  keyCounter = 0;
              }
            }

            // Make queries for each jobUserName with jobName key set
            for( StringBuilder currentJobNameKey : jobNameKeys ) 
            {
                // One request runs per chunk. The same DmeRequest is reused with only its key
                // values changed.
                keyValues[JOBNAME_FLD] = currentJobNameKey.toString();
                jobstepRequest.setKeyValues(keyValues);
                descRecords = dme.executeRequest( jobstepRequest );
                
                // Add records to the descriptions map.
                it = descRecords.iterator();
                while (it.hasNext()) 
                {
                   record = it.next();
                   jobstepPDL = record.getFieldValue( PDL_FLD ).trim();

                   // Skip record unless productline matches the one from the report
                   if(productLine != null && !jobstepPDL.equals( productLine ))
                      continue;

                   // The key is upper-cased user and job name plus the trimmed step number, so
                   // lookups in readPrintManager must use the same case folding.
                   jobDescriptions.put( record.getFieldValue( USERNAME_FLD ).trim().toUpperCase()
                           + "__" + record.getFieldValue( JOBNAME_FLD ).trim().toUpperCase()
                           + "__" + record.getFieldValue( STEPNBR_FLD ).trim(),
                           record.getFieldValue( DESCRIPTION_FLD ).trim());
                }
            }
        }

        return jobDescriptions;
    }
   /**
    * Connect to database and build a Map of JobStatuses from QUEUEDJOB entries.
    * Map key format is "<username>__<jobname>"
    */
    private Map<String, StdConst.JobStatus> readJobStatuses( List<UserReport> userReports )
        throws AgentException
    {
       // Initialize jobStatusMap
       Map<String, StdConst.JobStatus> jobStatusMap = new HashMap<String, StdConst.JobStatus>();  
       Record jobStatusRecord;
       RecordSet rs;
       Iterator<Record> i;
       String jobName;
       int STATUS_FLD = 0;
       int JOBNAME_FLD = 1;
       int USERNAME_FLD = 2;

       //  Build the dme request object
       DmeRequest queuedjobRequest = new DmeRequest( PROGRAM_NAME, "GEN", "QUEUEDJOB" );
       Map<String, List<String>> keyMap = new HashMap<String, List<String>>();
       String jobUserName;

       // QJBSET11 is queried with the job user name and a semicolon-joined list of job names, as
       // in readJobDescriptions.
       queuedjobRequest.setIndexName( "QJBSET11" );
       String[] fieldNames = { "Status", "Jobname",  "UserName" };
       queuedjobRequest.setFieldNames( fieldNames );

       // Unlike readJobDescriptions, <online> reports are included here, so their job user and
       // name may also be queried.
       for( UserReport currentReport : userReports)
       {
           jobName = currentReport.getJobName().trim();
           jobUserName = currentReport.getJobUserName().trim();
           
            if(!keyMap.containsKey( jobUserName ))
                keyMap.put( jobUserName, new ArrayList<String>() );

            if(!keyMap.get( jobUserName ).contains( jobName ))
                keyMap.get( jobUserName ).add( jobName );
       }

       // Process each entry in keyMap
       String[] keyValues = {null, null};
       for( String jobUserNameKey : keyMap.keySet() )
       {
           List<String> keyValueList = keyMap.get( jobUserNameKey );

           if(keyValueList == null || keyValueList.size() == 0 )
               continue;

           keyValues[0] = jobUserNameKey;
           keyValues[1] = null;
           List<String> jobNameKeys = new ArrayList<String>(); // used to hold collection of jobName keys
           String jobNameKey = null;
           int keyCounter = 0;

           // Generate jobName keys
           for( String keyValue : keyValueList )
           {
             if(jobNameKey == null)
             {
                 jobNameKey = keyValue;
             }
             else
             {
                 jobNameKey += ";" + keyValue;
             }

             // A chunk is added to jobNameKeys only when it reaches MAXFILTERNODES names; the
             // remainder is added after the loop. Exactly 100 names give one key, and nothing is
             // left for the check below.
             if(++keyCounter >= MAXFILTERNODES )
             {
                 jobNameKeys.add( jobNameKey );
                 jobNameKey = null;
                 keyCounter = 0;
             }
           }

           if( jobNameKey != null )
           {
               jobNameKeys.add( jobNameKey );
           }

           // Make queries for each jobUserName with jobName key set
           for( String keyJobName : jobNameKeys ) 
           {
               keyValues[1] = keyJobName;
               queuedjobRequest.setKeyValues( keyValues );
               rs = dme.executeRequest( queuedjobRequest );

               // Add records to the status map.
               i = rs.iterator();
               while ( i.hasNext())
               {
                   jobStatusRecord = i.next();
                   jobName = jobStatusRecord.getFieldValue( JOBNAME_FLD ).trim();

                   if( jobStatusMap.containsKey( jobName ) )
                   { 
                      continue;
                   }

                   // The status field must be numeric; a non-numeric value makes Integer.parseInt
                   // throw NumberFormatException, which ends the request.
                   jobStatusMap.put( ( jobStatusRecord.getFieldValue( USERNAME_FLD ).trim().toUpperCase() + "__"
                          + jobName.toUpperCase()), StdConst.JobStatus.getValue( Integer.parseInt(  ( jobStatusRecord.getFieldValue( STATUS_FLD ).trim() ))));
               }
           }
       }

    return jobStatusMap;
    }

    /**
     * Returns a new vector of the reports whose findKeyField value matches, in their original
     * order. The match uses the findKey and findOperation fields through valueMatchesFindKey, not
     * the findKey argument.
     */
    private Vector<UserReport> filterUserReports( Vector<UserReport> toBeFiltered, String findKeyField, String findKey )
     {
        Vector<UserReport> filtered = new Vector<UserReport>();

        UserReport urp = null;

        for ( int i = 0; i < toBeFiltered.size(); i++ )
        {
            urp = toBeFiltered.elementAt( i );

            if ( valueMatchesFindKey( urp.getValueByName( findKeyField )))
            {
                filtered.add( urp );
            }
        }

        return filtered;
    }

    private String readJobList( Vector languages )
        throws AgentException
    {
      	LOG.debug("  ENTERING JobDocs.readJobList");
        // Reads every JOB row for the user, or only the named job when _JOBNAME was given.
        Vector jobs = readJobsInVector( userName );
      	LOG.debug("    after calling JobDocs.readJobsInVector");

        if( jobs.isEmpty() )
            return getMessageXml( NO_RECORDS_FOUND );

        // Steps are keyed "jobname:stepnbr", for example "PAYJOB:0".
        Map jobSteps = readJobSteps( userName, productLine );
      	LOG.debug("    after calling JobDocs.readJobSteps");
        Vector userReports = readUserReports( userName, productLine );
      	LOG.debug("    after calling JobDocs.readUserReports");
        Vector<JobObject> jobObjects = new Vector<JobObject>();
        Enumeration enumJobs = jobs.elements();
        while ( enumJobs.hasMoreElements() )
        {
            Job job = (Job) enumJobs.nextElement();
            // Only step 0 supplies the product line, token, project and description fallback. A
            // job whose step 0 was dropped by the product-line filter gets empty values.
            JobStep jobStep = (JobStep) jobSteps.get( job.getJobName() + ":0" );
            JobObject jobObject = buildJobObject( job, jobStep, languages );

            // With filtering, only matching jobs reach printJobList, so paging and navigation work
            // on the filtered list.
            if( filter && findKeyField != null )
            {
               if( filterObject( jobObject, findKeyField, findKey ))
                   jobObjects.add( jobObject );
            }
            else
            {
               jobObjects.add( jobObject );
            }
        }
      	LOG.debug("    after processing enumJobs loop");

        String returnString = printJobList( jobObjects, userReports );
      	LOG.debug("    after calling JobDocs.printJobList");
      	LOG.debug("  LEAVING JobDocs.readJobList");

        return returnString;
    }

    /**
     * The description comes from the JOB row, then from the step-0 description, then from the
     * token title, and is "" if all are blank. Job number "" and status -1 are placeholders that
     * printJobList replaces when a queued job exists.
     */
    private JobObject buildJobObject( Job job, JobStep jobStep, Vector languages )
    {

        String product_line = "";
        String token = "";
        String project = "";

        if (jobStep != null)
        {
            product_line = jobStep.getProductLine();
            token = jobStep.getToken();
            project = jobStep.getProject();
        }

        JobObject jobObject = new JobObject();

        // The display name, not the internal name, is stored as the job user name.
        jobObject.setJobUserName( dspUserName );
        jobObject.setJobName( job.getJobName() );
        jobObject.setIsMultiStep( job.isMultiStep() );
        jobObject.setProductLine( product_line );
        jobObject.setToken( token );
        jobObject.setProject( project );
        jobObject.setJobNumber( "" );
        jobObject.setStatus( -1 );

        String job_description = "";
        if ( job.getDescription() != null )
        {
            job_description = job.getDescription();
        }

        if ( job_description.trim().length() == 0 )
        {
            if ( jobStep != null && jobStep.getDescription() != null )
            {
                job_description = jobStep.getDescription();
            }
        }

        if ( job_description.trim().length() == 0 )
        {
            job_description = getTokenTitle( product_line, token, languages );
            LOG.debug( "getTokenTitle = " + job_description );
        }

        if ( job_description == null )
        {
            job_description = "";
        }

        jobObject.setDescription( job_description );
        return jobObject;
    }

    // Looks up the token title in the user's languages, falling back to the default title.
    private String getTokenTitle( String product_line, String token, Vector languages )
    {
        // With no product line or a blank token there is nothing to look up, so the caller falls
        // back to its own default.
        if ( product_line == null )
        {
            return null;
        }

        if ( token == null )
        {
            return null;
        }
        if ( token.trim().length() == 0 )
        {
            return null;
        }

        // Without a language list, only the default-title lookup in getEnglishTitle is tried.
        if ( languages == null )
        {
            return getEnglishTitle( product_line, token );
        }

        int nLanguages = languages.size();
        if ( nLanguages == 0 )
        {
            return getEnglishTitle( product_line, token );
        }

        try
        {
            // One TITLE query runs per language, in list order; the first non-blank title found
            // wins.
            for(int i = 0; i < nLanguages; ++i)
            {
                String[] fieldNames =
                { "Language", "Token", "ProductLine", "SeqNbr", "Title" };
                DmeRequest titled = new DmeRequest( PROGRAM_NAME, "GEN", "TITLE" );
                titled.setFieldNames( fieldNames );

                // The key order is product line, token, then language.
                String[] keyValues =
                { product_line, token, (String)languages.elementAt(i) };
                titled.setKeyValues( keyValues );

                RecordSet rs = dme.executeRequest( titled );

                Iterator<Record> it = rs.iterator();
                while ( it.hasNext())
                {
                    Record record = it.next();
                    String title = record.getFieldValue( 4 ).trim();
                    if ( title.length() > 0 )
                    {
                        return title;
                    }
                }
            }

            // Reached when no language gave a non-blank title.
            return getEnglishTitle( product_line, token );
        }
        catch(Exception e)
        {
            LOG.debug( "getTokenTitle exception ..." );
            LOG.debug( e.toString() );
        }
        return null;
    }

    private String getEnglishTitle( String product_line, String token )
    {
        String[] fieldNames =
        { "Language", "Token", "ProductLine", "SeqNbr", "Title" };

        // Keyed by product line and token only, so rows for every language come back and are
        // narrowed below.
        String[] keyValues =
        { product_line, token };

        try
        {
            DmeRequest titled = new DmeRequest( PROGRAM_NAME, "GEN", "TITLE" );
            titled.setFieldNames( fieldNames );
            titled.setKeyValues( keyValues );
            RecordSet rs = dme.executeRequest( titled );
            String title;

            Iterator<Record> it = rs.iterator();
            while ( it.hasNext())
            {
                Record record = it.next();
                String rs_language = record.getFieldValue( 0 ).trim();
                title = record.getFieldValue( 4 ).trim();

                // Only a row whose Language field is blank counts; the first such row with a
                // non-blank title is returned.
                if ( rs_language.length() <= 0 )
                {
                    if ( title.length() > 0 )
                    {
                        return title;
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOG.debug( "getTokenTitle exception ..." );
            LOG.debug( e.toString() );
        }
        return null;
    }

    /**
     * A token search for "Multi-Step", in any case, matches every multi-step job whatever its
     * token. Other searches compare the named field through valueMatchesFindKey using the findKey
     * field.
     */
    private boolean filterObject( JobObject jobObject, String findKeyField, String findKey )
    {
        if( "token".equalsIgnoreCase( findKeyField ) &&
            "Multi-Step".equalsIgnoreCase( findKey ) && jobObject.isMultiStep )
        {
            return true;
        }

        return valueMatchesFindKey( jobObject.getValueByName( findKeyField ));
    }

    private String printJobList( Vector jo, Vector userReports )
            throws AgentException
    {
        // An empty list, for example after filtering, yields the plain No Records Found message.
        if( jo.isEmpty() )
            return getMessageXml( NO_RECORDS_FOUND );

        StringBuffer sb = new StringBuffer();

        // Must run before the JOBLIST opening tag is written, since it sets ownerLongName.
        setOwnerInfo();

        if (ownerLongName != null)
        {
            sb.append( "<JOBLIST longname=\"" + EliXML.getXmlSafeString( ownerLongName ) + "\">\n" );
        }
        else
        {
            sb.append( "<JOBLIST>\n" );
        }

        sb.append( "<JOBS>\n" );
        JobObject jobobject;
        String filepath;
        String jobNumber;
        int jobStatus;
        int size                = 0;
        int updateIndex         = 0;
        int nextIndex           = -1;
        boolean start           = (key == null && findKeyField == null);
        boolean getNext         = false;

        int v_size = jo.size();
        for ( int i = 0; i < v_size; i++ )
        {
            jobobject = (JobObject)jo.elementAt(i);
            String joJobName = jobobject.getJobName();

            // The full-page check runs at the top of each iteration, so the job at nextIndex has
            // not been written.
            if( pageSize > 0 && size == pageSize )
            {
                nextIndex = i;
                break;
            }

            // Same start rules as readPrintManager, keyed by a case-insensitive job name instead
            // of a file name and path.
            if ( findNext && key != null && findKeyField != null )
            {
                if(getNext && filterObject( jobobject, findKeyField, findKey ))
                {
                    start      = true;
                    updateIndex = i;
                    getNext    = false;
                }

                if(joJobName.equalsIgnoreCase( key ))
                {
                    getNext = true;
                    continue;
                }
            }
            else if( findKeyField != null && key != null )
            {
                if(joJobName.equalsIgnoreCase( key ) && filterObject( jobobject, findKeyField, findKey ))
                {
                    start = true;
                    updateIndex = i;
                }
            }
            else if ( key != null && joJobName.equalsIgnoreCase( key ) )
            {
                start = true;
                updateIndex = i;
            }
            else if( findKeyField != null && filterObject( jobobject, findKeyField, findKey ))
            {
                if(!start)
                {
                    updateIndex = i;
                }

                start = true;
            }

            if ( start )
            {
                sb.append( "<JOB USERNAME=\"" + escape( dspUserName ) );
                sb.append( "\" JOBNAME=\"" + escape( joJobName ) );
                sb.append( "\" DESCRIPTION=\"" + escape( jobobject.getDescription()));
                sb.append( "\" ISMULTISTEPJOB=\"" + jobobject.getIsMultiStep() );
                sb.append( "\" PRODUCTLINE=\"" + jobobject.getProductLine() );
                sb.append( "\" PROJECT=\"" + jobobject.getProject() );
                sb.append( "\" TOKEN=\"" + jobobject.getToken() );

                jobNumber = jobobject.getJobNumber();
                jobStatus = jobobject.getStatus();
                // One QUEUEDJOB query runs per listed job. When rows exist, the last one supplies
                // the job number and status.
                Vector queuedJobs = readQJsForJoblist( userName, joJobName );
                if ( queuedJobs.size() > 0 )
                {
                	QueuedJob2 queuedJob = (QueuedJob2)queuedJobs.lastElement();
                	jobNumber = queuedJob.getJobNumber();
                	jobStatus = queuedJob.getStatus();
                }

                sb.append( "\" JOBNBR=\"" + jobNumber );

                // A status of -1 means no queued job was found and is written as an empty STATUS.
                if ( jobStatus > -1 )
                {
                    sb.append( "\" STATUS=\"" + jobStatus + "\">" );
                }
                else
                {
                    sb.append( "\" STATUS=\"\">" );
                }

                sb.append( "\n" );

                // Reports are nested under a job by an exact, case-sensitive job-name match
                // against the full report list.
                Enumeration enumUserReports = userReports.elements();
                while ( enumUserReports.hasMoreElements() )
                {
                    UserReport userReport = (UserReport)enumUserReports.nextElement();

                    if ( userReport.getJobName().equals( joJobName ) )
                    {
                        filepath = userReport.getPrtFilePath();

                        // A report is left out when its file is missing or isJobSecured denies
                        // this job for this user.
                        if(!fileExists( userReport.getPrtFileName(), filepath ) || isJobSecured( joJobName, this.userName ) ||
                           (isJobSecured( joJobName, this.userName ) && fDstGrpSec))
                        {
                            continue;
                        }

                        sb.append( "<REPORT FILENAME=\"" + escape( userReport.getPrtFileName() ) );
                        sb.append( "\" FILEPATH=\"" +  escape( userReport.getPrtFilePath()) );
                        sb.append( "\" TOKEN=\"" + userReport.getToken() );
                        sb.append( "\" PRODUCTLINE=\"" + userReport.getProductLine() );
                        sb.append( "\" JOBSTEP=\"" + userReport.getStepNbrSeq() + "\"/>\n" );
                    }
                }

                sb.append( "</JOB>\n" );
                size++;
            }
        }

        String previousJobName = "";
        String nextJobName = "";
        String currentJobName = "";
        if( pageSize > 0 && v_size > 0 )
        {
            // PREVIOUSCALL is the job pageSize positions before the page start, clamped at index
            // 0.
            if(updateIndex > 0)
            {
                if( (updateIndex - pageSize) < 0 )
                {
                    jobobject = (JobObject)jo.elementAt( 0 );
                }
                else
                {
                    jobobject = (JobObject)jo.elementAt( updateIndex - pageSize );
                }

                previousJobName = jobobject.getJobName();
            }

            jobobject = (JobObject)jo.elementAt( updateIndex );
            currentJobName = jobobject.getJobName();

            if(nextIndex > 0)
            {
                jobobject = (JobObject)jo.elementAt( nextIndex );
                nextJobName = jobobject.getJobName();
            }
        }

        if ( size == 0 )
        {
            // An empty page with findNext or filter set means the search ran past the last match.
            // PREVIOUSCALL then points at the last full page, as in readPrintManager.
            if (findNext || filter)
            {
                sb.append( "<MESSAGE>No more records found</MESSAGE>\n" );

                if( pageSize > 0 && v_size > pageSize )
                {
                    jobobject = (JobObject)jo.elementAt( v_size - pageSize );
                }
                else
                {
                    jobobject = (JobObject)jo.elementAt( 0 );
                }

                previousJobName = jobobject.getJobName();
            }
            else
            {
                sb.append( "<MESSAGE>No Records Found</MESSAGE>\n" );
            }

        }

        sb.append( "</JOBS>\n" );
        sb.append( "<NAVIGATION PREVIOUSCALL=\"" + escape( previousJobName ) + "\" " );
        sb.append( "REFRESHCALL=\"" + escape( currentJobName ) + "\" " );
        sb.append( "NEXTCALL=\"" + escape( nextJobName ) + "\" " );
        sb.append( "/>\n" );
        sb.append( "</JOBLIST>" );

        return sb.toString();
    }

    /**
     * Resolves the owner's long name through the display user name. When no RM id maps to it, or
     * the lookup throws, ownerLongName stays null and JOBLIST is written without the attribute.
     */
    private void setOwnerInfo()
        throws AgentException
    {
        AgentContainerFactory agentContainerFactory =
                AgentContainerFactory.getInstance();

        String ownerOsId = null;
        String ownerRmId = null;

        ownerLongName = null;

        try
        {
            ownerRmId = LawsonUtil.getRmIdForOSId( dspUserName );
            if (ownerRmId == null)
            {
                LOG.warn( "Null RMId for Job Owner: " + dspUserName );
                return;
            }

            UserProfile ownerProfile =
                agentContainerFactory.createUserProfile( ownerRmId );

            // Only the first Name attribute is used, trimmed.
            List longNameList = ownerProfile.getAttributes( "Name" );
            if ( longNameList.size() > 0 )
            {
                ownerLongName = (String)longNameList.get( 0 );
                ownerLongName = ownerLongName.trim();
            }
        }
        catch(LSFSecurityAuthenException e)
        {
            LOG.warn( "SecurityAuthenException in setOwnerInfo for: " + dspUserName );
            ownerLongName = null;
        }
        catch(AgentException e)
        {
            LOG.warn( "SecurityAuthenException in setOwnerInfo for: " + dspUserName );
            ownerLongName = null;
        }
    }

    private Vector readJobsInVector( String userName )
        throws AgentException
    {
        DmeRequest jobd = new DmeRequest( PROGRAM_NAME, "GEN", "JOB" );
        String[] nextPageKeys = null;
        String[] keyValues = null;

        // The job name is added as a second key only when _JOBNAME was given.
        if(jobNameParameter == null)
        {
            keyValues = new String[1];
            keyValues[0] = userName;
        }
        else
        {
            keyValues = new String[2];
            keyValues[0] = userName;
            keyValues[1] = jobNameParameter;
        }

        jobd.setKeyValues( keyValues );

        String[] fieldNames =
        { "Username", "Jobname", "Description", "Type" };
        jobd.setFieldNames( fieldNames );

        RecordSet rs = dme.executeRequest( jobd );
        Vector<Job> jobs = new Vector<Job>( rs.size() );

        // Each RecordSet is one page. Next-page keys are fed back as begin keys and the request is
        // re-run until none are returned.
        do
        {
            Iterator<Record> it = rs.iterator();
            while ( it.hasNext())
            {
                Record record = it.next();

                String jname = record.getFieldValue( 1 ).trim();

                // Field positions follow fieldNames: 0 Username, 1 Jobname, 2 Description, 3 Type.
                Job job = new Job( record.getFieldValue( 0 ).trim(), jname, record
                        .getFieldValue( 2 ).trim(), record.getFieldValue( 3 ).trim());

                jobs.add( job );
            }

            nextPageKeys = rs.getNextPageKeys();

            if ( nextPageKeys != null )
            {
                jobd.setBeginKeyValues( nextPageKeys );
                rs = dme.executeRequest( jobd );
            }
        }
        while ( nextPageKeys != null );

        return jobs;
    }

    private Map readJobSteps( String userName, String productLine )
        throws AgentException
    {
        DmeRequest jobstepd = new DmeRequest( PROGRAM_NAME, "GEN", "JOBSTEP" );
        jobstepd.setIndexName("JSTSET2");
        String[] nextPageKeys = null;
        String[] keyValues = null;

        if(jobNameParameter == null)
        {
            keyValues = new String[1];
            keyValues[0] = userName;
        }
        else
        {
            keyValues = new String[2];
            keyValues[0] = userName;
            keyValues[1] = jobNameParameter;
        }

        jobstepd.setKeyValues( keyValues );

        String[] fieldNames =
        { "Username", "Jobname", "Stepnbr", "Description", "Token",
                "Productline", "Project" };
        jobstepd.setFieldNames( fieldNames );

        RecordSet rs = dme.executeRequest( jobstepd );
        Map<String, JobStep> jobSteps = new HashMap<String, JobStep>( rs.size());

        do
        {
            Iterator<Record> it = rs.iterator();
            while ( it.hasNext())
            {
                JobStep js;
                Record record = it.next();
                String uname = record.getFieldValue( 0 ).trim();
                String stepNbr = record.getFieldValue( 2 ).trim();
                String jname = record.getFieldValue( 1 ).trim();
                String pline = record.getFieldValue( 5 ).trim();

                // Steps from other product lines are dropped before any JobStep is built; the
                // comparison is case-sensitive.
                if(productLine != null && !pline.equals( productLine ))
                {
                    continue;
                }

                // The step number must be numeric, or Integer.parseInt throws
                // NumberFormatException.
                js = new JobStep( uname, jname, Integer.parseInt( stepNbr ), record
                        .getFieldValue( 3 ).trim(), record.getFieldValue( 4 ).trim(),
                        pline, record.getFieldValue( 6 ).trim());

                // put replaces any earlier step with the same job name and step number.
                jobSteps.put( jname + ":" + stepNbr, js );
            }

            nextPageKeys = rs.getNextPageKeys();

            if ( nextPageKeys != null )
            {
                jobstepd.setBeginKeyValues( nextPageKeys );
                rs = dme.executeRequest( jobstepd );
            }
        }
        while ( nextPageKeys != null );

        return jobSteps;
    }

    private String readJobSchedule()
        throws AgentException
    {
      	LOG.debug("  ENTERING JobDocs.readJobSchedule");

      	Vector queuedJobs = readQueuedJobs( userName, productLine );
      	LOG.debug("    after calling JobDocs.readQueuedJobs");

        if( filter && findKeyField != null )
        {
            queuedJobs = filterQueuedJobs( queuedJobs, findKeyField, findKey );
          	LOG.debug("    after calling JobDocs.filterQueuedJobs");
        }
        if( queuedJobs.isEmpty() )
            return getMessageXml( NO_RECORDS_FOUND );

        // Completed jobs are reversed here; the backward loop below then walks them in their
        // original query order, while other statuses are walked in reverse order.
        if ("completedjobs".equalsIgnoreCase( this.jobStatus ))
        {
          	Collections.reverse(queuedJobs);
          	LOG.debug("    after reversing the collection");                               
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append( "<JOBSCHEDULE>\n" );
        sb.append( "<QUEUEDJOBS>\n" );
        QueuedJob jo;
        int v_size = queuedJobs.size();
        // updateIndex starts at the last index because the loop runs from the end, so the first
        // visited job is the default page start.
        int updateIndex         = v_size - 1;
        int nextIndex           = -1;
        int size                = 0;
        boolean start           = (key == null && findKeyField == null);
        boolean getNext         = false;

        // Same start rules as the other lists, keyed by an exact job-number match.
        for ( int i = v_size - 1; i >= 0; i-- )
        {
            jo = (QueuedJob)queuedJobs.elementAt( i );
            String jobNumber = jo.getJobNumber();

            if ( findNext && key != null && findKeyField != null )
            {
                if(getNext && this.valueMatchesFindKey( jo.getValueByName( findKeyField )))
                {
                    start      = true;
                    updateIndex     = i;
                    getNext    = false;
                }

                if ( key.equals( jo.getJobNumber() ) &&
                        this.valueMatchesFindKey( jo.getValueByName( findKeyField ) ))
                {
                    getNext = true;
                    continue;
                }
            }
            else if( findKeyField != null && key != null )
            {
                if(key.equals( jo.getJobNumber() ) && this.valueMatchesFindKey( jo.getValueByName( findKeyField ) ))
                {
                    start          = true;
                    updateIndex = i;
                }
            }
            else if ( key != null && key.equals( jo.getJobNumber() ) )
            {
                start      = true;
                updateIndex = i;
            }
            else if( findKeyField != null && this.valueMatchesFindKey( jo.getValueByName( findKeyField )))
            {
                if(!start)
                {
                    updateIndex = i;
                }

                start = true;
            }

            if ( start )
            {
                if( pageSize > 0 && size == pageSize )
                {
                    nextIndex = i;
                    break;
                }

                sb.append( "<QUEUEDJOB JOBNBR=\"" + escape( String.valueOf( jobNumber ) ) );
                sb.append( "\" JOBNAME=\"" +  escape( String.valueOf( jo.getJobName() ) ));
                sb.append( "\" JOBOWNER=\"" +  escape( dspUserName ) );
                sb.append( "\" JOBQUEUE=\"" +  jo.getJobQueue() );
                sb.append( "\" STARTDATE=\"" + unformatDate( jo.getStartDate() ) );
                sb.append( "\" STARTTIME=\"" + unformatTime( jo.getStartTime() ) );
                sb.append( "\" STOPDATE=\"" + unformatDate( jo.getStopDate() ) );
                sb.append( "\" STOPTIME=\"" + unformatTime( jo.getStopTime() ) );
                sb.append( "\" ACTUALSTARTDATE=\"" + unformatDate( jo.getActStartDate() ) );
                sb.append( "\" ACTUALSTARTTIME=\"" + unformatTime( jo.getActStartTime() ) );
                sb.append( "\" STATUS=\"" + jo.getStatus() );
                sb.append( "\" PRODUCTLINE=\"" + jo.getProductLine() );
                sb.append( "\" TOKEN=\"" + jo.getToken() + "\"/>" );
                sb.append( "\n" );
                size++;
            }
        }
      	LOG.debug("    after for loop");

        String previousKey  = "";
        // Without paging, REFRESHCALL echoes the requested page key.
        String currentKey   = key;
        String nextKey      = "";

        if( pageSize > 0 && v_size > 0 )
        {
            // Since the list is walked backwards, the previous page lies at higher indexes. With
            // 30 jobs, pageSize 10 and updateIndex 19, the previous key is at index 29;
            // updateIndex 25 is also clamped to 29.
            if( (v_size - updateIndex) > 1 )
            {
                if( (v_size - 1 - updateIndex) < pageSize )
                {
                    jo = (QueuedJob)queuedJobs.elementAt( v_size - 1 );
                }
                else
                {
                    jo = (QueuedJob)queuedJobs.elementAt( updateIndex + pageSize );
                }

                previousKey = jo.getJobNumber();
            }

            jo = (QueuedJob)queuedJobs.elementAt( updateIndex );
            currentKey = jo.getJobNumber();

            if(nextIndex > 0)
            {
                jo = (QueuedJob)queuedJobs.elementAt( nextIndex );
                nextKey = jo.getJobNumber();
            }
            else
            {
                nextKey = "";
            }
        }

      	LOG.debug("    after pageSize block");

        if ( size == 0 )
        {
            // When a search runs out, PREVIOUSCALL points at index pageSize, or at the last index
            // when everything fits on one page. With 23 jobs and pageSize 10 that is index 10.
            if (findNext || filter)
            {
                sb.append( "<MESSAGE>No more records found</MESSAGE>\n" );

                if( pageSize > 0 && v_size > pageSize )
                {
                    jo = (QueuedJob)queuedJobs.elementAt( pageSize );
                }
                else
                {
                    jo = (QueuedJob)queuedJobs.elementAt( v_size - 1 );
                }

                previousKey = jo.getJobNumber();
            }
            else
            {
                sb.append( "<MESSAGE>No Records Found</MESSAGE>\n" );
            }
        }

      	LOG.debug("    after (size == 0) block");

        sb.append( "</QUEUEDJOBS>\n" );
        sb.append( "<NAVIGATION PREVIOUSCALL=\"" + escape( String.valueOf( previousKey ) ) + "\" " );
        sb.append( "REFRESHCALL=\"" + escape( String.valueOf( currentKey ) ) + "\" " );
        sb.append( "NEXTCALL=\"" + escape( String.valueOf( nextKey ) ));
        sb.append( "\" />\n" );
        sb.append( "</JOBSCHEDULE>" );

      	LOG.debug("  LEAVING JobDocs.readJobSchedule");
        return sb.toString();
    }

    /**
     * Keeps the queued jobs whose findKeyField value matches the findKey field, in order; the
     * findKey argument is not read.
     */
    private Vector filterQueuedJobs( Vector toBeFiltered, String findKeyField, String findKey )
     {
        Vector<QueuedJob> filtered = new Vector<QueuedJob>();

        QueuedJob qj = null;

        for ( int i = 0; i < toBeFiltered.size(); i++ )
        {
            qj = (QueuedJob)toBeFiltered.elementAt( i );

            if ( valueMatchesFindKey( qj.getValueByName( findKeyField ) ) )
            {
                filtered.add( qj );
            }
        }

        return filtered;
    }

     private Vector<UserReport> readUserReports( String userName, String productLine )
     throws AgentException
     {
         String[] nextPageKeys = null;
         DmeRequest userrptd = new DmeRequest( PROGRAM_NAME, "GEN", "USERRPT" );

          String[] keyValues;
          // The old indexes are keyed by user only, so job-name filtering happens in code below.
          // The new indexes use URPSET6 with user and job name when a job name is given.
          if (hasOldURPs)
          {
             userrptd.setIndexName( "URPSET4" );
             keyValues = new String[1];
             keyValues[0] = userName;
          }
          else
          {
             if( jobNameParameter == null) // no jobname
             {
                userrptd.setIndexName( "URPSET4" );
                keyValues = new String[1];
                keyValues[0] = userName;
             }
             else // jobname
             {
                userrptd.setIndexName( "URPSET6" );
                keyValues = new String[2];
                keyValues[0] = userName;
                keyValues[1] = jobNameParameter;
             }
          }

          userrptd.setKeyValues( keyValues );

          String[] fieldNames =
          { "Username", "Prtfilename", "Prtfilepath", "Jobusername",
            "Jobname", "Dstgrp", "Submituser", "Token", "Productline",
            "Stepnbr", "Createdate", "Createtime" };
          userrptd.setFieldNames( fieldNames );

          RecordSet rs = dme.executeRequest( userrptd );
          Vector<UserReport> urps = new Vector<UserReport>( rs.size());
          String jobName;
          String jobToken;
          String jobPDL;

          do
          {
              Iterator<Record> it = rs.iterator();
              while ( it.hasNext())
              {
                  Record record = it.next();
                  UserReport urp;
                  jobName = record.getFieldValue( 4 ).trim();
                  jobToken  = record.getFieldValue( 7 ).trim();
                  jobPDL =  record.getFieldValue( 8 ).trim();
                  // With the new indexes and a job name, URPSET6 has already narrowed the rows by
                  // job name, so no check is needed.
                  if (hasOldURPs) //only need to check if reading old indexes
                  {
                     if (jobNameParameter != null && !jobNameParameter.equalsIgnoreCase( jobName ))
                       continue;
                  }

                  // The product-line match is case-insensitive; a null productLine keeps every
                  // product line.
                  if(productLine != null && !productLine.equalsIgnoreCase( jobPDL ))
                  {
                      continue;
                  }
                  // <online> reports whose token is denied for online use ("I") are dropped before
                  // paging, so they never use a page slot.
                  if( "<online>".equalsIgnoreCase( jobName ) &&
                      isOnlineTokenSecured( jobPDL, jobToken ))
                     continue;

                  // The step number must be numeric or Integer.parseInt throws. The create date
                  // and time are passed untrimmed.
                  urp = new UserReport( record.getFieldValue( 0 ).trim(),
                          record.getFieldValue( 1 ).trim(), record.getFieldValue( 2 ).trim(),
                          record.getFieldValue( 3 ).trim(), jobName,
                          record.getFieldValue( 5 ).trim(), record.getFieldValue( 6 ).trim(),
                          jobToken, jobPDL, Integer.parseInt(
                          record.getFieldValue( 9 ).trim()), record.getFieldValue( 10 ),
                          record.getFieldValue( 11 ));

                  urps.add( urp );
              }

              nextPageKeys = rs.getNextPageKeys();

              if ( nextPageKeys != null )
              {
                  userrptd.setBeginKeyValues( nextPageKeys );
                  rs = dme.executeRequest( userrptd );
              }
          }
          while ( nextPageKeys != null );

          return urps;
    }

    private Vector readQueuedJobs( String userName, String productLine )
        throws AgentException
    {
        DmeRequest qd = new DmeRequest( PROGRAM_NAME, "GEN", "QUEUEDJOB" );
        String[] keyValues = null;
        String[] nextPageKeys = null;

        // activejobs, waitingjobs and completedjobs each pick their own index keyed by user. Any
        // other value, or none, uses QJBSET1 with no key values, so every row is read and narrowed
        // in code.
        if (jobStatus != null && jobStatus.equalsIgnoreCase( "activejobs" ))
        {
            qd.setIndexName( "QJBSET6" );
            keyValues = new String[] {userName};
        }
        else if (jobStatus != null && jobStatus.equalsIgnoreCase( "waitingjobs" ))
        {
            qd.setIndexName( "QJBSET8" );
            keyValues = new String[] {userName};
        }
        else if (jobStatus != null && jobStatus.equalsIgnoreCase( "completedjobs" ))
        {
            qd.setIndexName( "QJBSET12" );
            keyValues = new String[] {userName};
        }
        else
        {
            qd.setIndexName( "QJBSET1" );
        }

        if ( keyValues != null )
        {
            qd.setKeyValues( keyValues );
        }

        String[] fieldNames =
        { "Productline", "Token", "Jobnumber", "Username", "Jobname", "Status",
                "Processid", "Startdate", "Starttime", "Actstartdate",
                "Actstarttime", "Stopdate", "Stoptime", "Jobqueue"};
        qd.setFieldNames( fieldNames );

        RecordSet rs = dme.executeRequest( qd );
        Vector<QueuedJob> qjs = new Vector<QueuedJob>( rs.size());

        do
        {
            Iterator<Record> it = rs.iterator();

            while ( it.hasNext())
            {
                QueuedJob qj;
                Record r = it.next();
                String pl = r.getFieldValue( 0 ).trim();
                String uname = r.getFieldValue( 3 ).trim();
                String jname = r.getFieldValue( 4 ).trim();

                // The job name, product line and user name are all compared case-insensitively,
                // which narrows the unkeyed QJBSET1 reads.
                if(jobNameParameter != null && !jname.equalsIgnoreCase( jobNameParameter ))
                {
                    continue;
                }

                if(productLine != null && !pl.equalsIgnoreCase( productLine ))
                {
                    continue;
                }

                if(userName != null && !uname.equalsIgnoreCase( userName ))
                {
                    continue;
                }

                // The status field must be numeric or Integer.parseInt throws
                // NumberFormatException.
                qj = new QueuedJob( r.getFieldValue( 2 ).trim(), r.getFieldValue( 3 )
                        .trim(), jname, Integer.parseInt( r.getFieldValue( 5 ).trim()), r
                        .getFieldValue( 6 ).trim(), r.getFieldValue( 7 ).trim(), r
                        .getFieldValue( 8 ).trim(), r.getFieldValue( 9 ).trim(), r
                        .getFieldValue( 10 ).trim(), r.getFieldValue( 11 ).trim(), r
                        .getFieldValue( 12 ).trim(), pl, r.getFieldValue( 1 ).trim(), r
                        .getFieldValue( 13 ).trim());

                qjs.add( qj );
            }

            nextPageKeys = rs.getNextPageKeys();

            if ( nextPageKeys != null )
            {
                qd.setBeginKeyValues( nextPageKeys );
                rs = dme.executeRequest( qd );
            }
        }
        while ( nextPageKeys != null );

        return qjs;
    }

    private Vector readQJsForJoblist( String userName, String jobName )
    throws AgentException
	{
        DmeRequest qd = new DmeRequest( PROGRAM_NAME, "GEN", "QUEUEDJOB" );
        String[] keyValues = null;
        String[] nextPageKeys = null;

        // Keyed by user and job name when both are given. printJobList uses the last returned row,
        // so the index's order decides which queued job it shows.
        qd.setIndexName( "QJBSET11" );  // USERNAME,JOBNAME

        if ( userName != null && jobName != null )
        {
      	  keyValues = new String[] {userName, jobName};
        }
        else if ( userName != null )
        {
      	  keyValues = new String[] {userName};
        }

        if ( keyValues != null )
        {
            qd.setKeyValues( keyValues );
        }

        String[] fieldNames =
        { "Productline", "Token", "Status", "Jobnumber", "Username", "Jobname" };
        qd.setFieldNames( fieldNames );

        RecordSet rs = dme.executeRequest( qd );
        Vector<QueuedJob2> qjs = new Vector<QueuedJob2>( rs.size());

        do
        {
            Iterator<Record> it = rs.iterator();

            while ( it.hasNext())
            {
                QueuedJob2 qj;
                Record r = it.next();
                String uname = r.getFieldValue( 4 ).trim();
                String jname = r.getFieldValue( 5 ).trim();

                // The per-row job security check runs only while jobSecurityChecked is false, that
                // is, when no job name passed the entry-point check.
                if(!jobSecurityChecked && isJobSecured(jname, userName))
                {
                    continue;
                }

                if(jobName != null && !jname.equalsIgnoreCase( jobName ))
                {
                    continue;
                }

                if(userName != null && !uname.equalsIgnoreCase( userName ))
                {
                    continue;
                }

                qj = new QueuedJob2( r.getFieldValue( 0 ).trim(), r.getFieldValue( 1 )
                        .trim(), Integer.parseInt( r.getFieldValue( 2 ).trim()), r
                        .getFieldValue( 3 ).trim(), jname, r.getFieldValue( 5 ).trim());

                qjs.add( qj );
            }

            nextPageKeys = rs.getNextPageKeys();

            if ( nextPageKeys != null )
            {
                qd.setBeginKeyValues( nextPageKeys );
                rs = dme.executeRequest( qd );
            }
        }
        while ( nextPageKeys != null );

        return qjs;
	}

    /**
     * The display name is _USERNAME, trimmed, or the profile id when _USERNAME is absent or equal
     * to it. The internal name is then derived from it. Both dspUserName and userName are set as
     * side effects, and the trimmed internal name is returned.
     */
    private String getUserName( Map parameters )
        throws AgentException
    {
        String rmid = userProfile.getId();
        rmid = rmid.trim();
        dspUserName = (String)parameters.get( "_USERNAME" );
	    LOG.debug("JobDocs.java, getUserName, rmid=" + rmid + ", dspUserName=" + dspUserName);
        dspUserName = (dspUserName != null ? dspUserName.trim() : dspUserName);

        LOG.debug("JobDocs.java, getUserName, dspUserName=null || "+ rmid +".equals("+ dspUserName +")");
        if ( dspUserName == null || rmid.equals( dspUserName ) )
        {
            dspUserName = rmid;
     	    LOG.debug("JobDocs.java, getUserName, dspUserName="+rmid);
        }

        userName = getUserNameFromDisplayName( dspUserName );
        LOG.debug("JobDocs.java, getUserName, userName="+userName);
        return (userName != null ? userName.trim() : userName);
    }

    /**
     * On Windows the display name is converted through JniLauntdll; elsewhere both names are the
     * same.
     */
    private String getUserNameFromDisplayName( String displayName )
    {
        if(IS_WINDOWS)
        {
            return JniLauntdll.laConvertDspNameToUserName( displayName );
        }
        else
        {
            return displayName;
        }
    }

    private String getDisplayNameFromUserName( String userName )
    {
        if(IS_WINDOWS)
        {
            return JniLauntdll.laConvertUserNameToDspName( userName );
        }
        else
        {
            return userName;
        }
    }

    private boolean isBatchUserViewReportSecured( String userName )
            throws IosSecurityException
    {
        // A no-access result from the runtime means the user may not view this batch user's
        // reports.
        IosSecurityResult result =  iosSecRuntime.isBatchUserViewReportSecured( userName, userProfile );
        return result.isNoAccess();
    }

    private boolean isUserNameSecured( String userName )
        throws AgentException
    {
        // A user in no user group is denied outright and a warning is logged.
        List<Object> userGroups = userProfile.getAttributes( "com.lorrovia.security.laua.UserGroup" );

        if ( userGroups == null || userGroups.isEmpty() )
        {
            if (LOG.isWarnEnabled())
            {
                LOG.warn( "user " + userProfile.getId() + " is not in any user groups" );
            }

            return true;
        }

        // Only the first user group is consulted. The request is denied when the target user is
        // not in that group or the batch-user check returns no access.
        UserGroup userGroup = UserGroup
                .getUserGroup( userProfile.getId(), (String)userGroups.get( 0 ));

        IosSecurityResult isBatchUserSecured =  iosSecRuntime.isBatchUserSecured( userName, userProfile );

        return !userGroup.isItemInGroup( userName )
                || isBatchUserSecured.isNoAccess( );
    }

    private void getParameters( Map parameters )
    {
        // Fields not sent keep their current values: key and the find fields become null, while
        // pageSize keeps its last value.
        key = (String)parameters.get( "_PAGEKEY" );
        String page = (String)parameters.get( "_PAGESIZE" );
        if ( page != null )
        {
            // A non-numeric _PAGESIZE makes Integer.parseInt throw NumberFormatException.
            pageSize = Integer.parseInt( page );
        }

        findKeyField = (String)parameters.get( "_FINDKEYFIELD" );
        findKey = (String)parameters.get( "_FINDKEY" );

        if ( findKey != null )
        {
            // Must run before the '*' is stripped, since it looks for the trailing star. "PAY*"
            // gives STARTS_WITH with key "PAY", while a lone "*" stays EQUALS with key "*".
            setFindOperation( findKey );

            if ( findKey.endsWith( "*" ) && findKey.length() > 1 )
            {
                findKey = findKey.substring( 0, findKey.length() - 1 );
            }
        }

        // Only "true" in any case, or "1", counts as true; anything else, including null, is
        // false.
        filter   = booleanValue((String)parameters.get("_FILTER"));
        findNext = booleanValue((String)parameters.get("_FINDNEXT"));
    }

    private void setFindOperation(String findKey)
    {
        if ( findKey == null )
        {
            this.findOperation = NO_FIND_OP;
        }
        else
        {
          this.findOperation = EQUALS;
          if ( findKey.endsWith("*") && findKey.length() > 1 )
          {
              this.findOperation = STARTS_WITH;
          }
        }
     }

    /**
     * With no find key every value matches. Otherwise fieldValue must be non-null, since
     * equalsIgnoreCase and startsWith are called on it.
     */
    private boolean valueMatchesFindKey( String fieldValue )
    {
        boolean matches = false;
        if ( this.findKey == null )
        {
            matches = true;
        }
        else
        {
            switch (this.findOperation)
            {
            case EQUALS:
                matches = fieldValue.equalsIgnoreCase( this.findKey );
                break;
            case STARTS_WITH:
                matches = fieldValue.startsWith( this.findKey );
                break;
            default:
                matches = true;
            }
        }
        return matches;
    }

	private boolean fileExists( String filename, String filepath )
	{

		// The path and name are joined with the platform separator.
		File file = new File( filepath + File.separator + filename );
		if ( !file.exists() )
		{
		    LOG.warn( requestType + ": file " + filename
		            + " not found in path: " + filepath );
		}
		return file.exists();
	}

     private String escape(String s)
     {
        return EliXML.getXmlSafeString( s );
     }

  // This method returns an XML formatted message string.
     private String getMessageXml(String messageKey)
     {
         StringBuffer sb = new StringBuffer();
         sb.append( "<" );
         sb.append( requestType );
         sb.append( ">\n" );
         sb.append( "<MESSAGE>" );
         sb.append( messageKey );
         sb.append( "</MESSAGE>\n" );
         sb.append( "</" );
         sb.append( requestType );
         sb.append( ">" );

         return sb.toString();
     }

     private final boolean booleanValue(String s)
     {
         return ("true".equalsIgnoreCase(s) || "1".equals(s));
     }

    private boolean isOnlineTokenSecured( String pline, String token )
            throws IosSecurityException
    {
        // "I" is passed as the token type, and a no-access result hides the online report.
        IosSecurityResult iosSecRslt = iosSecRuntime.isTokenSecured( pline, token, "I", userProfile );
        return iosSecRslt.isNoAccess();
    }

   private boolean isJobSecured( String job, String jobUserName )
           throws IosSecurityException
   {
       // Returns true when the runtime denies this job for the given job user.
       IosSecurityResult iosSecRslt = iosSecRuntime.isJobSecured( job, jobUserName, userProfile );
       return iosSecRslt.isNoAccess();
   }

    private String unformatDate( String tempDate )
    {
        // A slash at index 2 marks the form MM/DD/YYYY, which is rearranged to YYYYMMDD:
        // "ab/cd/efgh" becomes "efghabcd". Other forms are returned unchanged.
        if ( tempDate.indexOf('/') == 2 )
        {
            return tempDate.substring( 6 ) +
                    tempDate.substring( 0, 2 ) +
                    tempDate.substring( 3, 5 );
        }
        else
        {
            return tempDate;
        }
    }

    private String unformatTime( String tempTime )
    {
        // A colon at index 2 marks hh:mm:ss, which loses its colons: "ab:cd:ef" becomes "abcdef".
        // Other forms are returned unchanged.
        if ( tempTime.indexOf(':') == 2 )
        {
         return tempTime.substring( 0, 2 ) +
              tempTime.substring( 3, 5 ) +
              tempTime.substring( 6 );
        }
        else
        {
            return tempTime;
        }
    }

    // Checks report access by data area when a product line is set, otherwise by executable.
    private boolean isReportSecured( UserReport report )
       throws IosSecurityException
    {
       IosSecurityResult iosSecRslt = null;

       // A product line that is only blanks counts as absent, so the check falls back to the
       // executable check on the token.
       if( report.getProductLine() != null && !"".equalsIgnoreCase( report.getProductLine().trim() ))
       {
         ReportDataImpl reportData = new ReportDataImpl();
         reportData.setDataArea( report.getProductLine() );
         reportData.setPrintFileName( report.getPrtFileName() );
         reportData.setPrintFilePath( report.getPrtFilePath() );
         reportData.setToken( report.getToken() );
         iosSecRslt = iosSecRuntime.isReportSecured(
                 new SecurableReportDataImpl( reportData ), userProfile );
       }
       else
       {
          iosSecRslt = iosSecRuntime.isExecutableSecured( report.getToken(), userProfile );
       }

       return iosSecRslt.isNoAccess();
    }
} // end class JobDocs
