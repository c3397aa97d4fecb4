/*
 * Mutable carrier for one queued-job listing request and its result. The caller fills in the
 * filter, the where-condition job data and the maximum record count. The list, the number of
 * records returned and the more-records flag are set on the same object. The interface getters
 * return these fields as stored, with no checks or copies.
 */
package com.lorrovia.ios.jobs.queuedjob;

import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.List;

public class ListQueuedJobImpl implements ListQueuedJobData
{
    private List<QueuedJobData> m_queuedJobList;

    private QueuedJobData m_queuedJobData;

    private Filter m_filter;

    /**
     * These boxed fields stay null until set, so callers reading the counts or the flag must allow
     * for null.
     */
    private Integer m_numRecords;

    private Boolean m_hasMoreRecords;

    private Integer m_maxRecordCount;


    public Filter getFilter()
    {
        return m_filter;
    }


    /**
     * @return Returns the queued job list.
     */
    public List<QueuedJobData> getQueuedJobList()
    {
        return m_queuedJobList;
    }


    public QueuedJobData getQueuedJobData()
    {
        return m_queuedJobData;
    }


    public void setQueuedJobData(QueuedJobData qjd)
    {
        m_queuedJobData = qjd;
    }


    public void setFilter(Filter filter)
    {
        m_filter = filter;
    }


    /**
     * @param list The queued job list to set.
     */
    public void setQueuedJobList(List<QueuedJobData> list)
    {
        m_queuedJobList = list;
    }


    /**
     * @return Returns the numRecords.
     */
    public Integer getNumRecords()
    {
        return m_numRecords;
    }


    /**
     * @param numRecords The numRecords to set.
     */
    public void setNumRecords(Integer numRecords)
    {
        m_numRecords = numRecords;
    }


    /**
     * @return Returns the hasMoreRecords.
     */
    public Boolean hasMoreRecords()
    {
        return m_hasMoreRecords;
    }


    /**
     * @param hasMore The hasMoreRecords to set.
     */
    public void setHasMoreRecords(Boolean hasMore)
    {
        m_hasMoreRecords = hasMore;
    }


    /**
     * @return Returns the maxRecordCount.
     */
    public Integer getMaxRecordCount()
    {
        return m_maxRecordCount;
    }


    /**
     * @param maxRecords The maxRecordCount to set.
     */
    public void setMaxRecordCount(Integer maxRecords)
    {
        m_maxRecordCount = maxRecords;
    }


    /**
     * Logs only the three counts and the filter and leaves out the job list and the
     * where-condition data. A null field becomes a null map entry rather than being skipped, and
     * LoggingHelper formats the map.
     */
    public String toString()
    {
        HashMap<String, String> members = new HashMap<String, String>();

        members.put(StdParm.NumRecords.id, (m_numRecords != null) ? m_numRecords.toString() : null);
        members.put(StdParm.HasMoreRecords.id, (m_hasMoreRecords != null) ? m_hasMoreRecords.toString() : null);
        members.put(StdParm.MaxRecordCount.id, (m_maxRecordCount != null) ? m_maxRecordCount.toString() : null);
        members.put(StdParm.Filter.id, (m_filter != null) ? m_filter.toString() : null);

        return LoggingHelper.formatParameterMap(members);
    }
}
