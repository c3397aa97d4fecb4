package com.lorrovia.ios.jobs.report;

/**
 * Contains information about the (member) detail within a distribution group
 * such as the member data, and member type.
 */
public interface DistGroupDetailData
{
    /**
     * Get the distribution group list name.
     * 
     * @return - the name of the distribution group list
     */
    public String getDistGroupListName();
    
    /**
     * Get the member name.
     * 
     * @return - the name of the member
     */
    public String getMemberName();
    
    /**
     * Get the member type.
     * 
     * @return - the type of the member
     */
    public Integer getMemberType();
}
