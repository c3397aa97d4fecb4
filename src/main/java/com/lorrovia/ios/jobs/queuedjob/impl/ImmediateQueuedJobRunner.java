package com.lorrovia.ios.jobs.queuedjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.CGIResponseException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.queuedjob.InvalidJobStatusException;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.impl.dao.QueuedJobDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.util.eli.CgiResponseData;
import com.lorrovia.util.eli.CgiRunner;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will Run a job immediately or "Submit" it to be run by the batch agent.
 */
public class ImmediateQueuedJobRunner {
	//	************************************************************************
	//	VARIABLE DECLARATIONS
	//	************************************************************************
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/impl/Attic/ImmediateQueuedJobRunner.java,v 1.1.4.1.2.11 2009/02/25 05:20:34 devuser1 Exp $";

	private static final Log log = LogFactory.getLog(ImmediateQueuedJobRunner.class);

    // Allowed job status range for an immediate run
	private static final int MINSTATUS = 30;
	private static final int MAXSTATUS = 59;
	
	// Possible CGI response messages
	private static final String RUN_IMMEDIATE_SUCCESS_MSG = "Job Has Been Submitted";			// Successful

	// Job action enumeration string
	private static final String IMMEDIATE = "IMMEDIATE";

	// CGI parameter string
	private static final String SERVICECALL = "SERVICECALL";

	// CGI script name
	private static final String CGINAME = "xjobctrl.exe";

    private Map<String,String> m_Headers;
    private QueuedJobData m_QueuedJobData;
    private UserProfile m_UserProfile;
    
