package com.lorrovia.ios.jobs.report;

/**
 * Contains information about the Distribution Group list such as the group name,
 * and its description.
 */
public interface DstGrpData
{
    /**
     * Get the distribution group name.
     * 
     * @return - the distribution group name.
     */
    public String getDistGroup();
    
    /**
     * Get the description of the distribution group.
     * 
     * @return - the description of the distribution group
     */
    public String getDescription();
}
