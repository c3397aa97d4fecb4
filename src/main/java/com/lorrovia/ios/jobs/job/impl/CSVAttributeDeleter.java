/*
 * Deletes one CSV attribute record (a job step work record) for a job step on behalf of the
 * requesting user. The constructor keeps the request's job step and the first entry of its CSV
 * attribute list. deleteCsvAttributes then checks the user id, required fields, batch-user
 * security and job security, and performs the delete inside a transaction. It returns the deleted
 * record, stamped with the job step's owner, name and step key, in a one-element list.
 */
package com.lorrovia.ios.jobs.job.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.BatchUserSecuredException;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.job.CSVAttrData;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.JobStepWrkDataImpl;
import com.lorrovia.ios.jobs.job.JobStepWrkUtil;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepWrkDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements logic for deleting csv attributes.
 */
public class CSVAttributeDeleter
{

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/Attic/CSVAttributeDeleter.java,v 1.1.4.1.2.8 2008/09/19 03:31:56 devuser1 Exp $";

    private static final Log log = LogFactory.getLog(CSVAttributeDeleter.class);

    /**
     * constructor
     * @param _csvAttrs CSVAttrData representing requesting csv data
     * @param _userProfile UserProfile representing the requesting user
     */
    public CSVAttributeDeleter(CSVAttrData _csvAttrs, UserProfile _userProfile)
    {
        this.m_jobStep = _csvAttrs.getJobStep();
        // Only the first CSV attribute entry is kept and any others are ignored; an empty list
        // fails here on get(0). The cast to the implementation class is needed for the setters
        // used before the delete.
        this.m_csvAttributes = (JobStepWrkDataImpl)_csvAttrs.getCSVAttributes().get(0);
        this.m_userProfile = _userProfile;
    }


    /**
     * deletes csv attributes.
     * @return List containing the deleted csv's.
    */
    public List<JobStepWrkData> deleteCsvAttributes()
    {
        // The dump string is built only when debug logging is on, so the toString calls cost
        // nothing otherwise.
        if (log.isDebugEnabled()) {
            log.debug("deleteCsvAttributes(): processing request");
            StringBuffer logStr = new StringBuffer();
            logStr.append(LoggingHelper.formatHeader("JOB STEP DATA"))
                  .append(this.m_jobStep != null ? this.m_jobStep.toString() : null)
                  .append(LoggingHelper.formatHeader("CSV ATTRIBUTES"))
                  .append(this.m_csvAttributes != null ? this.m_csvAttributes.toString() : null);
            log.debug("deleteCsvAttributes(): " + logStr);
        }

        String rmid = null;

        // The profile is null-checked before getId is called; an AgentException thrown by getId is
        // converted to the common runtime exception type.
        if (this.m_userProfile == null)
            throw new ComponentNotFoundException("UserProfile", "CSVAttributeDeleter:deleteCsvAttributes(): UserProfile not found.");

        try {
            rmid = this.m_userProfile.getId();
            // An empty id is rejected the same way as a null one.
            if (rmid == null || "".equals(rmid)) {
                throw new ComponentNotFoundException ("RMID", "CSVAttributeDeleter:deleteCsvAttributes(): Rmid not found." );
            }
        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "CSVAttributeDeleter:deleteCsvAttributes(): ");
        }

        /*
        * check for missing fields
        */
        if (log.isDebugEnabled())
            log.debug("deleteCsvAttributes(): validating parameters");

        // Every required job step field is checked, while the work file name is the only required
        // field of the attribute entry.
        JobStepWrkUtil.checkForMissingFields(m_jobStep);
        JobStepWrkUtil.checkForMissingField(m_csvAttributes.getFileName(), StdParm.WorkFileName.id);


        /*
        * perform security checks by determining if user is secured
        */
        try {
            if (log.isDebugEnabled())
                log.debug("deleteCsvAttributes(): validating security");

            // The runtime is fetched again on each call and kept in a field, but it is read only
            // within this method.
            m_iosSecRuntime = IosSecurityFactory.getInstance();
            // The batch user is checked first, then the job itself.
            if (m_iosSecRuntime.isBatchUserSecured(this.m_jobStep.getJobOwner(), this.m_userProfile).isNoAccess()) {
                // A NoAccess result throws before any database work; the job name and owner are
                // attached so the caller can report which job was refused.
                BatchUserSecuredException bus = new BatchUserSecuredException (rmid, "CSVAttributeDeleter:deleteCsvAttributes():user is secured");
                bus.addProperty(StdParm.JobName.id, this.m_jobStep.getJobName());
                bus.addProperty(StdParm.JobOwner.id, this.m_jobStep.getJobOwner());
                throw bus;
             }
            if (m_iosSecRuntime.isJobSecured(this.m_jobStep.getJobName(), this.m_jobStep.getJobOwner(), this.m_userProfile).isNoAccess()) {
                SecurityViolationException sve = new SecurityViolationException("Job", "CSVAttributeDeleter:deleteCsvAttributes():job is secured");
                sve.addProperty(StdParm.JobName.id, this.m_jobStep.getJobName());
                sve.addProperty(StdParm.JobOwner.id, this.m_jobStep.getJobOwner());
                sve.addProperty(StdParm.SubmitUser.id, rmid);
                throw sve;
            }
        } catch (IosSecurityException se) {
            // If the security check itself fails, it is reported as a violation with component
            // "Unsure", so a check that cannot complete stops the delete.
            SecurityViolationException sve = new SecurityViolationException("Unsure", "CSVAttributeDeleter:deleteCsvAttributes():Problem was found testing security.", se);
            sve.addProperty(StdParm.JobName.id, this.m_jobStep.getJobName());
            sve.addProperty(StdParm.JobOwner.id, this.m_jobStep.getJobOwner());
            sve.addProperty(StdParm.SubmitUser.id, rmid);
            throw sve;
         }

        /*
         * get JobStepWrk DAO, and perform the delete.
         */
        JobStepWrkDAO jobStepWrkDAO = DAOFactory.getJobStepWrkDAO();
        // The transaction begins under the user's id; every exit after this point either rolls
        // back or commits.
        TransactionController.begin(rmid);

        try {
            // Owner, name and step key come from the validated job step rather than from the
            // request's attribute entry, so the record deleted is the one tied to the checked job.
            this.m_csvAttributes.setJobOwner(this.m_jobStep.getJobOwner());
            this.m_csvAttributes.setJobName(this.m_jobStep.getJobName());
            this.m_csvAttributes.setStepKey(this.m_jobStep.getStepKey());

            if (log.isDebugEnabled())
                log.debug("deleteCsvAttributes(): deleting csv attributes.");

            jobStepWrkDAO.deleteJobStepWrkRecord(this.m_csvAttributes, this.m_jobStep);

        } catch (RuntimeException re) {
            // Any runtime failure in the delete rolls back and is rethrown unchanged; commit is
            // reached only when the delete returns normally.
            TransactionController.rollback();
            throw re;
        }
        TransactionController.commit();

        // The list holds the same attribute object that was passed to the delete, including the
        // key fields set above.
        List<JobStepWrkData> csvAttrs = new ArrayList<JobStepWrkData>();
        csvAttrs.add(this.m_csvAttributes);
        return csvAttrs;
    }


    private JobStepData m_jobStep;

    private JobStepWrkDataImpl m_csvAttributes;

    private UserProfile m_userProfile;

    private IosSecurityRuntime m_iosSecRuntime;

}
