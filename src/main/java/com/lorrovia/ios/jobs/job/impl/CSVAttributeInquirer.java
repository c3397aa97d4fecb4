package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.job.CSVAttrData;
import com.lorrovia.ios.jobs.job.CSVAttrDataImpl;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.JobStepWrkDataImpl;
import com.lorrovia.ios.jobs.job.JobStepWrkUtil;
import com.lorrovia.ios.jobs.job.ProgramDataImpl;
import com.lorrovia.ios.jobs.job.WorkFile1Data;
import com.lorrovia.ios.jobs.job.WorkFile1DataImpl;
import com.lorrovia.ios.jobs.job.WorkFileOptionsData;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepWrkDAO;
import com.lorrovia.ios.jobs.job.impl.dao.LibraryWFDAO;
import com.lorrovia.ios.jobs.job.impl.dao.PgmLibDAO;
import com.lorrovia.ios.jobs.job.impl.dao.ProgramDAO;
import com.lorrovia.ios.jobs.job.impl.dao.WorkFile1DAO;
import com.lorrovia.ios.jobs.job.impl.dao.WorkFileOptionsDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the business logic behind performing inquireCsvAttributes.
 *
 */
public class CSVAttributeInquirer
{

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/CSVAttributeInquirer.java,v 1.1.4.1.2.10 2008/10/07 02:27:52 devuser2 Exp $";

    private static final Log log = LogFactory.getLog(CSVAttributeInquirer.class);

    // the work file type value designating a file as being a CSV file.
    private static final int CSV_TYPE_VAL = 6;

    // constants that reference the user locale attributes
    private static final String TIMESEPARATOR = "TimeSeparator";
    private static final String DATESEPARATOR = "DateSeparator";
    private static final String DECIMALSEPARATOR = "DecimalSeparator";
    private static final String DATEFORMAT = "DateFormat";


    // constants for the default values.
    private static final String DEFAULT_FIELDSEP = StdConst.FieldSeperator.comma.toString();
    private static final String DEFAULT_USAGE = StdConst.FileUsage.inputOutput.toString();
    private static final String DEFAULT_THOUSANDSEP = " ";
    private static final String DEFAULT_FILEHEADER = "true";
    private static final String DEFAULT_XLTHEADER = "true";
    private static final String DEFAULT_QUOTECHAR = "\"";
    private static final String DEFAULT_LINETERM = StdConst.LineTerminator.newLine.toString();
    private static final String DEFAULT_FILETERM = "false";
    private static final int DEFAULT_AUTODWNLD = 86; // Character "V" (86)



    /**
     * constructor
     * @param _csvAttributes CSVAttrData representing requesting csv data
     * @param _userProfile UserProfile representing the requesting user
     */
    public CSVAttributeInquirer(CSVAttrData _csvAttributes, UserProfile _userProfile)
    {
       // The argument must be a CSVAttrDataImpl, or the cast throws.
       this.m_csvAttrs = (CSVAttrDataImpl)_csvAttributes;
       this.m_jobStep = _csvAttributes.getJobStep();
       this.m_userProfile = _userProfile;

    }


    /**
     * inquires for csv attributes.
     * @return CSVAttrData value object containing collection of csv attributes
    */
    public CSVAttrData inquireCsvAttributes()
    {
        if (log.isDebugEnabled()) {
            log.debug("inquireCsvAttributes(): processing request");
            StringBuffer logStr = new StringBuffer();
            logStr.append(LoggingHelper.formatHeader("JOB STEP DATA"))
                  .append(this.m_jobStep != null ? this.m_jobStep.toString() : null)
                  .append(LoggingHelper.formatHeader("CSV ATTRIBUTES"))
                  .append(this.m_csvAttrs != null ? this.m_csvAttrs.toString() : null);

            log.debug("inquireCsvAttributes(): " + logStr);
        }

        String rmid = null;

        if (this.m_userProfile == null)
            throw new ComponentNotFoundException("UserProfile", "CSVAttributeInquirer:inquireCsvAttributes(): UserProfile not found.");

        try {
            rmid = this.m_userProfile.getId();
            if (rmid == null || "".equals(rmid)) {
                throw new ComponentNotFoundException ("RMID", "CSVAttributeInquirer:inquireCsvAttributes(): Rmid not found." );
            }
        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "CSVAttributeInquirer:inquireCsvAttributes(): ");
        }

        /*
        * check for missing fields
        */
        if (log.isDebugEnabled())
            log.debug("inquireCsvAttributes(): validating parameters");

