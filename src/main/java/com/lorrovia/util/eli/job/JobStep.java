/*
 * Immutable record of one step within a job, identified by user name, job name and step number,
 * and carrying that step's description, token, product line and project. The class has no public
 * modifier, so only code in this package can create or read it.
 */
package com.lorrovia.util.eli.job;

class JobStep 
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/job/Attic/JobStep.java,v 1.2.2.1 2006/12/19 18:31:38 devuser Exp $";

	private String userName;
	private String jobName;
	private int stepNbr;
	private String description;
	private String token;
	private String productLine;
	private String project;
    
	public JobStep(String uname, String jname, int stepN, String descript, 
					String tok, String pLine, String prj)
	{
		userName = uname;
		jobName = jname;
		stepNbr = stepN;
		description = descript;
		token = tok;
		productLine = pLine;
		project = prj;
	}

	public String getUserName()
	{
		return userName;
	}
	
	public String getJobName()
	{
		return jobName;
	}
	
	public int getStepNbr()
	{
		return stepNbr;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getToken()
	{
		return token;
	}
	
	public String getProductLine()
	{
		return productLine;
	}
	
	public String getProject()
	{
		return project;
	}
}
