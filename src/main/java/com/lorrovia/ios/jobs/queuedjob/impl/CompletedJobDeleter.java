package com.lorrovia.ios.jobs.queuedjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RecordNotDeletedException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.job.impl.JobDefUtils;
import com.lorrovia.ios.jobs.job.impl.dao.CkPointDAOImpl;
import com.lorrovia.ios.jobs.queuedjob.InvalidJobStatusException;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.impl.dao.QueuedJobDAO;
import com.lorrovia.ios.security.laua.DataAccess;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The CompletedJobDeleter class  executes logic for deleting a completed queued job
 * record and its checkpoint data.
 * @see QueuedJobService
 */
public class CompletedJobDeleter {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/impl/Attic/CompletedJobDeleter.java,v 1.2.4.1.2.15 2008/10/10 00:05:01 renang Exp $";

    private static final Log log = LogFactory.getLog(CompletedJobDeleter.class);
    private static final String MSG_SECTODELQUEUED = "User Does Not Have Security Access To Delete The Queued Job";

    private QueuedJobData  m_queuedJobData;
    /**
     * Resolved once in the constructor and used for the transaction and the checkpoint DAO.
     */
    private String m_rmid;
    private UserProfile m_userProfile;

    /**
     * CompletedJobDeleter Constructor
     *
     * @param _queuedJobData - QueuedJobData
     * @param _userProfile - UserProfile
     */
    public CompletedJobDeleter(
        QueuedJobData _queuedJobData,
        UserProfile _userProfile
        ) {
        m_queuedJobData = _queuedJobData;
        m_userProfile = _userProfile;
        // The constructor fails straight away on a null profile, so deleteCompletedJob can assume
        // m_userProfile is set.
        if (m_userProfile == null) {
           // If the user profile is not passed in, then throw an exception.
           throw new ComponentNotFoundException("userProfile",
           "CompletedJobDeleter:deleteCompletedJob(): UserProfile is required.");
        }

        try {
           // Derive SSO IDs (RMID) from the UserProfile object.
           m_rmid = _userProfile.getId();
           if(m_rmid == null || "".equals(m_rmid)) {
               throw new ComponentNotFoundException("RMID",
                       "JobDAOImpl:readJobRecord()" +
                       ":could not retrieve rmid from UserProfile"
                       );
           }
        }
        catch(AgentException ae) {
           // getId() may throw AgentException. It is converted to this module's runtime exception
           // here.
           throw AgentExceptionConversionUtil.convertAgentException(ae,"JobAdder:JobAdder():");
        }
  
    }


