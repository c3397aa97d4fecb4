package com.lorrovia.ios.jobs.jobqueuegroup;

import com.lorrovia.ios.common.ServiceRequestWrapper;

/**
 * Pairs a JobQueueGroup result with the exception and message held by the wrapper. These three
 * together become the JOBQUEUEGROUP node.
 */
public class JobQueueGroupRequest extends ServiceRequestWrapper {

    private JobQueueGroup m_jobQueueGroup;

    public JobQueueGroupRequest () {
        super();
        // The default empty group keeps getResult() non-null until setResult(null) is called.
        m_jobQueueGroup = new JobQueueGroupImpl();
    }

    public JobQueueGroup getResult() {
        return m_jobQueueGroup;
    }

    public void setResult(JobQueueGroup _jobQueueGroup) {
        m_jobQueueGroup = _jobQueueGroup;
    }

}
