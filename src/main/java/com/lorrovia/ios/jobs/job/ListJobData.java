package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.Filter;

import java.util.List;

/**
 * Read view of a job list request and its result. Paging is described by the record counts and the
 * more-records flag.
 */
public interface ListJobData {
    public Integer getNumRecords(); // Number of records returned.

    public Integer getMaxRecordCount(); // Max number of records requested.

    public Boolean getFirstStepOnly(); // Flag to indicate if only first job step should be returned.

    public Boolean hasMoreRecords(); // Flag that indicates if there is more data

    public String getJobOwner();

    public Filter getFilter();

    public List<JobData> getJobs();
}
