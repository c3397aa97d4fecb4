package com.lorrovia.ios.security.laua;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.r8_1.MyDataProfile;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  LAUA security view of a user profile.
 */
class LauaSecurityUser {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/laua/Attic/LauaSecurityUser.java,v 1.1.4.1.2.2 2008/05/05 06:22:31 bkent Exp $";
    
    /** Commons-logging logging instance */
    private static final Log LOG = LogFactory.getLog(LauaSecurityUser.class);
    
    public LauaSecurityUser(UserProfile _user) {
        m_user = _user;
    }
    
    public String getId() throws AgentException {
        return m_user.getId();
    }
    
    public String getSecClass() throws AgentException {
        // getAttribute never returns null, so upper-casing cannot fail; a missing class comes back
        // as an empty string.
        return getAttribute("com.lorrovia.security.laua.SecClass").toUpperCase();
    }

    public String getUserName() throws AgentException {
        return getAttribute("com.lorrovia.security.laua.UserName");
    }
        
    public UserProfile getUserProfile() {
        return m_user;
    }
    
    /**
     *  Returns the value of the given LAUA security profile attribute.
     */
    public String getAttribute(String attr) throws AgentException {
        return getAttribute(attr, null);
    }

    /**
     *  Returns the value of the given LAUA security profile attribute, or an
     *  empty string if it has none.
     *
     * @param attr  The security property.
     * @param dataArea  The data area used for my data attributes.
     */
    public String getAttribute(String attr, String dataArea) throws AgentException { 


        String value = null;
        // These names are resolved per data area through MyDataProfile rather than the plain
        // attribute list. MyDataSecurity passes its properties with underscores, such as
        // "VENDOR_GROUP", so they are handled here.
        if ("COMPANY".equals(attr) ||
            "EMPLOYEE".equals(attr) ||
            "REQUESTER".equals(attr) ||
            "CUSTOMER".equals(attr) ||
            "VENDOR".equals(attr) ||
            "VENDOR_GROUP".equals(attr) ||
            "CUST_GROUP".equals(attr)
            )
        {
            // have to look up dynamically
            try {
                value = ((MyDataProfile)m_user).getMyDataAttribute(dataArea, attr); 
            } catch (ClassCastException cce) {
                // If the profile is not a MyDataProfile, the value stays null. It is then returned
                // as an empty string, which callers read as "no value".
                if (LOG.isWarnEnabled()) {
                    LOG.warn("UserProfile is not also MyDataProfile");    
                }
            }
        }
        else 
        {    
            // Only the first value of a multi-valued attribute is used.
            List attrs = m_user.getAttributes(attr);
            if (attrs.size() != 0)
                value = (String)attrs.get(0);
        }    
        if (LOG.isDebugEnabled()) {
            if (value == null) {
                LOG.debug("Value for attribute '" + attr + "' and data area '" + dataArea +
                    "' is NULL.");
            } else {
                LOG.debug("Value for attribute '" + attr + "' and data area '" + dataArea +
                    "' is '" + value + "'.");
            }
        }
        return value != null ? value : "";
    }
    
    /**
     *  Returns true if the user's Access attribute is "Y".
     */
    public boolean isPrivilegedUser() throws AgentException {
        // This compares ignoring case, while the flags below must be exactly "1".
        return "Y".equalsIgnoreCase(getAttribute("Access"));
    }
    
    /**
     *  Returns true if the user is a security officer.
     */
    public boolean isSecOfficer() throws AgentException {
        return "1".equals(getAttribute("com.lorrovia.security.laua.SecOfficer"));
    }
    
    /**
     *  Returns true if the user is a class supervisor.
     */
    public boolean isClassSupervisor() throws AgentException {
        return "1".equals(getAttribute("com.lorrovia.security.laua.ClassSup"));
    }
    
    /**
     *  Returns true if the user is a member of the supervisor security class.
     */
    public boolean isSupervisorClass() throws AgentException {
        return "1".equals(getAttribute("com.lorrovia.security.laua.IsSuperClass"));
    }
    
    private UserProfile m_user;
    
}