        // All six fields are required. The token is later compared with the stored job step and
        // used as the program code.
        JobStepWrkUtil.checkForMissingField(this.m_jobStep.getJobName(), StdParm.JobName.id);
        JobStepWrkUtil.checkForMissingField(this.m_jobStep.getJobOwner(), StdParm.JobOwner.id);
        JobStepWrkUtil.checkForMissingField(this.m_jobStep.getStepKey(), StdParm.JobStepKey.id);
        JobStepWrkUtil.checkForMissingField(this.m_jobStep.getStepNbr(), StdParm.JobStepNumber.id);
        JobStepWrkUtil.checkForMissingField(this.m_jobStep.getProductLine(), StdParm.ProductLine.id);
        JobStepWrkUtil.checkForMissingField(this.m_jobStep.getToken(), StdParm.Token.id);


        /*
        * perform security checks by determining if user is secured
        */
        try {
            if (log.isDebugEnabled())
                log.debug("inquireCsvAttributes(): validating security");

            m_iosSecRuntime = IosSecurityFactory.getInstance();
            // The batch-user check runs before the job check. The first one reporting no access
            // decides which exception is thrown.
            if (m_iosSecRuntime.isBatchUserSecured(this.m_jobStep.getJobOwner(), this.m_userProfile).isNoAccess()) {
                BatchUserSecuredException bus = new BatchUserSecuredException (rmid, "CSVAttributeInquirer:inquireCsvAttributes():user is secured");
                bus.addProperty(StdParm.JobName.id, this.m_jobStep.getJobName());
                bus.addProperty(StdParm.JobOwner.id, this.m_jobStep.getJobOwner());
                throw bus;
             }
            if (m_iosSecRuntime.isJobSecured(this.m_jobStep.getJobName(), this.m_jobStep.getJobOwner(), this.m_userProfile).isNoAccess()) {
                SecurityViolationException sve = new SecurityViolationException("Job",  "CSVAttributeInquirer:inquireCsvAttributes():job is secured");
                sve.addProperty(StdParm.JobName.id, this.m_jobStep.getJobName());
                sve.addProperty(StdParm.JobOwner.id, this.m_jobStep.getJobOwner());
                sve.addProperty(StdParm.SubmitUser.id, rmid);
                throw sve;
            }
        } catch (IosSecurityException se) {
            // Errors from either security check are reported as a violation of kind "Unsure".
            SecurityViolationException sve = new SecurityViolationException("Unsure", "CSVAttributeInquirer:inquireCsvAttributes():Problem was found testing security.", se);
            sve.addProperty(StdParm.JobName.id, this.m_jobStep.getJobName());
            sve.addProperty(StdParm.JobOwner.id, this.m_jobStep.getJobOwner());
            sve.addProperty(StdParm.SubmitUser.id, rmid);
            throw sve;
         }

         /*
          * Need to create workFile1DTO from jobStep prior to DAO calls.
          */
         createWorkFile1(rmid);

        /*
         * get JobStepWrk DAO, Workfile1 DAO, WorkFileOptionsDAO and JobStep DAO
         */
        JobStepWrkDAO jobStepWrkDAO = DAOFactory.getJobStepWrkDAO();
        WorkFile1DAO workFile1DAO = DAOFactory.getWorkFile1DAO();
        WorkFileOptionsDAO workFileOptsDAO = DAOFactory.getWorkFileOptionsDAO();
        JobStepDAO jobStepDAO = DAOFactory.getJobStepDAO();

        // m_workFileData must already be filled by createWorkFile1, because the work file reads,
        // the option reads and getGlobalCSVFileNames all take their keys from it.
        TransactionController.begin(rmid);


        List<JobStepWrkData> jobStepWrks = new ArrayList<JobStepWrkData>();
        List<WorkFileOptionsData> workFileOpts = new ArrayList<WorkFileOptionsData>();

