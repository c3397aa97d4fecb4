package com.lorrovia.ios.jobs.jobqueuegroup.impl.dao;

import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.report.UserInfoData;

import java.util.List;

/**
 * Interface for the JobQueueGroupDAO object.
 */
public interface JobQueueGroupDAO
{
    /**
     * Add job queue groups.
     *
     * @param jqgData Group data.
     *
     */
    public void addJobQueueGroup(JobQueueGroup jqgData);


    /**
     * Delete job queue groups.
     *
     * @param keyData Key data.
     *
     */
    public void deleteJobQueueGroup(JobQueueGroup keyData);


    /**
     * Read job queue groups.
     *
     * @param keyData Key data.
     *
     * @return JobQueueGroupData Matching Job Queue Groups.
     *
     */
    public JobQueueGroup readJobQueueGroup(JobQueueGroup keyData);


    /**
     * Update job queue groups.
     *
     * @param jqgData Group data.
     *
     */
    public void updateJobQueueGroup(JobQueueGroup jqgData);


    /**
     * Job Queue Group for this key exists?
     *
     * @param keyData Key data.
     * 
     * @return found This Job Queue Group exists?
     */
    public boolean jobQueueGroupExists(JobQueueGroup keyData);


    /**
     * Job Queue for this key exists?
     *
     * @param keyData Job queue key data.
     * 
     * @return found This Job Queue exists?
     */
    public boolean jobQueueExists(JobQueue keyData);


    /**
     * Is this job queue a member of the group?
     *
     * @param queueName Job queue name.
     * @param jobQueueGroup Job queue group name.
     * 
     * @return boolean queue exists in the group.
     */
    public boolean isAMember(String queueName, String jobQueueGroup);


	/**
	 * Gets all users using Job Queue Group
	 * 
	 * @param _jobQueueGroup Job queue group
	 * @return List of users using job queue group
	 */
	public List<UserInfoData> getUsersUsingJobQueueGroup(JobQueueGroup _jobQueueGroup);


}
