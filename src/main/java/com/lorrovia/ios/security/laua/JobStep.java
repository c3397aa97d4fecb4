/*
 * Loads the job step rows for one job and user through DataAccess.readJobStep and wraps each as a
 * product line, project and token triple. getJobSteps collects them in a HashSet; JobStep keeps
 * Object's identity equality, so rows with equal values stay separate entries.
 */
package com.lorrovia.ios.security.laua;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *  Represents a row of the IOS $$JOBSTEP file. 
 */

class JobStep {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/laua/Attic/JobStep.java,v 1.1.4.1.2.3 2008/12/04 09:23:50 jdoe Exp $";

    /**
     *  Returns a set of JobStep records for the given user and job.
     */
    public static Set getJobSteps(String job, String user) throws AgentException {
        Set rtn = new HashSet();

        RecordSet rs = DataAccess.readJobStep(job, user);
        for (Iterator it = rs.iterator(); it.hasNext();) {
            Record rec = (Record) it.next();
            // Column indexes are looked up by name on every row; a header without these columns
            // would fail here.
            JobStep jState = new JobStep(
                rec.getFieldValue(rs.getFieldIndex("Productline")),
                rec.getFieldValue(rs.getFieldIndex("Project")),
                rec.getFieldValue(rs.getFieldIndex("Token")));
            rtn.add(jState);
        }
        return rtn;
    }

    /**
     * Stores an empty project rather than null, so getProject callers need no null check.
     */
    JobStep(String _productLine, String _token) {
        this ( _productLine, "", _token);
    }
    
    JobStep(String _productLine, String _project, String _token) {
        m_productLine = _productLine;
        m_project = _project;
        m_token = _token;
    }

    String getProductLine() {
        return m_productLine;
    }

    String getProject() {
        return m_project;
    }

    
    String getToken() {
        return m_token;
    }

    private String m_productLine;
    private String m_project;
    private String m_token;
}
