package com.lorrovia.ios.jobs.jobqueue;

import com.lorrovia.ios.common.SAXElementValidator;
import com.lorrovia.ios.common.impl.XMLParserException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The JobQueueHandler class builds JobQueue instances from the
 * request object's XML representation.
 *
 */
public class JobQueueHandler extends DefaultHandler {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueue/Attic/JobQueueHandler.java,v 1.1.4.1 2007/10/22 15:46:33 devuser Exp $";

    /** Stores an instance of the JobQueue built from the document. */
    private JobQueueImpl    m_jobQueueData;

    /** Helps ensure that a valid hierarchy of XML elements is observed. */
    private SAXElementValidator m_validator;

    /** Saves off whether one instance of the JobQueue node is processed. */
    private boolean         m_queueNodeProcessed = false;

    /**
     * Default constructor. Sets up a validator capable of matching elements
     * in an allowed parent-child relationship.
     */
    public JobQueueHandler() {
        // Starts with an empty instance so getJobQueue never returns null, even if parsing fails
        // early.
        m_jobQueueData = new JobQueueImpl();

        // Instantiate a validator
        m_validator = new SAXElementValidator("ACTION");

        // Add relationships to the validator.
        m_validator.addElement("JOBQUEUE", "ACTION");
    }


    /**
     * Determine if a valid element has been found (according to the validator)
     * and perform allowable actions for that element.
     * Specifically for JOBQUEUE elements, build an instance of JobQueue and
     * retain that data.
     *
     * @param uri namespace containing the element name
     * @param localName element name without a prefix
     * @param qualifiedName tag as read from the xml document (including
     *        any prefixing name)
     * @param attributes element attributes
     * @exception XMLParserException if SAXElementValidator finds a mismatch
     *                               between a parent-child relationship
     * @exception XMLParserException if more than one XML element of type
                                     JOBQUEUE is present
     */
    @Override
    public void startElement(String uri, String localName,
                             String qualifiedName, Attributes attributes) {

        // Verify that the element start is valid
        m_validator.startElement(qualifiedName);

        // Perform actions
        if ("JOBQUEUE".equals(qualifiedName)) {
            // The flag is set at the end tag, so a second JOBQUEUE after the first has closed is
            // rejected here.
            if (m_queueNodeProcessed) {
                throw new XMLParserException(qualifiedName,
                                         "startElement(): Only one "
                                         + qualifiedName
                                         + " node is allowed per request");
            }
            // Replaces the empty default instance. An invalid status attribute throws
            // IllegalValueException out of parsing.
            m_jobQueueData = new JobQueueImpl(attributes);
        }
    }


    /**
     * Determine if an allowable end element has been found (according to the
     * validator) and perform allowable actions for that element.
     * Specifically for JOBQUEUE elements, set a flag that signals that a
     * JOBQUEUE has been processed.
     *
     * @param uri namespace containing the element name
     * @param localName element name without a prefix
     * @param qualifiedName tag as read from the xml document (including
     *        any prefixing name)
     * @exception XMLParserException if SAXElementValidator finds a mismatch
     *                               between a parent-child relationship
     */
    @Override
    public void endElement(String uri, String localName, String qualifiedName) {

        // Verify that the element end is valid
        m_validator.endElement(qualifiedName);

        // Perform actions
        if ("JOBQUEUE".equals(qualifiedName)) {
            // The queue counts as processed only once its end tag is reached.
            m_queueNodeProcessed = true;
        }
    }


    /**
     * Method to handle processing on end of document.
     * Verifies that at least one JOBQUEUE element has been present.
     *
     * @exception XMLParserException if no JOBQUEUE is present
     */
    @Override
    public void endDocument() {
        // A document without a JOBQUEUE element fails even though an empty instance exists for
        // getJobQueue to return.
        if (!m_queueNodeProcessed) {
            throw new XMLParserException("JOBQUEUE",
                                         "endDocument(): At least one "
                                         + "JOBQUEUE"
                                         + " must be present");
        }
    }


    /**
     * Return the JobQueue built from the XML representation.
     *
     * @return populated instance of JobQueue
     */
    public JobQueue getJobQueue() {
        // Returns the handler's own instance, not a copy.
        return m_jobQueueData;
    }
}
