/*
 * Mutable record of one queued job that backs the read-only QueuedJobData view. Plain fields are
 * set and read directly, while dates and times are parsed from strings into DateWrapper and
 * TimeWrapper values and handed back in Date or String form. populate fills a few fields from a
 * request parameter map keyed by StdParm ids. toString turns every field into a parameter map for
 * logging.
 */
package com.lorrovia.ios.jobs.queuedjob;

import com.lorrovia.ios.common.DateWrapper;
import com.lorrovia.ios.common.TimeWrapper;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QueuedJobDataImpl implements QueuedJobData
{
    private String m_jobName;

    private String m_jobNumber;

    private String m_jobOwner;

    private String m_submitUser;

    private String m_jobQueue;

    /**
     * Holds the enum; string input is converted by setJobStatus(String).
     */
    private StdConst.JobStatus m_jobStatus;

    private StdConst.StepType m_jobType;

    private Integer m_jobSeqNumber; // job sequence number

    private Integer m_runningStepNbr; // running step

    private DateWrapper m_startDate;

    private TimeWrapper m_startTime;

    private DateWrapper m_actStartDate;

    private TimeWrapper m_actStartTime;

    private DateWrapper m_stopDate;

    private TimeWrapper m_stopTime;

    private String m_productLine;

    private String m_token;

    private String m_processId;

    private String m_machineName;


    /**
     * Loads only the job number, queue, start date, start time and an optional status, and leaves
     * every other field as it was. Start date and time are passed to their setters even when the
     * map lacks those keys, but the status is set only when its key has a value. A ParseException
     * from a date or time stops the method with the earlier fields already set; otherwise the
     * result is always true.
     */
    public boolean populate(Map<String, String> paramMap)
    throws NumberFormatException, ParseException
    {
        setJobNumber(paramMap.get(StdParm.JobNumber.id));
        setJobQueue(paramMap.get(StdParm.JobQueue.id));
        setStartDate(paramMap.get(StdParm.StartDate.id));
        setStartTime(paramMap.get(StdParm.StartTime.id));

        if (paramMap.get(StdParm.jobStatus.id) != null)
        {
            setJobStatus(paramMap.get(StdParm.jobStatus.id));

        }

        return true;
    }


    public String getJobName()
    {
        return m_jobName;
    }


    public String getJobNumber()
    {
        return m_jobNumber;
    }


    public String getJobOwner()
    {
        return m_jobOwner;
    }


    public String getSubmitUser()
    {
        return m_submitUser;
    }


    public String getJobQueue()
    {
        return m_jobQueue;
    }


    public StdConst.JobStatus getJobStatus()
    {
        return m_jobStatus;
    }


    public StdConst.StepType getJobType()
    {
        return m_jobType;
    }


    public Integer getJobSeqNumber()
    {
        return m_jobSeqNumber;
    }


    public Integer getRunningStepNbr()
    {
        return m_runningStepNbr;
    }


    /**
     * Unlike the date and time getters, which return null when unset, this returns an empty string
     * when no running step is set; a step of 3 gives "3".
     */
    public String getRunningStepNbrString()
    {
        return (m_runningStepNbr != null
                ? m_runningStepNbr.toString()
                : "");
    }


    /**
     * Each date and time getter below returns null while its wrapper is unset and otherwise
     * delegates to the wrapper for the Date or String form.
     */
    public Date getStartDateDate()
    {
        return (m_startDate == null
                ? null
                : m_startDate.getDateDate());
    }


    public String getStartDateString()
    {
        return (m_startDate == null
                ? null
                : m_startDate.getDateString());
    }


    public Date getStartTimeDate()
    {
        return (m_startTime == null
                ? null
                : m_startTime.getTimeDate());
    }


    public String getStartTimeString()
    {
        return (m_startTime == null
                ? null
                : m_startTime.getTimeString());
    }


    public Date getActStartDateDate()
    {
        return (m_actStartDate == null
                ? null
                : m_actStartDate.getDateDate());
    }


    public String getActStartDateString()
    {
        return (m_actStartDate == null
                ? null
                : m_actStartDate.getDateString());
    }


    public Date getActStartTimeDate()
    {
        return (m_actStartTime == null
                ? null
                : m_actStartTime.getTimeDate());
    }


    public String getActStartTimeString()
    {
        return (m_actStartTime == null
                ? null
                : m_actStartTime.getTimeString());
    }


    public Date getStopDateDate()
    {
        return (m_stopDate == null
                ? null
                : m_stopDate.getDateDate());
    }


    public String getStopDateString()
    {
        return (m_stopDate == null
                ? null
                : m_stopDate.getDateString());
    }


    public Date getStopTimeDate()
    {
        return (m_stopTime == null
                ? null
                : m_stopTime.getTimeDate());
    }


    public String getStopTimeString()
    {
        return (m_stopTime == null
                ? null
                : m_stopTime.getTimeString());
    }


    public String getProductLine()
    {
        return m_productLine;
    }


    public String getToken()
    {
        return m_token;
    }


    public String getMachineName()
    {
        return m_machineName;
    }


    public String getProcessId()
    {
        return m_processId;
    }


    public void setJobName(String jobName)
    {
        m_jobName = jobName;
    }


    public void setJobNumber(String jobNumber)
    {
        m_jobNumber = jobNumber;
    }


    public void setJobOwner(String jobOwner)
    {
        m_jobOwner = jobOwner;
    }


    public void setSubmitUser(String submitUser)
    {
        m_submitUser = submitUser;
    }


    public void setJobQueue(String jobQueue)
    {
        m_jobQueue = jobQueue;
    }


    /**
     * Accepts either a numeric code or a textual form. A value such as "3" parses and is looked up
     * by its integer. Anything Integer.valueOf rejects, including null, which it reports as a
     * NumberFormatException, is looked up by the string itself.
     */
    public void setJobStatus(String status)
    {
        try
        {
            m_jobStatus = StdConst.JobStatus.getValue(Integer.valueOf(status));
        }
        catch (NumberFormatException nfe)
        {
            m_jobStatus = StdConst.JobStatus.getValue(status);
        }
    }


    /**
     * Overload for callers that already hold the enum; the value is stored with no conversion or
     * checking.
     */
    public void setJobStatus(StdConst.JobStatus status)
    {
        m_jobStatus = status;
    }


    public void setJobType(StdConst.StepType type)
    {
        m_jobType = type;
    }


    public void setJobSeqNbr(Integer seqnbr)
    {
        m_jobSeqNumber = seqnbr;
    }


    public void setRunningStepNbr(Integer rstStepNbr)
    {
        m_runningStepNbr = rstStepNbr;
    }


    /**
     * Each date and time setter builds a fresh wrapper from the string. The assignment happens
     * only after the wrapper constructor returns, so a ParseException leaves the previous value in
     * place. These are the only setters that declare a checked exception.
     */
    public void setStartDate(String startDate)
    throws ParseException
    {
        m_startDate = new DateWrapper(startDate);
    }


    public void setStartTime(String startTime)
    throws ParseException
    {
        m_startTime = new TimeWrapper(startTime);
    }


    public void setActStartDate(String startDate)
    throws ParseException
    {
        m_actStartDate = new DateWrapper(startDate);
    }


    public void setActStartTime(String startTime)
    throws ParseException
    {
        m_actStartTime = new TimeWrapper(startTime);
    }


    public void setStopDate(String stopDate)
    throws ParseException
    {
        m_stopDate = new DateWrapper(stopDate);
    }


    public void setStopTime(String stopTime)
    throws ParseException
    {
        m_stopTime = new TimeWrapper(stopTime);
    }


    public void setProductLine(String pl)
    {
        m_productLine = pl;
    }
    

    public void setToken(String token)
    {
        m_token = token;
    }


    public void setMachineName(String mach)
    {
        m_machineName = mach;
    }


    public void setProcessId(String pid)
    {
        m_processId = pid;
    }


    /**
     * Puts every field into a map keyed by its StdParm id, keeping unset fields as null entries
     * and giving dates and times in string form, then lets LoggingHelper format the map. Unlike
     * ListQueuedJobImpl.toString, no field is left out.
     */
    public String toString()
    {
        HashMap<String, String> members = new HashMap<String, String>();

        members.put(StdParm.JobName.id, m_jobName);
        members.put(StdParm.JobNumber.id, m_jobNumber);
        members.put(StdParm.JobOwner.id, m_jobOwner);
        members.put(StdParm.SubmitUser.id, m_submitUser);
        members.put(StdParm.JobQueue.id, m_jobQueue);
        members.put(StdParm.jobStatus.id,
                (m_jobStatus != null) ? m_jobStatus.toString() : null);
        members.put(StdParm.JobStepType.id, (m_jobType != null) ? m_jobType.toString() : null);
        members.put(StdParm.SequenceNumber.id, (m_jobSeqNumber != null) ? m_jobSeqNumber.toString() : null);
        members.put(StdParm.RunningStepNumber.id, (m_runningStepNbr != null) ? m_runningStepNbr.toString() : null);
        members.put(StdParm.StartDate.id, (m_startDate != null) ? m_startDate.getDateString() : null);
        members.put(StdParm.StartTime.id, (m_startTime != null) ? m_startTime.getTimeString() : null);
        members.put(StdParm.ActStartDate.id, (m_actStartDate != null) ? m_actStartDate.getDateString() : null);
        members.put(StdParm.ActStartTime.id, (m_actStartTime != null) ? m_actStartTime.getTimeString() : null);
        members.put(StdParm.StopDate.id, (m_stopDate != null) ? m_stopDate.getDateString() : null);
        members.put(StdParm.StopTime.id, (m_stopTime != null) ? m_stopTime.getTimeString() : null);
        members.put(StdParm.ProductLine.id, m_productLine);
        members.put(StdParm.Token.id, m_token);
        members.put(StdParm.ProcessId.id, m_processId);
        members.put(StdParm.MachineName.id, m_machineName);

        return LoggingHelper.formatParameterMap(members);
    }

}
