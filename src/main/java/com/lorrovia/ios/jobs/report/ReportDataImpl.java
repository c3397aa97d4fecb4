package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.AttributeReader;
import com.lorrovia.ios.common.DateWrapper;
import com.lorrovia.ios.common.TimeWrapper;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

/**
 * Mutable report DTO. Create date and time are parsed into wrappers when set, so malformed text
 * fails in the setter rather than in a getter. Both getters of each pair read the same wrapper.
 * The step number must be null or not negative.
 */
public class ReportDataImpl implements ReportData
{
    private String m_reportOwner;
    private String m_printFileName;
    private String m_printFilePath;
    private String m_jobOwner;
    private String m_jobName;
    private String m_dataArea;
    private String m_token;
    private String m_submitUser;
    private String m_distributionGroup;
    private String m_machineName;
    private Integer m_stepNumber;
    /**
     * Null when no date was given or the empty string was given; both date getters then return
     * null.
     */
    private DateWrapper m_createDate;
    private TimeWrapper m_createTime;

    public ReportDataImpl()
    {
    }
    
    /**
     * Copy constructor that creates a report from given report
     * 
     * @param rptData is the given report data
     */
    public ReportDataImpl( ReportData rptData )
    {
        // The copy goes through the setters, so the source's date and time strings are parsed
        // again and its step number is rechecked. A string that does not parse makes this
        // constructor throw IllegalValueException. A null rptData throws NullPointerException
        // here.
        setCreateDate( rptData.getCreateDateString() );
        setCreateTime( rptData.getCreateTimeString() );
        setDataArea( rptData.getDataArea() );
        setDistributionGroup( rptData.getDistributionGroup() );
        setJobName( rptData.getJobName() );
        setJobOwner( rptData.getJobOwner() );
        setMachineName( rptData.getMachineName() );
        setPrintFileName( rptData.getPrintFileName() );
        setPrintFilePath( rptData.getPrintFilePath() );
        setReportOwner( rptData.getReportOwner() );
        setStepNumber( rptData.getStepNumber() );
        setSubmitUser( rptData.getSubmitUser() );
        setToken( rptData.getToken() );
    }
    
    /**
     * Creates a report DTO from the given attributes
     * @param _attributes the attributes holding the report data
     * @return the new report data
     */
    public static ReportData createReportDTO( AttributeReader _attributes )
    {
        // Create a ReportDataImpl and pull the data off of the the given attributes
        ReportDataImpl report = new ReportDataImpl();
        // Filled through the two-argument form, which sets no field when the attributes are null.
        // In that case every field of the returned report is null.
        ReportDataImpl.createReportDTO( report, _attributes );
        return report;
    }
    
