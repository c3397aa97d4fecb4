package com.lorrovia.ios.jobs.queuedjob;

import com.lorrovia.ios.common.Filter;

import java.util.List;

/**
 * This carries one listing of queued jobs in both directions. The filter and QueuedJobData supply
 * the conditions, while the list, count and more-records flag describe what came back within the
 * maximum.
 */
public interface ListQueuedJobData
{
    /**
     * get the list of queued jobs
     *
     * @return Returns a List of QueuedJobData
     */
    List<QueuedJobData> getQueuedJobList();


    /**
     * Get the QueuedJobData object that will supply any where
     * conditions for the job list. This will contain the user-defined
     * fields specified for the filter.
     *
     * @return QueuedJobData
     */
    QueuedJobData getQueuedJobData();


    /**
     * Get the job filter
     *
     * @return Filter object
     */
    Filter getFilter();


    /**
     * Get the number of requests returned in the queued job list.
     *
     * @return Returns the numRecords.
     */
    Integer getNumRecords();


    /**
     * Indicates whether or not there are more requests on logs that
     * were not returned which meet the same conditions as the queued
     * jobs that were returned.
     *
     * @return Returns the hasMoreRecords.
     */
    Boolean hasMoreRecords();


    /**
     * The maximum number of requests to be returned. The queued jobs
     * will be extracted until the number that were returned was equal
     * to this value or the queued jobs eligible for returning for
     * have been examined.
     *
     * @return Returns the maxRecordCount.
     */
    Integer getMaxRecordCount();
}