	/**
	 * Constructor for the ImmediateQueuedJobRunner class.
	 * 
	 * @param _queuedJobData
     * @param _userProfile
     * @param _headers
	 */
	public ImmediateQueuedJobRunner(final QueuedJobData _queuedJobData, final UserProfile _userProfile,
            final Map<String, String> _headers) {
		m_QueuedJobData = _queuedJobData;
        m_UserProfile = _userProfile;
        m_Headers = _headers;
	}

	
	/**
	 * This method runs a queued job immediately without waiting for the agent to start it.
	 * The sequence of steps followed in this process are as follows:
	 *
	 * Verify the request being sent in is valid.
     * Get the job's information from the database
     * Check the job status - return an exception to the caller if the job is not in the proper state.
     * Run the job by calling CgiRunner.simGet() with xjobctrl.exe.  An unsuccessful
     *     response results in a CGIResponseException.
     * Parse the results from the get call.
     * If the get was successful, return a success message, otherwise throw the
     *     exception matching the cgi result message.
     *
	 * Returns a "Job Has Been Submitted" success message when successful.
     * 
	 * @exception  ComponentNotFoundException  Thrown when the UserProfile object is null
	 *             or the rmid is empty
	 * @exception  RequiredParameterMissingException  Thrown when jobNumber parameter is empty or null
	 * @exception  RuntimeException  Thrown when an AgentException occurs
	 * @exception  InvalidJobStatusException  Thrown when the job's status is not 30-59
	 * @exception  CGIResponseException  Thrown when CgiRunner.simGet() execution fails
	 *	
	 * @return java.lang.String
	 */
    public String runImmediateQueuedJob() {
		if (log.isDebugEnabled())
        {
			log.debug("runImmediateQueuedJob(): processing request");
            String logStr = LoggingHelper.formatHeader("QUEUED JOB DATA")
                + ((m_QueuedJobData != null) ? (m_QueuedJobData.toString()) : ("    null"));
			log.debug("runImmediateQueuedJob(): " + logStr);
		}

        CgiResponseData data = null;
        String userJobQueue = null;
        String rmid = null;
        
        if (m_UserProfile == null) {
        	throw new ComponentNotFoundException("UserProfile",
            		"ImmediateQueuedJobRunner:runImmediateQueuedJob(): " +
	                "UserProfile not found.");
        }
        
        String jobNumber = m_QueuedJobData.getJobNumber();
        if ((jobNumber == null) || ("".equals(jobNumber)))
        {
            throw new RequiredParameterMissingException(StdParm.JobNumber.id,
                "ImmediateQueuedJobRunner:runImmediateQueuedJob(): Job number is required");
        }
        
        // Use the logged in user
        try {
            
            rmid = m_UserProfile.getId();
            if ((rmid == null) || ("".equals(rmid))) { 
            	throw new ComponentNotFoundException("RMID",
	                    "ImmediateQueuedJobRunner:runImmediateQueuedJob(): "+
	                    "Rmid not found.");
            }
		    
            // the job queue sent by the caller overrides the one stored with the job
            userJobQueue = m_QueuedJobData.getJobQueue();

            //get the queued job data from the DB
            TransactionController.begin(rmid);
            try
            {
                QueuedJobDAO queuedJobDAO = DAOFactory.getQueuedJobDAO();
				m_QueuedJobData = queuedJobDAO.getQueuedJobData(jobNumber);
                TransactionController.commit();
            }
            catch (RuntimeException re)
            {
                TransactionController.rollback();
                throw re;
            }

            //Verify that the job is in the proper state to be run
            Integer jobStatus = m_QueuedJobData.getJobStatus().toInt();
            if ((jobStatus.intValue() < MINSTATUS) || (jobStatus.intValue() > MAXSTATUS))
            {
                InvalidJobStatusException ijse = new InvalidJobStatusException(
                    m_QueuedJobData.getJobNumber(),
                    "ImmediateQueuedJobRunner:runImmediateQueuedJob(): "+
                    "Job status must be 30-59");
                ijse.addProperty(StdParm.jobStatus.id,jobStatus.toString());
                throw ijse;
            }

            //Do a little conversion with the job owner user name before using it.
            String domainUser =
                UserNameUtil.getDomainUserNameFromEnvOSId(
                    m_QueuedJobData.getJobOwner());
            
            //Set Query string
            String queryString = 
                "-i&" + domainUser + "&" + m_QueuedJobData.getJobName() + "&" +
                m_QueuedJobData.getJobNumber();
            
			if(null!=userJobQueue && userJobQueue.indexOf('&') >= 0)
				throw new IllegalValueException(StdParm.JobQueue.id, userJobQueue,
					"ImmediateQueuedJobRunner:runImmediateQueuedJob(): Invalid job queue");
			if(null!=userJobQueue && !"".equals(userJobQueue))
				queryString += "&"+userJobQueue;
			else
				queryString += "&"+m_QueuedJobData.getJobQueue();
            
            queryString += "&"+SERVICECALL;

            if (log.isDebugEnabled())
            	log.debug("runImmediateQueuedJob(): queryString="+queryString);
            
            //Add query string to headers map
            if (queryString != null && !"".equals(queryString))
                m_Headers.put("QUERY_STRING", queryString);

            //Call CGI
            CgiRunner cgiRunner = CgiRunner.getInstance();
            data = cgiRunner.simGet(rmid, CGINAME, queryString, m_Headers);

            if (! data.isSuccessful()) {
                //Web server did not return proper status - throw exception
                throw new CGIResponseException(
                    CGINAME,
                    "ImmediateQueuedJobRunner:runImmediateQueuedJob(): "+
                    "Invalid response from xjobctrl.exe");
            }
        }
        catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae,
                "ImmediateQueuedJobRunner:runImmediateQueuedJob(): ");
        }

        String responseData = data.getResponseData();
        byte[] responseByteArray = responseData.getBytes();
        
		//Parse the result from the cgi call
        String cgiResult = QueuedJobUtil.getResultFromCGIResponse(responseByteArray,IMMEDIATE).trim();

    	// if the job was successfully submitted, Return a success message and exit this task.
		if (cgiResult.equals(RUN_IMMEDIATE_SUCCESS_MSG))
        {
            return cgiResult;
        }
		else // task failed
        {
            // throw an exception 
            throw QueuedJobUtil.getExceptionFromCgiResultMessage(cgiResult,
                    rmid, "ImmediateQueuedJobRunner:runImmediateQueuedJob(): ",
                    m_QueuedJobData);
        }
    }
}
