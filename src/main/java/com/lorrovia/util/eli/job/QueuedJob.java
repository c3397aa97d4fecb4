/*
 * Immutable snapshot of a job in a queue. It records the job number, owner, name, status, process
 * id, scheduled, actual and stop dates and times, product line, token and queue name, all set once
 * by the constructor. Unlike JobObject, the process id is kept as a String. getValueByName lets
 * callers read five of the fields by a key string.
 */
package com.lorrovia.util.eli.job;

public class QueuedJob 
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/job/Attic/QueuedJob.java,v 1.3.2.1 2006/12/19 18:31:38 devuser Exp $";
	
	private String jobNumber;
	private String userName;
	private String jobName;
	private int status;
	private String processId;
	private String startDate;
	private String startTime;
	private String actStartDate;
	private String actStartTime;
	private String stopDate;
	private String stopTime;
	private String productLine;
	private String token;
	private String jobQueue;
    
	/**
	 * The status parameter has the same name as the field, so this.status is needed, or the
	 * assignment would only rewrite the parameter.
	 */
	public QueuedJob(String jNbr, String un, String jn, int status,
			String pi, String sd, String st, String asd, String ast,
			String stopd, String stopt, String pl, String tok, String jq)
	{
		jobNumber = jNbr;
		userName = un;
		jobName = jn;
		this.status = status;
		processId = pi;
		startDate = sd;
		startTime = st;
		actStartDate = asd;
		actStartTime = ast;
		stopDate = stopd;
		stopTime = stopt;
		productLine = pl;
		token = tok;
		jobQueue = jq;
	}

	public String getUserName()
	{
		return userName;
	}
	
	public String getJobNumber()
	{
		return jobNumber;
	}
	
	public String getJobName()
	{
		return jobName;
	}
	
	public String getJobQueue()
	{
		return jobQueue;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public String getProcessId()
	{
		return processId;
	}
	
	public String getStartDate()
	{
		return startDate;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public String getActStartDate()
	{
		return actStartDate;
	}

	public String getActStartTime()
	{
		return actStartTime;
	}

	public String getStopDate()
	{
		return stopDate;
	}

	public String getStopTime()
	{
		return stopTime;
	}

	public String getProductLine()
	{
		return productLine;
	}
	
	public String getToken()
	{
		return token;
	}
	
	/**
	 * Matches name against five keys, ignoring case, so "StopDate" returns stopDate. Keys such as
	 * "jobQueue" or "userName" fall through to "". A null name throws NullPointerException.
	 */
	public String getValueByName(String name) {
		if(name.equalsIgnoreCase("productLine"))
			return productLine;
		else if(name.equalsIgnoreCase("token"))
			return token;
		else if(name.equalsIgnoreCase("jobName"))
			return jobName;
		else if(name.equalsIgnoreCase("startDate"))
			return startDate;
		else if(name.equalsIgnoreCase("stopDate"))
			return stopDate;
		else
			return "";
	}
}
