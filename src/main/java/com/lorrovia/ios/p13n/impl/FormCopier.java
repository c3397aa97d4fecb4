/*
 * Copies form personalization data from one data area, type and name to another, on behalf of a
 * portal administrator. The constructor only stores the source record, the destination record and
 * the caller's profile. copyForm then requires the profile to have an id and a portaladmin
 * attribute, and refuses non-administrators. It validates both data areas, both types and names,
 * rejects a copy onto itself, and validates the source token. Only then does it hand both records
 * to the personalization DAO, so any failed check throws a parameter-specific exception and
 * nothing is copied.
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

public class FormCopier {
    //~ Static Data ============================================================
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/impl/Attic/FormCopier.java,v 1.1.2.3 2008/12/16 02:36:50 devuser Exp $";
    private static final Log log = LogFactory.getLog(FormCopier.class);

    //~ Constructors ===========================================================
    /**
     * This constructor sets the source and destination personalization data
     * and the user profile.
     * 
     * @param _sourceData The source data.
     * @param _destinationData The destination data.
     * @param _userProfile The user profile.
     */
    public FormCopier(PersonalizationData _sourceData,
                      PersonalizationData _destinationData,
                      UserProfile _userProfile) {
        // The references are kept as passed and nothing is checked here, so null arguments only
        // show up when copyForm runs.
        m_sourceData = _sourceData;
        m_destinationData = _destinationData;
        m_userProfile = _userProfile;
    }

    //~ Methods ================================================================
    /**
     * This method copies the form.
     * 
     * @return string message.
     */
    public String copyForm() {
        // This prefix is added to every log line and exception message so that each failure names
        // this method.
        final String methodSignature = "FormCopier:copyForm(): ";
        // The toString calls on the records run only when debug logging is on, and a null record
        // is logged as "null" instead of failing at this point.
        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "processing request");
            String logStr = LoggingHelper.formatHeader("SOURCE PERSONALIZATION DATA") + 
                            (m_sourceData == null ? "null" : m_sourceData.toString());
            log.debug(methodSignature + logStr);
            logStr = LoggingHelper.formatHeader("DESTINATION PERSONALIZATION DATA") + 
                     (m_destinationData == null ? "null" : m_destinationData.toString());

            log.debug(methodSignature + logStr);
        }

        // check that the portaluser is valid
        if (m_formUtil.isNullObject(m_userProfile)) {
            throw new ComponentNotFoundException("UserProfile", 
                                                 methodSignature + "UserProfile not found.");
        }

        // The caller's id must be present even though copyForm does not use it afterwards; a
        // missing id throws ComponentNotFoundException before the admin lookup.
        // AgentExceptionConversionUtil turns an agent failure into the exception that is thrown,
        // carrying this method's message.
        String rmid = null;
        try {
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
            // Only the first value of the portaladmin attribute is read. A null or empty list
            // gives a null admin, which is reported as a missing PortalAdmin component rather than
            // as a non-administrator.
            List<Object> attr = m_userProfile.getAttributes("portaladmin");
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

        // check if user has a right to edit system customization data
        if (!m_isPortalAdmin) {
            throw new SecurityViolationException("FormCopier", 
                                                 methodSignature + "Must be a Portal Administrator.");
        }

        // check if the data area was specified
        try {
            // Validation errors are rethrown under StdParm.DataArea.id. A missing value gets a
            // fixed message, while an illegal value keeps FormUtil's message and the offending
            // value; the destination area below is handled the same way.
            m_formUtil.validateName(m_sourceData.getDataArea());
        } catch (RequiredParameterMissingException rpme) {
            throw new RequiredParameterMissingException(StdParm.DataArea.id, 
                                                        methodSignature + 
                                                        "Data Area is required.");
        } catch (IllegalValueException ive) {
            throw new IllegalValueException(StdParm.DataArea.id, 
                                            m_sourceData.getDataArea(), 
                                            methodSignature + ive.getMessage());
        }
        
        try {
            m_formUtil.validateName(m_destinationData.getDataArea());
        } catch (RequiredParameterMissingException rpme) {
            throw new RequiredParameterMissingException(StdParm.DataArea.id, 
                                                        methodSignature + 
                                                        "Data Area is required.");
        } catch (IllegalValueException ive) {
            throw new IllegalValueException(StdParm.DataArea.id, 
                                            m_destinationData.getDataArea(), 
                                            methodSignature + ive.getMessage());
        }

        // check if the source type was specified
        if (m_formUtil.isNullObject(m_sourceData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormSourceType.id, 
                                                        methodSignature + "Source Type is required.");
        }
        // check if the source user name was specified
        else if (m_formUtil.isNullObject(m_sourceData.getName()) && 
                 m_formUtil.isP13nTypeUser(m_sourceData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormSourceUserName.id, 
                                                        methodSignature + "Source user name is required.");
        }
        // check if the source role name was specified
        else if (m_formUtil.isNullObject(m_sourceData.getName()) && 
                 m_formUtil.isP13nTypeRole(m_sourceData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormSourceRoleName.id, 
                                                        methodSignature + "Source role name is required.");
        }
        
        
        // check if the target type was specified
        if (m_formUtil.isNullObject(m_destinationData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormTargetType.id, 
                                                        methodSignature + "Target Type is required.");
        }
        // check if the target user name was specified
        else if (m_formUtil.isNullObject(m_destinationData.getName()) && 
                 m_formUtil.isP13nTypeUser(m_destinationData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormTargetUserName.id, 
                                                        methodSignature + "Target User name is required.");
        }
        // check if the target role name was specified
        else if (m_formUtil.isNullObject(m_destinationData.getName()) && 
                 m_formUtil.isP13nTypeRole(m_destinationData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormTargetRoleName.id, 
                                                        methodSignature + "Target Role name is required.");
        }
        
        // Only copies between records of the same type are checked for a collision. For example,
        // source USER "u1" to destination USER "u1" throws on FormTargetUserName, while USER "u1"
        // to ROLE "u1" passes. Two global records are always rejected, because no name is compared
        // for them.
        if (m_formUtil.isP13nTypeUser(m_sourceData.getType()) && m_formUtil.isP13nTypeUser(m_destinationData.getType())) {
            if (m_formUtil.equals(m_sourceData.getName(), m_destinationData.getName())) {
                throw new IllegalValueException(StdParm.FormTargetUserName.id, 
                                                m_destinationData.getName(), 
                                                methodSignature + 
                                                "Source and destination cannot be one and the same.");
            }
        } else if (m_formUtil.isP13nTypeRole(m_sourceData.getType()) && m_formUtil.isP13nTypeRole(m_destinationData.getType())) {    
            if (m_formUtil.equals(m_sourceData.getName(), m_destinationData.getName())) {
                throw new IllegalValueException(StdParm.FormTargetRoleName.id, 
                                                m_destinationData.getName(), 
                                                methodSignature + 
                                                "Source and destination cannot be one and the same.");
            }
        } else if (m_formUtil.isP13nTypeGlobal(m_sourceData.getType()) && m_formUtil.isP13nTypeGlobal(m_destinationData.getType())) {       
            throw new IllegalValueException(StdParm.FormTargetType.id, 
                                            m_destinationData.getType(), 
                                            methodSignature + 
                                            "Source and destination cannot be one and the same.");
        }
                
        // check if the token was specified
        try {
            // Only the source token is validated, and with validateNames rather than validateName;
            // the destination token is not checked here.
            m_formUtil.validateNames(m_sourceData.getToken());
        } catch (RequiredParameterMissingException rpme) {
            throw new RequiredParameterMissingException(StdParm.Token.id, 
                                                        methodSignature + "Token Name is required.");
        } catch (IllegalValueException ive) {
            throw new IllegalValueException(StdParm.Token.id, 
                                            m_sourceData.getToken(), 
                                            methodSignature + ive.getMessage());
        }
        // copy the form
        PersonalizationDAO p13nDAO = DAOFactory.getPersonalizationDAO();
        // The DAO receives the source and destination records as passed in. Any failure there
        // propagates out of copyForm, and the success message is then not returned.
        p13nDAO.copyForms(m_sourceData, m_destinationData);

        return "Copy Form Personalization Completed Successfully.";
    }

    //~ Instance Data ==========================================================
    private FormUtil m_formUtil = new FormUtil();
    /**
     * copyForm sets this from the portaladmin attribute on each call; it is false until then.
     */
    private boolean m_isPortalAdmin;
    private PersonalizationData m_sourceData;
    private PersonalizationData m_destinationData;
    private UserProfile m_userProfile;

}
