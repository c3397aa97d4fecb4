/*
 * Deletes form personalization data selected by data area, type, name and token. The constructor
 * only stores the request and the caller's profile. deleteForm requires the profile to have an id
 * and a portaladmin attribute, validates the data area and type, applies the permission rule,
 * checks the name and token, and then passes the request to the personalization DAO.
 * Administrators may delete any record, while other users may delete only user-type records whose
 * name equals their own id.
 */
package com.lorrovia.ios.p13n.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.p13n.PersonalizationData;
import com.lorrovia.ios.p13n.impl.dao.PersonalizationDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormDeleter {
    //~ Static Data ============================================================
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/impl/Attic/FormDeleter.java,v 1.1.2.6 2008/12/16 02:36:50 devuser Exp $";
    private static final Log log = LogFactory.getLog(FormDeleter.class);

    //~ Constructors ===========================================================
    /**
     * This constructor sets the form personalization data and the user profile.
     * 
     * @param _p13nData The form personalization data.
     * @param _userProfile The user profile.
     */
    public FormDeleter(PersonalizationData _p13nData, 
                       UserProfile _userProfile) {
        m_p13nData = _p13nData;
        m_userProfile = _userProfile;
    }

    //~ Methods ================================================================
    /**
     * This method deletes a form by data area, type, name, and token.
     * 
     * @return string message.
     */
    public String deleteForm() {
        // This prefix is added to every log line and exception message so that each failure names
        // this method.
        final String methodSignature = "FormDeleter:deleteForm(): ";
        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "processing request");
            String logStr = LoggingHelper.formatHeader("PERSONALIZATION DATA") + 
                            (m_p13nData == null ? "null" : m_p13nData.toString());
            log.debug(methodSignature + logStr);
        }

        // check that the portaluser is valid
        if (m_formUtil.isNullObject(m_userProfile)) {
            throw new ComponentNotFoundException("UserProfile", 
                                                 methodSignature + "UserProfile not found.");
        }

        String rmid = null;
        try {
            // The id is kept in rmid because non-administrators may later delete only records
            // whose name matches it.
            rmid = m_userProfile.getId();
            if (m_formUtil.isNullObject(rmid)) {
                throw new ComponentNotFoundException("RMID", 
                                                     methodSignature + "Rmid not found.");
            }
        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae, 
                                                                     methodSignature + 
                                                                     "Unable to retrieve Rmid.");
        }

        try {
            List<Object> attr = m_userProfile.getAttributes("portaladmin");
            // Only the first portaladmin value is considered. A null or empty attribute list is
            // reported as a missing PortalAdmin component instead of being treated as non-admin.
            String admin = (attr == null || attr.isEmpty()) ? null : (String)attr.get(0);
            if (m_formUtil.isNullObject(admin)) {
                throw new ComponentNotFoundException("PortalAdmin", 
                                                     methodSignature + "PortalAdmin not found.");
            }
            m_isPortalAdmin = m_formUtil.isPortalAdmin(admin);
        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae, 
                                                                     methodSignature + 
                                                                     "Unable to retrieve PortalAdmin attribute.");
        }


        // validate parameters
        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "validating parameters");
        }

        // check if the data area was specified
        try {
            // The data area and type are validated before the permission check, so a malformed
            // request fails with a parameter error even for a non-administrator.
            m_formUtil.validateName(m_p13nData.getDataArea());
        } catch (RequiredParameterMissingException rpme) {
            throw new RequiredParameterMissingException(StdParm.DataArea.id, 
                                                        methodSignature + 
                                                        "Data Area is required.");
        } catch (IllegalValueException ive) {
            throw new IllegalValueException(StdParm.DataArea.id, 
                                            m_p13nData.getDataArea(), 
                                            methodSignature + ive.getMessage());
        }
        // check if the type was specified
        if (m_formUtil.isNullObject(m_p13nData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormType.id, 
                                                        methodSignature + "Type is required.");
        }

        // check if user has a right to edit system customization data
        if (!m_isPortalAdmin) {
            if (!m_formUtil.isP13nTypeUser(m_p13nData.getType())) {
                // can only delete own user customizations
                throw new SecurityViolationException("FormDeleter", 
                                                     methodSignature + "Must be a Portal Administrator.");
            }
            if (!m_formUtil.equals(rmid, m_p13nData.getName())) {
                // can only delete own user customizations
                throw new SecurityViolationException("FormDeleter", 
                                                     methodSignature + 
                                                     "Can only delete your own customizations.");            
            }
        }

        // check if the user name was specified
        if (m_formUtil.isNullObject(m_p13nData.getName()) && 
                 m_formUtil.isP13nTypeUser(m_p13nData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormUserName.id, 
                                                        methodSignature + "User name is required.");
        }
        // check if the role name was specified
        else if (m_formUtil.isNullObject(m_p13nData.getName()) && 
                 m_formUtil.isP13nTypeRole(m_p13nData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormRoleName.id, 
                                                        methodSignature + "Role name is required.");
        }

        // check if the token was specified
        try {
            // The token is checked with validateNames, unlike the data area. Errors are rethrown
            // under StdParm.Token.id: a missing token gets a fixed message, and an illegal one
            // keeps FormUtil's message and the value.
            m_formUtil.validateNames(m_p13nData.getToken());
        } catch (RequiredParameterMissingException rpme) {
            throw new RequiredParameterMissingException(StdParm.Token.id, 
                                                        methodSignature + "Token Name is required.");
        } catch (IllegalValueException ive) {
            throw new IllegalValueException(StdParm.Token.id, 
                                            m_p13nData.getToken(), 
                                            methodSignature + ive.getMessage());
        }
        // delete the form
        PersonalizationDAO p13nDAO = DAOFactory.getPersonalizationDAO();
        // Any failure in the DAO propagates out of deleteForm, and the success message is then not
        // returned.
        p13nDAO.deleteForms(m_p13nData);

        return "Delete Form Personalization Completed Successfully.";
    }

    //~ Instance Data ==========================================================
    private FormUtil m_formUtil = new FormUtil();
    /**
     * deleteForm sets this from the portaladmin attribute on each call; it is false until then.
     */
    private boolean m_isPortalAdmin;
    private PersonalizationData m_p13nData;
    private UserProfile m_userProfile;

}
