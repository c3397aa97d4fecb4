package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;

/**
 * The implementation of the Distribution Group Data Transfer Object that is used
 * in the distribution group list.
 */

public class DstGrpDataImpl implements DstGrpData
{
    private String m_distGroup;
    private String m_description;

    /**
     * @see com.lorrovia.ios.jobs.report.DstGrpData#getDistGroup()
     */
    public String getDistGroup()
    {
        return m_distGroup;
    }

    /**
     * @see com.lorrovia.ios.jobs.report.DstGrpData#getDescription()
     */
    public String getDescription()
    {
        return m_description;
    }
       
    /**
     * Sets the distribution group name
     * @param distGroup - the distribution group name
     */
    public void setDistGroup(String distGroup)
    {
        m_distGroup = distGroup;
    }

    /**
     * Sets the distribution group description
     * @param description - the description of the distribution group
     */
    public void setDescription(String description)
    {
        m_description = description;
    }  
    
    /**
     * Provide a standard textual description of the data.
     */
    public String toString()
    {
        // HashMap order is unspecified, so name and description may appear in either order.
        HashMap<String, String> members = new HashMap<String, String>();
        
        
        members.put(StdParm.DistListName.id,
                            m_distGroup);
        members.put(StdParm.DistListDescription.id,
                            m_description);

        // Only the parameter map is returned, with no header line around it.
        return LoggingHelper.formatParameterMap(members);
    }   
}
