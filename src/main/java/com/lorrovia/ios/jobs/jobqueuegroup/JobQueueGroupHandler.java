/*
 * Builds a JobQueueGroup from SAX events. A SAXElementValidator rooted at ACTION first checks the
 * nesting of each start tag. A JOBQUEUEGROUP tag then replaces the empty starting group, and each
 * MEMBER tag appends a queue or a nested group to it according to its type attribute.
 * m_groupNodeProcessed links the callbacks: endElement sets it when the group closes, startElement
 * then refuses a second group, and endDocument refuses a document that never closed one.
 * getJobQueueGroup is meant to be read after parsing ends.
 */
package com.lorrovia.ios.jobs.jobqueuegroup;

import com.lorrovia.ios.common.SAXElementValidator;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.XMLParserException;
import com.lorrovia.ios.util.StdParm;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for one request. The request holds exactly one JOBQUEUEGROUP element under ACTION,
 * which may contain any number of MEMBER elements. Parse errors are thrown as runtime exceptions
 * from the callbacks.
 */
public class JobQueueGroupHandler extends DefaultHandler {

    private JobQueueGroupImpl   m_jobQueueGroupData;
    private SAXElementValidator m_validator;
    private boolean             m_groupNodeProcessed = false;

    public JobQueueGroupHandler() {
        super();
        // Starts with an empty group so that getJobQueueGroup() never returns null.
        m_jobQueueGroupData = new JobQueueGroupImpl();
        m_validator    = new SAXElementValidator("ACTION");
        m_validator.addElement(JobQueueGroupConst.GROUPNODE, "ACTION");
        m_validator.addElement(JobQueueGroupConst.MEMBERNODE, JobQueueGroupConst.GROUPNODE);
    }

    public void startElement(String uri, String localName, String qualifiedName,
                             Attributes attributes) {
        m_validator.startElement(qualifiedName);

        if (JobQueueGroupConst.GROUPNODE.equals(qualifiedName)) {
            // The flag is set only on the closing tag, so this rejects a second JOBQUEUEGROUP that
            // starts after the first one has closed, such as two sibling groups under ACTION.
            if (m_groupNodeProcessed) {
                throw new XMLParserException(
                        qualifiedName,
                        "startElement(): Only one "
                        + qualifiedName + " node is allowed per request"
                );
            }
            m_jobQueueGroupData = new JobQueueGroupImpl(attributes, false);
        }
        else if (JobQueueGroupConst.MEMBERNODE.equals(qualifiedName)) {
            String type = attributes.getValue(StdParm.GroupMemberType.id);
            // This check is needed because getValue returns null for a null string, and a switch
            // on a null enum would throw NullPointerException instead of this missing-parameter
            // error. An unknown type string makes getValue throw IllegalValueException instead.
            if (type == null) {
                throw new RequiredParameterMissingException(
                        StdParm.GroupMemberType.id,
                                "startElement(): Parameter is missing."
                );
            }
            JobQueueGroupConst.JQGroupMemberType memberType =
                    JobQueueGroupConst.JQGroupMemberType.getValue(type);
            switch (memberType) {
                case JOBQUEUE:
                    m_jobQueueGroupData.addMember(new JobQueueGroupMemberImpl(attributes));
                    break;
                // The handler never adds members to this nested group, so from the XML it carries
                // only a name and a description.
                case JOBQUEUEGROUP:
                    // A nested group is read with the member attribute names, not the group ones.
                    m_jobQueueGroupData.addMember(new JobQueueGroupImpl(attributes, true));
                    break;
            }
        }
    }

    public void endElement(String uri, String localName, String qualifiedName) {
        m_validator.endElement(qualifiedName);

        if (JobQueueGroupConst.GROUPNODE.equals(qualifiedName)) {
            m_groupNodeProcessed = true;
        }
    }

    public void endDocument() {
        if (!m_groupNodeProcessed) {
            throw new XMLParserException(
                    JobQueueGroupConst.GROUPNODE,
                                         "endDocument(): At least one "
                                         + JobQueueGroupConst.GROUPNODE + " must be present"
            );
        }
    }

    /**
     *  Returns the JobQueueGroup built while parsing the request.
     */
    public JobQueueGroup getJobQueueGroup() {
        return m_jobQueueGroupData;
    }

}
