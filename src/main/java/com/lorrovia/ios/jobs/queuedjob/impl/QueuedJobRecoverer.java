package com.lorrovia.ios.jobs.queuedjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.CGIResponseException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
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
 * This class will Recover a job to be run by the batch agent.
 */
public class QueuedJobRecoverer
{
	//	************************************************************************
	//	VARIABLE DECLARATIONS
	//	************************************************************************
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/impl/Attic/QueuedJobRecoverer.java,v 1.1.4.1.2.9 2009/01/30 00:43:14 devuser1 Exp $";

	private static final Log log = LogFactory.getLog(QueuedJobRecoverer.class);

	// Possible CGI response messages
	private static final String RECOVER_SUCCESS_MSG 
        = "Job Recovery Submitted";			// Successful

	// Job action enumeration string
	private static final String RECOVER = "RECOVER";

	// CGI parameter string
	private static final String SERVICECALL = "SERVICECALL";

	// CGI script name
	private static final String CGINAME = "xjobctrl.exe";
    
    private QueuedJobData m_QueuedJobData;
	private UserProfile m_UserProfile;
    private Map<String, String> m_Headers;

	/**
	 * Constructor for the QueuedJobRecoverer class.
	 * 
	 * @param _queuedJobData
     * @param _userProfile
     * @param _headers
	 */
	public QueuedJobRecoverer(
            final QueuedJobData _queuedJobData,
            final UserProfile _userProfile, 
            final Map<String, String> _headers) {
		m_QueuedJobData = _queuedJobData;
        m_UserProfile = _userProfile;
        m_Headers = _headers;
	}

	
	/**
	 * This method submits a recovery of a queued job through xjobctrl.exe and
	 *	returns the cgi response message when the recovery was submitted.
	 *	
	 * A "RequiredParameterMissingException" will be returned if the job number is missing or blank.
	 * A "CGIResponseException" will be returned if CgiRunner.simGet() execution fails
	 * Any other cgi result message is converted to an exception by
	 *	QueuedJobUtil.getExceptionFromCgiResultMessage().
	 *
	 * @exception  ComponentNotFoundException  Thrown when UserProfile object is null or the rmid is empty
	 * @exception  RuntimeException  Thrown when an AgentException occurs

     * @return  The cgi response message, indicating success
	 */
    public String recoverQueuedJob() {
		if (log.isDebugEnabled())
        {
			log.debug("recoverQueuedJob(): processing request");
            String logStr = LoggingHelper.formatHeader("QUEUED JOB DATA")
                + ((m_QueuedJobData != null) ? (m_QueuedJobData.toString()) : ("    null"));
			log.debug("recoverQueuedJob(): " + logStr);
		}

        String rmid = null;
		CgiResponseData data = null;
        
        if (m_UserProfile == null) {
            throw new ComponentNotFoundException("UserProfile",
                    "QueuedJobRecoverer:recoverQueuedJob(): " +
                    "UserProfile not found.");
        }
        
        String jobNumber = m_QueuedJobData.getJobNumber();
        if ((jobNumber == null) || ("".equals(jobNumber)))
        {
            throw new RequiredParameterMissingException(StdParm.JobNumber.id,
                "QueuedJobRecoverer:recoverQueuedJob(): Job number is required");
        }
        
        // Use the logged in user
        try
        {
            rmid = m_UserProfile.getId();
            if ((rmid == null) || ("".equals(rmid))) { 
            	throw new ComponentNotFoundException("RMID",
	                    "QueuedJobRecoverer:recoverQueuedJob(): "+
	                    "Rmid not found.");
            }
		    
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

            //Do a little conversion with the job owner user name before using it.
            String domainUser =
                UserNameUtil.getDomainUserNameFromEnvOSId(
                    m_QueuedJobData.getJobOwner());

            //Set Query string
            String queryString = 
                "-r&" + domainUser + "&" + m_QueuedJobData.getJobName() + "&" +
                m_QueuedJobData.getJobNumber();

            queryString += "&" + SERVICECALL;

            if (log.isDebugEnabled())
            	log.debug("recoverQueuedJob(): queryString="+queryString);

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
                    "QueuedJobRecoverer:recoverQueuedJob(): "+
                    "Invalid response from xjobctrl.exe");
            }
        }
        catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae,
                "QueuedJobRecoverer:recoverQueuedJob(): ");
        }
        String responseData = data.getResponseData();
        byte[] responseByteArray = responseData.getBytes();        

		//Parse the result from the cgi call
		String cgiResult = QueuedJobUtil.getResultFromCGIResponse(responseByteArray,RECOVER).trim();

    	// if RECOVER succeeded, Return a success message and exit this task.
		if (cgiResult.equals(RECOVER_SUCCESS_MSG))
        {
            return cgiResult;
        }
		else // task failed
        {
            // throw an exception 
            throw QueuedJobUtil.getExceptionFromCgiResultMessage(cgiResult,
                    rmid, "QueuedJobRecoverer:recoverQueuedJob(): ",
                    m_QueuedJobData);
        }
    }
        
}
