package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.jobs.job.parameterscreen.FormField;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;

import java.util.List;
import java.util.Map;

/**
 * The Job package is responsible for managing and scheduling jobs. Jobs are sets of job steps
 * which can be submitted to be run.  This service provides the ability to 
 * create and manage new jobs, as well as the ability to submit existing jobs into a queue for
 * processing. 
 * 
 */

public interface JobService {

	/**
	 * Queues a job for later processing.
	 * 
	 * @param queuedJobData the job and scheduling information needed to queue the job
	 * @param userProfile the user who is submitting this job
	 * @param requestParms the parameters for this job submission
	 * @return the status of this job
	 */
	public String submitJob(QueuedJobData queuedJobData, UserProfile userProfile, Map<String, String> requestParms);

	/**
	 * Deletes a specified job from the list of available jobs.
	 * 
	 * @param job the job to be deleted
	 * @param userProfile the user who is deleteing this job
	 * @return the status of this job
	 */
	public String deleteJob(JobData job, UserProfile userProfile);

	/**
	 * Request a list of jobs be returned.
	 * 
	 * @param listRequest the list parameters
	 * @param userProfile the user who is listing the jobs
	 * @return the list of jobs
	 */
	public ListJobData listJobs(ListJobData listRequest, UserProfile userProfile);

	/**
	 * Copies a job to a new job with the given name.
	 * 
	 * @param job the job to copy
	 * @param copyToJob the owner and name of the job to copy to
	 * @param userProfile the user who is copying this job
	 * @return the status of this job copy
	 */
	public String copyJob(JobData job, JobData copyToJob, UserProfile userProfile);
	
	/**
	 * Create a job in the database.
	 * @param job the JobData containing the job to add
	 * @param userProfile the user that is adding the job
	 * @return the job that was added
	 */
	public JobData addJob(JobData job, UserProfile userProfile);
	
	/**
	 * Inquiry for the specified job.
	 * 
	 * @param jobName the JobData containing the job to read
	 * @param userProfile the user who is inquiring of this job
	 * @return the inquired job
	 */
	public JobData inquireJob(JobData jobName, UserProfile userProfile);

	/**
	 * For use with going through a job step queue.  This expects a JobData instance that contains both
	 * the job being adjusted and a list of the job steps that will end up associated with the job.  It
	 * will return a job with all steps specifically for the job. 
	 * 
	 * @param jobStepWrapper job that the job steps belong to, a list of the job steps to operate on, and
	 *                  the requested action
	 * @param userProfile the user who is updating this job step
	 * @return the updated job
	 */
	public JobData updateJobStep(JobStepInstanceWrapper jobStepWrapper, UserProfile userProfile);

	/**
	 * Changes the given job.
	 * 
	 * @param job the job to change
	 * @param userProfile the user who is changing this job
	 * @return the changed job
	 */
	public JobData changeJob(JobData job, UserProfile userProfile);

	/**
	 * Adds a job step to an existing job.
	 * 
	 * @param stepData the job step to add
	 * @param userProfile the user who is adding this job step
	 * @return the updated job
	 */
	public JobData addJobStep(JobStepData stepData, UserProfile userProfile);
	
	/**
	 * Deletes a job step by its job step number.  The job owner, job name, and 
	 * step number are used to identify the job step to delete.
	 * 
	 * @param stepData delete job step data
	 * @param userProfile the us user who is deleting this job step
	 * @return the job whose step was removed
	 */
	public JobData deleteJobStep(JobStepData stepData, UserProfile userProfile);

	/**
	 * Update CSV attributes(only CSV attributes can be updated currently)
	 * @param csvAttrWrap, CsvAttributes to be updated
	 * @param userProfile
	 * @return List of JobStepWrkData containing updated CsvAttributes
	*/
	public List<JobStepWrkData> updateCsvAttributes(CSVAttrData csvAttrWrap, UserProfile userProfile);
	
	 /**
	  * Inquire CSV attributes associated with a job step
	  * @param csvAttrWrap job step from which CSV attributes should be inquired
	  * @param userProfile the user who is inquiring the CSV attributes
	  * @return CSVAttrData holding the job step and its CSV attributes
	  */
	 public CSVAttrData inquireCsvAttributes(CSVAttrData csvAttrWrap, UserProfile userProfile);
	
	/**
	 * Delete all csv attributes for a given job step.
	 * 
	 * @param csvAttrData delete csv attributes data
	 * @param userProfile the us user who is deleting this job step
	 * @return List of JobStepWrkData after the delete
	 */
	public List<JobStepWrkData> deleteCsvAttributes(CSVAttrData csvAttrData, UserProfile userProfile);
	
	/**
	 * Returns a parameter screen bsed on the jobStep's program 
	 * @param _jobStep
	 * @param _userProfile
	 * 
	 * @return String containing the parameter screen HTML.
	 */
	public String getParameterScreen( JobStepData _jobStep, UserProfile _userProfile );
	
	/**
	 * Returns a map of form fields based on request parms and jobStep program.
	 * @param program
	 * @param _jobStep
	 * @param _userProfile
	 * 
	 * @return Map<Integer, FormField> Map of formfields indexed by number.
	 */
	public Map<Integer, FormField> parseParameters( String program, JobStepData _jobStep, UserProfile _userProfile );
}
