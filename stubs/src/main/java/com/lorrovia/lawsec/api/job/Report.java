/*
 * Stand-in for the security server's view of a batch report (print file).
 */
package com.lorrovia.lawsec.api.job;

public interface Report
{
    String getReportOwner();

    String getPrintFileName();

    String getPrintFilePath();

    String getJobOwner();

    String getJobName();

    String getDistributionGroup();

    String getSubmitUser();

    String getToken();

    String getProductLine();
}
