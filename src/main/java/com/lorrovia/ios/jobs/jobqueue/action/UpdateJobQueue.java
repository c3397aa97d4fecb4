package com.lorrovia.ios.jobs.jobqueue.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.jobqueue.JobQueueHandler;
import com.lorrovia.ios.jobs.jobqueue.JobQueueRequest;
import com.lorrovia.ios.jobs.jobqueue.JobQueueResultBuilder;
import com.lorrovia.ios.jobs.jobqueue.JobQueueService;
import com.lorrovia.ios.jobs.jobqueue.impl.JobQueueServiceImpl;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles an update request: execute parses the XML body into a JobQueue and calls the service,
 * and render writes the stored outcome as XML. The two share state only through m_jobQueueResult,
 * so they must run on the same instance, execute first.
 */
public class UpdateJobQueue extends GenericAction implements Action {
	/**
	 * Static field containing Source Code Control Id information
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/action/Attic/UpdateJobQueue.java,v 1.1.4.1 2007/10/22 15:46:13 devuser Exp $";

	private static final Log log = LogFactory.getLog(UpdateJobQueue.class);
	private static final String ACTION_NAME = "UpdateJobQueue";

	// this is the result object used by the action
	private JobQueueRequest m_jobQueueResult;

	/**
	 * Constructor
	 * 
	 */
	public UpdateJobQueue() {
		super();

		m_jobQueueResult = new JobQueueRequest();
	}

	/**
	 * The execute implementation method. This method is called upon by the
	 * framework to execute the action back-end work.
	 * 
	 * @param _request
	 *            the incoming request object passed into the action by the
	 *            framework.
	 * @param _response
	 *            the outgoing response object <b>which effects the output of
	 *            the action</b> passed into the action by the framework
	 * @throws Exception
	 *             the [un]checked Exception to indicate that some business
	 *             action failed in execution its objective.
	 */

	@Override
	public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
		// This runs outside the try. A request with no principal, or a failing profile lookup,
		// therefore throws out of execute instead of being reported as "Update Failed".
		String rmid = _request.getUserPrincipal().getName();
		UserProfile userProfile = AgentContainerFactory.getInstance()
				.createUserProfile(rmid);
		// Declared before the try so the catch block can see whatever was parsed before the
		// failure.
		JobQueue jobQueueData = null;

		try {

			// parse the incoming xml request document

			if (log.isDebugEnabled()) {
				log.debug("execute(): parsing xml request");
			}

			JobQueueHandler handler = new JobQueueHandler();
			XmlUtil.parseXml(_request, handler);
			jobQueueData = handler.getJobQueue();

			// instantiate the JobQueueService and call the service with the
			// given parameter

			JobQueueService jqService = new JobQueueServiceImpl();
			// The result is set only if the service returns. If it throws, the catch sets the
			// result and message instead.
			m_jobQueueResult.setResult(jqService.updateJobQueue(jobQueueData,
					userProfile));

			// update the responding message with succeeded message and there is
			// no exception

			m_jobQueueResult.setMessage("Job Queue Updated");

		} catch (Exception e) {
			// update the responding object with the pertaining failed message
			// that correspondingly explains in business gestalt what went wrong

			log.error(ExceptionLogFormatter.format(e));
			// This is null when parsing failed, and the result then stays as the constructor left
			// it. Otherwise the parsed input is sent back as the result.
			if (jobQueueData != null) {
				m_jobQueueResult.setResult(jobQueueData);
			}
			m_jobQueueResult.setException(e);
			m_jobQueueResult.setMessage("Update Failed");
		}
	}

	/**
	 * The render implementation method. This method is called upon by the
	 * framework to render the action response output, once the back-end work is
	 * completed, in the form an XML document as output via a result object which
	 * is defined via execute method if any.
	 * 
	 * @param _request
	 *            the incoming request object passed into the action by the
	 *            framework.
	 * @param _response
	 *            the outgoing response object <b>which effects the output of
	 *            the action</b> passed into the action by the framework
	 * @throws Exception
	 *             the [un]checked Exception to indicate that some business
	 *             action failed in execution its objective.
	 */

	@Override
	public void render(HttpServletRequest _request,
			HttpServletResponse _response) throws Exception {

		log.debug("render(): rendering response");
		// Set before getWriter, because the writer's encoding is fixed once the writer is
		// obtained.
		_response.setContentType("text/xml");

		// build the responding action result from the result object

		JobQueueResultBuilder builder = new JobQueueResultBuilder(
				m_jobQueueResult, ACTION_NAME);
		// This is outside the try, so failures here pass through unwrapped.
		ActionResult result = builder.buildResult();

		try {

			// get a string representation of the result object by invoking the
			// action result object's render method

			String resultXmlString = result.render();

			// prepare a printer writer that will be writing back to the
			// outgoing stream

			PrintWriter out = _response.getWriter();
			// print the string of the responding object (or XML document) to
			// the output stream to be displayed to the end user

			out.print(resultXmlString);
		} catch (IOException ioe) {

			// throw a runtime exception

			RuntimeException re = new RuntimeException(
					"render(): an IOException occurred.");
			// Only IOExceptions are turned into unchecked exceptions; other exceptions from render
			// propagate unchanged.
			throw re;
		}
	}
}
