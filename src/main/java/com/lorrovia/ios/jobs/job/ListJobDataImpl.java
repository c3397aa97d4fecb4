/*
 * Mutable holder for the result of a job list request: the record counts, the more-records flag,
 * the owner and filter used, and the returned jobs. Every setter stores its value as given except
 * setFirstStepOnly. toString renders the scalar fields for logging.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.List;

public class ListJobDataImpl implements ListJobData {
    public Integer getNumRecords() {
        return m_numRecords;
    }

    public Integer getMaxRecordCount() {
        return m_maxRecordCount;
    }

    public Boolean getFirstStepOnly() {
        return m_firstStepOnly;
    }

    public Boolean hasMoreRecords() {
        return m_hasMoreRecords;
    }

    public String getJobOwner() {
        return m_jobOwner;
    }

    public Filter getFilter() {
        return m_filter;
    }

    public List<JobData> getJobs() {
        return m_jobs;
    }

    public void setNumRecords(Integer numRecords) {
        m_numRecords = numRecords;
    }

    public void setMaxRecordCount(Integer maxRecordCount) {
        m_maxRecordCount = maxRecordCount;
    }

    public void setFirstStepOnly(Boolean firstStepOnly) {
        // A null argument is stored as false, so once this setter has run, getFirstStepOnly never
        // returns null.
        m_firstStepOnly = (firstStepOnly == null) ? false : firstStepOnly;
    }

    public void setHasMoreRecords(Boolean hasMoreRecords) {
        m_hasMoreRecords = hasMoreRecords;
    }

    public void setJobOwner(String jobOwner) {
        m_jobOwner = jobOwner;
    }

    public void setFilter(Filter filter) {
        m_filter = filter;
    }

    public void setJobs(List<JobData> jobs) {
        m_jobs = jobs;
    }

    @Override public String toString() {
        // Each field is keyed by its StdParm id and unset fields go in as null; the job list is
        // left out, and LoggingHelper.formatParameterMap produces the text.
        HashMap<String, String> members = new HashMap<String, String>();
        members.put( StdParm.NumRecords.id, m_numRecords != null ? m_numRecords.toString() : null );
        members.put( StdParm.MaxRecordCount.id, m_maxRecordCount != null ? m_maxRecordCount.toString() : null );
        members.put( StdParm.FirstStepOnly.id, m_firstStepOnly != null ? m_firstStepOnly.toString() : null );
        members.put( StdParm.HasMoreRecords.id, m_hasMoreRecords != null ? m_hasMoreRecords.toString() : null );
        members.put( StdParm.JobOwner.id, m_jobOwner );
        members.put( StdParm.Filter.id,  m_filter != null ? m_filter.toString() : null );
        return LoggingHelper.formatParameterMap( members );
    }

    /*
     * Member data fields.
     */
    private Integer m_numRecords;
    private Integer m_maxRecordCount;
    /**
     * Stays null until setFirstStepOnly is called.
     */
    private Boolean m_firstStepOnly = null;
    private Boolean m_hasMoreRecords;
    private String m_jobOwner;
    private Filter m_filter;

    /**
     * getJobs returns the same list reference that was passed to setJobs.
     */
    private List<JobData> m_jobs;
}
