package com.lorrovia.ios.jobs.job.action;

import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;

/**
 * This class is a simple wrapper for a single Queued Job instance.  It's used by
 * SubmitJob to contain a single Queued Job, the message and an Exception that can be
 * returned from the call to JobService.submitJob.
 *
 */
class QueuedJobInstanceWrapper
{
    /**
     * message holds what submitJob returns, which render parses as the job number.
     */
    public QueuedJobData queuedJobData;
    public Exception exception;
    public String message;
}
