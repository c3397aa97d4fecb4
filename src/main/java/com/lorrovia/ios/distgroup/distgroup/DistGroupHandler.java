package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.common.SAXElementValidator;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.XMLParserException;
import com.lorrovia.ios.util.StdParm;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for one request. The request holds exactly one DISTRIBUTIONGROUP element under
 * ACTION, which may contain any number of MEMBER elements. Parse errors are thrown as runtime
 * exceptions from the callbacks.
 */
public class DistGroupHandler extends DefaultHandler {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/Attic/DistGroupHandler.java,v 1.1.4.1 2007/10/22 15:46:14 devuser Exp $";

    private DistGroupImpl        m_distGroupData;
    private SAXElementValidator m_validator;
    private boolean             m_groupNodeProcessed = false;

/*--------------------------------
 *  Constructor methods
 */
    public DistGroupHandler() {
        super();
        // Starts with an empty group so that getDistGroup() never returns null, even before the
        // group element is seen.
        m_distGroupData = new DistGroupImpl();
        m_validator    = new SAXElementValidator("ACTION");
        m_validator.addElement(DistGroupConst.GROUPNODE, "ACTION");
        m_validator.addElement(DistGroupConst.MEMBERNODE, DistGroupConst.GROUPNODE);
    }
/*----------------------------------------------------------------------------
 * START INTERFACE: ContentHandler
 */
    public void startElement(String uri, String localName, String qualifiedName,
                             Attributes attributes) {
        m_validator.startElement(qualifiedName);

        if (DistGroupConst.GROUPNODE.equals(qualifiedName)) {
            // Only do this once per request
            if (m_groupNodeProcessed) {
                throw new XMLParserException(
                        qualifiedName,
                        "startElement(): Only one "
                        + qualifiedName + " node is allowed per request"
                );
            }
            m_distGroupData = new DistGroupImpl(attributes,false);
        }
        else if (DistGroupConst.MEMBERNODE.equals(qualifiedName)) {
            String type = attributes.getValue(StdParm.GroupMemberType.id);
            if (type == null) {
                throw new RequiredParameterMissingException(
                        StdParm.GroupMemberType.id,
                                "startElement(): Parameter is missing."
                );
            }
            // type is non-null at this point, and getValue throws on any string other than "group"
            // or "list", so the switch never sees null.
            DistGroupConst.DistGroupMemberType memberType =
                    DistGroupConst.DistGroupMemberType.getValue(type);
            switch (memberType) {
                case DISTRIBUTIONLIST:
                    m_distGroupData.addMember(new DistGroupMemberImpl(attributes));
                    break;
                case DISTRIBUTIONGROUP:
                    // A nested group is read with the member attribute names, not the group ones.
                    m_distGroupData.addMember(new DistGroupImpl(attributes,true));
                    break;
            }
        }
    }


    public void endElement(String uri, String localName, String qualifiedName) {
        m_validator.endElement(qualifiedName);

        if (DistGroupConst.GROUPNODE.equals(qualifiedName)) {
            m_groupNodeProcessed = true;
        }
    }

/**
 *  Override of the implementation of DefaultHandler.
 *
 *  @see org.xml.sax.helpers.DefaultHandler#endDocument()
 */
    public void endDocument() {
        // This check also fails when a group element was opened but never closed.
        if (!m_groupNodeProcessed) {
            throw new XMLParserException(
                    DistGroupConst.GROUPNODE,
                                         "endDocument(): At least one "
                                         + "DISTRIBUTIONGROUP must be present"
            );
        }
    }

    /**
     *  Returns the DistGroup object that results from a request to add a Distribution Group.
     *  This object is created during parsing of a request and should provide at least the name
     *  of the Distribution Group to be inquired if you intend to run this handler in an EJB.

     *
     *  @return DistGroup object constructed during the parsing operation
     */
        public DistGroup getDistGroup() {
            return m_distGroupData;
        }

}