    /**
     * Copies the known StdParm attributes onto an existing report, which must be non-null when the
     * attributes are. Fields are set in order, so an IllegalValueException from the date, time or
     * step setter leaves the fields set before it already written.
     */
    public static void createReportDTO(ReportDataImpl _report, AttributeReader _attributes)
    {
        if(_attributes == null)
        {
            _report = null;
        }
        else
        {
            // Owner attributes are domain ids and are converted to the environment OS id. The null
            // test skips conversion, so an absent owner stays null.
            _report.setJobOwner(_attributes.getString(StdParm.JobOwner.id) != null? UserNameUtil.getEnvOSIdFromDomainId( _attributes.getString(StdParm.JobOwner.id) ): null);
            _report.setPrintFileName ( _attributes.getString( StdParm.PrintFileName.id ) );
            _report.setPrintFilePath( _attributes.getString( StdParm.PrintFilePath.id ) );
            // Same conversion as the job owner. The submit user below is copied without
            // conversion.
            _report.setReportOwner( _attributes.getString( StdParm.ReportOwner.id ) != null? UserNameUtil.getEnvOSIdFromDomainId( _attributes.getString( StdParm.ReportOwner.id ) ): null);
            _report.setJobName( _attributes.getString( StdParm.JobName.id ) );
            _report.setDataArea( _attributes.getString( StdParm.DataArea.id ) );
            _report.setToken( _attributes.getString( StdParm.Token.id ) );
            _report.setSubmitUser( _attributes.getString( StdParm.SubmitUser.id ) );
            // Empty date or time attributes clear the field instead of reaching the parser.
            _report.setCreateDate( _attributes.getString( StdParm.CreateDate.id ) );
            _report.setCreateTime( _attributes.getString( StdParm.CreateTime.id ) );
            _report.setDistributionGroup( _attributes.getString( StdParm.DistributionGroup.id ) );
            _report.setMachineName( _attributes.getString( StdParm.MachineName.id ) );
            // Read as an Integer; a negative value makes setStepNumber throw.
            _report.setStepNumber( _attributes.getInteger( StdParm.JobStepNumber.id ) );
        }
    }

    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getReportOwner()
     */
    public String getReportOwner()
    {
        return m_reportOwner;
    }                
    
    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getPrintFileName()
     */
    public String getPrintFileName()
    {
        return m_printFileName;
    }
    
    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getPrintFilePath()
     */    
    public String getPrintFilePath()
    {
        return m_printFilePath;
    }
    
    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getJobOwner()
     */
    public String getJobOwner()
    {
        return m_jobOwner;
    }

    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getJobName()
     */
    public String getJobName()
    {
        return m_jobName;        
    }
   
    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getDataArea()
     */    
    public String getDataArea()
    {
        return m_dataArea;
    }
    
    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getToken()
     */
    public String getToken()
    {
        return m_token;        
    }

    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getSubmitUser()
     */
    public String getSubmitUser()
    {
        return m_submitUser;
    }
    
    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getDistributionGroup()
     */    
    public String getDistributionGroup()
    {
        return m_distributionGroup;
    }

    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getMachineName()
     */
    public String getMachineName()
    {
        return m_machineName;
    }

    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getStepNumber()
     */
    public Integer getStepNumber()
    {
        return m_stepNumber;
    }

	/**
	 * @see com.lorrovia.ios.jobs.report.ReportData#getCreateDateDate()
	 */    
	public Date getCreateDateDate()
	{
	    // Null when no create date is set.
	    Date result = null;
	    
	    if( m_createDate != null)
	        result = m_createDate.getDateDate();

		return result;
	}

	/**
	 * @see com.lorrovia.ios.jobs.report.ReportData#getCreateDateString()
	 */
    public String getCreateDateString()
    {
        String result = null;
        
        if( m_createDate != null )
            result = m_createDate.getDateString();
        
        return result;
    }
    
    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getCreateTimeDate()
     */       
    public Date getCreateTimeDate()
    {
        // Null when no create time is set.
        Date result = null;
        
        if( m_createTime != null)
            result = m_createTime.getTimeDate();

        return result;
    }
 
    /**
     * @see com.lorrovia.ios.jobs.report.ReportData#getCreateTimeString()
     */
    public String getCreateTimeString()
    {
        String result = null;
        
        if( m_createTime != null )
            result = m_createTime.getTimeString();
        
        return result;
    }
    
    /**
     * Sets the report owner
     * @param reportOwner is the report owner
     */
    public void setReportOwner( String reportOwner )
    {
        this.m_reportOwner = reportOwner;
    }
    
    /**
     * Sets the print file name
     * @param printFileName is the print file name
     */
    public void setPrintFileName( String printFileName )
    {
        this.m_printFileName = printFileName;
    }
    
    /**
     * Sets the print file path
     * @param printFilePath is the path to the print
     */
    public void setPrintFilePath( String printFilePath )
    {
        this.m_printFilePath = printFilePath;
    }
    
    /**
     * Sets the job owner 
     * @param jobOwner is the owner of the job instance
     */
    public void setJobOwner( String jobOwner )
    {
        this.m_jobOwner = jobOwner;
    }
    
    /**
     * Sets the job name 
     * @param jobName is the name of the job
     */
    public void setJobName( String jobName )
    {
        this.m_jobName = jobName;
    }
    
    /**
     * Sets the data area 
     * @param dataArea is the data area associated with the report
     */
    public void setDataArea( String dataArea )
    {
        this.m_dataArea = dataArea;
    }
    
    /**
     * Sets the job tokens 
     * @param token is the job tokens
     */
    public void setToken( String token )
    {
        this.m_token = token;
    }
    
    /**
     * Sets the name of the user that initially submitted the job where this
     * associated report was created.
     * @param submitUser is the name of the user that initially submitted the job
     *  that created this report
     */
    public void setSubmitUser( String submitUser )
    {
        this.m_submitUser = submitUser;
    }
    
