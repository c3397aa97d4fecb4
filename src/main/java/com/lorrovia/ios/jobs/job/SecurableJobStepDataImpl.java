/*
 * Adapter that presents a JobStepData to the security API as a JobStep. It answers only owner, job
 * name, data area, product line and token, each by delegating to a wrapped JobStepDataImpl.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.lawsec.api.job.JobStep;

/**
 * Encapsulates a JobStepData object and implements only the methods used by the security API.
 */
public class SecurableJobStepDataImpl implements JobStep {

    /** 
     *  @noinspection StaticVariableMayNotBeInitialized
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/Attic/SecurableJobStepDataImpl.java,v 1.1.2.1 2007/02/13 22:48:38 cvsuser Exp $";

    /**
     * Constructor.
     */
    public SecurableJobStepDataImpl(JobStepData _jobStep) {
        // The given step is not held directly: a new JobStepDataImpl is built from it, and every
        // getter reads that object.
        m_jobStepData = new JobStepDataImpl(_jobStep);
    }

    /**
     * @see com.lorrovia.lawsec.api.job.Job#getJobOwner()
     */
    public String getJobOwner() {
        return m_jobStepData.getJobOwner();
    }

    /**
     * @see com.lorrovia.lawsec.api.job.Job#getJobName()
     */
    public String getJobName() {
        return m_jobStepData.getJobName();
    }

    /**
     * @see com.lorrovia.lawsec.api.job.JobStep#getDataArea()
     */
    public String getDataArea() {
        return m_jobStepData.getDataArea();
    }

    /**
     * @see com.lorrovia.lawsec.api.job.JobStep#getProductLine()
     */
    public String getProductLine() {
        return m_jobStepData.getProductLine();
    }

    /**
     * @see com.lorrovia.lawsec.api.job.JobStep#getToken()
     */
    public String getToken() {
        return m_jobStepData.getToken();
    }

    /**
     * Set once in the constructor and never replaced.
     */
    private JobStepData m_jobStepData;


}
