package com.lorrovia.ios.jobs.jobqueue.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.jobqueue.JobQueueConst;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import org.apache.commons.logging.Log;

/**
 * JobQueue service base class. This class contains common methods that are
 * used by other job queue service worker classes.
 */
public class JobQueueBaseWorker {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/impl/Attic/JobQueueBaseWorker.java,v 1.1.4.2 2007/10/31 22:30:56 devuser Exp $";

    public JobQueueBaseWorker() {
        super();
    }

    /**
     * Validate the fields of the job queue data passed in as service parameter.
     * 
     */
    public void validateJobQueue(JobQueue _jobQueue) {

        // Check required fields
        checkForMissingRequiredField(_jobQueue.getName(), StdParm.JobQueueName.id);

  		// Both values are read before the platform branch because the negative checks below run on
  		// every platform.
  		Integer maxJobs = _jobQueue.getMaxJobs();
		Integer maxUpdateJobs = _jobQueue.getMaxUpdateJobs();
    	// Off OS400, max jobs is required and must lie in 1..RUNJOBS. It must also be at least max
    	// update jobs, so max jobs 5 with max update jobs 6 is rejected while 5 and 5 pass. On
    	// OS400 max jobs may be null or 0.
    	if (!JobQueueConst.IS_OS400) {
    		checkForMissingRequiredField(maxJobs, StdParm.JobQueueMaxJobs.id);
    		
    		if (maxJobs.intValue() <= 0) {
    	        throw new IllegalValueException(StdParm.JobQueueMaxJobs.id, maxJobs.toString(), 
    	            "validateJobQueue: Value must be greater than 0");
       		}
    		
    		if (maxJobs.intValue() > JobQueueConst.RUNJOBS) {
    	        throw new IllegalValueException(StdParm.JobQueueMaxJobs.id, maxJobs.toString(),
    	            "validateJobQueue: Maximum jobs can't be greater than " + JobQueueConst.RUNJOBS + " as defined in lajs.cfg->RUNJOBS");   			
    		}

        	if (maxUpdateJobs != null && maxJobs.intValue() < maxUpdateJobs.intValue()) {
    	        // The exception is keyed on max jobs and carries max update jobs as an extra
    	        // property, so both offending values are reported.
    	        IllegalValueException ive = new IllegalValueException(StdParm.JobQueueMaxJobs.id, maxJobs.toString(),
    	            "validateJobQueue: Maximum jobs must be greater than or equal to max update jobs.");
    	        ive.addProperty(StdParm.JobQueueMaxUpdateJobs.id, maxUpdateJobs.toString());
    	        throw ive;
    		}
		}
    	
    	// This only takes effect on OS400. Elsewhere the block above has already required max jobs
    	// of at least 1.
    	if (maxJobs != null && maxJobs.intValue() < 0) {
	        throw new IllegalValueException(StdParm.JobQueueMaxJobs.id, maxJobs.toString(),
	            	"validateJobQueue: Maximum jobs can't be negative.");
    	}
    	
    	if (maxUpdateJobs != null && maxUpdateJobs.intValue() < 0) {
	        throw new IllegalValueException(StdParm.JobQueueMaxUpdateJobs.id, maxUpdateJobs.toString(),
	            	"validateJobQueue: Maximum update jobs can't be negative.");
    	}
    	
    	Integer priority = _jobQueue.getQueuePriority();
    	// A null priority passes here. The adder then defaults it to 30, and the updater copies
    	// the stored value before validating.
    	if (priority != null &&
    			(priority.intValue() < JobQueueConst.MIN_QUEUE_PRIORITY || priority.intValue() > JobQueueConst.MAX_QUEUE_PRIORITY)) {
	        throw new IllegalValueException(StdParm.JobQueuePriority.id, priority.toString(),
	            "validateJobQueue: Priority must be 20 - 39");
    	}
    }

    /**
     * Get rmid from UserProfile
     */
    public String validateProfile(UserProfile _userProfile) {
    	if (_userProfile == null) {
			throw new ComponentNotFoundException("UserProfile", "validateProfile(): UserProfile not found.");
    	}

    	String rmid = null;
    	try {
	        rmid = _userProfile.getId();
	        // An empty id is treated the same as a missing one.
	        if (rmid == null || "".equals(rmid)) {
				throw new ComponentNotFoundException("RMID", "validateProfile(): Rmid not found.");			
	        }
    	} catch (AgentException ae) {
    		// AgentException from reading the id is rethrown as the converted service exception.
    		throw AgentExceptionConversionUtil.convertAgentException(ae, "validateProfile(): ");		
    	}
    	
        return rmid;
    }

    /**
     * Check security
     * 
     * @param _secRuntime security runtime
     * @param _userProfile user profile
     * @param _jobQueueData job queue data whose name is added to the exception
     * @param _fc function character (not used by the check)
     * @throws SecurityViolationException thrown if security violation was found.
     */
    public void checkSecurity (IosSecurityRuntime _secRuntime, UserProfile _userProfile, JobQueue _jobQueueData, String _fc) {
        try {
   			// Check whether the jqdef token is secured for the user.
	       boolean isSecured = _secRuntime.isExecutableSecured("jqdef", _userProfile).isNoAccess();
	       if (isSecured) {
	          SecurityViolationException sve = new SecurityViolationException("jqdef", "checkSecurity(): token is secured");
	          sve.addProperty(StdParm.JobQueueName.id, _jobQueueData.getName());
	          throw sve;
	       }
	    } catch (IosSecurityException se) {
	        // If security cannot be evaluated, the request is denied with token "Unsure" rather
	        // than allowed through.
	        SecurityViolationException sve = new SecurityViolationException("Unsure", "checkSecurity():Problem was found testing security.");
	        sve.addProperty(StdParm.JobQueueName.id, _jobQueueData.getName());
	        throw sve;
        }
    }

    /**
     * Write service request to debug log
     * @param _log Logger
     * @param _msgPrefix msg prefix
     */
    public void logServiceProcessingMessage(Log _log, String _msgPrefix, JobQueue _dto) {
        final String headerStr = "JOBQUEUE DATA"; 
        _log.debug(_msgPrefix + "processing request");

        StringBuffer logStr = new StringBuffer();
        logStr
            .append(_msgPrefix)
            .append(": ")
            .append(LoggingHelper.formatHeader(headerStr))
            .append((_dto != null)? _dto.toString() : "null");
        _log.debug(logStr.toString());
    }

    /**
     * Check required field and throw exception if field is not populated
     * 
     * @param _value value
     * @param _fieldName field name
     * @throws RequiredParameterMissingException thrown if field was missing 
     */
    public void checkForMissingRequiredField(Object _value, String _fieldName) {
        // Whitespace-only strings count as missing. Non-String values are checked only for null,
        // so an Integer 0 passes.
        if(_value == null || (_value instanceof String && ((String)_value).trim().equals(""))) {
            StringBuffer msg = new StringBuffer();
            msg
                .append("checkForMissingRequiredField(): ")
                .append(_fieldName)
                .append(" is required.");
            throw new RequiredParameterMissingException(_fieldName, msg.toString());
        }
    }

}