    /**
     * Sets the distribution group receiving the associated report
     * @param distributionGroup is the distribution group
     */
    public void setDistributionGroup( String distributionGroup )
    {
        this.m_distributionGroup = distributionGroup;
    }

    /**
     * Sets the machine where the report was printed
     * @param machineName is the name of the machine where the print is located
     */
    public void setMachineName( String machineName )
    {
        this.m_machineName = machineName;
    }        
    
    /**
     * Sets the job step number associated with this report instance
     * @param stepNumber is the job step number of the job associated with this report;
     *        it may be null but must not be negative
     */
    public void setStepNumber( Integer stepNumber )
    {
        // Null clears the step number. Zero is accepted and only values below zero are rejected.
        // On rejection the field keeps its earlier value.
        if( stepNumber != null )
        {
            if( stepNumber.intValue() < 0 )
            {
                String stepNbr = stepNumber != null? stepNumber.toString(): "";
    
                throw new IllegalValueException( StdParm.JobStepNumber.id,
                                                 stepNbr,
                                                 "ReportDataImpl:setStepNumber(): Step number cannot be negative." );                                                                                    
            }
            
            this.m_stepNumber = stepNumber;
        }
        else
        {
            this.m_stepNumber = null;
        }
    }

    /**
     * Sets the create date of the report 
     * @param createDate is the date the report was created
     */
    public void setCreateDate( String createDate )
    {
        // Null and the empty string both clear the date. Any other text must parse as a
        // DateWrapper. A ParseException is rethrown as IllegalValueException with the parse error
        // as cause, and the earlier date is kept because the field is assigned only after parsing
        // succeeds.
        if( createDate != null && !createDate.equals("") )
        {
            try
            {
                m_createDate = new DateWrapper( createDate );
            }
            catch (ParseException pe)
            {
                throw new IllegalValueException(StdParm.CreateDate.id,
                                            createDate,
                                            "ReportDataImpl:setCreateDate(): Illegal format for create date.",
                                            pe);
            }
        }
        else
            m_createDate = null;
    }
    
    /**
     * Sets the create time of the report
     * @param createTime is the time the report was created
     */
    public void setCreateTime( String createTime )
    {
        // Same rule as setCreateDate: null or empty clears the time. Unparsable text throws
        // IllegalValueException and leaves the earlier time in place.
        if( createTime != null && !createTime.equals("") )
        {
            try
            {
                m_createTime = new TimeWrapper( createTime );
            }
            catch (ParseException pe)
            {
                throw new IllegalValueException(StdParm.CreateTime.id,
                                                createTime,
                                            "ReportDataImpl:setCreateTime(): Illegal format for create time.",
                                            pe);
            }
        }
        else
            m_createTime = null;
    }
    
    /**
     * Generate a string containing the values of all
     * of the members.
     * 
     * @return Current state of data 
     */
    public String toString()
    {
        // HashMap order is unspecified, so fields may print in any order. Date and time are logged
        // in the wrapper's string form, and null members are stored as null values.
        HashMap<String, String> members = new HashMap<String, String>();
        
        members.put(StdParm.ReportOwner.id,
                    m_reportOwner);
        
        members.put(StdParm.PrintFileName.id,
                    m_printFileName);
        members.put(StdParm.PrintFilePath.id,
                    m_printFilePath);
        
        members.put(StdParm.JobOwner.id,
                    m_jobOwner);
        members.put(StdParm.JobName.id,
                    m_jobName);
        members.put(StdParm.DataArea.id,
                    m_dataArea);
        members.put(StdParm.Token.id,
                    m_token);
        
        members.put(StdParm.SubmitUser.id,
                    m_submitUser);
        
        members.put(StdParm.DistributionGroup.id,
                    m_distributionGroup);
        members.put(StdParm.MachineName.id,
                m_machineName);
        
        members.put(StdParm.JobStepNumber.id,
                    m_stepNumber != null ? m_stepNumber.toString() : null );
        
        members.put(StdParm.CreateDate.id,
                    m_createDate != null ? m_createDate.getDateString() : null );
        members.put(StdParm.CreateTime.id,
                    m_createTime != null ? m_createTime.getTimeString() : null );
        
        return LoggingHelper.formatParameterMap(members);        
    }    
}
