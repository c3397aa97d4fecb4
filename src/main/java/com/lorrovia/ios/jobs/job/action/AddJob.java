/*
 * Handles a request that adds jobs. execute reads the caller's principal name, builds a user
 * profile from it, parses the text/xml body into job records and passes each one to the job
 * service. render then writes one XML result listing every job with its outcome. The two methods
 * share the m_jobs list, so render depends on an earlier execute that reached the parsing loop. A
 * failure on one job is logged and recorded in that job's wrapper rather than ending the loop, so
 * the later jobs are still attempted.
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

/**
 * AddJob
 *  
 */
public class AddJob extends GenericAction implements Action {

    // --------------------------------------------------------------------------
    // Static Elements
    // --------------------------------------------------------------------------

    private static final Log log = LogFactory.getLog( AddJob.class );

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/action/Attic/AddJob.java,v 1.1.4.1.2.4 2007/07/25 19:06:17 usertwo Exp $";

    // --------------------------------------------------------------------------
    // Instance Elements
    // --------------------------------------------------------------------------

    List<JobInstanceWrapper> m_jobs;

    /**
     * @see com.lorrovia.rdtech.shared.action.Action#execute(HttpServletRequest,
     *      HttpServletResponse)
     */
    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception {

        // The request must carry an authenticated principal, because its name is the key used to
        // build the user profile.
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance()
                .createUserProfile(rmid);
        // Without a profile the caller cannot be identified, so the whole request is rejected
        // before any job is touched.
        if ( userProfile == null ){
            throw new ComponentNotFoundException( "userProfile",
                "AddJob:execute():unable to generate User Profile." );
        }        
        if ( log.isDebugEnabled() ) {
          log.debug("execute(): parsing xml request");
        }
        String contentType = _request.getContentType();
        // Only bodies whose content type starts with text/xml are parsed. Anything else, including
        // a missing content type, ends in the exception in the else branch.
        if (contentType != null && contentType.startsWith("text/xml")) {
            JobXmlHandler handler = new JobXmlHandler();
            XmlUtil.parseXml(_request, handler);
            List<JobData> jobs = handler.getJobs();
            // The list is replaced on each execute, so render only sees the results of the latest
            // call.
            m_jobs = new ArrayList<JobInstanceWrapper>();
            for (JobData job : jobs) {
                JobInstanceWrapper instanceWrapper = new JobInstanceWrapper();
                // This is set before the service call so that a failed job is still reported with
                // the data that was submitted.
                instanceWrapper.jobData = job;
                try
                {
                    JobService jobService = JobServiceFactory.getJobService();
                    // On success the wrapper holds what the service returns in place of the
                    // submitted job, so the response shows the service's result.
                    instanceWrapper.jobData = jobService.addJob(job, userProfile);
                    instanceWrapper.pass = true;
                    if ( log.isDebugEnabled() )
                    {
                      log.debug("execute(): request completed" );
                      StringBuffer logStr = new StringBuffer();
                      logStr.append(LoggingHelper.formatHeader( "JOB DATA" ));
                      logStr.append(((instanceWrapper.jobData!=null)?instanceWrapper.jobData.toString():"null"));
                      log.debug("execute(): job added" + logStr.toString() );
                    }
                }
                catch(Exception e)
                {
                    // Errors are logged and kept with their job instead of being propagated, so
                    // one bad job does not stop the rest of the batch.
                    if ( log.isErrorEnabled() ){
                        log.error( ExceptionLogFormatter.format( e ) );
                    }
                    instanceWrapper.jobData = job;
                    instanceWrapper.pass = false;
                    instanceWrapper.exception = e;

                }
                finally
                {
                  // Adding in finally records every job, passed or failed, in submission order.
                  // For example, three jobs where the second fails yield three entries with pass
                  // true, false, true.
                  m_jobs.add(instanceWrapper);
                }
            }
        }
        else
        {
            throw new ComponentNotFoundException( "JOB", "AddJob:execute(): No XML in HttpServletRequest."  );
        }
    }

    /**
     * @see com.lorrovia.rdtech.shared.action.Action#render(HttpServletRequest,
     *      HttpServletResponse)
     */
    @Override
    public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception {
        if ( log.isDebugEnabled() ) {
          log.debug("render(): rendering response" );
        }
        _response.setContentType("text/xml");
        ActionResult result = new ActionResult( "AddJob" );
        List<Renderable> jobs = new ArrayList<Renderable>();
        // Each wrapper becomes one formatter, whose node carries the job data, the pass flag and
        // any exception captured in execute.
        Iterator<JobInstanceWrapper> jobWrappers = m_jobs.iterator();
        while ( jobWrappers.hasNext() )
        {
          JobInstanceWrapper jobWrapper = jobWrappers.next();
          JobFormatter jobFormatter = new JobFormatter(jobWrapper.jobData, jobWrapper.pass );
          jobFormatter.setException( jobWrapper.exception );
          jobs.add(jobFormatter);
        }
        result.setNodeList(jobs);
        try
        {
            String resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print( resultXmlString );
        }
        catch(IOException ie)
        {
            // An I/O failure while writing the response is rethrown unchecked, with the original
            // exception kept as the cause.
            throw new RuntimeException("IOException caught in AddJob.render",ie);
        }
    }
}
//////////////////////////////////////////////////////////////////////////////
// End of File
// ///////////////////////////////////////////////////////////////////////////
