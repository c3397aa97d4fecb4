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
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.JobStepWrkDataImpl;
import com.lorrovia.ios.jobs.job.JobStepWrkUtil;
import com.lorrovia.ios.jobs.job.ProgramDataImpl;
import com.lorrovia.ios.jobs.job.WorkFile1DataImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepWrkDAO;
import com.lorrovia.ios.jobs.job.impl.dao.ProgramDAO;
import com.lorrovia.ios.jobs.job.impl.dao.WorkFile1DAO;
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
 *  CSVAttributeUpdater contains a method, updateCsvAttributes(), which can either
 *  update an existing job step work record, or insert a new job step work record
 *  using the setter methods of the data transfer object passed in the
 *  constructor.
 * <pre>
 *  This class is been used for CSV job attributes
 */


public class CSVAttributeUpdater {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/CSVAttributeUpdater.java,v 1.1.4.1.2.10 2008/09/19 03:30:02 builder1 Exp $";

    private static final Log log = LogFactory.getLog(CSVAttributeUpdater.class);

    /**
     * Written on every add and every update by overwriteReadOnlyFields, so a stored record always
     * carries this type whatever the caller sent.
     */
    private static final int CSV_JOBSTEPWRK_TYPE = 0x06; // constant for CSV input jobstepwrk record
    private static final String TIMESEPARATOR = "TimeSeparator";
    private static final String DATESEPARATOR = "DateSeparator";
    private static final String DECIMALSEPARATOR = "DecimalSeparator";
    private static final String DATEFORMAT = "DateFormat";

    // Most of the database fields are NOT NULL, so we must ensure we only enter
    // a value (even if its blank) into the column. Otherwise an insert will fail.
    private static final String DEFAULT_FIELDSEP = StdConst.FieldSeperator.comma.toString();
    private static final String DEFAULT_USAGE = StdConst.FileUsage.inputOutput.toString();
    private static final String DEFAULT_THOUSANDSEP = " ";
    private static final String DEFAULT_FILEHEADER = "true";
    private static final String DEFAULT_XLTHEADER = "true";
    private static final String DEFAULT_QUOTECHAR = "\"";
    private static final String DEFAULT_LINETERM = StdConst.LineTerminator.newLine.toString();
    private static final String DEFAULT_FILETERM = "false"; // if there is a file terminator
    private static final int DEFAULT_AUTODWNLD = 0x56; // 'V'

    private JobStepData m_jobStep;
    private JobStepWrkDataImpl m_csvAttributes;
    private WorkFile1DataImpl m_workFileData;
    private UserProfile m_userProfile;
    private String m_rmid;

    private IosSecurityRuntime m_iosSecRuntime;

    /**
     * Constructor that requires the caller to pass in a valid JobStepData
     * data transfer object.
     *
     * @param _csvAttrs The CSVAttrData DTO
     * @param _userProfile A valid user profile
     */
    public CSVAttributeUpdater(CSVAttrData _csvAttrs, UserProfile _userProfile) {

        m_jobStep = _csvAttrs.getJobStep();
        // Only the first entry of the CSV attribute list is used, so the list must hold at least
        // one element, and that element must be a JobStepWrkDataImpl or the cast fails.
        m_csvAttributes = (JobStepWrkDataImpl) _csvAttrs.getCSVAttributes().get(0);
        m_userProfile = _userProfile;
    }

