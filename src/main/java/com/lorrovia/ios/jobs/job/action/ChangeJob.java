/*
 * Handles a servlet request that changes jobs and then writes the outcome as XML. execute()
 * requires an authenticated user profile and a "text/xml" content type. It parses the jobs with
 * JobXmlHandler and calls JobService.changeJob for each one, recording the result or the exception
 * in a JobInstanceWrapper added to m_jobs. render() must run after execute(): it wraps each
 * recorded job in a JobFormatter and prints a "ChangeJob" ActionResult to the response. m_jobs is
 * shared between the two calls and is never cleared, so it grows with each execute() on the same
 * instance.
 */
package com.lorrovia.ios.jobs.job.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobInstanceWrapper;
import com.lorrovia.ios.jobs.job.JobService;
import com.lorrovia.ios.jobs.job.JobServiceFactory;
import com.lorrovia.ios.jobs.job.JobXmlHandler;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/****************************************************************************
 * Abstract:
 * Implements the Action.java interface.
 ****************************************************************************/

public class ChangeJob extends GenericAction implements Action {

   /* commons-logging Logger service instance */
   private static final Log log =
		LogFactory.getLog( ChangeJob.class );

   public static final String WhatStr =
         "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/action/Attic/ChangeJob.java,v 1.1.4.1.2.4 2007/07/25 19:06:17 devuser Exp $";

   /**
    * Class constructor
    */
    public ChangeJob() {
    }

   /***************************************************************************
    * execute
    * @param _request   The servlet HttpServletRequest object.
    * @param _response  The servlet HttpServletResponse object.
    * @throws Exception if no user profile can be created or the request
    * carries no XML. Each job parsed from the request is changed and its
    * outcome kept for rendering.
    ***************************************************************************/

   @Override
   public void execute( HttpServletRequest _request,
				HttpServletResponse _response )
   throws Exception
   {
     JobService jobService;
     
     // Service Instance
     String rmid = _request.getUserPrincipal().getName();
     // The user profile is built from the request principal's name and is passed to every
     // changeJob call below.
     UserProfile userProfile = AgentContainerFactory.getInstance()
     .createUserProfile(rmid);

     if (userProfile == null) {
         throw new ComponentNotFoundException( "userProfile",
										 "ChangeJob:execute():unable to generate User Profile." );
     }

     if ( log.isDebugEnabled() )
     log.debug( "execute(): parsing xml request" );

     String contentType = _request.getContentType();
     // The prefix check accepts values such as "text/xml; charset=UTF-8" but rejects
     // "application/xml" and a missing content type.
     if (contentType == null || !contentType.startsWith("text/xml"))
     throw new ComponentNotFoundException( "JOB",
						   "ChangeJob:execute(): No XML in HttpServletRequest." );

     // Parse the request and extract job information.
     JobXmlHandler handler = new JobXmlHandler();
     XmlUtil.parseXml( _request, handler );
     List<JobData> jobs = handler.getJobs();
     
     for (JobData job : jobs) 
     {
		// The wrapper starts with the parsed job, so a failed change still has the submitted data
		// available for render().
		JobInstanceWrapper instanceWrapper = new JobInstanceWrapper();
		instanceWrapper.jobData = job;

		try 
		{
			// The service is fetched inside the try for each job, so a failure to obtain it is
			// recorded against that job instead of ending the loop.
			jobService = JobServiceFactory.getJobService();

			// The submitted job is replaced by whatever changeJob returns; the debug output below
			// allows that value to be null.
			instanceWrapper.jobData = jobService.changeJob(job, userProfile);
			instanceWrapper.pass = true;
		
		    if ( log.isDebugEnabled() )
		    {
		        log.debug( "execute(): request completed" );
		
		        StringBuffer logStr = new StringBuffer();
		        logStr.append(LoggingHelper.formatHeader("JOB DATA")).append(instanceWrapper.jobData != null ? instanceWrapper.jobData.toString() : "null");
		        log.debug( "execute(): job changed" + logStr );
		    }
		
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled()) 
			{
		        log.error( ExceptionLogFormatter.format(e) );
			}
	    	
			// The exception is stored and not rethrown, so one failing job does not stop the
			// remaining jobs from being changed.
			instanceWrapper.exception = e;
			instanceWrapper.pass = false;
		}
		finally
		{
	        // Added in the finally block, so m_jobs gets exactly one wrapper per parsed job, in
	        // parse order, whether or not the change succeeded.
	        m_jobs.add(instanceWrapper);
		}
     }

   }
   
   /***************************************************************************
    * render()
    * @param _request   The servlet HttpServletRequest object.
    * @param _response  The servlet HttpServletResponse object.
    * @throws Exception
    ***************************************************************************/
   @Override
   public void render( HttpServletRequest _request,
				HttpServletResponse _response )
   throws Exception
   {
     if ( log.isDebugEnabled() )
		 log.debug( "render(): rendering response" );

     _response.setContentType("text/xml");

     ActionResult result = new ActionResult( "ChangeJob" );
     List<Renderable> jobs = new ArrayList<Renderable>();

     for (Iterator<JobInstanceWrapper> jobWrappers = m_jobs.iterator(); jobWrappers.hasNext() ; )
     {
        JobInstanceWrapper jobWrapper = jobWrappers.next();

        // The pass flag and any stored exception go to the formatter, which renders each job's
        // success or failure.
        JobFormatter jobFormatter = new JobFormatter(
        	jobWrapper.jobData, jobWrapper.pass);

		jobFormatter.setException(jobWrapper.exception);
        jobs.add(jobFormatter);
     }

     result.setNodeList( jobs );

    try
    {
       String resultXmlString = result.render();

       PrintWriter out = _response.getWriter();

       out.print( resultXmlString );
    } catch (IOException ie)
    {
       // The IOException from getWriter or printing is rethrown as an unchecked RuntimeException,
       // with the original as its cause.
       throw new RuntimeException("IOException caught in ChangeJob.render", ie);
    }      
   }

   /**
    * Filled by execute() and read by render(); nothing shown here removes entries.
    */
   List<JobInstanceWrapper> m_jobs = new ArrayList<JobInstanceWrapper>();
}
