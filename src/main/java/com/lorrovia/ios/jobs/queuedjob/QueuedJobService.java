/*
 * Declares the queued-job operations that the action classes call. Each one takes the job data and
 * the effective user's profile. Apart from listing, each returns a String message. Kill, recover
 * and run-immediately also take a map of request headers.
 */
package com.lorrovia.ios.jobs.queuedjob;

import com.lorrovia.ios.agent.UserProfile;

import java.io.IOException;
import java.util.Map;

/**
 * QueuedJobService provides the operations on queued jobs: delete, cancel,
 * kill, recover, run immediately, change, list and show log.
 */
public interface QueuedJobService {
    public String deleteCompletedJobs(QueuedJobData queuedJobData, UserProfile effectiveUser);
    public String cancelWaitingJob(QueuedJobData queuedJobData, UserProfile effectiveUser);
    public String killActiveJob(QueuedJobData queuedJobData, UserProfile effectiveUser, Map<String, String> httpHeaders );
    public String recoverQueuedJob(QueuedJobData queuedJobData, UserProfile effectiveUser, Map<String, String> httpHeaders);
    public String runImmediateQueuedJob(QueuedJobData queuedJobData, UserProfile effectiveUser, Map<String, String> httpHeaders);
    public String changeWaitingJob(ChangeQueuedJobData queuedJobData, UserProfile effectiveUser);
    public ListQueuedJobData listQueuedJobs(ListQueuedJobData listJobData, UserProfile effectiveUser);
    /**
     * Only this operation declares IOException, so callers must handle or pass on a failure to
     * read the log.
     */
    public String showQueuedJobLog(QueuedJobData queuedJobData, UserProfile effectiveUser) throws IOException;
}
