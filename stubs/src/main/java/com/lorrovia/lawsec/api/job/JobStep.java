/*
 * Stand-in for the security server's view of one step of a batch job.
 */
package com.lorrovia.lawsec.api.job;

public interface JobStep
{
    String getJobOwner();

    String getJobName();

    String getDataArea();

    String getProductLine();

    String getToken();
}
