/*
 * Handles a request that adds job steps. execute identifies the caller from the request principal,
 * parseXml turns the text/xml body into an ordered list of step records, and each step is sent to
 * the job service, whose returned job data is kept per step. render then writes one XML result
 * with a node per step, showing that job data, whether the step passed and any exception. Both
 * methods share m_jobs, so render depends on a prior execute. A failing step is logged and
 * recorded rather than stopping the remaining steps.
 */
package com.lorrovia.ios.jobs.job.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.jobs.job.JobService;
import com.lorrovia.ios.jobs.job.JobServiceFactory;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepInstanceWrapper;
import com.lorrovia.ios.jobs.job.JobStepXmlHandler;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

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
 * AddJobStep
 *  
 */
public class AddJobStep extends GenericAction implements Action
{

  // --------------------------------------------------------------------------
  // Static Elements
  // --------------------------------------------------------------------------

  private static final Log log               = LogFactory.getLog( AddJobStep.class );

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/action/Attic/AddJobStep.java,v 1.1.4.1.2.5 2007/07/25 19:06:17 usertwo Exp $";

  // --------------------------------------------------------------------------
  // Instance Elements
  // --------------------------------------------------------------------------

  List<JobStepInstanceWrapper> m_jobs;

  /**
   * @see com.lorrovia.rdtech.shared.action.Action#execute(HttpServletRequest,
   *      HttpServletResponse)
   */
  @Override
  public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception
  { 
    // The request must carry an authenticated principal, because its name is what the user profile
    // is built from.
    String rmid = _request.getUserPrincipal().getName();
    UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);
    // Without a profile the request is rejected before the body is even parsed.
    if ( userProfile == null )
    {
      throw new ComponentNotFoundException( "userProfile", "AddJobStep:execute():unable to generate User Profile." );
    }
    if ( log.isDebugEnabled() )
    {
      log.debug("execute(): parsing xml request");
    }
    // parseXml throws when the body is not text/xml, so in that case no step is added and m_jobs
    // is not rebuilt.
    List<JobStepData> jobSteps = parseXml(_request);
    m_jobs = new ArrayList<JobStepInstanceWrapper>();
    for ( JobStepData jobStep : jobSteps )
    {
      JobStepInstanceWrapper instanceWrapper = new JobStepInstanceWrapper();
      // The submitted step is kept in the wrapper, but render reports the wrapper's jobData, not
      // this field.
      instanceWrapper.jobStepData = jobStep;
      try
      {
        JobService jobService = JobServiceFactory.getJobService();
        // The service answers with job data, and render later formats that data for this step.
        instanceWrapper.jobData = jobService.addJobStep(jobStep, userProfile);
        instanceWrapper.pass = true;
        if ( log.isDebugEnabled() )
        {
          log.debug("execute(): request completed" );
          StringBuffer logStr = new StringBuffer();
          logStr.append(LoggingHelper.formatHeader( "JOB STEP DATA" ));
          logStr.append(jobStep!=null?jobStep.toString():"null");
          log.debug("execute(): job step added" + logStr.toString() );
        }
      }
      catch(Exception e)
      {
        if ( log.isErrorEnabled() )
        {
          log.error( ExceptionLogFormatter.format( e ) );
        }
        // jobData is not assigned on this path, so the node for a failed step carries whatever the
        // wrapper held before, together with the exception.
        instanceWrapper.exception = e;
        instanceWrapper.pass = false;
      }
      finally
      {
        // Adding in finally records every step, passed or failed, in the same order as the parsed
        // list.
        m_jobs.add(instanceWrapper);
      }
    }
  }
 

  /**
   * @see com.lorrovia.rdtech.shared.action.Action#render(HttpServletRequest,
   *      HttpServletResponse)
   */
  @Override
  public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception
  {
    if ( log.isDebugEnabled() )
    {
      log.debug("render(): rendering response" );
    }
    _response.setContentType("text/xml");
    ActionResult result = new ActionResult( "AddJobStep" );
    List<Renderable> jobs = new ArrayList<Renderable>();
    Iterator<JobStepInstanceWrapper> jobStepWrappers = m_jobs.iterator();
    while ( jobStepWrappers.hasNext() )
    {
      JobStepInstanceWrapper jobStepWrapper = jobStepWrappers.next();
      // The pass flag and exception set in execute decide how the formatter reports each step.
      JobFormatter jobFormatter = new JobFormatter(jobStepWrapper.jobData, jobStepWrapper.pass );
      jobFormatter.setException( jobStepWrapper.exception );
      jobs.add(jobFormatter);
    }
    result.setNodeList(jobs);
    try
    {
      String resultXmlString = result.render();
      PrintWriter out = _response.getWriter();
      out.print( resultXmlString );
    }
    catch( IOException ie )
    {
      // An I/O failure while writing the response is rethrown unchecked, with the original
      // exception kept as the cause.
      throw new RuntimeException("IOException caught in AddJobStep.render",ie);
    }
  }  

  /**
   * Collects the job steps from the request XML, in order of their
   * "JOBSTEP" index keys.
   */
  private List<JobStepData> parseXml( HttpServletRequest _request )
  {
    final String contentType = _request.getContentType();
    if (contentType != null && contentType.startsWith("text/xml"))
    {
      JobStepXmlHandler handler = new JobStepXmlHandler();
      XmlUtil.parseXml( _request , handler );
      final Map<String,JobStepData> steps = handler.getJobSteps();
      List<JobStepData> jobStepList = new ArrayList<JobStepData>();
      // Steps are looked up by the keys JOBSTEP0, JOBSTEP1 and so on, up to the map size minus
      // one, so the list follows the index in the key rather than the map's iteration order. For
      // example, a map holding JOBSTEP0 and JOBSTEP1 gives a two-element list in that order. A key
      // outside that range is never read, and a missing index adds null at its position.
      for (int i=0; i < steps.size(); i++ )
      {
        jobStepList.add(steps.get("JOBSTEP"+Integer.toString(i)));
      }
      return jobStepList;
    }
    else
    {
      // Any content type other than text/xml, including none, rejects the whole request.
      throw new ComponentNotFoundException( "JOBSTEP", "AddJobStep:parseXml(): No content type in HttpServletRequest."  );
    }    
  }
  
}
//////////////////////////////////////////////////////////////////////////////
// End of File
// ///////////////////////////////////////////////////////////////////////////
