/*
 * Checks that a job step has each of its fourteen fields set, where set means non-null, and throws
 * RequiredParameterMissingException naming the first field found missing.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.util.StdParm;

public class JobStepWrkUtil
{

	/**
	 * Checks that all required job step fields are set.
	 * Throws a RequiredParameterMissingException if a required field is missing
	 * @param _jobStep
	 */
	static public void checkForMissingFields( JobStepData _jobStep )  
	{
		// The checks run in this order, so when several fields are null, the exception names the
		// earliest one in this list and the later ones are not reported.
		checkForMissingField( _jobStep.getJobOwner(), StdParm.JobOwner.id );
		checkForMissingField( _jobStep.getJobName(), StdParm.JobName.id );
		checkForMissingField( _jobStep.getStepKey(), StdParm.JobStepKey.id );
		checkForMissingField( _jobStep.getStepNbr(), StdParm.JobStepNumber.id );
		checkForMissingField( _jobStep.getDescription(), StdParm.JobStepDescription.id );
		checkForMissingField( _jobStep.getStepType(), StdParm.JobStepType.id );
		checkForMissingField( _jobStep.getToken(), StdParm.Token.id );
		checkForMissingField( _jobStep.getProductLine(), StdParm.ProductLine.id );
		checkForMissingField( _jobStep.getDataArea(), StdParm.DataArea.id );
		checkForMissingField( _jobStep.getParams(), StdParm.JobStepParameters.id );
		checkForMissingField( _jobStep.getIntRptServer(), StdParm.IntRptServer.id );
		checkForMissingField( _jobStep.getTranSize(), StdParm.JobStepTranSize.id );
		checkForMissingField( _jobStep.getFilePathName(), StdParm.WorkFilePath.id );
		checkForMissingField( _jobStep.getMachineName(), StdParm.MachineName.id );
	}

	// Helper to determine missing field
	static public void checkForMissingField( Object value, String paramName ) 
	{		
		// Only null counts as missing, so an empty string or a zero value passes; the parameter id
		// is given to the exception both on its own and inside its message.
		if( value == null )
		{
			throw new RequiredParameterMissingException( paramName, "JobStepWrkUtil:checkForMissingField(): " + paramName + " is required." );
		}
	}

}