        try {

            /*
             * verify that job step exists by retrieving the record from the database.
             */
             if (log.isDebugEnabled())
                 log.debug("inquireCsvAttributes(): verifying that job step exists");

             // The request token must be captured before the next line replaces m_jobStep with the
             // stored record. Otherwise the token check would compare the stored token with
             // itself.
             String reqToken = this.m_jobStep.getToken();
             this.m_jobStep = jobStepDAO.readJobStepRecord(this.m_jobStep);  // might throw on exception, record not found.

             // perform another check of the request by comparing token.
             if (!this.m_jobStep.getToken().equalsIgnoreCase(reqToken)) {
                 // The token comparison ignores case. The exception carries the stored token, and
                 // the request token is added as a property.
                 IllegalValueException ive = new IllegalValueException(StdParm.Token.id, this.m_jobStep.getToken(), "CSVAttributeInquirer:inquireCsvAttributes(): token doesn't match jobStep");
                 ive.addProperty("requestToken", reqToken);
                 throw ive;
             }
            // The response carries the stored job step, not the one from the request.
            this.m_csvAttrs.setJobStep(this.m_jobStep);


            /*
             * get a list of all work files available for the program that inquires for names and then filters on CSV type.
             * convert workfiles to strings, and add the global csv work files.
             */
            if (log.isDebugEnabled())
                 log.debug("inquireCsvAttributes(): retrieving available work file names");

            List<WorkFile1Data> workFiles = workFile1DAO.readWorkFile1(this.m_workFileData);
            // The combined list may repeat a name, for example when a file is both
            // program-specific and global. Repeats are dropped by the addedFileNames check below.
            List<String> workFileNames = getCSVFileNamesFromDTOs(workFiles);
            workFileNames.addAll(getGlobalCSVFileNames());

            /*
             * get existing jobStepWrk records for the requested jobStep
             */
            if (log.isDebugEnabled())
                  log.debug("inquireCsvAttributes(): retrieving jobStepWrk records");

            jobStepWrks = jobStepWrkDAO.readJobStepWrks(this.m_jobStep);

            /* get the list of file names that have already been added to the pool of returned csv attributes.
             *
            */
            List<String> addedFileNames = new ArrayList<String>();
            for (JobStepWrkData jsw : jobStepWrks) {
                addedFileNames.add(jsw.getFileName());
            }

            /*
            * Check to see if WRKFLOPTS exists for any of the files by using the productline/syscode/programcode
            * combination.
            */
            if (log.isDebugEnabled())
                  log.debug("inquireCsvAttributes(): retrieving wrkFlOpt records");

            workFileOpts = workFileOptsDAO.readWorkFileOptions(this.m_workFileData.getProductLine(),
                                                               this.m_workFileData.getSystemCode(),
                                                               this.m_workFileData.getProgramCode());

            // An option record is added only when no stored job step record uses that file name,
            // so a stored record always wins. If several option records share a name, the first
            // one wins.
            for (WorkFileOptionsData wfo : workFileOpts) {
                String fileName = wfo.getFileName();
                if (!addedFileNames.contains(fileName)) {
                    jobStepWrks.add(convertWorkFileOptsToJobStepWrk(wfo));
                    addedFileNames.add(fileName);
                }
            }

             /*
              * now that we have the job step work and work file option records, create synthetic
              * job step work records based on the user locale.
             */
            if (log.isDebugEnabled())
                  log.debug("inquireCsvAttributes(): retrieving user locale default work files");

            // Names not yet covered get synthetic records built from locale defaults. The
            // precedence is stored record, then WRKFLOPTS, then defaults. For example, with names
            // [A, B, C], a stored record for A and an option record for B, the result is A from
            // storage, B from options and C from defaults.
            for (String fName : workFileNames) {
                // if fname is not part of addedfilenames, then create new jobStepWrk using the defaults.
                if (!addedFileNames.contains(fName)) {
                    jobStepWrks.add(getUserLocaleDefaultJobStepWrk(fName));
                    addedFileNames.add(fName);
                }
            }

        } catch (RuntimeException re) {
            // Any runtime failure, including the token mismatch above, rolls back before being
            // rethrown.
            TransactionController.rollback();
            throw re;
        }
        TransactionController.commit();

