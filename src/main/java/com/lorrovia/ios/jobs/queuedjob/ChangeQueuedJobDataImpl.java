package com.lorrovia.ios.jobs.queuedjob;

/**
 * The getters return QueuedJobDataImpl, so callers that hold this class reach the setters without
 * a cast. Both values stay null until set.
 */
public class ChangeQueuedJobDataImpl implements ChangeQueuedJobData
{
    private QueuedJobDataImpl m_current;

    private QueuedJobDataImpl m_updated;


    /**
     * @return Returns the current data.
     */
    public QueuedJobDataImpl getCurrentData()
    {
        return m_current;
    }


    /**
     * @return Returns the updated data
     */
    public QueuedJobDataImpl getUpdatedData()
    {
        return m_updated;
    }


    /**
     * Set the current data.
     */
    public void setCurrentData(QueuedJobDataImpl _current)
    {
        m_current = _current;
    }


    /**
     * Set the updated data.
     */
    public void setUpdatedData(QueuedJobDataImpl _updated)
    {
        m_updated = _updated;
    }
}
