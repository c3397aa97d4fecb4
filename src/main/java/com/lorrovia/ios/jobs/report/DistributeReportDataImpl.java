package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;

/**
 * The implementation of the distribution report data distributor value object data transfer object.
 */

public class DistributeReportDataImpl implements DistributeReportData
{
    private ReportData m_reportData;
    private String m_destinationType;
    private String m_destination;

    /**
     * @see com.lorrovia.ios.jobs.report.DistributeReportData#getDestinationType()
     */
    public String getDestinationType()
    {
        return m_destinationType;
    }

    /**
     * @see com.lorrovia.ios.jobs.report.DistributeReportData#getDestination()
     */
    public String getDestination()
    {
        return m_destination;
    }

    /**
     * @see com.lorrovia.ios.jobs.report.DistributeReportData#getReportData()
     */
    public ReportData getReportData()
    {
        return m_reportData;
    }
       
    /**
     * Sets the destination type to distribute this report to
     * @param destType - the destination type
     */
    public void setDestinationType(String destType)
    {
        m_destinationType = destType;
    }

    /**
     * Sets the destination
     * @param destination - the file name to distribute this report to
     */
    public void setDestination(String destination)
    {
        m_destination = destination;
    }

    /**
     * Set the report data to be distributed 
     * @param reportData - the report data to distribute
     */
    public void setReportData(ReportData reportData)
    {
        m_reportData = reportData;
    }
    
    /**
     * Provide a standard textual description of the data.
     */
    public String toString()
    {
        // HashMap gives no fixed order, so the destination type and destination may print in
        // either order.
        HashMap<String, String> members = new HashMap<String, String>();
        
        
        // Null destination values are put into the map as they are; how they render is up to
        // LoggingHelper.
        members.put(StdParm.DestinationType.id,
                            m_destinationType);
        members.put(StdParm.Destination.id,
                            m_destination);
                
        StringBuffer buff = new StringBuffer();
        
        buff.append(LoggingHelper.formatHeader("DISTRIBUTION DATA"));
        buff.append(LoggingHelper.formatParameterMap(members));
        buff.append(LoggingHelper.formatHeader("REPORT DATA"));
        // The nested report is rendered by its own toString under a separate header. A null report
        // prints as the text null instead of throwing.
        buff.append(m_reportData != null ? m_reportData.toString(): "null");
        
        return buff.toString();
    }    
}
