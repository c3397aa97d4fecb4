/*
 * Carries a job, its new and old step data, and an outcome as public fields.
 */
package com.lorrovia.ios.jobs.job;

public class JobStepInstanceWrapper
{
	public JobData jobData;
	public JobStepData jobStepData;
	public JobStepData oldJobStepData;
	public Exception exception;
	public String message;
	public boolean pass;

}
