/*
 * Implements the queued job service calls. Every call except cancelWaitingJob hands its arguments
 * to a new single-use worker object and returns what that worker returns. cancelWaitingJob does
 * its work here: it checks the user profile, the user id and the job number before opening a
 * transaction. It then reads the job, checks its status and the user's security, and writes the
 * canceled status with a stop date and time. Any runtime failure inside that transaction rolls it
 * back and is rethrown unchanged.
 */
package com.lorrovia.ios.jobs.queuedjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.job.impl.JobDefUtils;
import com.lorrovia.ios.jobs.queuedjob.ChangeQueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.InvalidJobStatusException;
import com.lorrovia.ios.jobs.queuedjob.ListQueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobDataImpl;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobService;
import com.lorrovia.ios.jobs.queuedjob.impl.dao.QueuedJobDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for receiving input for Queued Job Service
 * calls and then invoking helper classes to process them.
 *
 * @see QueuedJobService
 */
public class QueuedJobServiceImpl implements QueuedJobService
{
    private static final Log log = LogFactory.getLog(QueuedJobServiceImpl.class);

    /**
     * Returned to the caller as the result text of a successful cancel.
     */
    private static final String CANCEL_SUCCESS_MSG = "Waiting Job Canceled";

    /**
     *
     * Delete a completed job
     *
     */
    @Override
    public String deleteCompletedJobs(QueuedJobData _queuedJobData, UserProfile _userProfile)
    {
        // Each call makes a new deleter bound to this request's data and profile.
        CompletedJobDeleter cjd = new CompletedJobDeleter(_queuedJobData, _userProfile);
        return cjd.deleteCompletedJob();
    }

