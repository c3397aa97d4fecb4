/*
 * Mutable holder for one job's details, such as its names, token, product line, print-file data,
 * scheduled, actual and stop dates and times, process id and status. It can be filled all at once
 * through the long constructor or built empty and then filled field by field with the setters. The
 * fields have no access modifier, so other classes in this package can also read and write them
 * directly and skip the accessors. getValueByName gives name-based lookup over a few of the String
 * fields.
 */
package com.lorrovia.util.eli.job;

public class JobObject {
        public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/job/Attic/JobObject.java,v 1.2.2.1 2006/12/19 18:31:38 devuser Exp $";

	String		jobName;
	String		description;
	String		token;
	String		productLine;
	String		project;
	int		size;
	boolean		isMultiStep;
	boolean		isDistributed;
	String		jobUserName;
	int		nbrofPrtFiles;
	String		prtFileName;
	String		title;
	String		actStartDate;
	String		actStartTime;
	String		startDate;
	String		startTime;
	String		stopDate;
	String		stopTime;
	String		jobNumber;
	int		processId;
	int		status;
	String		prtFilePath;

	/**
	 * Leaves every String field null, size, nbrofPrtFiles, processId and status at 0, and both
	 * flags false until the setters are called.
	 */
	public JobObject()
	{
	}
	
	/**
	 * Arguments are stored in the order given, and most are Strings, so a swapped pair still
	 * compiles. Note that the actual start date and time (asd, ast) come before the scheduled
	 * start date and time (startd, startt).
	 */
	public JobObject(String		jn,
		String		d,
		String		tok,
		String		pline,
		String		pject,
		int			s,
		boolean		ismstep,
		boolean		isdistrib,
		String		jun,
		int			npf,
		String		pfn,
		String		ti,
		String		asd,
		String		ast,
		String		startd,
		String		startt,
		String		stopd,
		String		stopt,
		String		jnbr,
		int			pid,
		int			stt,
		String		pfp)
	{
		jobName = jn;
		description = d;
		token = tok;
		productLine = pline;
		project = pject;
		size = s;
		isMultiStep = ismstep;
		isDistributed = isdistrib;
		jobUserName = jun;
		nbrofPrtFiles = npf;
		prtFileName = pfn;
		title = ti;
		actStartDate = asd;
		actStartTime = ast;
		startDate = startd;
		startTime = startt;
		stopDate = stopd;
		stopTime = stopt;
		jobNumber = jnbr;
		processId = pid;
		status = stt;
		prtFilePath = pfp;
	}

	public void setJobName(String jn)
	{
		jobName = jn;
	}

	public String getJobName()
	{
		return jobName;
	}

	public void setDescription(String d)
	{
		description = d;
	}

	public String getDescription()
	{
		return description;
	}

	public void setProject(String p)
	{
		project = p;
	}
	
	public String getProject()
	{
		return project;
	}

	public void setToken(String tok)
	{
		token = tok;
	}

	public String getToken()
	{
		return token;
	}

	public void setProductLine(String pline)
	{
		productLine = pline;
	}

	public String getProductLine()
	{
		return productLine;
	}

	public void setSize(int s)
	{
		size = s;
	}

	public int getSize()
	{
		return size;
	}
	
	public void setIsMultiStep(boolean i)
	{
		isMultiStep = i;
	}
	
	public boolean getIsMultiStep()
	{
		return isMultiStep;
	}

	public void setIsDistributed(boolean d)
	{
		isDistributed = d;
	}

	public boolean getIsDistributed()
	{
		return isDistributed;
	}

	public void setJobUserName(String jun)
	{
		jobUserName = jun;
	}

	public String getJobUserName()
	{
		return jobUserName;
	}

	public void setNbrofPrtFiles(int	npf)
	{
		nbrofPrtFiles = npf;
	}

	public int getNbrofPrtFiles()
	{
		return nbrofPrtFiles;
	}

	public void setPrtFileName(String pfn)
	{
		prtFileName = pfn;
	}

	/**
	 * Returns the value set by setPrtFileName, even though its name lacks the "Name" suffix.
	 */
	public String getPrtFile()
	{
		return prtFileName;
	}

	public void setTitle(String ti)
	{
		title = ti;
	}

	public String getTitle()
	{
		return title;
	}

	public void setStatus(int s)
	{
		status = s;
	}

	public int getStatus()
	{
		return status;
	}

	public void setProcessId(int pid)
	{
		processId = pid;
	}

	public int getProcessId()
	{
		return processId;
	}

	public void setStartDate(String startD)
	{
		startDate = startD;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public void setStartTime(String startT)
	{
		startTime = startT;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setActStartDate(String actStartD)
	{
		actStartDate = actStartD;
	}

	public String getActStartDate()
	{
		return actStartDate;
	}

	public void setActStartTime(String actStartT)
	{
		actStartTime = actStartT;
	}

	public String getActStartTime()
	{
		return actStartTime;
	}

	public void setStopDate(String stopD)
	{
		stopDate = stopD;
	}

	public String getStopDate()
	{
		return stopDate;
	}

	public void setStopTime(String stopT)
	{
		stopTime = stopT;
	}

	public String getStopTime()
	{
		return stopTime;
	}

	public void setJobNumber(String n)
	{
		jobNumber = n;
	}

	public String getJobNumber()
	{
		return jobNumber;
	}

	public void setPrtFilePath(String pfp)
	{
		prtFilePath = pfp;
	}

	public String getPrtFilePath()
	{
		return prtFilePath;
	}

	/**
	 * Compares name against three keys, ignoring case, so "TOKEN" returns token. Any other key,
	 * including "project", returns "", and a matched field that was never set returns null.
	 * Calling this with a null name throws NullPointerException, because equalsIgnoreCase is
	 * called on name.
	 */
	public String getValueByName(String name) {
		if(name.equalsIgnoreCase("productLine"))
			return productLine;
		else if(name.equalsIgnoreCase("token"))
			return token;
		else if(name.equalsIgnoreCase("jobName"))
			return jobName;
		else
			return "";
	}
}
