package com.lorrovia.ios.jobs.recjob;

/**
 * The data needed to access changes made to an existing recurring job.
 * This implementation holds references to two objects of type RecurringJobData
 * to display their data. 
 */
public class ChangeRecurringJobDataImpl implements ChangeRecurringJobData{

    /**
     * Both references are stored exactly as given, with no copy. The getters return the narrower
     * RecurringJobDataImpl type, which still satisfies the interface because Java allows covariant
     * return types.
     */
    private RecurringJobDataImpl m_current;
    private RecurringJobDataImpl m_updated;

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.recjob.ChangeRecurringJobData#getCurrentData()
	 */
	public RecurringJobDataImpl getCurrentData() {
		return m_current;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.recjob.ChangeRecurringJobData#getUpdatedData()
	 */
	public RecurringJobDataImpl getUpdatedData() {
		return m_updated;
	}
	
	/**
	 * Sets the current data.
	 */
	public void setCurrentData(RecurringJobDataImpl _current) {
		m_current = _current;
	}
	
	/**
	 * Sets the updated data.
	 */
	public void setUpdatedData(RecurringJobDataImpl _updated) {
		m_updated = _updated;
	}
}
