package com.lorrovia.ios.jobs.job.parameterscreen.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.job.JobService;
import com.lorrovia.ios.jobs.job.JobStepDataImpl;
import com.lorrovia.ios.jobs.job.action.AddJob;
import com.lorrovia.ios.jobs.job.impl.JobServiceImpl;
import com.lorrovia.ios.jobs.job.parameterscreen.FormField;
import com.lorrovia.ios.jobs.job.parameterscreen.ParameterScreenInstanceWrapper;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an IOS action class that handles requests for retrieving parameter screen from IOS Service.
 * This converts the parameter screen from xml format to Java Objects. This action also has methods 
 * to handle client requests and render responses to be sent back to the client.
 * 
 */
public class RetrieveParameterScreen extends GenericAction implements Action
{


	/**
	 * What string.
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/parameterscreen/action/Attic/RetrieveParameterScreen.java,v 1.1.2.2 2008/05/23 17:09:55 jdoe Exp $"; 
	
	/**
	 * Messages from this action are logged under the AddJob logger name.
	 */
	private static final Log log = LogFactory.getLog(AddJob.class);
	
	/**
	 * Instance of the new ParameterScreenInstanceWrapper to be created for each page view.
	 */
	List<ParameterScreenInstanceWrapper> m_forms;
	
	/**
	 * Constructor.
	 */
	public RetrieveParameterScreen() {
		//no constructor code
	}

