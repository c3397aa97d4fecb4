/*
 * Implements the job service by handing each request to a new single-use helper built from the
 * request data and the caller's profile. Each method then returns whatever that helper's one
 * action method returns. No state is kept between calls, because every helper is a local created
 * per call. Validation, transactions and security checks live in the helpers; for example, the
 * step adder begins a transaction, rolls back on any runtime exception and rethrows it.
 */
package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.jobs.job.CSVAttrData;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobService;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepInstanceWrapper;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.ListJobData;
import com.lorrovia.ios.jobs.job.parameterscreen.FormField;
import com.lorrovia.ios.jobs.job.parameterscreen.impl.ParameterParser;
import com.lorrovia.ios.jobs.job.parameterscreen.impl.ParameterScreenRetriever;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;

import java.util.List;
import java.util.Map;

/**
 * This class is responsible for receiving and verifying
 * input for Job Service calls and then invoking helper methods 
 * to process them.
 * 
 */
public class JobServiceImpl implements JobService
{
    /**
     *
     * Submit a job
     *
     */
    @Override
    public String submitJob(QueuedJobData _queuedJobData, UserProfile _userProfile, Map<String, String> _headers)
    {
        // Request headers are passed through unchanged to the submitter along with the queued job
        // and profile.
        JobSubmitter js = new JobSubmitter(_queuedJobData, _userProfile, _headers);

        return js.submitJob();
    }

    /**
     *
     * Delete a job
     *
     */
    @Override
    public String deleteJob(JobData _jobData, UserProfile _userProfile)
    {
        JobDeleter jd = new JobDeleter(_jobData, _userProfile);

        return jd.deleteJob();
    }

    /**
     * 
     * Retrieve a list of jobs from the job table.
     *
     */
    @Override
    public ListJobData listJobs(ListJobData keyData, UserProfile userProfile)
    {
        // A fresh creator is built per call, and its per-owner security cache lives only inside
        // getJobList, so no access results carry over between listings.
        JobListCreator creator = new JobListCreator();
        return creator.getJobList(keyData, userProfile);
    }

    /**
     *
     * Copy a Job
     *
     */
    @Override
    public String copyJob(JobData _ownerJobData, JobData _copyJobData, UserProfile _userProfile)
    {
        // Both the source job and the description of the copy are handed to the copier, which
        // returns its result as a String.
        JobCopier jc = new JobCopier(_ownerJobData, _copyJobData, _userProfile);

        return jc.copyJob();
    }

    /**
     *
     * Add a Job
     *
     */
    @Override
    public JobData addJob(JobData _jobData, UserProfile _userProfile)
    {
        JobAdder jobAdder = new JobAdder(_jobData, _userProfile);
        return jobAdder.addJob();
    }

    /**
     *
     * Inquire a Job
     *
     */
    @Override
    public JobData inquireJob(JobData _jobData, UserProfile _userProfile)
    {
        JobInquirer jobInquirer = new JobInquirer(_jobData, _userProfile);
        return jobInquirer.inquireJob();
    }

    /**
     *
     * Update Job Step
     *
     */
    @Override
    public JobData updateJobStep(JobStepInstanceWrapper _jobStepData, UserProfile _userProfile)
    {
        // Takes a step instance wrapper rather than plain step data, unlike the add and delete
        // step calls.
        JobStepUpdater ujs = new JobStepUpdater(_jobStepData, _userProfile);
        return ujs.updateJobStep();
    }

    /**
     *
     * Change a Job
     *
     */
    @Override
    public JobData changeJob(JobData _jobData, UserProfile _userProfile)
    {
        JobChanger jc = new JobChanger(_jobData, _userProfile);
        return jc.changeJob();
    }

    /**
     *
     * Add Job Step
     *
     */
    @Override
    public JobData addJobStep(JobStepData _jobStepData, UserProfile _userProfile)
    {
        // The JobStepAdder constructor reads the caller's id and throws ComponentNotFoundException
        // if it is null or empty, so a bad profile fails before any transaction begins. addJobStep
        // then rejects single-step jobs and rewrites the job with each later step's number raised
        // by one.
        JobStepAdder jsa = new JobStepAdder(_jobStepData, _userProfile);
        return jsa.addJobStep();
    }

    /**
     *
     * Delete Job Step
     *
     */
    @Override
    public JobData deleteJobStep(JobStepData _jobStepData, UserProfile _userProfile)
    {
        JobStepDeleter jsa = new JobStepDeleter(_jobStepData, _userProfile);
        return jsa.deleteJobStep();
    }

    /**
     *
     * Update CSV Attributes
     *
     */
    @Override
    public List<JobStepWrkData> updateCsvAttributes(CSVAttrData _csvAttributes, UserProfile _userProfile)
    {
        // Update and delete of CSV attributes return the affected work entries as a list, while
        // inquire returns the attribute data itself.
        CSVAttributeUpdater csvUpdater = new CSVAttributeUpdater(_csvAttributes, _userProfile);
        return csvUpdater.updateCsvAttributes();
    }

    /**
     *
     * Inquire CSV Attributes
     *
     */
    @Override
    public CSVAttrData inquireCsvAttributes(CSVAttrData _csvAttrs, UserProfile _userProfile)
    {
        CSVAttributeInquirer csvInquirer = new CSVAttributeInquirer(_csvAttrs, _userProfile);
        return csvInquirer.inquireCsvAttributes();
    }

    /**
     *
     * Delete CSV Attributes
     *
     */
    @Override
    public List<JobStepWrkData> deleteCsvAttributes(CSVAttrData _csvAttrs, UserProfile _userProfile)
    {
        CSVAttributeDeleter csvDeleter = new CSVAttributeDeleter(_csvAttrs, _userProfile);
        return csvDeleter.deleteCsvAttributes();
    }

	@Override
	public String getParameterScreen(JobStepData _jobStep, UserProfile _userProfile)
	{
		ParameterScreenRetriever psr = new ParameterScreenRetriever(_jobStep, _userProfile);
		return psr.getParameterScreen();
	}

	@Override
	public Map<Integer, FormField> parseParameters(String _formXml, JobStepData _jobStep, UserProfile _userProfile)
	{
		// The form XML is parsed for the given step and profile, and the fields come back keyed by
		// Integer.
		ParameterParser parameterParser = new ParameterParser(_formXml, _jobStep, _userProfile);
		return parameterParser.parse();
	}
}
