/*
 * Stand-in for the security server's view of a batch job: owner, name and its steps.
 */
package com.lorrovia.lawsec.api.job;

public interface Job
{
    String getJobOwner();

    String getJobName();

    /** The next step of the job, null after the last. */
    JobStep getNextJobStep();
}
