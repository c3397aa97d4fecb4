/*
 * Immutable record of one printed report produced by a job step. It holds the file name and path,
 * the job's owner and name, dstGrp, the submitting user, token, product line, step number, and
 * creation date and time. getStepNbrSeq turns the stored step into a one-higher sequence number,
 * and getValueByName reads selected fields by key.
 */
package com.lorrovia.util.eli.job;

public class UserReport 
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/job/Attic/UserReport.java,v 1.3.2.1 2006/12/19 18:31:38 devuser Exp $";
	
	private String userName;
	private String prtFileName;
	private String prtFilePath;
	private String jobUserName;
	private String jobName;
	private String dstGrp;
	private String submittedUser;
	private String token;
	private String productLine;
	private int stepNbr;
	private String createdDate;
	private String createdTime;
    
	public UserReport(String un, String pfn, String pfp, String jun, String jn, String dg, 
						String su, String to, String pl, int s, String cd, String ct)
	{
		userName = un;
		prtFileName = pfn;
		prtFilePath = pfp;
		jobUserName = jun;
		jobName = jn;
		dstGrp = dg;
		submittedUser = su;
		token = to;
		productLine = pl;
		stepNbr = s;
		createdDate = cd;
		createdTime = ct;
	}

	public String getUserName()
	{
		return userName;
	}
	
	public String getPrtFileName()
	{
		return prtFileName;
	}
	
	public String getPrtFilePath()
	{
		return prtFilePath;
	}
	
	public String getJobUserName()
	{
		return jobUserName;
	}
	
	public String getJobName()
	{
		return jobName;
	}
	
	public String getDstGrp()
	{
		return dstGrp;
	}

	public String getSubmittedUser()
	{
		return submittedUser;
	}

	public String getToken()
	{
		return token;
	}

	public String getProductLine()
	{
		return productLine;
	}

	public int getStepNbr()
	{
		return stepNbr;
	}

	/**
	 * Adds one to the stored step, so a stored 0 gives 1 and a stored 2 gives 3. Integer.MAX_VALUE
	 * wraps to Integer.MIN_VALUE.
	 */
	public int getStepNbrSeq()
	{
		return this.stepNbr + 1; 
	}

	public String getCreatedDate()
	{
		return createdDate;
	}

	public String getCreatedTime()
	{
		return createdTime;
	}

	/**
	 * Some keys differ from the field names: "fileName" gives prtFileName, "submitUser" gives
	 * submittedUser, and "createDate" gives createdDate. userName, prtFilePath, dstGrp, stepNbr
	 * and createdTime have no key and return "". A null name throws NullPointerException.
	 */
	public String getValueByName(String name) {
		if(name.equalsIgnoreCase("productLine"))
			return productLine;
		else if(name.equalsIgnoreCase("token"))
			return token;
		else if(name.equalsIgnoreCase("jobName"))
			return jobName;
		else if(name.equalsIgnoreCase("fileName"))
			return prtFileName;
		else if(name.equalsIgnoreCase("submitUser"))
			return submittedUser;
		else if(name.equalsIgnoreCase("jobUserName"))
			return jobUserName;
		else if(name.equalsIgnoreCase("createDate"))
			return createdDate;
		else
			return "";
	}
}
