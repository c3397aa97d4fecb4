/*
 * Declares the persistence operations for job queues: add, read, update and delete a queue record,
 * list the uncompleted and recurring jobs that use a queue, and look up default queue assignments.
 */
package com.lorrovia.ios.jobs.jobqueue.impl.dao;

import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;

import java.util.List;

public interface JobQueueDAO {

  void addJobQueue(JobQueue _jobQueue);

  void deleteJobQueue(JobQueue _jobQueue);

  JobQueue readJobQueue(JobQueue _jobQueue);

  JobQueue readJobQueue(String _jobQueueName);

  void updateJobQueue(JobQueue _jobQueue);

  List<QueuedJobData> getUncompletedJobsUsingQueue(JobQueue _jobQueue);

  List<RecurringJobData> getRecurJobsUsingQueue(JobQueue _jobQueue);

  boolean isDefaultQueue(JobQueue _jobQueue);

  String getDefaultQueue(String PDL, String SystemCode);

  String getDefaultQueue(String PDL);

}
