/*
 * Holds one job queue's name, job limits, priority and status as mutable fields, any of which may
 * be null. An instance starts empty, as a copy of another JobQueue, or from the attributes of a
 * JOBQUEUE element, which is how JobQueueHandler builds it. The getters return the fields
 * unchanged, and the setters store what they are given; only setName checks its input.
 */
package com.lorrovia.ios.jobs.jobqueue;

import com.lorrovia.ios.common.PatternWrapper;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.StdParm;

import java.util.regex.Matcher;

import org.xml.sax.Attributes;

/**
 * Represents a IOS job queue.
 *
 */
public class JobQueueImpl implements JobQueue {

    private String m_name;

    private Integer m_maxJobs;

    private Integer m_maxUpdateJobs;

    private JobQueueConst.QueueStatus m_status;

    private Integer m_priority;

    /**
     * Creates a JobQueueImpl object with all values unset.
     *
     */
    public JobQueueImpl() {
    }

    /**
     * Copies each value through the source's getters, so a later change to this copy leaves the
     * source untouched, and setName's checks are not applied.
     */
    public JobQueueImpl(JobQueue _jobQueue) {
        m_name = _jobQueue.getName();
        m_maxJobs = _jobQueue.getMaxJobs();
        m_maxUpdateJobs = _jobQueue.getMaxUpdateJobs();
        m_status = _jobQueue.getStatus();
        m_priority = _jobQueue.getQueuePriority();
    }

    /**
     * Create an instance of this job from the passed in attribute values.
     * String values should already be trimmed.
     *
     * @param _attributes attributes from the JOBQUEUE node of the XML doc
     * @exception IllegalValueException if the status attribute contains an invalid value
     */
    public JobQueueImpl(Attributes _attributes) {
        // Assigned directly rather than through setName, so names read from XML skip the character
        // and space checks.
        m_name = _attributes.getValue(StdParm.JobQueueName.id);
        m_maxJobs = XmlUtil.getIntegerAttribute(_attributes, 
        		                    StdParm.JobQueueMaxJobs.id);
        m_maxUpdateJobs = XmlUtil.getIntegerAttribute(_attributes, 
        		                    StdParm.JobQueueMaxUpdateJobs.id);
        m_priority = XmlUtil.getIntegerAttribute(_attributes, 
        		                    StdParm.JobQueuePriority.id);
        // Status is case-insensitive: "active" becomes ACTIVE, a missing attribute gives null, and
        // any other text throws IllegalValueException.
        m_status = JobQueueConst.QueueStatus.getValue(_attributes.getValue(StdParm.JobQueueStatus.id));
    }

    /**
     * @see com.lorrovia.ios.jobs.jobqueue.JobQueue#getName()
     */
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * @see com.lorrovia.ios.jobs.jobqueue.JobQueue#getMaxJobs()
     */
    @Override
    public Integer getMaxJobs() {
        return m_maxJobs;
    }

    /**
     * @see com.lorrovia.ios.jobs.jobqueue.JobQueue#getMaxUpdateJobs()
     */
    @Override
    public Integer getMaxUpdateJobs() {
    	return m_maxUpdateJobs;
    }

    /**
     * @see com.lorrovia.ios.jobs.jobqueue.JobQueue#getStatus()
     */
    @Override
    public JobQueueConst.QueueStatus getStatus() {
        return m_status;
    }

    /**
     * @see com.lorrovia.ios.jobs.jobqueue.JobQueue#getQueuePriority()
     */
    @Override
    public Integer getQueuePriority() {
    	return m_priority;
    }

    /**
     * @see com.lorrovia.ios.common.GroupMember#getDescription()
     */
    @Override
    public String getDescription() {
        // Job queues carry no description, so an empty string is always returned.
        return "";
    }

    public void setName(String _name) {
    	// A null name or the platform's default queue name is stored without any checks.
    	if (_name != null && !_name.equals(JobQueueConst.DEFAULT_JQ)) {
	        PatternWrapper invalidChars =
	            new PatternWrapper("._()|!/?@+=\\`'\"<>[]*&#$%{}^~");
	
	        Matcher m = invalidChars.getPattern().matcher(_name);
	
	        // reject names with invalid Job Queue characters
	        if (m.matches()) {
	            throw new IllegalValueException(StdParm.JobQueueName.id, _name,
	                                "setName(): Invalid character present: "
	                                + "._()|!/?@+=\\`'\"<>[]*&#$%{}^~");
	        }
	    	// reject names containing embedded spaces
	    	if (_name.trim().contains(" ")) {
	            throw new IllegalValueException(StdParm.JobQueueName.id, _name,
	                                "setName(): "
	                                + StdParm.JobQueueName.id
	                                + " must be contiguous.");
	            
	    	}
    	}
        m_name = _name;
    }

    public void setMaxJobs(Integer _maxJobs) {
        m_maxJobs = _maxJobs;

    }

    public void setMaxUpdateJobs(Integer _maxUpdateJobs) {
        m_maxUpdateJobs = _maxUpdateJobs;

    }

    public void setStatus(JobQueueConst.QueueStatus _status) {
        m_status = _status;

    }

    /**
     * The value is stored as given; nothing here compares it with MIN_QUEUE_PRIORITY or
     * MAX_QUEUE_PRIORITY.
     */
    public void setQueuePriority(Integer _priority) {
        m_priority = _priority;

    }


}
