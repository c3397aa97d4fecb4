/*
 * Builds one REPORT result node from a ReportData for the XML that the report actions return. The
 * three user-name fields are translated through UserNameUtil, with an empty string in place of a
 * missing name, while the remaining fields are copied as the report data holds them.
 */
package com.lorrovia.ios.jobs.report.action;

import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.report.ReportData;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

/**
 * This class contains the common code needed to format a report for the purpose of placing data in the XML that is to be returned. 
 * 
 */
public class ReportFormatter
{

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/action/Attic/ReportFormatter.java,v 1.1.6.1.2.4 2007/09/04 17:20:49 alundqvist Exp $";
	
	public ReportFormatter()
	{	
	}
	
	public SimpleActionResultNode createSimpleActionResultNode(ReportData reportData)
	{
		SimpleActionResultNode  sarNode = new SimpleActionResultNode("REPORT");
		
		// A null report yields a REPORT node with no attributes instead of an exception.
		if(reportData != null)
		{			
			String reportOwner = reportData.getReportOwner();
			// Report owner, job owner and submit user all follow this rule: translated when
			// present, empty when null, so those three attributes are never null.
			if ( reportOwner != null )
			{
				reportOwner = UserNameUtil.getDomainUserNameFromEnvOSId(reportOwner);
			}
			else
			{
				reportOwner = "";
			}
			
			sarNode.addAttribute(StdParm.ReportOwner.id, reportOwner);
			sarNode.addAttribute(StdParm.PrintFilePath.id, reportData.getPrintFilePath());
			sarNode.addAttribute(StdParm.PrintFileName.id, reportData.getPrintFileName());
			
			String jobOwner = reportData.getJobOwner();
			if ( jobOwner != null)
			{
				jobOwner = UserNameUtil.getDomainUserNameFromEnvOSId(jobOwner);
			}
			else
			{
				jobOwner = "";
			}
			
			sarNode.addAttribute(StdParm.JobOwner.id, jobOwner);
			sarNode.addAttribute(StdParm.JobName.id, reportData.getJobName());
			sarNode.addAttribute(StdParm.DistributionGroup.id, reportData.getDistributionGroup());
			// Date and time are added as the strings the report data already formats; no
			// conversion happens here.
			sarNode.addAttribute(StdParm.CreateDate.id, reportData.getCreateDateString());
			sarNode.addAttribute(StdParm.CreateTime.id, reportData.getCreateTimeString());
			
			String submitUser = reportData.getSubmitUser();
			
			sarNode.addAttribute(StdParm.SubmitUser.id, (submitUser == null ? "" : UserNameUtil.getDomainUserNameFromEnvOSId(submitUser)));
			sarNode.addAttribute(StdParm.Token.id, reportData.getToken());
			sarNode.addAttribute(StdParm.DataArea.id, reportData.getDataArea());
			// The step number is an object turned into text with toString, or an empty string when
			// absent.
			sarNode.addAttribute(StdParm.JobStepNumber.id, (reportData.getStepNumber() != null ? reportData.getStepNumber().toString() : ""));
			sarNode.addAttribute(StdParm.MachineName.id, reportData.getMachineName());
		}
		
		return sarNode;
	}

}
