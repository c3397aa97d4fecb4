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
 * Represents a request that deletes a job/jobs steps.
 *
 *
 */
public class DeleteJobStep
    extends GenericAction
    implements Action
{
    //-- Local declarations
    private static final Log log =
        LogFactory.getLog( DeleteJobStep.class );

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/action/Attic/DeleteJobStep.java,v 1.1.4.1.2.6 2007/07/25 19:06:17 jdoe Exp $";

    /**
     * Filled by execute with one wrapper per parsed job step, in request order. render reads it,
     * so render must run after execute on the same instance.
     */
    List<JobStepInstanceWrapper> m_jobs;

    /**
     * This is where the action is actually executed.
     *
     * @param _request  the HTTP request that caused the execution.
     * @param _response the HTTP response which will be returned to the client.
     * @throws Exception
     */
    public void execute(
        HttpServletRequest _request,
        HttpServletResponse _response )
        throws Exception
    {
        /*
         * Get the appropriate information from the request and execute the
         * necessary business methods
         */
        String rmid = _request.getUserPrincipal().getName();
        // A null profile ends the request here, before the body is read, so no step is attempted.
        UserProfile userProfile =
            AgentContainerFactory
                .getInstance()
                .createUserProfile( rmid );
        //Check that user profile was successfully created.
        if ( userProfile == null )
        {
            throw new ComponentNotFoundException(
                "userProfile",
                "DeleteJobStep:execute():unable to generate User Profile." );
        }

        if ( log.isDebugEnabled() )
        {
            log.debug( "execute(): parsing xml request" );
        }

        // A missing or non-XML content type throws from parseXml and is not caught, so nothing is
        // deleted and m_jobs keeps its previous value.
        List<JobStepData> jobSteps = parseXml ( _request );

        // Replaced on every call, so results from an earlier execute never appear in this render.
        m_jobs = new ArrayList<JobStepInstanceWrapper>();

        for ( JobStepData jobStep : jobSteps )
        {
            JobStepInstanceWrapper instanceWrapper =
                new JobStepInstanceWrapper();
            instanceWrapper.jobStepData = jobStep;

            // Each step is deleted on its own. A failure is recorded on its wrapper and the loop
            // moves on to the next step.
            try
            {
                JobService jobService;
                // Obtained inside the per-step try, so a failure to get the service is reported
                // against each step rather than ending the request.
                jobService =
                    JobServiceFactory.getJobService();
                instanceWrapper.jobData =
                    jobService.deleteJobStep(
                        jobStep,
                        userProfile );
                // Set only after deleteJobStep returns. jobData is assigned from its result only
                // on success.
                instanceWrapper.pass = true;
                if ( log.isDebugEnabled() )
                {
                    log.debug( "execute(): request completed" );
                    StringBuffer logStr =
                        new StringBuffer();
                    logStr.append(
                        LoggingHelper.formatHeader( "JOB STEP DATA" ) ).append( jobStep != null ? jobStep.toString() : "" );
                    log.debug( "execute(): job step deleted" + logStr );
                }
            }
            catch ( Exception e )
            {
                if ( log.isErrorEnabled() )
                {
                    log.error( ExceptionLogFormatter.format( e ) );
                }
                instanceWrapper.exception = e;
                instanceWrapper.pass = false;
            }
            finally
            {
                // In finally so every step, passed or failed, yields exactly one result entry in
                // request order.
                m_jobs.add( instanceWrapper );
            }

        }
    }


    /**
     * This is where the results of execute() must be put into a response
     * string, appropriate to the running presentation layer.
     *
     * @param _request  the HTTP request that caused the execution.
     * @param _response the HTTP response which will be returned to the client.
     */
    public void render(
        HttpServletRequest _request,
        HttpServletResponse _response )
        throws Exception
    {
        if ( log.isDebugEnabled() )
        {
            log.debug( "render(): rendering response" );
        }
        // Set before getWriter is called, so the writer's character encoding follows the declared
        // content type.
        _response.setContentType( "text/xml" );

        //Get the results that were saved during execute
        ActionResult result = new ActionResult( "DeleteJobStep" );

        List<Renderable> jobs = new ArrayList<Renderable>();

        Iterator<JobStepInstanceWrapper> jobStepWrappers = m_jobs.iterator();
        while ( jobStepWrappers.hasNext() )
        {
            JobStepInstanceWrapper jobStepWrapper = jobStepWrappers.next();
            // Failed steps are still rendered, carrying pass false and the caught exception.
            JobFormatter jobFormatter =
                new JobFormatter( jobStepWrapper.jobData, jobStepWrapper.pass );
            jobFormatter.setException( jobStepWrapper.exception );
            jobs.add( jobFormatter );
        }

        //Create an ActionNodeResult from the NodeList
        result.setNodeList( jobs );

        //Render the results into a string and place them into managed
        //HttpServletResponse object.
        try
        {
            String resultXmlString = result.render();

            //Render the results into a string and place them into managed
            //HttpServletResponse object.
            PrintWriter out = _response.getWriter();
            out.print( resultXmlString );
        }
        catch ( IOException ie )
        {
            throw new RuntimeException(
                "IOException caught in DeleteJobStep.render",ie);
        }
    }

    /** Parses out the information from the xml document so it can be added to the
     *  model.
     * @param request the HTTP request holding the xml document.
     * @return the job steps in the order of their keys.
     */
    private List<JobStepData> parseXml( HttpServletRequest request )
    {
         String contentType = request.getContentType();
         // Only a type starting with text/xml is parsed, so "text/xml; charset=UTF-8" passes while
         // "application/xml" or no type is rejected.
         if ( contentType != null &&
                 contentType.startsWith( "text/xml" ) )
         {
             JobStepXmlHandler handler = new JobStepXmlHandler();
             XmlUtil.parseXml( request, handler );
             Map<String, JobStepData> steps
                 = handler.getJobSteps();
             List<JobStepData> jobStepList = new ArrayList<JobStepData>();
             //handler returns a map where the key is always "JOBSTEPX" where
             //X is an integer.
             for ( int i = 0; i < steps.size(); i++ )
             {
                 // Keys are read as JOBSTEP0 up to JOBSTEP(n-1) for n entries, so three entries
                 // give JOBSTEP0, JOBSTEP1, JOBSTEP2 in that order. A key outside that range is
                 // never read, and a missing one puts null in the list.
                 jobStepList.add(
                     steps.get( "JOBSTEP" + Integer.toString( i ) ) );
             }
             return jobStepList;
         }
         else
         {
             throw new ComponentNotFoundException(
                 "JOBSTEP",
                 "DeleteJobStep:parseXml(): No content type in HttpServletRequest." );
         }
    }
}
