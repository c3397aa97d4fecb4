/*
 * Read-only view of one queued job: its identity, queue, status, type, sequence and running-step
 * numbers, submitter and owner, scheduled, actual-start and stop dates and times, and where it
 * runs.
 */
package com.lorrovia.ios.jobs.queuedjob;

import com.lorrovia.ios.util.StdConst;

import java.util.Date;

public interface QueuedJobData
{

    String getJobNumber();


    String getJobName();


    String getJobQueue();


    StdConst.JobStatus getJobStatus();


    StdConst.StepType getJobType();


    Integer getJobSeqNumber();


    Integer getRunningStepNbr();


    String getRunningStepNbrString();


    String getSubmitUser();


    /**
     * Each date and time is offered both as a Date and as a String.
     */
    Date getStartDateDate();


    Date getStartTimeDate();


    String getStartDateString();


    String getStartTimeString();


    Date getActStartDateDate();


    String getActStartDateString();


    Date getActStartTimeDate();


    String getActStartTimeString();


    Date getStopDateDate();


    Date getStopTimeDate();


    String getStopDateString();


    String getStopTimeString();


    String getProductLine();


    String getToken();


    String getJobOwner();


    String getMachineName();


    String getProcessId();
}
