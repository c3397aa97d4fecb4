package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepRptData;
import com.lorrovia.ios.printer.Printer;

import java.util.List;

/**
 * DAO for tables that hold JobStepRpt data.
 */
public interface JobStepRptDAO 
{
    /**
     * Returns a List of JobStepRptData objects, for the specified JobStepData object.
     */
    List<JobStepRptData> readJobStepRpts(JobStepData jobStep);

    /**
     * Adds the specified JobStepRptData object.
     */
    void addJobStepRpt(JobStepRptData jobStepRpt);

    /**
     * Deletes the specified JobStepRptData record.
     */
    void deleteJobStepRptRecord(JobStepRptData jobStepRpt);
    
    /**
     * Returns a List of JobStepRpt data objects, for the specified printer. 
     */
    List<JobStepRptData> getJobStepRptsUsingPrinter(Printer printer);
    
    /**
     * updates the specified JobStepRpt data record. 
     */
    void updateJobStepRpt(JobStepRptData jobStepRpt);

    /**
     * Returns true if any output is directed to specified distribution group.
     */
    boolean isJobStepRptUsingDistGroup(String distGroup);

    /**
     * Returns a List of JobStepRptData objects, for the specified job owner, job name, and stepKey.
     */
    List<JobStepRptData> getJobStepRpts(String jobOwnerKey, String jobNameKey, int jobStepKey);
}
