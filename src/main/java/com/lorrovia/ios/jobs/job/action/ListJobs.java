/*
 * Lists the jobs visible to the requesting user and renders them as XML. execute reads the
 * request's max record count, filter, job owner and first-step flag into a ListJobDataImpl and
 * passes it, with a profile built from the request principal, to the JobService. The returned
 * list, the effective max count and any exception are kept in fields for render to read, so
 * execute must run first on the same instance. render builds a LIST node holding one JOB node per
 * job, each with JOBSTEP children and, when the job has queued runs, one LASTRUN child.
 */
package com.lorrovia.ios.jobs.job.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.FilterParser;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobService;
import com.lorrovia.ios.jobs.job.JobServiceFactory;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.ListJobData;
import com.lorrovia.ios.jobs.job.ListJobDataImpl;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListJobs extends GenericAction
    implements Action
{
    private static final Log log = LogFactory.getLog(ListJobs.class);   

    public static final String WhatStr =
        "@(#)$Header";

    /**
     * Set by execute and read by render; m_exception stays null unless the service call or filter
     * parsing threw.
     */
    Exception m_exception;
    Integer   m_maxRecordCount;
    /**
     * Null when execute failed inside its try block or the service returned null; render then
     * reports zero records and no jobs.
     */
    ListJobData m_listJobData;
    String    m_jobOwner;
     
    public void execute(HttpServletRequest _request,
                        HttpServletResponse _response)
        throws Exception
    {
        // get request parameters
        Map<String, String> stdParms = StdParm.getListJobsStdParms();
        Map<String, Object> paramMap = ServletUtils.getRequestParameterMap(_request, stdParms);

        if (log.isDebugEnabled())
        {
            log.debug("execute(): executing request");
        }

        // Create user profile from the request principal
        String rmid = _request.getUserPrincipal().getName();

        // The profile is what the service call below uses to scope the listing to this user.
        UserProfile userProfile =
            AgentContainerFactory.getInstance().createUserProfile(rmid);
        paramMap.put("user", userProfile);

        ListJobDataImpl listJobDataImpl = new ListJobDataImpl();
        // Starts as false so the request object carries a defined value before the service fills
        // in the real one.
        listJobDataImpl.setHasMoreRecords(new Boolean(false));
        
        // Deterime if there is a max record count parameter
        String stringRecCount = (String) paramMap.get(StdParm.MaxRecordCount.id);

        // If null use the default
        if (stringRecCount == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("execute(): using default " + 
                		   StdParm.MaxRecordCount.id + ": " + 
                		   StdConst.defaultMaxRecords);
            }

            // No max record count parameter was sent, so the StdConst default applies.
            listJobDataImpl.setMaxRecordCount(new Integer(StdConst.defaultMaxRecords));
        }
        else
        {
            // This runs before the try block, so a non-numeric value throws NumberFormatException
            // out of execute instead of being stored in m_exception.
            listJobDataImpl.setMaxRecordCount(new Integer(stringRecCount));
        }

        // Kept separately so render can still report the limit when the service call fails and
        // m_listJobData is null.
        m_maxRecordCount=listJobDataImpl.getMaxRecordCount();
                
        try
        {
            // Determine if there is a filter parameter
            String rawFilter = (String) paramMap.get(StdParm.Filter.id);

            // if there is a filter parameter build a filter object
            if (rawFilter != null)
            {
                // A parse failure lands in the catch below, so the request is reported with an
                // exception and no jobs.
                FilterParser parser = new FilterParser(rawFilter);
                listJobDataImpl.setFilter(parser.parse());

                if (log.isDebugEnabled())
                {
                    log.debug("execute(): filter="+ listJobDataImpl.getFilter());
                }
            }

            // Record count starts at zero on the outgoing request.
            listJobDataImpl.setNumRecords(new Integer(0));

            String jobOwner = (String) paramMap.get(StdParm.JobOwner.id);
            
            // Convert the domain id to the environment OS id
            if (jobOwner != null)
            {
                // Request owners arrive as domain ids but the service works with environment OS
                // ids; render converts back with getDomainUserNameFromEnvOSId.
                jobOwner = UserNameUtil.getEnvOSIdFromDomainId(jobOwner);
            }
            
            
            listJobDataImpl.setJobOwner(jobOwner);

            String firstStepOnly = (String) paramMap.get(StdParm.FirstStepOnly.id);
            // Defaults to true when the parameter is absent; any value other than a
            // case-insensitive "true" gives false, so "TRUE" gives true and "no" gives false.
            if(firstStepOnly == null || firstStepOnly.equalsIgnoreCase("true")){
            	listJobDataImpl.setFirstStepOnly(new Boolean(true));
            }else{
            	listJobDataImpl.setFirstStepOnly(new Boolean(false));
            }	
            
            JobService jobService = JobServiceFactory.getJobService();
            
            // The result supplies the jobs, the record count and the has-more flag that render
            // writes out.
            m_listJobData = jobService.listJobs(listJobDataImpl, userProfile);

            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");

                StringBuffer logStr = new StringBuffer();

                logStr.append(LoggingHelper.formatHeader("JOB LIST DATA"));
                // Appends the literal text "null" when the service returned no data.
                logStr.append(m_listJobData != null ? m_listJobData.toString() : null);

                log.debug("execute(): " + logStr);
            }
        }
        catch (Exception e)
        {
            log.error(ExceptionLogFormatter.format(e));
            // Stored instead of rethrown so render can still produce an XML response that carries
            // the error.
            m_exception = e;
        }
    }

    public void render(HttpServletRequest _request,
                       HttpServletResponse _response)
        throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }

        // output response
        _response.setContentType("text/xml");

        //construct result using structured list of tokens/inputs
        ActionResult result = new ActionResult("LISTJOBS");
        SimpleActionResultNode jobListNode = new SimpleActionResultNode("LIST");       
        List<SimpleActionResultNode> resultNodeList = new ArrayList<SimpleActionResultNode>();
        
        // Attaching a null exception here is the normal path when execute succeeded.
        jobListNode.setException(m_exception);
        // Falls back to "0" and "false" when execute produced no list data.
        jobListNode.addAttribute(StdParm.NumRecords.id, 
        		m_listJobData==null? "0" : m_listJobData.getNumRecords().toString());
        jobListNode.addAttribute(StdParm.HasMoreRecords.id, 
        				m_listJobData==null? "false" : m_listJobData.hasMoreRecords().toString());
        // Writes the literal string "null" if no max count was set.
        jobListNode.addAttribute(StdParm.MaxRecordCount.id, 
        		m_maxRecordCount==null?"null" : m_maxRecordCount.toString());

        String jobOwner=null;
        List<SimpleActionResultNode> listOfJobs = new ArrayList<SimpleActionResultNode>();
        // One JOB node is filled per loop pass and then replaced, see the end of the loop.
        SimpleActionResultNode oneJobNode = new SimpleActionResultNode("JOB");
        
        if (m_listJobData != null)
        {
	        for (JobData jobData : m_listJobData.getJobs())
	        {
	            // Converts the stored OS id back to the domain user name the client sent in the
	            // request.
	            jobOwner = UserNameUtil.getDomainUserNameFromEnvOSId(jobData.getJobOwner());
	            oneJobNode.addAttribute(StdParm.JobOwner.id, jobOwner);	            
	            oneJobNode.addAttribute(StdParm.JobName.id, jobData.getJobName());
	            oneJobNode.addAttribute(StdParm.JobDescription.id, jobData.getDescription());
	            oneJobNode.addAttribute(StdParm.JobType.id, jobData.getJobType().toString());
	            oneJobNode.addAttribute(StdParm.IsRecurring.id,jobData.isRecurring().toString());
	            oneJobNode.addAttribute(StdParm.HasReport.id,jobData.hasReport().toString());
	            List<JobStepData> jobStepList = jobData.getJobSteps();	            
	            List<SimpleActionResultNode> listOfJobSteps = new ArrayList<SimpleActionResultNode>();
	            
	            // A null or empty step list leaves the JOB node with no JOBSTEP children, though
	            // it may still get a LASTRUN child.
	            if(null != jobStepList && jobStepList.size()>0){
	            	for(JobStepData stepData : jobStepList){
	            		SimpleActionResultNode jobStepNode = new SimpleActionResultNode("JOBSTEP");
	            		// Optional numeric or id fields are written as empty strings when null so
	            		// each JOBSTEP node carries the same set of attributes.
	            		jobStepNode.addAttribute(StdParm.JobOwner.id, 
	            				stepData.getJobOwner()!=null ? 
	            				UserNameUtil.getDomainUserNameFromEnvOSId(stepData.getJobOwner()):"");         
	            		jobStepNode.addAttribute(StdParm.JobName.id, stepData.getJobName());
	            		jobStepNode.addAttribute(StdParm.Token.id, stepData.getToken());
	            		jobStepNode.addAttribute(StdParm.DataArea.id, stepData.getDataArea());
	            		jobStepNode.addAttribute(StdParm.JobStepDescription.id, stepData.getDescription());
	            		jobStepNode.addAttribute(StdParm.JobStepKey.id, 
	            				stepData.getStepKey()!=null ? stepData.getStepKey().toString() : "");
	            		jobStepNode.addAttribute(StdParm.JobStepNumber.id, 
	            				stepData.getStepNbr()!=null ? stepData.getStepNbr().toString() : "");
	            		jobStepNode.addAttribute(StdParm.JobStepType.id, 
	            				stepData.getStepType()!=null ? stepData.getStepType().toString() : "");
	            		jobStepNode.addAttribute(StdParm.ProductLine.id, stepData.getProductLine());
	            		jobStepNode.addAttribute(StdParm.JobStepParameters.id, stepData.getParams());
	            		jobStepNode.addAttribute(StdParm.WorkFilePath.id, stepData.getFilePathName());
	            		jobStepNode.addAttribute(StdParm.MachineName.id, stepData.getMachineName());
	            		jobStepNode.addAttribute(StdParm.JobStepTranSize.id,
	            				stepData.getTranSize() !=null? stepData.getTranSize().toString() : "");
	            		jobStepNode.addAttribute(StdParm.IntRptServer.id, 
	            				stepData.getIntRptServer() !=null? stepData.getIntRptServer().toString() : "");
	            		jobStepNode.addAttribute(StdParm.hasParameters.id, Boolean.valueOf(stepData.getHasParameters()));
	            		jobStepNode.addAttribute(StdParm.hasCSVAttributes.id, Boolean.valueOf(stepData.getHasCSVAttributes()));
	            		listOfJobSteps.add(jobStepNode);
	            	}
	            }
	            
	        jobData.getQueuedJobs();    
	        List<QueuedJobData> queuedJobList = jobData.getQueuedJobs();
	            
	        // Only element 0 of the queued list is rendered, as LASTRUN; any later queued entries
	        // are not written.
	        if(null!= queuedJobList && queuedJobList.size()>0)
            {
	        	// Added to the same child list as the JOBSTEP nodes, so it appears after all of
	        	// them under its JOB.
	        	SimpleActionResultNode queuedJobNode = new SimpleActionResultNode("LASTRUN");
    	    		// The first queued job is reported as the last run
        		QueuedJobData queuedJobData = queuedJobList.get(0);
        		queuedJobNode.addAttribute(StdParm.JobName.id, queuedJobData.getJobName());
        		queuedJobNode.addAttribute(StdParm.JobQueue.id, queuedJobData.getJobQueue());
        		queuedJobNode.addAttribute(StdParm.JobOwner.id, 
        				queuedJobData.getJobOwner() != null ? 
        				UserNameUtil.getDomainUserNameFromEnvOSId(queuedJobData.getJobOwner()):"");
        		
        		// add a job type for first step information
        		queuedJobNode.addAttribute(StdParm.JobStepType.id, 
        				queuedJobData.getJobType() != null ? queuedJobData.getJobType().toString() : "");
        		
        		queuedJobNode.addAttribute(StdParm.SequenceNumber.id, 
        				queuedJobData.getJobSeqNumber() != null ? queuedJobData.getJobSeqNumber().toString() : "");
        		queuedJobNode.addAttribute(StdParm.ActStartDate.id, queuedJobData.getActStartDateString());
        		queuedJobNode.addAttribute(StdParm.ActStartTime.id, queuedJobData.getActStartTimeString());
        		queuedJobNode.addAttribute(StdParm.StartDate.id, queuedJobData.getStartDateString());
        		queuedJobNode.addAttribute(StdParm.StartTime.id, queuedJobData.getStartTimeString());
        		queuedJobNode.addAttribute(StdParm.StopDate.id, queuedJobData.getStopDateString());
        		queuedJobNode.addAttribute(StdParm.StopTime.id, queuedJobData.getStopTimeString());
        		// A null status is written as an empty string so the attribute is always present.
        		StdConst.JobStatus jobStat= queuedJobData.getJobStatus();
        		if(jobStat==null){
        			queuedJobNode.addAttribute(StdParm.jobStatus.id, "");
        		}else{
        			queuedJobNode.addAttribute(StdParm.jobStatus.id, jobStat.toString());
        		}
        		queuedJobNode.addAttribute(StdParm.JobNumber.id, queuedJobData.getJobNumber());
        		
        		// add a few attributes to be used for first step processing
        		queuedJobNode.addAttribute(StdParm.ProductLine.id, queuedJobData.getProductLine());
        		queuedJobNode.addAttribute(StdParm.Token.id, queuedJobData.getToken());
        		queuedJobNode.addAttribute(StdParm.ProcessId.id, queuedJobData.getProcessId());
        		queuedJobNode.addAttribute(StdParm.MachineName.id, queuedJobData.getMachineName());
        		listOfJobSteps.add(queuedJobNode);
            }
	            
	        // Attaches the collected JOBSTEP and LASTRUN nodes before the JOB node is added to the
	        // list.
	        oneJobNode.setChildNodes(listOfJobSteps);
	        listOfJobs.add(oneJobNode);
	        // A fresh node is needed here; without it the next job's attributes would be added to
	        // the node already placed in listOfJobs.
	        oneJobNode = new SimpleActionResultNode("JOB");
	    }
	}
        
        // The LIST node is the only entry in the result's node list, with all JOB nodes beneath
        // it.
        jobListNode.setChildNodes(listOfJobs);
         
        resultNodeList.add(jobListNode);
        result.setNodeList(resultNodeList);       
        
        //construct response using result rendering capabilities
        String resultXmlString;
        try
        {
            resultXmlString = result.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
            
        }
        catch (IOException ie)
        {
            // Wraps the writer failure so callers see an unchecked exception with the cause kept.
            throw new RuntimeException("IOException caught in ListJobs.render()", ie);
        }
    }
}
