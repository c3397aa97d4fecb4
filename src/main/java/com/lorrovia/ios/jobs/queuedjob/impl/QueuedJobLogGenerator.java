package com.lorrovia.ios.jobs.queuedjob.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.FileReadException;
import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.jobs.queuedjob.impl.dao.QueuedJobDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.util.Lawson;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueuedJobLogGenerator {
/**
    * This class will read an existing log file for a queued job from disk and
    *	return its contents to the caller as a String.
    *
    */
	//	************************************************************************
	//	VARIABLE DECLARATIONS
	//	************************************************************************
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/impl/Attic/QueuedJobLogGenerator.java,v 1.1.4.1.2.5 2008/02/22 14:52:27 devuser3 Exp $";


	private static final Log log = LogFactory.getLog(QueuedJobLogGenerator.class);

	private QueuedJobData m_QueuedJobData;
        private UserProfile m_UserProfile;

	/**
	 * Constructor for the QueuedJobLogGenerator class.
	 *
	 */
	public QueuedJobLogGenerator(
            final QueuedJobData _queuedJobData,
            final UserProfile _userProfile)
        {
            m_QueuedJobData = _queuedJobData;
            m_UserProfile = _userProfile;
	}

	/**
	 * This method will get the contents of a given jobs's log file and
	 *	return it back to the caller as a String.
	 *
	 * A "ComponentNotFoundException" will be returned if the UserProfile is null,
	 *	if the request user "rmid" is empty, or if the LAWDIR setting
	 *	is not set.
	 * A "RequiredParameterMissingException" will be returned if the job number is missing or blank.
	 * A "RecordNotFoundException" will be returned if the job status is 80 or greater.
	 * A "IOSFileNotFoundException" will be returned if the log file does not exist.
	 * A "FileReadException" will be returned if the log file cannot be read.
	 *
	 * @exception  IOException  Thrown if closing the log file fails.
	 * @return String
	 */
    public String showQueuedJobLog() throws IOException {

        if (log.isDebugEnabled()) {
            log.debug("showQueuedJobLog(): processing request");
            String logStr = LoggingHelper.formatHeader("QUEUED JOB DATA")
                    + (m_QueuedJobData != null ? (m_QueuedJobData.toString())
                            : ("    null"));
            log.debug("showQueuedJobLog(): " + logStr);
        }

        byte[] data = null;
        String rmid = null;

        if (m_UserProfile == null) {
            throw new ComponentNotFoundException("UserProfile",
                    "QueuedJobLogGenerator:showQueuedJobLog(): "
                            + "UserProfile not found.");
        }

        String jobNumber = m_QueuedJobData.getJobNumber();
        if ((jobNumber == null) || ("".equals(jobNumber))) {
            throw new RequiredParameterMissingException(StdParm.JobNumber.id,
                    "QueuedJobLogGenerator:showQueuedJobLog(): "
                            + "Job number is required");
        }

        // Use the logged in user
        try {

            rmid = m_UserProfile.getId();
            if ((rmid == null) || ("".equals(rmid))) {
                throw new ComponentNotFoundException("RMID",
                        "QueuedJobLogGenerator:showQueuedJobLog(): "
                                + "Rmid not found.");
            }

        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae,
                    "QueuedJobLogGenerator:showQueuedJobLog(): ");
        }

        //use access layer

        TransactionController.begin(rmid);
        try {
            QueuedJobDAO dao = DAOFactory.getQueuedJobDAO();
            m_QueuedJobData = dao.getQueuedJobData(jobNumber);
            TransactionController.commit();

        } catch (RuntimeException re) {
            TransactionController.rollback();
            throw re;

        }

        // check state of the job
			if (m_QueuedJobData.getJobStatus().toInt().intValue() >= 80) {
                RecordNotFoundException rnfe = new RecordNotFoundException(
                        "queuedjob",
                        "QueuedJobLogGeneretor:showQueuedJobLog(): "+
                        "find returned null");
                rnfe.addProperty(StdParm.JobNumber.id, 
                        m_QueuedJobData.getJobNumber());
                throw rnfe;
              }
        
        String filePath = getFilePath();
        String responseData = null;
        
        //read the file
        data = readFile(filePath);
        responseData = new String(data);
        
        if (responseData != null)
            return responseData;
        else
            return "";
    }

	private String getFilePath() {
        String jobNumber = m_QueuedJobData.getJobNumber();

        //Read LAWDIR from the settings
        String lawDir = "LAWDIR";
        String filePath = Lawson.lawdir;


        //if LAWDIR is invalid - throw a ComponentNotFoundException
        if (filePath == null || filePath == "" || filePath.equals(""))
            throw new ComponentNotFoundException(
                lawDir,
                "QueuedJobLogGenerator:getFilePath(): "+
                "LAWDIR directory not found");

        //
        // If the jobNumber is not all zeros, get rid of any
        //	preceeding zeros. If it is all zeros, then we will set it to just one zero.
        //
        
        if (!jobNumber.equals("0000000000")) {
                int index = 0;
            for (int i = 0; i < jobNumber.length(); i++) {
                if (jobNumber.charAt(i) != '0') {
                    index = i;
                    break;
                }
            }
            jobNumber = jobNumber.substring(index);
        } else {
            jobNumber = "0";
        }

        // create file path string
        String jobName = m_QueuedJobData.getJobName().toLowerCase();
        filePath =
            filePath
                + File.separator
                + "system"
                + File.separator
                + "joblog"
                + File.separator
                + jobName
                + "."
                + jobNumber;
        if (log.isDebugEnabled())
        	log.debug("getFilePath(): filePath="+filePath);
        return filePath;

    }

    // get file contents
    private byte[] readFile(String filePath) throws IOException 
    {		
		byte[] data = null;
        DataInputStream dis = null;
		try 
        {
            if (log.isDebugEnabled())
            	log.debug("readFile(): beginning file read; File="+filePath);
            File file = new File(filePath);
			dis = new DataInputStream(new FileInputStream(filePath));
			data = new byte[(int) file.length()];
			dis.readFully(data);
		} 
        catch (FileNotFoundException fnfe) 
        {
            throw new IOSFileNotFoundException(
                    filePath, 
                    "QueuedJobLogGenerator:readFile(): "+
                    "Could not find log file", 
                    fnfe);
		} 
        catch (IOException ioe) 
        {
            throw new FileReadException(
                    filePath, 
                    "QueuedJobLogGenerator:readFile(): "+
                    "Could not read file", 
                    ioe);
		}
        finally
        {
            if (dis != null ) {
                dis.close(); // release file handle 
            }
        }
        
        return data;
	}
}
