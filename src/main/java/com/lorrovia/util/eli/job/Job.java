package com.lorrovia.util.eli.job;

// holds information about jobs

public class Job 
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/job/Attic/Job.java,v 1.2.2.1 2006/12/19 18:31:37 devuser Exp $";

	private static final String MULTI_STEP = "0";
	private String userName;
	private String jobName;
	private String description;
	private String type;
    
	/**
	 * 
	 * Constructor method for the Job class
	 * 
	 * @param u (String) user name 
	 * @param j (String) job name
	 * @param d (String) job description
	 * @param t (String) job type
	 */
	public Job(String u, String j, String d, String t)
	{
		userName = u;
		jobName = j;
		description = d;
		type = t;
	}

	public String getUserName()
	{
		return userName;
	}
	
	public String getJobName()
	{
		return jobName;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getType()
	{
		return type;
	}
	
	public boolean isMultiStep()
	{
		// Only a type exactly equal to "0" counts as multi-step, so "00" or " 0" do not. A null
		// type throws NullPointerException here.
		return type.equals(MULTI_STEP);
	}
}