    /**
     * Called to delete a completed Queued Job.
     * @return a String, saying that the queued job record has been deleted.
     * @throws com.lorrovia.ios.common.impl.RequiredParameterMissingException JobNumber was not set.
     * @throws com.lorrovia.ios.common.impl.RecordNotDeletedException DB Queued Job record does not exist or could not be deleted.
     * @throws InvalidJobStatusException thrown if trying to delete a job with status less than 60 or more than 79.
     * @throws com.lorrovia.ios.common.impl.SecurityViolationException the user may not delete the queued job.
     * @throws RuntimeException unrecognized Runtime exception.
     */
    public String deleteCompletedJob() {

        if(log.isDebugEnabled()) {
            log.debug("deleteCompletedJob(): processing request");
            String logStr = LoggingHelper.formatHeader("QUEUED JOB DATA") +
                    (m_queuedJobData != null?m_queuedJobData.toString():"    null");
            log.debug("deleteCompletedJob(): " + logStr);
        }

        // JobDefinition must have a job number.
        String jobNumber = m_queuedJobData.getJobNumber();
        // A null job number and an empty one are rejected alike.
        if (jobNumber == null || "".equals(jobNumber)) {
            throw new RequiredParameterMissingException(StdParm.JobNumber.id,
                                                        "CompletedJobDeleter:deleteCompletedJob(): Job number is required"
                                                        );
        }

        // Everything from the read through the checkpoint delete commits together. The catch
        // blocks at the end roll back.
        TransactionController.begin(m_rmid);

        // Cannot delete a queued job record that doesn't exist.
        try {
           QueuedJobDAO queuedJobDAO = DAOFactory.getQueuedJobDAO();

           try {
               // Read the queued job record from the DB.
              m_queuedJobData = queuedJobDAO.getQueuedJobData(jobNumber);
           }
           catch (RecordNotFoundException rnfe) {
              // If we couldn't find the queued job record, then the proper exception
              // is to say it wasn't deleted.
              RecordNotDeletedException rnde = new RecordNotDeletedException("JOB",
                              "CompletedJobDeleter:deleteCompletedJob():Job doesn't exist - Cannot Delete.");
              // This exception must be unchecked, because the method declares none. It is
              // therefore rolled back by the RuntimeException catch below.
              rnde.addProperty(StdParm.JobNumber.id, jobNumber);
              throw rnde;
           }
           // Check the user's job action security.
           m_jobDefHelper.isJobActionSecured(m_queuedJobData.getJobNumber(),
                                             m_queuedJobData.getProductLine(), "M",
                                             m_userProfile);

           // Only delete the job if the job status is 60 <= status < 80
           Integer jobStatus = m_queuedJobData.getJobStatus().toInt();
           // Deletable range is 60 to 79 inclusive. For example, 59 and 80 are rejected, while 60
           // and 79 proceed.
           if (jobStatus < 60 || jobStatus > 79) {
              InvalidJobStatusException ijse = new InvalidJobStatusException(m_queuedJobData.getJobNumber(),
                                                                             "CompletedJobDeleter:deleteCompletedJob(): Job status must be 60-79"
                                                                             );
              ijse.addProperty(StdParm.jobStatus.id, jobStatus.toString());
              throw ijse;
           }

           // Check security on job owner and job name.
           m_jobDefHelper.isBatchOrJobSecured(m_queuedJobData.getJobOwner(), m_queuedJobData.getJobName(),
                                              m_userProfile);

                boolean checkLS = m_jobDefHelper.checkLS(m_userProfile);
                // Any attribute value other than "1" (case ignored) counts as false.
                boolean delUpdateJobs = m_jobDefHelper.getUserProfileAttr(m_userProfile,"DelUpdateJobs").equalsIgnoreCase("1");
                // check for security
                if(m_queuedJobData.getJobStatus() == StdConst.JobStatus.needsRecovery &&
                ((DataAccess.isSecurityOn() && !checkLS && !delUpdateJobs) || checkLS)){
                    // Only jobs containing an update step are restricted further.
                    boolean hasUpdateStep = queuedJobDAO.queuedJobIsUpdate(m_queuedJobData);
                    if(hasUpdateStep) {
                        // with LS security, a user with D access to the job may delete it
                        boolean updateStepSecured = false;
                        // Without LS, such a job is always refused at this point. With LS, it is
                        // refused only when the "D" action check fails.
                        if (!checkLS && DataAccess.isSecurityOn()) {
                            updateStepSecured = true;
                        }
                        else if (checkLS) {
                            try {
                                m_jobDefHelper.isJobActionSecured(m_queuedJobData.getJobNumber(),
                                        m_queuedJobData.getProductLine(), "D",
                                        m_userProfile);
                            }
                            catch (SecurityViolationException svex) {
                                // The failed "D" check is turned into a refusal carrying
                                // MSG_SECTODELQUEUED.
                                updateStepSecured = true;
                            }
                        }
                        if(updateStepSecured) {
                           throw new SecurityViolationException(m_userProfile.getId(),
                           MSG_SECTODELQUEUED);
                        }
                    }
                }

          // On IBM i, the system job is ended before its record is deleted.
          if (System.getProperty("os.name").equals("OS/400")){
                 // The job number is zero-padded to six digits, so "123" becomes "000123". A
                 // non-numeric number throws NumberFormatException, which is rolled back by the
                 // RuntimeException catch.
                 String trimmedJobNumber = String.format("%06d", Integer.parseInt(m_queuedJobData.getJobNumber()));
                 String trimmedJobName = m_queuedJobData.getJobName();
                 // The job name and the user name are each cut to their first ten characters.
                 if (trimmedJobName.length() > 10) {
                     trimmedJobName = trimmedJobName.substring(0, 10);
                 }
                 String trimmedUserName = m_queuedJobData.getJobOwner();
                 if (trimmedUserName.length() > 10) {
                     trimmedUserName = trimmedUserName.substring(0, 10);
                 }

                 trimmedJobName = AS400VALIDJN(trimmedJobName);

                 // For example: ENDJOB JOB(000123/OWNER/PAYROLL) OPTION(*CNTRLD) DELAY(2), which
                 // is a controlled end allowing two seconds.
                 String command = "system ENDJOB JOB("+trimmedJobNumber+"/"+trimmedUserName+"/"+trimmedJobName+") OPTION(*CNTRLD) DELAY(2)";
                 try {
                    // exec starts the process, which is waited for, but its exit status is not
                    // checked. Only a failure to launch or an I/O error reaches the catch.
                    Process process = Runtime.getRuntime().exec(command);
                    try {
                        process.getOutputStream().close();
                        process.waitFor();
                    } catch (InterruptedException iex) {
                        Thread.currentThread().interrupt();
                    } finally {
                        process.getInputStream().close();
                        process.getErrorStream().close();
                    }
                 } catch (IOException ioex) {
                    if(log.isDebugEnabled()) {
                        log.debug("deleteCompletedJob(): Error deleting ISeries Job");
                    }
                    RecordNotDeletedException rnde = new RecordNotDeletedException("JOB",
                    "CompletedJobDeleter:deleteCompletedJob():Error deleting ISeries job. Job delete" +
                    "canceled.", ioex);
                    rnde.addProperty(StdParm.JobNumber.id, jobNumber);
                    throw rnde;
                 }
        }

           // The record is deleted before the checkpoint rows. Both are in the same transaction
           // and are undone together on failure.
           queuedJobDAO.deleteQueuedJobRecord(m_queuedJobData);
           
           // now delete checkpoint records
           CkPointDAOImpl ckptDAO = new CkPointDAOImpl(m_queuedJobData.getProductLine(), m_rmid);
           ckptDAO.deleteRange(m_queuedJobData);

           TransactionController.commit();
           return "Completed job deleted." ;
            }

        catch(AgentException re) {
             // The AgentException is rolled back first, then converted to a runtime exception.
             TransactionController.rollback();
             throw AgentExceptionConversionUtil.convertAgentException(re,
                              "CompletedJobDeleter:deleteCompletedJob(): "
                              );
        }
        catch (RuntimeException rex) {
            // rollback the transaction.
            TransactionController.rollback();
            throw rex;
        }
    }