    /**
     *
     * Cancel a waiting job. Only a job in one of the waiting statuses
     * (30-59) may be canceled; it is then marked canceled (62), one of
     * the completed statuses, with the current date and time as its stop
     * date and time, so that it can later be deleted as a completed job.
     *
     */
    @Override
    public String cancelWaitingJob(QueuedJobData _queuedJobData, UserProfile _userProfile)
    {
        // The guard skips building the header and data text when debug logging is off; a null job
        // data is logged as the word null.
        if (log.isDebugEnabled()) {
            log.debug("cancelWaitingJob(): processing request");
            String logStr = LoggingHelper.formatHeader("QUEUED JOB DATA") +
                    (_queuedJobData != null ? _queuedJobData.toString() : "    null");
            log.debug("cancelWaitingJob(): " + logStr);
        }

        if (_userProfile == null) {
            throw new ComponentNotFoundException("UserProfile",
                    "QueuedJobServiceImpl:cancelWaitingJob(): UserProfile not found.");
        }
        String rmid = null;
        try {
            // Reading the id can throw the checked AgentException, which is converted into the
            // service's runtime exception type with this method name as prefix.
            rmid = _userProfile.getId();
        }
        catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae,
                    "QueuedJobServiceImpl:cancelWaitingJob(): ");
        }
        if (rmid == null || "".equals(rmid)) {
            throw new ComponentNotFoundException("RMID",
                    "QueuedJobServiceImpl:cancelWaitingJob(): Rmid not found.");
        }

        String jobNumber = _queuedJobData.getJobNumber();
        // A job number made only of spaces is rejected, but the untrimmed value is the one looked
        // up below.
        if (jobNumber == null || "".equals(jobNumber.trim())) {
            throw new RequiredParameterMissingException(StdParm.JobNumber.id,
                    "QueuedJobServiceImpl:cancelWaitingJob(): Job number is required");
        }

        // The transaction is opened only after all argument checks, so those failures need no
        // rollback; it is opened under the user id read above.
        TransactionController.begin(rmid);
        try {
            QueuedJobDAO queuedJobDAO = DAOFactory.getQueuedJobDAO();
            QueuedJobData queuedJob = queuedJobDAO.getQueuedJobData(jobNumber);

            // Only a waiting job (30-59) may be canceled.
            int jobStatus = queuedJob.getJobStatus().toInt();
            // The waiting code is the lowest accepted status and the recurringSkipped code is the
            // first rejected one. So a status equal to the waiting code passes, one below it
            // fails, and one equal to recurringSkipped fails.
            if ((jobStatus < StdConst.JobStatus.waiting.toInt())
                    || (jobStatus >= StdConst.JobStatus.recurringSkipped.toInt())) {
                InvalidJobStatusException ijse = new InvalidJobStatusException(jobNumber,
                        "QueuedJobServiceImpl:cancelWaitingJob(): Job status must be 30-59");
                // The rejected status is attached to the exception as a property so that the
                // caller can see it.
                ijse.addProperty(StdParm.jobStatus.id, queuedJob.getJobStatus().toString());
                throw ijse;
            }

            // Check security on job owner and job name.
            new JobDefUtils().isBatchOrJobSecured(queuedJob.getJobOwner(),
                    queuedJob.getJobName(), _userProfile);

            // This is a new record, not the one just read: only the job number, the canceled
            // status and the stop date and time are set on it before the update.
            QueuedJobDataImpl canceledJob = new QueuedJobDataImpl();
            canceledJob.setJobNumber(jobNumber);
            canceledJob.setJobStatus(StdConst.JobStatus.canceled);
            // One Date feeds both formats, so the date and the time come from the same instant;
            // the time is in 24-hour form, so 9:05:07 PM becomes 210507.
            Date now = new Date();
            try {
                canceledJob.setStopDate(new SimpleDateFormat("yyyyMMdd").format(now));
                canceledJob.setStopTime(new SimpleDateFormat("HHmmss").format(now));
            }
            catch (ParseException pe) {
                // The setters declare ParseException; wrapping it in a RuntimeException lets the
                // outer catch roll back the transaction.
                throw new RuntimeException("QueuedJobServiceImpl:cancelWaitingJob(): exception"
                        + " occurred while creating the stop date and time.", pe);
            }
            queuedJobDAO.updateQueuedJob(canceledJob);

            TransactionController.commit();
            return CANCEL_SUCCESS_MSG;
        }
        catch (RuntimeException re) {
            TransactionController.rollback();
            throw re;
        }
    }

    /**
     *
     * Kill an active job
     *
     */
    @Override
    public String killActiveJob(QueuedJobData _queuedJobData, UserProfile _userProfile,
                                Map<String, String> _httpHeaders)
    {
        // ActiveJobKiller takes its headers as a Map<Object, Object>.
        Map<Object, Object> headers = new HashMap<Object, Object>();
        // A null header map becomes an empty one, so the killer always receives a map.
        if (_httpHeaders != null) {
            headers.putAll(_httpHeaders);
        }
        ActiveJobKiller ajk = new ActiveJobKiller(_queuedJobData, _userProfile, headers);
        return ajk.killActiveJob();
    }

    /**
     *
     * Recover a queued job
     *
     */
    @Override
    public String recoverQueuedJob(QueuedJobData _queuedJobData, UserProfile _userProfile,
                                   Map<String, String> _httpHeaders)
    {
        // Unlike killActiveJob, this passes the headers as given, null included.
        QueuedJobRecoverer qjr = new QueuedJobRecoverer(_queuedJobData, _userProfile, _httpHeaders);
        return qjr.recoverQueuedJob();
    }

    /**
     *
     * Run a queued job immediately
     *
     */
    @Override
    public String runImmediateQueuedJob(QueuedJobData _queuedJobData, UserProfile _userProfile,
                                        Map<String, String> _httpHeaders)
    {
        ImmediateQueuedJobRunner iqjr =
            new ImmediateQueuedJobRunner(_queuedJobData, _userProfile, _httpHeaders);
        return iqjr.runImmediateQueuedJob();
    }

    /**
     *
     * Change a waiting job
     *
     */
    @Override
    public String changeWaitingJob(ChangeQueuedJobData _queuedJobData, UserProfile _userProfile)
    {
        WaitingJobUpdater wju = new WaitingJobUpdater(_queuedJobData, _userProfile);
        return wju.updateWaitingJob();
    }

    /**
     *
     * Retrieve a list of queued jobs
     *
     */
    @Override
    public ListQueuedJobData listQueuedJobs(ListQueuedJobData _listJobData, UserProfile _userProfile)
    {
        // The list creator is built empty; the request data and profile go to its method rather
        // than to its constructor.
        QueuedJobListCreator creator = new QueuedJobListCreator();
        return creator.getQueuedJobList(_listJobData, _userProfile);
    }

    /**
     *
     * Show the log of a queued job
     *
     */
    @Override
    public String showQueuedJobLog(QueuedJobData _queuedJobData, UserProfile _userProfile)
        throws IOException
    {
        QueuedJobLogGenerator qjlg = new QueuedJobLogGenerator(_queuedJobData, _userProfile);
        // An IOException from the log generator is passed through to the caller.
        return qjlg.showQueuedJobLog();
    }
}