    /**
     * This method contains the business logic required to update the csv attributes
     * business object.
     *
     * @throws ComponentNotFoundException the UserProfile passed in was null or rmid was null or blank
     * @throws BatchUserSecuredException - no access to Batch Resource
     * @throws SecurityViolationException - no access to Job Resource, or a problem was found
     *   testing security
     * @throws IllegalValueException is the workFileName is not found in the workfile1 table.
     *
     */
    public List<JobStepWrkData> updateCsvAttributes() {
        if (log.isDebugEnabled()) {
            log.debug("updateCsvAttributes(): processing request");
            StringBuffer logStr = new StringBuffer();
            logStr.append(LoggingHelper.formatHeader("JOB STEP DATA"));
            logStr.append(m_jobStep != null ? m_jobStep.toString() : null);
            logStr.append(LoggingHelper.formatHeader("CSV ATTRIBUTES"));
            logStr.append(m_csvAttributes != null ? m_csvAttributes.toString() : null);
            log.debug("updateCsvAttributes(): " + logStr);
        }

        // We have to get the rmid of the userProfile so that we can
        // send it to the TransactionController. Because the
        // agent can throw an exception if there is no rmid,
        // we have to make sure the userProfile is not null.
        m_rmid = null;
        // The rmid is read only when a profile exists. A null profile falls through to the
        // ComponentNotFoundException below rather than failing inside getId().
        if (m_userProfile != null) {
            try {
                m_rmid = m_userProfile.getId();
            }
            catch (AgentException ae) {
                throw AgentExceptionConversionUtil.convertAgentException(ae, "CSVAttributeUpdater:updateCsvAttributes(): ");
            }
        }

        // Check userProfile now
        if (m_userProfile == null) {
            throw new ComponentNotFoundException("UserProfile", "CSVAttributeUpdater:updateCsvAttributes(): UserProfile not found.");
        }

        // Check rmid.
        if ((m_rmid == null) || "".equals(m_rmid)) {
            // A blank rmid is rejected just like a null one, because TransactionController.begin
            // needs a usable id.
            throw new ComponentNotFoundException("RMID", "CSVAttributeUpdater:updateCsvAttributes(): Rmid not found.");
        }

        // Step 1:
        // Ensure all required fields are non-null
        if (log.isDebugEnabled()) {
            log.debug("updateCsvAttributes(): validating parameters");
        }

        // Check jobOwner and jobName
        JobStepWrkUtil.checkForMissingFields(m_jobStep);

        // Make sure non-read-only fields are not missing - excluding default values
        JobStepWrkUtil.checkForMissingField(m_csvAttributes.getFileName(), StdParm.WorkFileName.id);

        // Step 3:
        // Make sure user is not secured
        // and the job resource is not secured.
        try {
            if (log.isDebugEnabled()) {
                log.debug("deleteCsvAttributes(): validating security");
            }

            m_iosSecRuntime = IosSecurityFactory.getInstance();

            // Check that user is not secured. If security is turned off
            // or the user is a valid service account, the result will be set to FullAccess anyway.
            if (m_iosSecRuntime.isBatchUserSecured(m_jobStep.getJobOwner(), m_userProfile).isNoAccess()) {
                BatchUserSecuredException bus =
                        new BatchUserSecuredException(m_rmid, "CSVAttributeUpdater:updateCsvAttributes():user is secured");
                bus.addProperty(StdParm.JobName.id, m_jobStep.getJobName());
                bus.addProperty(StdParm.JobOwner.id, m_jobStep.getJobOwner());
                throw bus;
            }
            // Now check if the job resource is secured. Again, this result will automatically be set to FullAccess
            // if security is off or the user is a valid service account.
            if (m_iosSecRuntime.isJobSecured(m_jobStep.getJobName(), m_jobStep.getJobOwner(), m_userProfile).isNoAccess()) {
                SecurityViolationException sve =
                        new SecurityViolationException("Job", "CSVAttributeUpdater:updateCsvAttributes():job is secured");
                sve.addProperty(StdParm.JobName.id, m_jobStep.getJobName());
                sve.addProperty(StdParm.JobOwner.id, m_jobStep.getJobOwner());
                sve.addProperty(StdParm.SubmitUser.id, m_rmid);
                throw sve;
            }
        }
        catch (IosSecurityException se) {
            SecurityViolationException sve =
                    new SecurityViolationException("Unsure", "CSVAttributeUpdater:updateCsvAttributes():" +
                                                        "Problem was found testing security.", se);
            sve.addProperty(StdParm.JobName.id, m_jobStep.getJobName());
            sve.addProperty(StdParm.JobOwner.id, m_jobStep.getJobOwner());
            sve.addProperty(StdParm.SubmitUser.id, m_rmid);
            throw sve;
        }

        // Checks passed. Everything after this point is database stuff.
        // Start a transaction.
        TransactionController.begin(m_rmid);

        try {
            // Try to read the jobstepwrk record. If not found, add it,
            // otherwise update it.
            boolean isAdd = false;
            // This must run before overwriteReadOnlyFields, which copies system and program code
            // from m_workFileData. It also reads the program record, so it stays inside the
            // transaction.
            createWorkFile1();
            if (log.isDebugEnabled()) {
                log.debug("updateCsvAttributes(): checking that workFile1 record exists");
            }
            WorkFile1DAO wf1DAO = DAOFactory.getWorkFile1DAO();

            // We are checking that the work file name is valid.
            if (!wf1DAO.workFileExistsForToken(m_workFileData.getProductLine(),
                                               m_workFileData.getSystemCode(),
                                               m_workFileData.getProgramCode(),
                                               m_workFileData.getFileName())) {

                IllegalValueException ive = new IllegalValueException(StdParm.WorkFileName.id,
                                                                      m_workFileData.getFileName(),
                                                                      "CSVAttributeUpdater:updateCsvAttributes(): " + "Invalid " +
                                                                      StdParm.WorkFileName.id);
                ive.addProperty(StdParm.ProductLine.id, m_workFileData.getProductLine());
                ive.addProperty(StdParm.SystemCode.id, m_workFileData.getSystemCode());
                ive.addProperty(StdParm.ProgramCode.id, m_workFileData.getProgramCode());
                throw ive;
            }
            if (log.isDebugEnabled()) {
                log.debug("updateCsvAttributes(): checking that jobStepWrk record exists");
            }
            JobStepWrkDAO jobStepWrkDAO = DAOFactory.getJobStepWrkDAO();
            try {
                // The result is discarded. This read only tells update (found) from insert
                // (RecordNotFoundException).
                jobStepWrkDAO.readJobStepWrkRecord(m_jobStep.getJobOwner(), m_jobStep.getJobName(), m_jobStep.getStepKey(),
                                                   m_csvAttributes.getFileName());
            }
            catch (RecordNotFoundException rnfe) {

                if (log.isDebugEnabled()) {
                    log.debug("updateCsvAttributes(): adding new record");
                }
                // Overwrite any read-only field information as well as any
                // default values - this handled in the helper method.
                overwriteReadOnlyFields();
                // Defaults are applied only on insert; an update stores the caller's values as
                // given. This runs after overwriteReadOnlyFields, so the type is already set and
                // its default never applies here.
                setDefaultValues(m_csvAttributes);
                // The add method will return nothing. Instead we have query the database for the newly
                // added record.
                jobStepWrkDAO.addJobStepWrk(m_csvAttributes, m_jobStep);
                isAdd = true;
            }
            if (!isAdd) {
                if (log.isDebugEnabled()) {
                    log.debug("updateCsvAttributes(): updating existing record");
                }
                // Records exists so just update
                // Overwrite the read-only fields
                overwriteReadOnlyFields();
                jobStepWrkDAO.updateJobStepWrk(m_csvAttributes, m_jobStep);
            }

            // Query the database
            // for the transient fields, which would not have been set by the add and update methods.
            m_csvAttributes =
                    (JobStepWrkDataImpl) jobStepWrkDAO.readJobStepWrkRecord(m_jobStep.getJobOwner(), m_jobStep.getJobName(),
                                                                            m_jobStep.getStepKey(), m_csvAttributes.getFileName());
        }
        catch (RuntimeException re) {
            TransactionController.rollback();
            throw re;
        }
        // Commit lies outside the try, so a failure during commit is not rolled back here.
        TransactionController.commit();
        // The result is always a one-element list holding the re-read record.
        List<JobStepWrkData> csvAttrs = new ArrayList<JobStepWrkData>();
        csvAttrs.add(m_csvAttributes);
        return csvAttrs;
    }