    /**
     * Builds an IBM i-style job name. A leading digit maps to a letter ('1' to 'A' through '9' to
     * 'I', and '0' to 'Z'). A leading non-alphanumeric character becomes 'O'. All characters are
     * uppercased, and any other non-alphanumeric character becomes '_'. For example, "1a-b"
     * becomes "AA_B", and an empty name stays empty.
     */
    private String AS400VALIDJN(String JobName){
         StringBuilder newName = new StringBuilder("");
         //convert string to a char array so we can take each value and check it.
         char[] jobNameArray = JobName.toCharArray();

         for (int i = 0; i < jobNameArray.length; i++) {
            char currentChar = jobNameArray[i];
            if (i == 0) {
                 if (Character.isDigit(currentChar)) {
                     //Convert digits 1-9 to A-I and for zero we want Z
                     switch (currentChar){
                         case '0':
                             currentChar = 'Z';
                             break;
                         default:
                             // For example, '3' gives 'A' + 2, which is 'C'.
                             currentChar = (char)('A' + (Character.digit(currentChar, 10) - 1));
                             break;
                     }
                 }
                 if (!Character.isLetterOrDigit(currentChar)) {
                            // For example, "#JOB" becomes "OJOB".
                            currentChar = 'O';
                 }
            }

             //all characters need to be upper case
             currentChar = Character.toUpperCase(currentChar);

	     //Non-alphanumeric characters are replaced with '_'
             if (!Character.isLetterOrDigit(currentChar)) {
	                    currentChar = '_';
            }

	    //Append each character to a string
            newName.append(currentChar);
         }

         //return final Job name.
        return newName.toString();

    }

    /**
     * Field initializers run before the constructor body, so this is always set when
     * deleteCompletedJob runs.
     */
    private JobDefUtils m_jobDefHelper = new JobDefUtils();

}
