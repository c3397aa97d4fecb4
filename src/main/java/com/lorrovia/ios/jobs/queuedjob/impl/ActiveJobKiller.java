package com.lorrovia.ios.jobs.queuedjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.CGIResponseException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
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
 * The ActiveJobKiller class  executes logic Killing an Active Job.</p>
 *
 * @see QueuedJobService
 */
public class ActiveJobKiller {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/impl/Attic/ActiveJobKiller.java,v 1.1.4.1.2.12 2009/01/30 00:42:26 renang Exp $";

    private static final Log log = LogFactory.getLog(ActiveJobKiller.class);
    private static final String KILL_SUCCESS_MSG = "A Kill Has Been Issued For This Job";
    private static final String KILL = "KILL";

    private static final String SERVICECALL = "SERVICECALL";
    private static final String CGINAME = "xjobctrl.exe";

    private QueuedJobData m_QueuedJobData;
    private UserProfile m_UserProfile;
    /**
     * This map is modified: killActiveJob puts QUERY_STRING into it. The caller's map must be
     * mutable, and it keeps that entry afterwards.
     */
    private Map<Object, Object> m_Headers;

    /**
     * Constructor for ActiveJobKiller.
     * @param _queuedJobData the QueuedJobData object to use.
     * @param _userProfile the UserProfile object for SSO information.
     * @param _headers headers to pass to the CGI.
     */
    public ActiveJobKiller(
        QueuedJobData _queuedJobData,
        UserProfile _userProfile,
        Map<Object, Object> _headers
        ) {
        m_QueuedJobData = _queuedJobData;
        m_UserProfile= _userProfile;
        m_Headers = _headers;
    }


    /**
     * Called to kill a job.
     * @return a String, saying that a Kill was issued for the job.
     * @throws com.lorrovia.ios.common.impl.RequiredParameterMissingException JobNumber was not set.
     * @throws com.lorrovia.ios.common.impl.RecordNotFoundException the job status is 80 or greater.
     * @throws com.lorrovia.ios.common.impl.CGIResponseException
     * @throws InvalidJobStatusException thrown if trying to kill a job with status from 30 to 79.
     */
    public String killActiveJob() {

         if(log.isDebugEnabled()) {
            log.debug("killActiveJob(): processing request");
            String logStr = LoggingHelper.formatHeader("QUEUED JOB DATA") +
                    (m_QueuedJobData != null?m_QueuedJobData.toString():"null");
            log.debug("killActiveJob(): " + logStr);
        }

        CgiResponseData data= null;
        String rmid =null;

        if (m_UserProfile == null) {
            // A user profile is required.
            throw new ComponentNotFoundException("UserProfile", "ActiveJobKiller:killActiveJob(): UserProfile not found.");
        }


        // JobDefinition must have a job number.
        String jobNumber = m_QueuedJobData.getJobNumber();
        // A null job number and an empty one are rejected alike.
        if (jobNumber == null || "".equals(jobNumber)) {
            throw new RequiredParameterMissingException(StdParm.JobNumber.id,
                                                        "ActiveJobKiller:killActiveJob(): Job number is required"
                                                        );
        }

        try {

            // getId() may throw AgentException, which is converted by the outer catch.
            rmid = m_UserProfile.getId();
            if(rmid == null || "".equals(rmid)) {
               throw new ComponentNotFoundException("RMID","ActiveJobKiller:killActiveJob(): Rmid not found.");
            }
                            
            // The transaction only covers the database read. It is committed before the CGI runs,
            // so the kill itself is outside it.
            TransactionController.begin(rmid);  

            try {

               QueuedJobDAO queuedJobDAO = DAOFactory.getQueuedJobDAO();


               // Get the data to kill the job - read from DB.
               m_QueuedJobData = queuedJobDAO.getQueuedJobData(jobNumber);

               TransactionController.commit();
             }
             catch (RuntimeException re) {
                // Rollback happens only for runtime exceptions, and the exception is rethrown
                // unchanged.
                TransactionController.rollback();
                throw re;
            }
            int jobStatus = m_QueuedJobData.getJobStatus().toInt();
            // Status ranges: below 30 may be killed, 30 to 79 gives InvalidJobStatusException, and
            // 80 or more is reported as not found. For example, 29 proceeds, 30 and 79 are
            // rejected, and 80 is not found.
            if ((jobStatus > 29) && (jobStatus < 80)) {
               // Only kill jobs with status less than 30.
               InvalidJobStatusException ijse = new InvalidJobStatusException(m_QueuedJobData.getJobNumber(),
                                                                              "ActiveJobKiller:killActiveJob(): Job status must be less than 30"
                                                                              );
               ijse.addProperty(StdParm.jobStatus.id, m_QueuedJobData.getJobStatus().toString());
               throw ijse;
            }
            // jobs with status 80 or greater are reported as not found
            if (jobStatus >= 80) {
                RecordNotFoundException rnfe = new RecordNotFoundException("queuedjob",
                                   "ActiveJobKiller:killActiveJob()(): find returned null"
                                   );
                rnfe.addProperty(StdParm.JobNumber.id, m_QueuedJobData.getJobNumber());
                throw rnfe;
            }

            String domainUser = UserNameUtil.getDomainUserNameFromEnvOSId(m_QueuedJobData.getJobOwner());
            // The form is "-k&domainUser&jobName&jobNumber&SERVICECALL". For example, job PAYROLL
            // with number 123 gives "-k&<domain user>&PAYROLL&123&SERVICECALL".
            String queryString = "-k&" +
                       domainUser + "&" +
                       m_QueuedJobData.getJobName() + "&" +
                       m_QueuedJobData.getJobNumber();

            queryString += "&"+SERVICECALL;
            if(log.isDebugEnabled()) {
                log.debug("killActiveJob(): queryString="+queryString);
            }
       
            // queryString always begins with "-k&", so this header is always set.
            if(queryString != null && !"".equals(queryString)) {
                m_Headers.put("QUERY_STRING",queryString);
            }

            CgiRunner cgiRunner = CgiRunner.getInstance();
            data = cgiRunner.simGet(rmid,
                                   CGINAME,
                                   queryString,
                                   m_Headers
                                   );

            // An unsuccessful run is reported here, before the response body is parsed.
            if(!data.isSuccessful()) {
                throw new CGIResponseException(CGINAME,"ActiveJobKiller:killActiveJob(): Invalid response from "+CGINAME);
            }
        }

        catch(AgentException ae) {
            // This is the only catch. If control reaches past the try, the CGI completed and data
            // is non-null.
            throw AgentExceptionConversionUtil.convertAgentException(ae,"ActiveJobKiller:killActiveJob(): ");
        }

        // pull the response data from the CGI response
        String responseData = data.getResponseData();

        // getBytes() uses the platform default charset.
        byte[] responseByteArray = responseData.getBytes();
        // get the response from the CGI
        String cgiResult = QueuedJobUtil.getResultFromCGIResponse(responseByteArray,KILL).trim();
        // Only the exact success message is returned. Any other text becomes an exception below.
        if(cgiResult.equals(KILL_SUCCESS_MSG)) {
            return cgiResult;
        }

        // any other result is converted into an exception.
        throw QueuedJobUtil.getExceptionFromCgiResultMessage(cgiResult, rmid,"ActiveJobKiller:killActiveJob(): ",m_QueuedJobData); 
    }
}
