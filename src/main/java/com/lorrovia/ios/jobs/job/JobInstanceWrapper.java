/*
 * Plain holder whose public fields bundle a job, an exception, a message and a pass flag.
 */
package com.lorrovia.ios.jobs.job;

public class JobInstanceWrapper {

  public JobData jobData;
  public Exception exception;
  public String message;
  public boolean pass; 
 
}
