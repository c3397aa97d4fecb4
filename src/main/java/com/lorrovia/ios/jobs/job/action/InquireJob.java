/*
 * Answers a job inquiry by building one or more job requests, asking the job service about each,
 * and writing the outcomes back as XML. An XML body (content type starting with text/xml) may
 * carry several jobs. Any other request is read as parameters describing a single job identified
 * by owner and name. execute fills the instance list m_jobs with wrappers holding each job, its
 * pass flag and any exception. render turns that same list into one formatter per entry, so
 * execute must run first on the same instance.
 */
package com.lorrovia.ios.jobs.job.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeMapReader;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobInstanceWrapper;
import com.lorrovia.ios.jobs.job.JobService;
import com.lorrovia.ios.jobs.job.JobServiceFactory;
import com.lorrovia.ios.jobs.job.JobXmlHandler;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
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
 * Represents a request for inquiring jobs in the jobs database.
 *
 *
 */
public class InquireJob
    extends GenericAction
    implements Action
{
    //-- Local declarations
    private static final Log log =
        LogFactory.getLog( InquireJob.class );

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/action/Attic/InquireJob.java,v 1.1.4.1.2.5 2009/09/15 02:45:22 bjones Exp $";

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
        // The profile is built from the authenticated principal's name and is passed to every
        // inquireJob call below; without a profile the whole request stops before any job is read.
        UserProfile userProfile =
            AgentContainerFactory
                .getInstance()
                .createUserProfile( rmid );
        //Check that user profile was successfully created.
        if ( userProfile == null )
        {
            throw new ComponentNotFoundException(
                "userProfile",
                "InquireJob:execute():unable to generate User Profile." );
        }
        // Created before the try so the missing-parameter handler at the end has a wrapper to
        // record the exception on, even though no job data was set on it.
        JobInstanceWrapper instanceWrapper = new JobInstanceWrapper();
        try
        {
            //Check for valid content type
            String contentType = _request.getContentType();
            // Only the start of the content type is compared, so a value such as text/xml;
            // charset=UTF-8 still takes the XML path.
            if ( contentType != null
                 && contentType.startsWith( "text/xml" ) )
            {
                if ( log.isDebugEnabled() )
                {
                    log.debug( "execute(): parsing xml request" );
                }

                JobXmlHandler handler = new JobXmlHandler();
                XmlUtil.parseXml( _request, handler );
                List<JobData> jobs = handler.getJobs();
                // Each parsed job gets its own wrapper, appended in parse order to the list
                // created with the field; an empty job list leaves m_jobs empty and render then
                // writes no job entries.
                for ( JobData job : jobs )
                {
                    instanceWrapper = new JobInstanceWrapper();
                    instanceWrapper.jobData = job;
                    m_jobs.add( instanceWrapper );
                }
            }
            else
            {
                JobDataImpl inquireJobData =
                    new JobDataImpl();

                // The standard job parameter names select which request parameters feed the job
                // data through the attribute reader.
                Map<String, String> stdParms = StdParm.getJobStdParms();
                Map<String, String> paramMap = ServletUtils.getRequestParameterMap(
                    _request, stdParms );

                if ( log.isDebugEnabled() )
                {
                    log.debug( "execute(): executing request" );
                    String logStr =
                        LoggingHelper.formatHeader( "REQUEST PARAMETERS" )
                        + LoggingHelper.formatParameterMap( paramMap );
                    log.debug( "execute(): " + logStr );
                }

                AttributeMapReader attributes = new AttributeMapReader(
                    paramMap );

                JobDataImpl.getJobDataImplFromAttributeReader(
                    inquireJobData,
                    attributes );

                // check that jobOwner and Job Name are not null
                if ( inquireJobData.getJobOwner() == null
                     || ""
                     .equals( inquireJobData.getJobOwner() ) )
                {
                    // Owner and name are both required, and null and the empty string are treated
                    // alike; the exception is caught at the end of execute rather than escaping,
                    // so the client still gets an XML reply.
                    throw new RequiredParameterMissingException(
                        StdParm.JobOwner.id,
                        "InquireJob:execute():job owner is required to inquire." );
                }
                if ( inquireJobData.getJobName() == null
                     || ""
                     .equals( inquireJobData.getJobName() ) )
                {
                    throw new RequiredParameterMissingException(
                        StdParm.JobName.id,
                        "InquireJob:execute():job name is required to inquire." );
                }
                // The name is uppercased before the lookup, so a parameter of payroll is sent to
                // the service as PAYROLL.
                inquireJobData.setJobName( inquireJobData
                    .getJobName().toUpperCase() );
                /*
                 * build a wrapped jobData from the parameters, which can be
                 * passed into JobService.inquireJob
                 */
                instanceWrapper.jobData =
                    inquireJobData;
                // This path replaces the list with a fresh one holding just the single
                // parameter-built job.
                m_jobs = new ArrayList<JobInstanceWrapper>();
                m_jobs.add( instanceWrapper );

            }
            JobService jobService;
            jobService =
                JobServiceFactory.getJobService();
            Iterator it =
                m_jobs.iterator();
            while ( it.hasNext() )
            {
                JobInstanceWrapper currentInstance =
                    ( JobInstanceWrapper ) it.next();
                JobData currentJobData =
                    currentInstance.jobData;
                // Each job is inquired separately and a failure is recorded on its own wrapper
                // with pass set to false, so one failing job does not stop the others or the
                // response. On success the returned job data replaces the request data, and that
                // is what render later formats.
                try
                {
                    currentInstance.jobData =
                        jobService.inquireJob(
                            currentJobData,
                            userProfile );
                    currentInstance.pass = true;
                    if ( log.isDebugEnabled() )
                    {
                        log.debug( "execute(): request completed" );
                        StringBuffer logStr =
                            new StringBuffer();
                        logStr.append(
                            LoggingHelper.formatHeader( "JOB DATA" ) ).append( currentInstance.jobData != null ? currentInstance.jobData
                                                                     .toString() : "" );
                        log.debug( "execute(): job retrieved" + logStr );
                    }
                }
                catch ( Exception e )
                {
                    if ( log.isErrorEnabled() )
                    {
                        log.error( ExceptionLogFormatter.format( e ) );
                    }
                    currentInstance.exception = e;
                    currentInstance.pass = false;
                }
            }
        }
        catch ( RequiredParameterMissingException rp )
        {
            // The owner and name checks throw before the list is replaced, so in that case this
            // wrapper, carrying no job data, is added to the list created with the field.
            instanceWrapper.exception = rp;
            m_jobs.add( instanceWrapper );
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

        _response.setContentType( "text/xml" );
        //Get the results that were saved during execute
        ActionResult result = new ActionResult( "INQUIREJOB" );

        List<Renderable> jobs = new ArrayList<Renderable>();

        // Formatters follow the order of m_jobs, so the response lists jobs in the order they were
        // parsed or added.
        Iterator<JobInstanceWrapper> jobWrappers = m_jobs.iterator();

        //Gather job information and set it in the JobFormatters

        while ( jobWrappers.hasNext() )
        {
            JobInstanceWrapper jobWrapper = jobWrappers.next();
            // Each formatter gets the job data, the pass flag and any exception, so failed
            // inquiries still appear in the output next to successful ones.
            JobFormatter jobFormatter =
                new JobFormatter( jobWrapper.jobData, jobWrapper.pass );
            jobFormatter.setException( jobWrapper.exception );
            jobs.add( jobFormatter );
        }

        result.setNodeList( jobs );
        String resultXmlString = null;
        try
        {
            resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print( resultXmlString );
        }
        catch ( IOException ie )
        {
            // A write failure is rethrown unchecked, with the original exception kept as its
            // cause.
            throw new RuntimeException(
                "IOException caught in InquireJob.render",ie);
        }

    }

    /**
     * Initialized at construction so the XML path and the missing-parameter handler can append
     * without creating the list; the parameter path replaces it, and render reads whatever execute
     * left here.
     */
    List<JobInstanceWrapper>
        m_jobs =
            new ArrayList<JobInstanceWrapper>();

}
