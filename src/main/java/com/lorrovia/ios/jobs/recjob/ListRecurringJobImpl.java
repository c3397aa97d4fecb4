package com.lorrovia.ios.jobs.recjob;

import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.List;

/**
 * DTO that represents recurring jobs when listing.
 */
public class ListRecurringJobImpl implements ListRecurringJobData{

	/**
	 * setRecurringJobList stores the caller's list reference, and the getter hands back that same
	 * list, so changes made through either side are shared.
	 */
	private List<RecurringJobData> m_recurringJobList;
	
	private RecurringJobData m_recurringJobData;
	
	private Filter m_filter;
	
	private Integer m_numRecords;
	/**
	 * These are boxed types so that each value can stay unset. toString then logs null for an
	 * unset value instead of a default such as 0 or false.
	 */
	private Boolean m_hasMoreRecords;
	private Integer m_maxRecordCount;

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.recjob.ListRecurringJobData#getFilter()
	 */
	public Filter getFilter() {
		return m_filter;
	}
	
	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.recjob.ListRecurringJobData#getRecurringJobList()
	 */
	public List<RecurringJobData> getRecurringJobList() {
		return m_recurringJobList;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.recjob.ListRecurringJobData#getRecurringJobData()
	 */
	public RecurringJobData getRecurringJobData() {
		return m_recurringJobData;
	}

	public void setRecurringJobData(RecurringJobData rjd) {
		m_recurringJobData = rjd;
	}
	
	public void setFilter(Filter filter) {
		m_filter = filter;
	}
	
	public void setRecurringJobList(List<RecurringJobData> list) {
		m_recurringJobList = list;
	}
	
	/**
	 *   Returns the number of records related to the filter.
	 *
	 *  @return number of records
	 */
	public Integer getNumRecords(){
		return m_numRecords;
	}
	
	/**
	 *   Sets the number of records related to the filter.
	 *
	 */
	public void setNumRecords(Integer numRecords){
		m_numRecords = numRecords;
	}
	
	/**
	 *   Returns Boolean indicating whether there are more records.
	 *
	 *  @return true or false
	 */
	public Boolean hasMoreRecords(){
		return m_hasMoreRecords;
	}
	
	/**
	 *   Sets the Boolean indicating whether there are more records.
	 *
	 */
	public void setHasMoreRecords(Boolean hasMore){
		m_hasMoreRecords=hasMore;
	}
	
	/**
	 *   Returns maximum number of records to be requested.
	 *
	 *  @return maximum number of records
	 */
	public Integer getMaxRecordCount(){
		return m_maxRecordCount;
	}
	
	/**
	 *   Sets the maximum number of records to be requested.
	 *
	 */
	public void setMaxRecordCount(Integer maxRecords){
		m_maxRecordCount=maxRecords;
	}
	/**
	 * Returns the content of this object in form of name-value pairs
	 * suitable for logging.
	 *
	 * @return String of name-value pairs.
	 */
	public String toString()
	{
		// HashMap keeps no key order of its own, so any ordering of the pairs in the log text
		// comes from LoggingHelper, not from this map.
		HashMap<String, String> members = new HashMap<String, String>();
		members.put(StdParm.NumRecords.id, (m_numRecords != null ? m_numRecords.toString() : null));
		members.put(StdParm.HasMoreRecords.id, (m_hasMoreRecords != null ? m_hasMoreRecords.toString() : null));
		members.put(StdParm.MaxRecordCount.id, (m_maxRecordCount != null ? m_maxRecordCount.toString() : null));
		members.put(StdParm.Filter.id, (m_filter != null ? m_filter
				.toString() : null));
		// Only the list size is logged, never its entries. A null list logs null, not 0, which
		// keeps "no list" distinguishable from "empty list".
		members.put("numResults", (m_recurringJobList != null ? Integer.toString(m_recurringJobList.size()) : null));

		return LoggingHelper.formatParameterMap(members);
	}
}
