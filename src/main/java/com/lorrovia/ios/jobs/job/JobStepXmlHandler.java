/*
 * SAX handler that turns a job step document into a map of JobStepDataImpl objects, keyed by
 * element name plus a running count. startElement opens a step on JOBSTEP or OLDJOBSTEP, notes a
 * PARAMETERS section inside that step, and adds each FIELD in the section to the current step as a
 * FormField. endElement clears the nesting flags. The flags and m_currentStepKey carry state from
 * one callback to the next, and getJobSteps is read once parsing has finished.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.jobs.job.parameterscreen.FormField;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The {@code JobStepXmlHandler} class parses a XML Job Step Awareness Document.
 * <p/>
 */
public class JobStepXmlHandler extends DefaultHandler {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/Attic/JobStepXmlHandler.java,v 1.1.2.2 2007/08/08 18:10:06 cvsuser Exp $";


    public JobStepXmlHandler() {
        m_jobSteps = new HashMap<String, JobStepData>();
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
        // A step tag is honoured only when no step is open, so a JOBSTEP nested inside another
        // step falls through every branch and is ignored.
        if( !m_insideStep && "JOBSTEP".equals( _qualifiedName ) ) {
            m_insideStep = true;
            JobStepDataImpl jobStep = new JobStepDataImpl( _attributes );
            // The counter starts at -1 and is pre-incremented, so the first step is keyed JOBSTEP0
            // and the next JOBSTEP1.
            m_currentStepKey = "JOBSTEP" + Integer.toString( ++m_stepCount );
            m_jobSteps.put( m_currentStepKey, jobStep );
        }
        if( !m_insideStep && "OLDJOBSTEP".equals( _qualifiedName ) ) {
            m_insideStep = true;
            JobStepDataImpl jobStep = new JobStepDataImpl( _attributes );
            // OLDJOBSTEP keeps its own counter, and the prefix differs, so OLDJOBSTEP0 and
            // JOBSTEP0 never overwrite each other.
            m_currentStepKey = "OLDJOBSTEP" + Integer.toString( ++m_oldStepCount );
            m_jobSteps
                .put( m_currentStepKey, jobStep );
        }
        else if( m_insideStep && "PARAMETERS".equals( _qualifiedName ) ) {
            m_insideParameters = true;
        }
        else if( m_insideParameters && "FIELD".equals( _qualifiedName ) ) {
            m_insideParameterField = true;
            FormField field = new FormField( _attributes );
            JobStepDataImpl jobStep =
                (JobStepDataImpl)m_jobSteps.remove( m_currentStepKey );
            jobStep.addParameterField( field.getId(), field );
            m_jobSteps.put( m_currentStepKey, jobStep );
        }
    }

    /**
     * Any end tag clears the innermost open flag, field before parameters; the end of a step
     * clears the step flag.
     */
    public void endElement( String _namespace, String _localName, String _qualifiedName ) {
        if( m_insideParameterField ) {
            m_insideParameterField = false;
        }
        else if( m_insideParameters ) {
            m_insideParameters = false;
        }
        if( m_insideStep
            && ( "JOBSTEP".equals( _qualifiedName ) || "OLDJOBSTEP".equals( _qualifiedName ) ) ) {
            m_insideStep = false;
        }
    }

    /**
     * Returns the handler's own map rather than a copy.
     */
    public Map<String, JobStepData> getJobSteps() {
        return m_jobSteps;
    }

    private Map<String, JobStepData> m_jobSteps;
    private Integer m_stepCount = -1;
    private Integer m_oldStepCount = -1;
    private String m_currentStepKey;
    private boolean m_insideStep = false;
    private boolean m_insideParameters = false;
    private boolean m_insideParameterField = false;
}
