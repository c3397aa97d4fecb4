/*
 * Turns queued job data into SimpleActionResultNode XML nodes in two ways.
 * createSimpleActionResultNode builds one QUEUEDJOB node for a given job, and ListQueuedJobs calls
 * it once per listed job. render instead wraps the job, exception and message given to the
 * four-argument constructor into a single-node ActionResult and returns its XML string. The
 * no-argument constructor leaves every field null, so render on such an instance passes a null
 * action name to ActionResult.
 */
package com.lorrovia.ios.jobs.queuedjob.action;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobDataImpl;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

public class QueuedJobFormatter implements Renderable
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/action/Attic/QueuedJobFormatter.java,v 1.1.6.1.2.6 2007/09/04 17:07:53 jdoe Exp $";
	
	/**
	 * State used only by render, set only by the four-argument constructor.
	 */
	private QueuedJobDataImpl m_queuedJobData;
	private String m_message;
	private Exception m_exception;
	private String m_actionName;
	
	public QueuedJobFormatter(String _action, QueuedJobDataImpl _queuedJobData, Exception _exception, String _message)
	{
		m_queuedJobData = _queuedJobData;
		m_actionName = _action;
		m_message = _message;
		m_exception = _exception;
	}
	
	public QueuedJobFormatter()
	{
		super();
	}
	
	/**
	 * A null jobData yields an empty QUEUEDJOB node with no attributes.
	 */
	public SimpleActionResultNode createSimpleActionResultNode(QueuedJobData jobData) {
		SimpleActionResultNode sarNode = new SimpleActionResultNode("QUEUEDJOB");
		if( jobData != null ) {
			String jobOwner = jobData.getJobOwner();
			if(jobOwner != null)
			{
				jobOwner = UserNameUtil.getDomainUserNameFromEnvOSId(jobOwner);
			}
			else
			{
				jobOwner = "";
			}
            sarNode.addAttribute(StdParm.JobName.id, jobData.getJobName());
            sarNode.addAttribute(StdParm.JobQueue.id, jobData.getJobQueue());
            sarNode.addAttribute(StdParm.StartDate.id, jobData.getStartDateString());
            sarNode.addAttribute(StdParm.StartTime.id, jobData.getStartTimeString());
            sarNode.addAttribute(StdParm.JobNumber.id, jobData.getJobNumber());
            // The owner id is converted through UserNameUtil to a domain user name, and a null
            // owner becomes an empty string.
            sarNode.addAttribute(StdParm.JobOwner.id, (jobData.getJobOwner() != null ? UserNameUtil.getDomainUserNameFromEnvOSId(jobData.getJobOwner()) : "" ) );
            // Null status, type and sequence number become empty strings here, while render passes
            // null for the same fields.
            sarNode.addAttribute(StdParm.jobStatus.id, (jobData.getJobStatus() != null ? jobData.getJobStatus().toString() : "") );
            sarNode.addAttribute(StdParm.JobStepType.id, (jobData.getJobType() != null ? jobData.getJobType().toString() : "" ) );
            sarNode.addAttribute(StdParm.SequenceNumber.id, (jobData.getJobSeqNumber() != null ? jobData.getJobSeqNumber().toString() : "" ) );
            sarNode.addAttribute(StdParm.ActStartDate.id, jobData.getActStartDateString());
            sarNode.addAttribute(StdParm.ActStartTime.id, jobData.getActStartTimeString());
            sarNode.addAttribute(StdParm.StopDate.id, jobData.getStopDateString());
            sarNode.addAttribute(StdParm.StopTime.id, jobData.getStopTimeString());
            sarNode.addAttribute(StdParm.ProductLine.id, jobData.getProductLine());
            sarNode.addAttribute(StdParm.Token.id, jobData.getToken());
            // RunningStepNumber is emitted only in this per-job form; render emits MachineName
            // instead.
            sarNode.addAttribute(StdParm.RunningStepNumber.id, jobData.getRunningStepNbrString());
            sarNode.addAttribute(StdParm.ProcessId.id, jobData.getProcessId());
		}
		return sarNode;
	}
	
	@Override
	public String render()
	{
		// The action name given to the constructor becomes the result's action name.
		ActionResult result = new ActionResult(m_actionName);
		
		List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
		SimpleActionResultNode resultNode = new SimpleActionResultNode("QUEUEDJOB");
		
		// Without job data the node carries only the exception and message, which are attached
		// either way below.
		if (m_queuedJobData != null) {
			resultNode.addAttribute(StdParm.JobNumber.id, m_queuedJobData.getJobNumber());
			// Here the owner is written under UserName, not under JobOwner as in
			// createSimpleActionResultNode.
			resultNode.addAttribute(StdParm.UserName.id, (m_queuedJobData.getJobOwner() != null ? UserNameUtil.getDomainUserNameFromEnvOSId(m_queuedJobData.getJobOwner()) : "" ) );
			resultNode.addAttribute(StdParm.JobName.id, m_queuedJobData.getJobName());
			resultNode.addAttribute(StdParm.JobQueue.id, m_queuedJobData.getJobQueue());
			resultNode.addAttribute(StdParm.jobStatus.id, ( m_queuedJobData.getJobStatus() != null ? m_queuedJobData.getJobStatus().toString() : null ));
			resultNode.addAttribute(StdParm.JobType.id, ( m_queuedJobData.getJobType() != null ? m_queuedJobData.getJobType().toString() : null ));
			resultNode.addAttribute(StdParm.SequenceNumber.id, ( m_queuedJobData.getJobSeqNumber() != null ? m_queuedJobData.getJobSeqNumber().toString() : null ));
			resultNode.addAttribute(StdParm.ActStartDate.id, m_queuedJobData.getActStartDateString());
			resultNode.addAttribute(StdParm.ActStartTime.id, m_queuedJobData.getActStartTimeString());
			resultNode.addAttribute(StdParm.StartDate.id, m_queuedJobData.getStartDateString());
			resultNode.addAttribute(StdParm.StartTime.id, m_queuedJobData.getStartTimeString());
			resultNode.addAttribute(StdParm.StopDate.id, m_queuedJobData.getStopDateString());
			resultNode.addAttribute(StdParm.StopTime.id, m_queuedJobData.getStopTimeString());
	        resultNode.addAttribute(StdParm.ProductLine.id, m_queuedJobData.getProductLine());
	        resultNode.addAttribute(StdParm.Token.id, m_queuedJobData.getToken());
	        resultNode.addAttribute(StdParm.ProcessId.id, m_queuedJobData.getProcessId());
	        resultNode.addAttribute(StdParm.MachineName.id, m_queuedJobData.getMachineName());
	       	    }
		// Exception and message are attached even when job data is present, so one node can hold
		// both the job fields and an error.
		resultNode.setException(m_exception);
		resultNode.setMessage(m_message);
		resultNodes.add(resultNode);
		result.setNodeList(resultNodes);
		
		return result.render();
	}
}
