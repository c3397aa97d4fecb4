/*
 * Turns one recurring job into a RECURRINGJOB result node whose attributes are the job's fields as
 * strings, with the owner shown as a domain user name. The list and inquire actions call
 * createSimpleActionResultNode directly on a default-constructed instance. render instead uses the
 * job, action name, exception and message held in the fields to produce a complete one-node
 * ActionResult XML string.
 */
package com.lorrovia.ios.jobs.recjob.action;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecurringJobFormatter implements Renderable
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/action/Attic/RecurringJobFormatter.java,v 1.1.4.1.2.2 2007/02/05 14:37:48 devuser Exp $";

    private static final Log log = LogFactory.getLog(RecurringJobFormatter.class);

    /**
     * These fields are read only by render; the default constructor leaves all of them null.
     */
    private RecurringJobData m_recJobData;
    private Exception m_exception;
    private String m_message;
    private String m_actionName;

    public RecurringJobFormatter()
    {
        // Default Constructor
    }

    public RecurringJobFormatter(RecurringJobData _recJobData, String _name)
    {
        m_recJobData = _recJobData;
        m_actionName = _name;
        m_message = null;
        m_exception = null;
    }

    /**
     * render copies this onto the node, so it has to be set before render is called.
     */
    public void setException(Exception e)
    {
        m_exception = e;
    }

    public void setMessage(String message)
    {
        m_message = message;
    }

    /**
     * A null job gives a RECURRINGJOB node with no attributes, so callers can pass whatever DTO
     * they hold.
     */
    public SimpleActionResultNode createSimpleActionResultNode(RecurringJobData jobData)
    {
        SimpleActionResultNode sarNode = new SimpleActionResultNode("RECURRINGJOB");

        if (jobData != null)
        {
            // convert owner to domain value
            String jobOwner = jobData.getJobOwner();
            // The owner is held as an environment OS id and turned back into the domain user name;
            // a missing owner becomes "".
            if (jobOwner != null)
            {
                jobOwner = UserNameUtil.getDomainUserNameFromEnvOSId(jobOwner);
            }
            else
            {
                jobOwner = "";
            }

            // Add all relevant attributes.
            sarNode.addAttribute(StdParm.JobOwner.id, jobOwner);
            sarNode.addAttribute(StdParm.JobName.id, jobData.getJobName());
            sarNode.addAttribute(StdParm.JobQueue.id, jobData.getJobQueue());
            // Number-like fields go out through toString and null becomes "", so a job with
            // sequence number 7 and no grace period yields "7" and "".
            sarNode.addAttribute(StdParm.SequenceNumber.id, (jobData.getSequenceNumber() != null ? jobData
                    .getSequenceNumber().toString()
                    : ""));
            sarNode.addAttribute(StdParm.Frequency.id, ((jobData.getFrequency() != null) ? jobData
                    .getFrequency().toString() : ""));
            // The date and time fields are passed on as the strings the job data already formats.
            sarNode.addAttribute(StdParm.StartDate.id, jobData.getStartDateString());
            sarNode.addAttribute(StdParm.RunTime.id, jobData.getStartTimeString());
            sarNode.addAttribute(StdParm.StopDate.id, jobData.getStopDateString());
            sarNode.addAttribute(StdParm.GracePeriod.id, jobData.getGracePeriod() != null ? jobData
                    .getGracePeriod().toString() : "");
            sarNode.addAttribute(StdParm.LateFlag.id,
                    jobData.getLateFlag() != null ? jobData.getLateFlag().toString() : "");
            sarNode.addAttribute(StdParm.NextRunDate.id, jobData.getNextRunDateString());
            sarNode.addAttribute(StdParm.LastSubmitDate.id, jobData.getLastSubmitDateString());
        }

        return sarNode;
    }

    public String render()
    {
        // Create a result.
        ActionResult result = new ActionResult(m_actionName);
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

        // Create a node for the recurring job.
        SimpleActionResultNode resultNode = createSimpleActionResultNode(m_recJobData);

        // The node is built first and the stored exception and message are attached afterwards,
        // the same steps the inquire action performs itself.
        resultNode.setException(m_exception);
        resultNode.setMessage(m_message);

        resultNodes.add(resultNode);

        result.setNodeList(resultNodes);

        return result.render();
    }
}
