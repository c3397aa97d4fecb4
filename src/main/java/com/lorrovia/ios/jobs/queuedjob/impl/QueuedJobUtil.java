package com.lorrovia.ios.jobs.queuedjob.impl;

import com.lorrovia.ios.common.impl.CGIResponseException;
import com.lorrovia.ios.common.impl.LAJSExecutionException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.queuedjob.InvalidJobStatusException;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.util.StdParm;

/**
 * Helpers shared by the queued job workers that run xjobctrl.exe: reading
 * the result message from the CGI response and turning a failure message
 * into an exception.
 */
class QueuedJobUtil {

    private static final String CGINAME = "xjobctrl.exe";

    /**
     * The success message of each job action.
     */
    private static final String KILL_SUCCESS_MSG = "A Kill Has Been Issued For This Job";
    private static final String RECOVER_SUCCESS_MSG = "Job Recovery Submitted";
    private static final String IMMEDIATE_SUCCESS_MSG = "Job Has Been Submitted";

    /**
     * Strings used in classifying failure messages.
     */
    private static final String ERROR_STR = "Error:";
    private static final String SECURITY_0 = "Security";
    private static final String SECURITY_1 = "Secured";
    private static final String SECURITY_2 = "permission";
    private static final String NOT_FOUND_0 = "not found";
    private static final String NOT_FOUND_1 = "Not Found";
    private static final String STATUS_0 = "status";
    private static final String STATUS_1 = "Status";

    private QueuedJobUtil() {
    }

    /**
     * Returns the result message of a job action from the CGI response
     * body. When the response holds the success message of the action,
     * that message is returned; otherwise the response text with its markup
     * removed, starting at "Error:" when present.
     *
     * @param _response the response data of the CGI
     * @param _action KILL, RECOVER or IMMEDIATE
     * @return the result message, never null
     */
    static String getResultFromCGIResponse(byte[] _response, String _action) {
        String response = (_response == null) ? "" : new String(_response);

        String successMsg = null;
        if ("KILL".equals(_action)) {
            successMsg = KILL_SUCCESS_MSG;
        } else if ("RECOVER".equals(_action)) {
            successMsg = RECOVER_SUCCESS_MSG;
        } else if ("IMMEDIATE".equals(_action)) {
            successMsg = IMMEDIATE_SUCCESS_MSG;
        }
        if (successMsg != null && response.indexOf(successMsg) >= 0) {
            return successMsg;
        }

        // Remove the markup and join the lines of text.
        String text = response.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        int errorIdx = text.indexOf(ERROR_STR);
        if (errorIdx > 0) {
            text = text.substring(errorIdx);
        }
        return text;
    }

    /**
     * Builds the exception that matches a failure message of xjobctrl.exe.
     *
     * @param _result the result message, as returned by getResultFromCGIResponse
     * @param _rmid the requesting user
     * @param _prefix the caller's name, put before the message
     * @param _queuedJobData the queued job the action was run for
     * @return the exception for the caller to throw
     */
    static RuntimeException getExceptionFromCgiResultMessage(String _result, String _rmid,
                                                             String _prefix,
                                                             QueuedJobData _queuedJobData) {
        String jobNumber = _queuedJobData.getJobNumber();

        if (_result == null || "".equals(_result)) {
            return new CGIResponseException(CGINAME, _prefix + "no result from " + CGINAME);
        }

        if (_result.indexOf(SECURITY_0) >= 0 || _result.indexOf(SECURITY_1) >= 0
                || _result.indexOf(SECURITY_2) >= 0) {
            SecurityViolationException sve = new SecurityViolationException("Job", _prefix + _result);
            sve.addProperty(StdParm.JobNumber.id, jobNumber);
            sve.addProperty(StdParm.JobName.id, _queuedJobData.getJobName());
            sve.addProperty(StdParm.JobOwner.id, _queuedJobData.getJobOwner());
            sve.addProperty(StdParm.SubmitUser.id, _rmid);
            return sve;
        }

        if (_result.indexOf(NOT_FOUND_0) >= 0 || _result.indexOf(NOT_FOUND_1) >= 0) {
            RecordNotFoundException rnfe = new RecordNotFoundException("queuedjob", _prefix + _result);
            rnfe.addProperty(StdParm.JobNumber.id, jobNumber);
            return rnfe;
        }

        if (_result.indexOf(STATUS_0) >= 0 || _result.indexOf(STATUS_1) >= 0) {
            InvalidJobStatusException ijse = new InvalidJobStatusException(jobNumber, _prefix + _result);
            if (_queuedJobData.getJobStatus() != null) {
                ijse.addProperty(StdParm.jobStatus.id, _queuedJobData.getJobStatus().toString());
            }
            return ijse;
        }

        // Any other message is a failure of the job scheduler.
        return new LAJSExecutionException(StdParm.JobNumber.id, jobNumber, _prefix + _result);
    }
}