        /*
         * Set the final list of work files.
         */
        this.m_csvAttrs.setCSVAttributes(jobStepWrks);
        // The object passed to the constructor is returned after being mutated, not a copy.
        return this.m_csvAttrs;
    }


   /**
    * Builds a jobstepwrk data object from the user locale preferences
    * @param fileName file name.
    */
   private JobStepWrkData getUserLocaleDefaultJobStepWrk(String fileName) {

       if (log.isDebugEnabled())
           log.debug("getUserLocaleDefaultJobStepWrk(): getting defaults for " + fileName);

       JobStepWrkDataImpl jobStepWrk = new JobStepWrkDataImpl();
       jobStepWrk.setFileName(fileName);

       try {
           // Only the first value of each locale attribute is used, and it must be a String.
           jobStepWrk.setTimeSep ((String) this.m_userProfile.getAttributes(TIMESEPARATOR).get(0));
           jobStepWrk.setDecimalSep((String) this.m_userProfile.getAttributes(DECIMALSEPARATOR).get(0));
           jobStepWrk.setDateSep((String) this.m_userProfile.getAttributes(DATESEPARATOR).get(0));
           jobStepWrk.setDateFmt((String) this.m_userProfile.getAttributes(DATEFORMAT).get(0));
       } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "CSVAttributeInquirer:getUserLocaleDefaultJobStepWrk(): ");
       }

       // now set the values for our defaults.
       jobStepWrk.setFldSep(DEFAULT_FIELDSEP);
       jobStepWrk.setUsage(DEFAULT_USAGE);
       jobStepWrk.setHasHeader(DEFAULT_FILEHEADER);
       jobStepWrk.setHasXltHeader(DEFAULT_XLTHEADER);
       jobStepWrk.setQuote(DEFAULT_QUOTECHAR);
       jobStepWrk.setLineTerm(DEFAULT_LINETERM);
       jobStepWrk.setHasFileTerm(DEFAULT_FILETERM);
       jobStepWrk.setThouSep(DEFAULT_THOUSANDSEP);
       // Unset text options are stored as empty strings rather than null.
       jobStepWrk.setMiscOpts("");
       jobStepWrk.setPCFileName("");
       jobStepWrk.setFilePathName("");
       jobStepWrk.setAutoDownLd(DEFAULT_AUTODWNLD);
       // This type value matches the media filter used for work files, so a synthetic record is
       // always typed as CSV.
       jobStepWrk.setType(CSV_TYPE_VAL);
       // Job name and job owner are left unset on these synthetic records.
       jobStepWrk.setStepKey(this.m_jobStep.getStepKey());
       jobStepWrk.setProductLine(this.m_workFileData.getProductLine());
       jobStepWrk.setSystemCode(this.m_workFileData.getSystemCode());
       jobStepWrk.setProgramCode(this.m_workFileData.getProgramCode());

       return jobStepWrk;
   }


   /**
    * Iterates through a list of workfile dtos and returns csv file names
    * @param workFiles List of WorkFile1 data objects
    */
   private List<String> getCSVFileNamesFromDTOs(List<WorkFile1Data> workFiles) {
        List<String> fileNames = new ArrayList<String>();
        for (WorkFile1Data wf : workFiles) {
            // Work files with any other media value are dropped.
            if (wf.getMedia() == CSV_TYPE_VAL)
                fileNames.add(wf.getFileName());
        }
        return fileNames;
    }


  /**
   * Gets a list of file names that are specified as CSV and are global to the current
   * jobstep.
   */
  private List<String> getGlobalCSVFileNames() {

      PgmLibDAO pgmLibDAO = DAOFactory.getPgmLibDAO();
      LibraryWFDAO libraryWFDAO = DAOFactory.getLibraryWFDAO();
      WorkFile1DAO workFile1DAO = DAOFactory.getWorkFile1DAO();
      String productLine = this.m_workFileData.getProductLine();
      String systemCode = this.m_workFileData.getSystemCode();
      String programCode = this.m_workFileData.getProgramCode();
      List<String> globalWorkFileNames = new ArrayList<String>();
      List<String> csvFileNames = new ArrayList<String>();


      // get the libraries in which the program is found, then get all of the
      // work file names.
      List<String> libraries = pgmLibDAO.getPgmLibraryNames(productLine, systemCode, programCode);
      // A file name listed in several libraries is added once per library. Each copy is looked up
      // separately below.
      for (String library : libraries) {
          globalWorkFileNames.addAll(libraryWFDAO.getWorkFileNames(productLine, library));
      }

      if (log.isDebugEnabled())
          log.debug("getGlobalCSVFileNames(): get workfile1 records for global csv work files");

      // get the workfile1 record for each. If the work file is found,
      // then it is global.
      WorkFile1DataImpl wf = new WorkFile1DataImpl();
      WorkFile1DataImpl result = new WorkFile1DataImpl();

      // The lookup DTO is reused for every file, and only the file name changes. Empty system and
      // program codes select the product-line-level record.
      wf.setProductLine(productLine);
      wf.setSystemCode("");
      wf.setProgramCode("");

      for (String workFile : globalWorkFileNames) {
          wf.setFileName(workFile);
          try {
              result = (WorkFile1DataImpl) workFile1DAO.readWorkFile1Record(wf);
              if (result.getMedia() == CSV_TYPE_VAL)
                  csvFileNames.add(workFile);
          } catch (RecordNotFoundException rnfe) {
              // A name with no product-line-level record is skipped rather than failing the whole
              // inquiry.
              continue;
          }
      }
      return csvFileNames;
  }



    /**
     * Creates a WorkFile1 data DTO based on the jobStep property
     */
    private void createWorkFile1(String rmid) {
        if (log.isDebugEnabled()) {
            log.debug("createWorkFile1(): creating workFile1 DTO; rmid="+rmid);
        }

        this.m_workFileData = new WorkFile1DataImpl();
        ProgramDataImpl programData = new ProgramDataImpl();
        programData.setProductLine(this.m_jobStep.getProductLine());
        // The job step token is used as the program code, both for the program lookup and for the
        // work file key set below.
        programData.setProgramCode(this.m_jobStep.getToken());

        // This lookup runs and commits in its own transaction, before the main transaction in
        // inquireCsvAttributes begins. A failure rolls back and propagates, so the inquiry stops
        // before any work file reads.
        TransactionController.begin(rmid);
        ProgramDAO programDAO = DAOFactory.getProgramDAO();
        try {
              programData = (ProgramDataImpl) programDAO.readProgram(programData);
        } catch (RuntimeException re) {
              TransactionController.rollback();
              throw re;
        }
        TransactionController.commit();

        // use the values from the job step as well as the system code returned from program
        this.m_workFileData.setProductLine(this.m_jobStep.getProductLine());
        this.m_workFileData.setProgramCode(this.m_jobStep.getToken());
        // Only the system code comes from the program record. Product line and program code come
        // from the job step.
        this.m_workFileData.setSystemCode(programData.getSystemCode());

    }


    /**
     * Converts a work file option data object into a corresponding jobstep work object
     * @param wrkFlOpts WorkFileOptionsData
     * @return jobStepWrk
     */
    private JobStepWrkData convertWorkFileOptsToJobStepWrk(WorkFileOptionsData wrkFlOpts) {
        JobStepWrkDataImpl jobStepWrk = new JobStepWrkDataImpl();

        jobStepWrk.setAutoDownLd(wrkFlOpts.getAutoDownload());
        // Each option is stored in its string form, so a null option value throws
        // NullPointerException.
        jobStepWrk.setDateFmt(wrkFlOpts.getDateFormat().toString());
        jobStepWrk.setDateSep(wrkFlOpts.getDateSeparator().toString());
        jobStepWrk.setDecimalSep(wrkFlOpts.getDecimalSeparator().toString());
        jobStepWrk.setFileName(wrkFlOpts.getFileName());
        jobStepWrk.setFilePathName(wrkFlOpts.getFilePathName());
        jobStepWrk.setFldSep(wrkFlOpts.getFieldSeparator().toString());
        // The wrapped booleans are unboxed, so a null flag throws NullPointerException.
        jobStepWrk.setHasFileTerm(wrkFlOpts.hasFileTerminator().booleanValue());
        jobStepWrk.setHasHeader(wrkFlOpts.hasHeader().booleanValue());
        jobStepWrk.setHasXltHeader(wrkFlOpts.hasXltHeader().booleanValue());
        jobStepWrk.setLineTerm(wrkFlOpts.getLineTerminator().toString());
        jobStepWrk.setMiscOpts(wrkFlOpts.getMiscOpts());
        jobStepWrk.setPCFileName(wrkFlOpts.getPCFileName());
        jobStepWrk.setProductLine(wrkFlOpts.getProductLine());
        jobStepWrk.setProgramCode(wrkFlOpts.getProgramCode());
        jobStepWrk.setQuote(wrkFlOpts.getQuote().toString());
        jobStepWrk.setSystemCode(wrkFlOpts.getSystemCode());
        jobStepWrk.setThouSep(wrkFlOpts.getThousandSeparator().toString());
        jobStepWrk.setTimeSep(wrkFlOpts.getTimeSeparator().toString());
        jobStepWrk.setUsage(wrkFlOpts.getFileUsage().toString());
        // The type comes from the option record and is not forced to the CSV value.
        jobStepWrk.setType(wrkFlOpts.getWorkFileType());
        jobStepWrk.setStepKey(this.m_jobStep.getStepKey());
        jobStepWrk.setJobName("WRKFLOPTS"); // so we know that this came from WRKFLOPTS

        return jobStepWrk;
    }


    private CSVAttrDataImpl m_csvAttrs;

    private JobStepData m_jobStep;

    private WorkFile1DataImpl m_workFileData;

    private UserProfile m_userProfile;

    private IosSecurityRuntime m_iosSecRuntime;



}
