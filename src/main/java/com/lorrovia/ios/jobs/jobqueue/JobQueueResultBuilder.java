package com.lorrovia.ios.jobs.jobqueue;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.util.StdParm;

import java.util.ArrayList;
import java.util.List;

/**
 * Build an instance of ActionResult from the job queue wrapper object.
 * Take the Result of the service operation along with the Exception (if any)
 * and Message (if any) and store it in the ActionResult.
 *
 */
public class JobQueueResultBuilder {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/Attic/JobQueueResultBuilder.java,v 1.1.4.1 2007/10/22 15:46:33 devuser Exp $";

    /** The action name to be used on the response. */
    private String m_actionName;

    /** The job queue wrapper. This wrapper contains the job queue result. */
    private JobQueueRequest m_jobQueueResult;

    /**
     * Constructor. Initialize the result builder with a request wrapper and
     * the name of the action to be executed.
     *
     * @param _result job queue return wrapper
     * @param _actionName name of the action being processed
     */
    public JobQueueResultBuilder(JobQueueRequest _result, String _actionName) {
        m_actionName = _actionName;
        m_jobQueueResult = _result;
    }


    /**
     * Build the result. Take the job queue return object and create a node
     * containing the requested data, then set any exception and message on the
     * node before returning it.
     *
     * @return the built up result
     */
    public ActionResult buildResult() {
        ActionResult result = new ActionResult(m_actionName);
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

        // Exactly one JOBQUEUE node is always built, whether or not a result is present.
        JobQueue jobQueue = m_jobQueueResult.getResult();
        SimpleActionResultNode jobQueueNode = createJobQueueNode(jobQueue);

        // The exception and message go on the node even when the result is null, so errors still
        // reach the response.
        jobQueueNode.setException(m_jobQueueResult.getException());
        jobQueueNode.setMessage(m_jobQueueResult.getMessage());
        resultNodes.add(jobQueueNode);

        result.setNodeList(resultNodes);
        return result;
    }


    /**
     * Create a JOBQUEUE node containing data from the job queue return object.
     *
     * @param result request object
     * @return populated JOBQUEUE node
     */
    private SimpleActionResultNode createJobQueueNode(JobQueue result) {
        SimpleActionResultNode jobQueueNode = new SimpleActionResultNode("JOBQUEUE");

        // A null result gives a JOBQUEUE node with no attributes.
        if (result != null) {
            jobQueueNode.addAttribute(StdParm.JobQueueName.id, result.getName());
            // Numeric values are passed as Integer objects, so null fields are forwarded as null.
            jobQueueNode.addAttribute(StdParm.JobQueueMaxJobs.id, result.getMaxJobs());
            jobQueueNode.addAttribute(StdParm.JobQueueMaxUpdateJobs.id, result.getMaxUpdateJobs());
            jobQueueNode.addAttribute(StdParm.JobQueuePriority.id, result.getQueuePriority());
            // Status is written in lower case through toString, for example "active", which
            // QueueStatus.getValue(String) accepts back.
            jobQueueNode.addAttribute(StdParm.JobQueueStatus.id, 
            		                  (result.getStatus() != null) ? result.getStatus().toString() : null);
        }
        return jobQueueNode;
    }
}
