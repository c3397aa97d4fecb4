package com.lorrovia.ios.jobs.report;

import java.util.Date;

/**
 * Contains information about item to obtain the (spooled) report such as the owner
 * and reference number that owns the report
 */
public interface ReportData
{
    /**
     * Get the identity name of the report owner
     * 
     * @return the owner of the report.
     */
    public String getReportOwner();
    
    /**
     * Get the name of the report file to be printed.
     * 
     * @return - the name of the report file.
     */
    public String getPrintFileName();
    
    /**
     * Get the name of the path on the host machine to obtain the report.
     * 
     * @return - the path to the report.
     */
    public String getPrintFilePath();
    
    /**
     * Get the identity name of the owner of the job from which the report was created
     * 
     * @return the job owner of the report.
     */
    public String getJobOwner();
    /**
     * Get the job name that created the report
     * 
     * @return the job name of the report.
     */
    public String getJobName();
   
    /**
     * Get the job token that was used to create the report.
     * 
     * @return the job token for the report.
     */
    public String getToken();
   
    /**
     * Gets the data area used to create this report
     * 
     * @return the report data area if applicable, null otherwise
     */
    public String getDataArea();
    
    /**
     * Gets the job step number of the job instance associated with this request
     * @return - the job step number of the job.
     */
    public Integer getStepNumber();
    

    /**
     * Get the identity of the user who originally submitted the job that
     * created this report instance.
     * @return - the identity of the user
     */
    public String getSubmitUser();

    /**
     * Get the distribution group that is assigned to receive the report instance.
     *  
     * @return - the distribution group 
     */
    public String getDistributionGroup();
  

 
    /**
     * Get the name of the machine that printed the report.
     * 
     * @return - the name of the machine in the environment that printed the report.
     */
    public String getMachineName();
    
    /**
     * Get the create date of the report 
     * @return - the date the report was created.
     */
    public Date getCreateDateDate();
    
    /**
     * Get the create date of the report
     * @return - the date the report was created
     */
    public String getCreateDateString();
    
    /**
     * Get the create time of the report 
     * @return - the time the report was created.
     */
    public Date getCreateTimeDate();
    
    /**
     * Get the create time of the report 
     * @return - the time the report was created.
     */
    public String getCreateTimeString();
}