    /**
     * Sets default values on a new jobstepwrk dto.
     * @param jobStepWrk the dto whose missing values are filled in
     */
    private void setDefaultValues(JobStepWrkDataImpl jobStepWrk) {
        if (log.isDebugEnabled()) {
            log.debug("setDefaultValues(): setting default values if needed");
        }

        try {
            // Separators and date format come from the submitting user's profile, taking the first
            // value of each attribute.
            if (jobStepWrk.getTimeSep() == null) {
                jobStepWrk.setTimeSep((String) m_userProfile.getAttributes(TIMESEPARATOR).get(0));
            }
            if (jobStepWrk.getDecimalSep() == null) {
                jobStepWrk.setDecimalSep((String) m_userProfile.getAttributes(DECIMALSEPARATOR).get(0));
            }
            if (jobStepWrk.getDateSep() == null) {
                jobStepWrk.setDateSep((String) m_userProfile.getAttributes(DATESEPARATOR).get(0));
            }
            if (jobStepWrk.getDateFmt() == null) {
                jobStepWrk.setDateFmt((String) m_userProfile.getAttributes(DATEFORMAT).get(0));
            }
        }
        catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "CSVAttributeUpdater:setDefaultValues(): ");
        }

        if (jobStepWrk.getFldSep() == null) {
            jobStepWrk.setFldSep(DEFAULT_FIELDSEP);
        }
        if (jobStepWrk.getUsage() == null) {
            jobStepWrk.setUsage(DEFAULT_USAGE);
        }
        if (jobStepWrk.getHasHeader() == null) {
            jobStepWrk.setHasHeader(DEFAULT_FILEHEADER);
        }
        if (jobStepWrk.getHasXltHeader() == null) {
            jobStepWrk.setHasXltHeader(DEFAULT_XLTHEADER);
        }
        if (jobStepWrk.getQuote() == null) {
            jobStepWrk.setQuote(DEFAULT_QUOTECHAR);
        }
        if (jobStepWrk.getLineTerm() == null) {
            jobStepWrk.setLineTerm(DEFAULT_LINETERM);
        }
        if (jobStepWrk.getHasFileTerm() == null) {
            jobStepWrk.setHasFileTerm(DEFAULT_FILETERM);
        }
        // The thousands separator defaults to a single space, not an empty string.
        if (jobStepWrk.getThouSep() == null) {
            jobStepWrk.setThouSep(DEFAULT_THOUSANDSEP);
        }
        // Free-text columns default to an empty string, which satisfies NOT NULL without inventing
        // a value.
        if (jobStepWrk.getMiscOpts() == null) {
            jobStepWrk.setMiscOpts("");
        }
        if (jobStepWrk.getPCFileName() == null) {
            jobStepWrk.setPCFileName("");
        }
        if (jobStepWrk.getFilePathName() == null) {
            jobStepWrk.setFilePathName("");
        }
        if (jobStepWrk.getAutoDownLd() == null) {
            jobStepWrk.setAutoDownLd(DEFAULT_AUTODWNLD);
        }
        if (jobStepWrk.getType() == null) {
            jobStepWrk.setType(CSV_JOBSTEPWRK_TYPE);
        }
    }

    /**
     * Overwrites non-editable and unexposed fields
     */
    private void overwriteReadOnlyFields() {
        if (log.isDebugEnabled()) {
            log.debug("overwriteReadOnlyFields(): overwritting read-only fields");
        }
        // Make sure these fields do not get changed on update.
        m_csvAttributes.setJobName(m_jobStep.getJobName());
        m_csvAttributes.setJobOwner(m_jobStep.getJobOwner());
        m_csvAttributes.setStepKey(m_jobStep.getStepKey());
        m_csvAttributes.setStepNbr(m_jobStep.getStepNbr());
        // Make sure product line is part of data transfer object
        m_csvAttributes.setProductLine(m_jobStep.getProductLine());
        m_csvAttributes.setSystemCode(m_workFileData.getSystemCode());
        m_csvAttributes.setProgramCode(m_workFileData.getProgramCode());
        // Type should not change
        m_csvAttributes.setType(CSV_JOBSTEPWRK_TYPE);
    }

    /**
     * This method creates the workFile1 DTO from the job step's product line
     * and token, the program's system code and the work file name.
     *
     */
    private void createWorkFile1() {
        if (log.isDebugEnabled()) {
            log.debug("createWorkFile1(): creating workFile1 DTO");
        }
        m_workFileData = new WorkFile1DataImpl();
        // get the system_code based on the token
        ProgramDataImpl vProgramDTO = new ProgramDataImpl();
        vProgramDTO.setProductLine(m_jobStep.getProductLine());
        vProgramDTO.setProgramCode(m_jobStep.getToken());
        ProgramDAO vProgramDAO = DAOFactory.getProgramDAO();

        // Read the program to determine the system code
        if (log.isDebugEnabled()) {
            log.debug("createWorkFile1(): creating workFile1 dto");
        }
        // The system code is taken from the stored program, not from the caller.
        vProgramDTO = (ProgramDataImpl) vProgramDAO.readProgram(vProgramDTO);
        m_workFileData.setProductLine(m_jobStep.getProductLine());
        m_workFileData.setProgramCode(m_jobStep.getToken());
        m_workFileData.setSystemCode(vProgramDTO.getSystemCode());

        // Keeping the work file name equal to the jobstepwrk file name lets the existence check
        // and the jobstepwrk read use the same key.
        m_workFileData.setFileName(m_csvAttributes.getFileName());
    }

}
