/*
 * Compact, immutable job record holding product line, token, status, job number, user name and job
 * name. Its constructor order starts with product line and token, which differs from QueuedJob's.
 */
package com.lorrovia.util.eli.job;

public class QueuedJob2 
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/job/Attic/QueuedJob2.java,v 1.1.4.1 2006/12/19 18:31:38 devuser Exp $";
	
	private String productLine;
	private String token;
	private int status;
	private String jobNumber;
	private String userName;
	private String jobName;
    
	public QueuedJob2(String pl, String tok, int status, String jNbr, String un, String jn)
	{
		productLine = pl;
		token = tok;
		// The parameter status hides the field, so this. is needed for the value to be stored.
		this.status = status;
		jobNumber = jNbr;
		userName = un;
		jobName = jn;
	}

	public String getProductLine()
	{
		return productLine;
	}
	
	public String getToken()
	{
		return token;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public String getJobNumber()
	{
		return jobNumber;
	}
	
	public String getUserName()
	{
		return userName;
	}

	public String getJobName()
	{
		return jobName;
	}
}
