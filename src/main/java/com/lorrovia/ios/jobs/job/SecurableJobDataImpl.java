package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO;
import com.lorrovia.lawsec.api.job.Job;
import com.lorrovia.lawsec.api.job.JobStep;

/**
 * Encapsulates a JobData object together with the rmid it came from and implements only the
 * methods used by the security API.
 */
public class SecurableJobDataImpl implements Job {

    /** 
     *  @noinspection StaticVariableMayNotBeInitialized
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/Attic/SecurableJobDataImpl.java,v 1.1.2.1 2007/02/13 22:48:38 cvsuser Exp $";

    /**
     * Constructor.
     * @param _job  JobData object
     * @param _rmid Resource Manager the JobData object came from 
     */
    public SecurableJobDataImpl(JobData _job, String _rmid) {
        // The job is held as a new JobDataImpl built from _job, not as the caller's object.
        m_jobData = new JobDataImpl(_job);
        m_rmid = _rmid;
    }

    /**
     * @see com.lorrovia.lawsec.api.job.Job#getJobOwner()
     */
    public String getJobOwner() {
        return m_jobData.getJobOwner();
    }

    /**
     * @see com.lorrovia.lawsec.api.job.Job#getJobName()
     */
    public String getJobName() {
        return m_jobData.getJobName();
    }


    /**
     * Get the next JobStep record that passes a security check from this Job.
     * 
     * @return the next securable job step record
     */
    public JobStep getNextJobStep() {
        // The first call creates the DAO and asks for the first securable step, passing the rmid.
        // Later calls reuse that DAO and pass only the job, so the order of calls decides which
        // step comes back.
        if (m_jobStepDAO == null) {
            m_jobStepDAO = DAOFactory.getJobStepDAO();
            // Get the first securable record.
            return m_jobStepDAO.getFirstSecurableJobStepRecord(m_jobData, m_rmid);
        } else {
            // Get the next securable record.
            return m_jobStepDAO.getNextSecurableJobStepRecord(m_jobData);
        }
    }

    private JobData m_jobData;
    private String m_rmid;
    /**
     * Encapsulated JobStepDAO, created on the first call to getNextJobStep.
     */
    private JobStepDAO m_jobStepDAO;


}
