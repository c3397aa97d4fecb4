package com.lorrovia.ios.jobs.recjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.recjob.ListRecurringJobData;
import com.lorrovia.ios.jobs.recjob.ListRecurringJobImpl;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.jobs.recjob.impl.dao.RecurringJobDAO;
import com.lorrovia.ios.jobs.recjob.impl.dao.RecurringJobDAOImpl;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to search for a list of recurring jobs,
 * page by page, keeping only the jobs the user may access.
 */
public class RecurringJobListCreator {
	/**
	* @(#) WHAT string.
	*/
	static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/impl/Attic/RecurringJobListCreator.java,v 1.1.4.1.2.11 2009/08/20 09:26:13 jdoe Exp $";

	/**
	 * Handler for logging operations.
	 */
	private static final Log log = LogFactory.getLog(RecurringJobListCreator.class);
	/**
	 * IOS Security runtime used to secure request.
	 */
	private IosSecurityRuntime m_iosSecRuntime = IosSecurityFactory.getInstance();

	/**
	 * This method is used to search for a list of recurring jobs.
	 * Jobs whose owner is secured from the user are skipped, and
	 * more records are read until the maximum record count is
	 * reached or no more records are found.
	 * @param _listRecurringJobData - The ListRecurringJob data object.
	 * @param _userProfile - The current user's data.
	 * @return The ListRecurringJob holding the found recurring jobs.
	 */
	public ListRecurringJobData getRecurringJobList(
			ListRecurringJobData _listRecurringJobData,
			UserProfile _userProfile) {

		if (log.isDebugEnabled()) {

			log.debug("getRecurringJobList(): processing request");
			String logStr =
				LoggingHelper.formatHeader("RECURRING JOB LIST DATA") +
				(_listRecurringJobData != null ?
					_listRecurringJobData.toString() : "null");
			log.debug("getRecurringJobList(): " + logStr);
		}
		IosSecurityResult batchSecurityResult = null;
		// The request must not be null from here on; only the debug output above allows for a
		// null.
		RecurringJobData keyJobData = _listRecurringJobData.getRecurringJobData();
		boolean currentJobValid = true;
		String rmid = null;
		try
		{
			rmid = _userProfile.getId();
		}
		catch(AgentException ae)
		{
			throw AgentExceptionConversionUtil.convertAgentException(ae, "RecurringJobListCreator:getRecurringJobList: ");
		}

		ListRecurringJobImpl result = new ListRecurringJobImpl();
		result.setRecurringJobData(keyJobData);
		RecurringJobDAO recurringJobDAO = new RecurringJobDAOImpl(rmid);
		List<RecurringJobData> recurringJobList = null;
		List<RecurringJobData> resultList = new ArrayList<RecurringJobData>();
		// Security results are cached per job owner, so the security runtime is asked once per
		// owner for the whole request, across all pages. A denied owner stays denied.
		Map<String,IosSecurityResult>checkedBatchUserList = new HashMap<String,IosSecurityResult>();

		// The work from here to the commit runs in one transaction. Any RuntimeException,
		// including the SecurityViolationException thrown below, rolls it back.
		TransactionController.begin(rmid);
		try
		{
			if (log.isDebugEnabled()) {
				log.debug("getRecurringJobList(): retrieving list");
			}
			// setting isFirst to true for 1st run
			recurringJobList=recurringJobDAO.getRecurringJobs(_listRecurringJobData, true /*isFirst*/);

			boolean done = false;

			m_iosSecRuntime = IosSecurityFactory.getInstance();
			while (!done) {
				if (log.isDebugEnabled()) {
					log.debug("getRecurringJobList(): validating security");
				}
				for (RecurringJobData recurJob:recurringJobList)
				{
					try
					{
						if (checkedBatchUserList.containsKey(recurJob.getJobOwner()))
							batchSecurityResult = checkedBatchUserList.get(recurJob.getJobOwner());
						else
						{
							batchSecurityResult = m_iosSecRuntime.isBatchUserSecured(recurJob.getJobOwner(), _userProfile);
							checkedBatchUserList.put(recurJob.getJobOwner(), batchSecurityResult);
						}

						// Jobs of a denied owner are skipped and do not count toward the maximum.
						if (batchSecurityResult.isNoAccess() || (!currentJobValid))
							continue;
						
						resultList.add(recurJob);
						// A maximum of zero or less is never matched, so reading then stops only
						// when a read returns no records.
						if (resultList.size() != _listRecurringJobData.getMaxRecordCount().intValue())
							continue;

						// if the record is equal to maxRecordCount
						done = true;
					}
					catch (IosSecurityException se)
					{
						SecurityViolationException sve = new SecurityViolationException(
							"Unsure",
							"RecurringJobListCreator:getRecurringJobList():Problem was found testing security.",
							se);
						sve.addProperty(StdParm.JobOwner.id,  recurJob.getJobOwner());
						sve.addProperty(StdParm.SubmitUser.id,  rmid);
						throw sve;
					}
					// This is reached only once the maximum is hit, since every other path
					// continues. It leaves the page so the outer loop ends.
					break;
				}//for (RecurringJobData recurJob:recurringJobList)

				if(!done)
				{
					if (log.isDebugEnabled()) {
						log.debug("getRecurringJobList(): retrieving additional results");
					}
					// setting isFirst to false
					recurringJobList=recurringJobDAO.getRecurringJobs(_listRecurringJobData, false /*isFirst*/);
					
					// if size is not reached and no more records are found, exit the while loop
					if (recurringJobList == null || recurringJobList.size() == 0)
						done = true;
				}
			}

			result.setRecurringJobList(resultList);
			result.setMaxRecordCount(_listRecurringJobData.getMaxRecordCount());
			if (resultList != null)
			{
				// A full page reports more records without reading ahead, so a result that ends
				// exactly at the maximum still reports true.
				if(resultList.size() == _listRecurringJobData.getMaxRecordCount().intValue())
					result.setHasMoreRecords(true);
				else
					result.setHasMoreRecords(false);
				
				result.setNumRecords(resultList.size());

			}
			else
			{
				result.setNumRecords(0);
				result.setHasMoreRecords(false);
			}

			TransactionController.commit();
		}
		catch (RuntimeException re)
		{
			TransactionController.rollback();
			throw re;
		}
		if (log.isDebugEnabled()) {
			log.debug("getRecurringJobList(): list created");
		}
		return result;
	}
}
