package com.lorrovia.ios.jobs.job.parameterscreen;

import java.util.Map;

/**
 * This bean class is a form by itself which is used by RetrieveParameterScreen action to pass Paramater screen related objects.
 *
 */
public class ParameterScreenInstanceWrapper
{

	/**
	 * A HashMap of FormFields. Each field object for as below.
	 * <pre>
	 * Field[1].column="1"
	 * 			.id=0
	 * 			.size=0
	 * 			.type="option"
	 * 			.value="01-Log print file"
	 * 			.row=1
	 * </pre>
	 * 
	 */
	public Map<Integer, FormField> fields;
	
	/**
	 * When parameters retrieval from the parameter screen is success, it is set to <code>true</code>, otherwise <code>false</code>.
	 */
	public boolean dataRetrievalSuccessful;
	
	/**
	 * When parameter screen retrieval is success, it is set to <code>true</code>, otherwise <code>false</code>.
	 */
	public boolean formRetrievalSuccessful;
	
	/**
	 * Exception object when parsing parameters from the screen fails in case of an exception.
	 */
	public Exception dataException;
	
	/**
	 * Exception object when retrieving parameter screen fails in case of an exception.
	 */
	public Exception formException;
	
	/**
	 * When retrieval of parameters is called by the client, it is set to <code>true</code>.
	 */
	public boolean isDataView;
	/**
	 * When retrieval of parameter screen is called by the client, it is set to <code>true</code>.
	 */
	public boolean isFormView;
	
	/**
	 * Parameter screen in xml format for job with jobName and stepNbr.
	 */
	public String  formXml;
	
	/**
	 * Constructor.
	 * Everything is set in this wrapper. 
	 */
	public ParameterScreenInstanceWrapper()
	{
	}
	
}
