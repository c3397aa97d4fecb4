/*
 * SAX handler that builds a list of JobDataImpl objects, one for each JOB element, and attaches
 * each JOBSTEP found inside a job to that job. m_jobCount holds the list index of the job being
 * filled, and the two flags track nesting between startElement and endElement. Elements with other
 * names are ignored.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.impl.XMLParserException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The {@code JobXmlHandler} class parses a XML Job Awareness Document.
 * <p/>
 */
public class JobXmlHandler extends DefaultHandler {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/Attic/JobXmlHandler.java,v 1.1.2.1 2007/07/25 19:14:58 cvsuser Exp $";

    public JobXmlHandler() {
        m_jobs = new ArrayList<JobData>();
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
     *      org.xml.sax.Attributes)
     */
    public void startElement( String _namespace,
                              String _localName,
                              String _qualifiedName,
                              Attributes _attributes ) {
        // A step may have no child elements: any start tag while a step is open throws
        // XMLParserException.
        if( m_insideStep ) {
            throw new XMLParserException( getClass().getName(),
                "JobXmlHandler:startElement:invalid XML; cannot have a job or job step inside a job step." );
        }
        if( m_insideJob && "JOBSTEP".equals( _qualifiedName ) ) {
            m_insideStep = true;
            JobStepDataImpl jobStep = new JobStepDataImpl( _attributes );
            // The current job is removed by index, given the step, and re-inserted at the same
            // index, so the list order is unchanged.
            JobDataImpl job = (JobDataImpl)m_jobs.remove( m_jobCount.intValue() );
            job.addJobStep( jobStep );
            m_jobs.add( m_jobCount, job );
        }
        else if( !m_insideJob && "JOB".equals( _qualifiedName ) ) {
            m_insideJob = true;
            JobDataImpl job = new JobDataImpl( _attributes );
            // m_jobCount starts at -1, so the first job goes in at index 0; the index always
            // equals the list size here, so each job is appended.
            m_jobs.add( ++m_jobCount, job );
        }
    }

    public void endElement( String _namespace, String _localName, String _qualifiedName ) {
        // While a step is open, any end tag closes the step; only when no step is open does a JOB
        // end tag close the job.
        if( m_insideStep ) {
            m_insideStep = false;
        }
        else if( "JOB".equals( _qualifiedName ) ) {
            m_insideJob = false;
        }
    }

    public List<JobData> getJobs() {
        return m_jobs;
    }

    private List<JobData> m_jobs;
    private Integer m_jobCount = -1;
    private boolean m_insideJob = false;
    private boolean m_insideStep = false;
}