	/**
	 * <p>
	 * Executes the request initiated by the client to get a Parameter Screen for a JobStep.
	 * </p>
	 * 
	 * @param _request the HttpServletRequest instance associated with the request
	 * @param _response the HttpServletResponse instance associated with the request
	 */
	@Override
	public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
		Map stdParms = StdParm.getStdParms();
		Map paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);
		String rmid = null;
		UserProfile userProfile = null;
		/*
		 * Added debug trace of the parameters passed in by the client.
		 */
		if (log.isDebugEnabled()) {
			log.debug("execute(): executing request");
			String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") + LoggingHelper.formatParameterMap(paramMap);
			log.debug("execute(): " + logStr);
		}
		/*
		 * Retrieves the profile information for the requesting user.
		 */
		rmid = _request.getUserPrincipal().getName();
		userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
		/*
		 * If the UserProfile could not be generated,
		 * an exception is thrown.
		 */
		if (userProfile == null) {
			throw new ComponentNotFoundException("userProfile", "RetrieveParameterScreen:execute:unable to generate user profile.");
		}
		
		JobStepDataImpl jobStep = new JobStepDataImpl();
		// Request state is kept on this instance. render() reads m_forms, so execute() must run
		// first on the same object.
		m_forms = new ArrayList();
		
		// Owner, job name, step and section are all required. A missing one throws
		// RequiredParameterMissingException, although an empty owner or section is accepted.
		String userName = getParameter(paramMap, StdParm.JobOwner.id);
		String jobName = getParameter(paramMap, StdParm.JobName.id);
		String step = getParameter(paramMap, StdParm.JobStepNumber.id);
		// The step must be numeric: "2" gives 2, and "abc" throws NumberFormatException before any
		// retrieval starts.
		Integer stepNumber = Integer.parseInt(step);
		String section = getParameter(paramMap, StdParm.SECTION.id);
		
		jobStep.setJobName(jobName);
		jobStep.setStepNbr(stepNumber);
		// An empty owner leaves the job owner unset on jobStep.
		if (userName!=null && !"".equals(userName))
		{
			jobStep.setJobOwner(UserNameUtil.getEnvOSIdFromDomainId(userName));
		}
		
		ParameterScreenInstanceWrapper currentInstance = new ParameterScreenInstanceWrapper();
		
		//section can be is "form", "data" or "form;data" or not sent
		if(section != null && !"".equals(section))
		{
			// "form;data" enables both views, and "FORM" matches case-insensitively. Unknown
			// tokens, and tokens with surrounding spaces such as " data", are ignored because
			// nothing is trimmed.
			String[] views = section.split(";");
			for(int i = 0; i < views.length; i++)
			{
				if ("form".equalsIgnoreCase(views[i]))
					currentInstance.isFormView = true;
				else if ("data".equalsIgnoreCase(views[i]))
					currentInstance.isDataView = true;	
			}
		}
		else
		{
			// no section requested: neither form nor data is returned
			currentInstance.isFormView = false;
			currentInstance.isDataView = false;
		}
		
		JobService jobService = new JobServiceImpl();
		
		try
		{
			// The screen is fetched for either view, because the data view parses the same
			// formXml.
			if(currentInstance.isDataView || currentInstance.isFormView)
			{
				currentInstance.formXml	= jobService.getParameterScreen(jobStep, userProfile);
			}
			// Also set when no view was requested and nothing was fetched.
			currentInstance.formRetrievalSuccessful = true;
			
			if (log.isDebugEnabled())
			{
				log.debug("execute(): request completed");
				String logStr = LoggingHelper.formatHeader("JOB DATA") + (currentInstance.formXml != null ? jobStep.getToken() : "null");
				log.debug("execute(): parameter screen requested " + logStr);
			}
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
			{
				log.error(ExceptionLogFormatter.format(e));
			}
			//we need to verbose the error to the client 
			currentInstance.formException = e;
			// formXml stays null here, but the data step below still runs. Its outcome is reported
			// separately through dataException.
			currentInstance.formRetrievalSuccessful = false;
		}
		
		try
		{
			if(currentInstance.isDataView) // if data is needed (PARAMETERS node), we need to parse the XML converted here
			{
				currentInstance.fields = jobService.parseParameters(currentInstance.formXml,jobStep,userProfile);
			}
			currentInstance.dataRetrievalSuccessful = true;
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
			{
				log.error(ExceptionLogFormatter.format(e));
			}
			// we need to verbose the error to the client
			currentInstance.dataException = e;
			currentInstance.dataRetrievalSuccessful = false;
		}
		
		m_forms.add(currentInstance);
	}

	/**
	 * The value is cast to String, so a non-String entry throws ClassCastException. A missing
	 * entry throws RequiredParameterMissingException.
	 */
	private String getParameter(Map paramMap, String paramName)
	{
		Object param = paramMap.get(paramName);
		if (param == null)
		{
			throw new RequiredParameterMissingException(
					paramName,
					"RetrieveParameterScreen:getParameter(): value is null for parameter " + paramName + ".");
		}
		return (String)param;
	}
	
	/**
	 * <p>
	 * Renders the XML response to be return to the client
	 * </p>
	 * 
	 * @param _request the HttpServletRequest instance associated with the request
	 * @param _response the HttpServletResponse instance associated with the request
	 */
	@Override
	public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception {		
		if (log.isDebugEnabled())
			log.debug("render(): rendering response");
		
		// Set before getWriter() is obtained, so the content type is in place when the writer is
		// created.
		_response.setContentType("text/xml");
		ActionResult result = new ActionResult("RetrieveParameterScreen");
		List<Renderable> screens = new ArrayList();
		// This single list is shared by every data formatter built in the loop below.
		List<Renderable> fields = new ArrayList();
		
		Iterator<ParameterScreenInstanceWrapper> formWrappers = m_forms.iterator();
		while (formWrappers.hasNext())
		{
			ParameterScreenInstanceWrapper formWrapper = formWrappers.next();
			
			ParameterScreenDataFormatter dataFormatter;
			// When both views are requested, the FORM node is added before the PARAMETERS node,
			// which fixes their order in the response.
			if(formWrapper.isFormView)
			{
				ParameterScreenFormatter formFormatter = new ParameterScreenFormatter(formWrapper.formXml, formWrapper.formException, formWrapper.formRetrievalSuccessful);
				screens.add(formFormatter);
			}
			if (formWrapper.isDataView)
			{
				dataFormatter = new ParameterScreenDataFormatter(formWrapper.dataException, formWrapper.dataRetrievalSuccessful);
				if(formWrapper.fields != null)
					for (int i = 0; i < formWrapper.fields.size(); i++)
					{
						// This looks up map keys 0 to size-1, which assumes field ids run
						// contiguously from 0. With ids {1,2}, get(0) returns null. An id of -1 is
						// never reached.
						FormField field = formWrapper.fields.get(i);
						ParameterScreenFieldFormatter fieldFormatter = new ParameterScreenFieldFormatter(field);
						fields.add(fieldFormatter);
					}
				// Always setting the list, even when fields is null, gives the data formatter an
				// empty list instead of null on the pass path.
				dataFormatter.setFields(fields);
				screens.add(dataFormatter);
			}
		}
		
		result.setNodeList(screens);
		
		try {
			// response to the client
			String resultXmlString = result.render();
			// write the xml to the client
			PrintWriter out = _response.getWriter();
			out.print(resultXmlString);
		} catch (IOException ie) {
			// Wrapped so that a write failure surfaces as an unchecked exception carrying the
			// original IOException.
			throw new RuntimeException("IOException caught in RetrieveParameterScreen.render", ie);
		}	
	}
}
