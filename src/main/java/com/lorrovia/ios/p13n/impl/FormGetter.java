package com.lorrovia.ios.p13n.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.p13n.ListPersonalizationData;
import com.lorrovia.ios.p13n.ListPersonalizationDataImpl;
import com.lorrovia.ios.p13n.PersonalizationData;
import com.lorrovia.ios.p13n.PersonalizationDataImpl;
import com.lorrovia.ios.p13n.impl.dao.PersonalizationDAO;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormGetter {
    //~ Static Data ============================================================
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/impl/Attic/FormGetter.java,v 1.1.2.6.6.1 2010/05/05 20:21:32 devuser Exp $";
    private static final Log log = LogFactory.getLog(FormGetter.class);

    //~ Constructors ===========================================================
    /**
     * This constructor sets the user profile.
     * 
     * @param _userProfile The user profile.
     */
    public FormGetter(UserProfile _userProfile) {
        m_userProfile = _userProfile;
    }
    
    //~ Methods ================================================================
    /**
     * This method retrieves the form by data area, user name, and token. The
     * P13n type is always set to user; the data type value passed in is
     * ignored.
     * 
     * @param _p13nData The form personalization data.
     * @return The form personalization data.
     */
    public PersonalizationData getUserForm(PersonalizationData _p13nData) {
        PersonalizationDataImpl p13nData = new PersonalizationDataImpl(_p13nData);
        p13nData.setType(StdConst.P13nType.USER.toString());
        return getForm(p13nData);
    }

    /**
     * This method retrieves the form by data area, role name, and token. The
     * P13n type is always set to role; the data type value passed in is
     * ignored.
     * 
     * @param _p13nData The form personalization data.
     * @return The form personalization data.
     */
    public PersonalizationData getRoleForm(PersonalizationData _p13nData) {
        PersonalizationDataImpl p13nData = new PersonalizationDataImpl(_p13nData);
        p13nData.setType(StdConst.P13nType.ROLE.toString());
        return getForm(p13nData);
    }

    /**
     * This method retrieves the form by data area and token. The P13n type is
     * always set to global; the data type value passed in is ignored.
     * 
     * @param _p13nData The form personalization data.
     * @return The form personalization data.
     */
    public PersonalizationData getGlobalForm(PersonalizationData _p13nData) {
        PersonalizationDataImpl p13nData = new PersonalizationDataImpl(_p13nData);
        p13nData.setType(StdConst.P13nType.GLOBAL.toString());
        return getForm(p13nData);
    }
    
    /**
     * This method retrieves the form by data area, type, user name, and token. This
     * method assumes type is one of USER, ROLE, or GLOBAL.
     * 
     * @param _p13nData The form personalization data.
     * @return The form personalization data.
     */
    public PersonalizationData getForm(PersonalizationData _p13nData) {
        final String methodSignature = "FormGetter:getForm(): ";
        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "processing request");
            String logStr = LoggingHelper.formatHeader("PERSONALIZATION DATA") + 
                            (_p13nData == null ? "null" : _p13nData.toString());
            log.debug(methodSignature + logStr);
        }

        // check that the portaluser is valid
        if (m_formUtil.isNullObject(m_userProfile)) {
            throw new ComponentNotFoundException("UserProfile", 
                                                 methodSignature + "UserProfile not found.");
        }

        // validate parameters
        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "validating parameters");
        }

        // check if the data area was specified
        try {
            m_formUtil.validateName(_p13nData.getDataArea());
        } catch (RequiredParameterMissingException rpme) {
            throw new RequiredParameterMissingException(StdParm.DataArea.id, 
                                                        methodSignature + 
                                                        "Data Area is required.");
        } catch (IllegalValueException ive) {
            throw new IllegalValueException(StdParm.DataArea.id, 
                                            _p13nData.getDataArea(), 
                                            methodSignature + ive.getMessage());
        }
        // check if the type was specified
        if (m_formUtil.isNullObject(_p13nData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormType.id, 
                                                        methodSignature + "Type is required.");
        }
        // check if the user name was specified
        else if (m_formUtil.isNullObject(_p13nData.getName()) && 
                 m_formUtil.isP13nTypeUser(_p13nData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormUserName.id, 
                                                        methodSignature + "User name is required.");
        }
        // check if the role name was specified
        else if (m_formUtil.isNullObject(_p13nData.getName()) && 
                 m_formUtil.isP13nTypeRole(_p13nData.getType())) {
            throw new RequiredParameterMissingException(StdParm.FormRoleName.id, 
                                                        methodSignature + "Role name is required.");
        }

        // check if the token was specified
        try {
            m_formUtil.validateName(_p13nData.getToken());
        } catch (RequiredParameterMissingException rpme) {
            throw new RequiredParameterMissingException(StdParm.Token.id, 
                                                        methodSignature + "Token Name is required.");
        } catch (IllegalValueException ive) {
            throw new IllegalValueException(StdParm.Token.id, 
                                            _p13nData.getToken(), 
                                            methodSignature + ive.getMessage());
        }
        return readForm(_p13nData);
    }

    /**
     * This method retrieves a List of forms by data area and token for the
     * current user and the user's portal role. The user form is included if it
     * exists; the role form is included if it exists, otherwise the global form
     * is included if that exists.
     * 
     * @param _p13nList The list of form personalization data.
     * @return The list of form personalization data.
     */
    public ListPersonalizationData getForms(ListPersonalizationData _p13nList) {
        final String methodSignature = "FormGetter:getForms(): ";
        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "processing request");
            String logStr = LoggingHelper.formatHeader("PERSONALIZATION LIST DATA") + 
                            (_p13nList != null ? _p13nList.toString() : "null");
            log.debug(methodSignature + logStr);
        }

        // check that the portaluser is valid
        if (m_formUtil.isNullObject(m_userProfile)) {
            throw new ComponentNotFoundException("UserProfile", 
                                                 methodSignature + "UserProfile not found.");
        }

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

        String role = null;
        try {
            List<Object> attr = m_userProfile.getAttributes("portalrole");
            role = (attr == null || attr.isEmpty()) ? null : (String)attr.get(0);
            if (m_formUtil.isNullObject(role)) {
                throw new ComponentNotFoundException("Portal Role", 
                                                     methodSignature + 
                                                     "Portal Role not found.");
            }
        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae, 
                                                                     methodSignature + 
                                                                     "Unable to retrieve Portal Role.");
        }

        // validate parameters
        if (log.isDebugEnabled()) {
            log.debug(methodSignature + "validating parameters");
        }

        // check if the data area was specified
        try {
            m_formUtil.validateName(_p13nList.getDataArea());
        } catch (RequiredParameterMissingException rpme) {
            throw new RequiredParameterMissingException(StdParm.DataArea.id, 
                                                        methodSignature + 
                                                        "Data Area is required.");
        } catch (IllegalValueException ive) {
            throw new IllegalValueException(StdParm.DataArea.id, 
                                            _p13nList.getDataArea(), 
                                            methodSignature + ive.getMessage());
        }
        // check if the token was specified
        try {
            m_formUtil.validateName(_p13nList.getToken());
        } catch (RequiredParameterMissingException rpme) {
            throw new RequiredParameterMissingException(StdParm.Token.id, 
                                                        methodSignature + "Token Name is required.");
        } catch (IllegalValueException ive) {
            throw new IllegalValueException(StdParm.Token.id, 
                                            _p13nList.getToken(), 
                                            methodSignature + ive.getMessage());
        }

        // collect the user form, plus the role form or, if the role form
        // doesn't exist, the global form.
        List<PersonalizationData> list = new ArrayList<PersonalizationData>();
        PersonalizationDataImpl userDTO = new PersonalizationDataImpl();
        userDTO.setDataArea(_p13nList.getDataArea());
        userDTO.setName(rmid);
        userDTO.setToken(_p13nList.getToken());
        userDTO.setType(StdConst.P13nType.USER.toString());
        PersonalizationData userForm = readForm(userDTO);
        if (m_formUtil.isNullObject(userForm.getData())) {
            if (log.isDebugEnabled()) {
                log.debug(methodSignature + userForm.getToken() + 
                          " customization not found for user " + userForm.getName());
            }
        } else {
            list.add(userForm);
        }

        PersonalizationDataImpl roleDTO = new PersonalizationDataImpl();
        roleDTO.setDataArea(_p13nList.getDataArea());
        roleDTO.setName(role);
        roleDTO.setToken(_p13nList.getToken());
        roleDTO.setType(StdConst.P13nType.ROLE.toString());
        PersonalizationData roleForm = readForm(roleDTO);
        if (m_formUtil.isNullObject(roleForm.getData())) {
            if (log.isDebugEnabled()) {
                log.debug(methodSignature + roleForm.getToken() + 
                          " customization not found for role " + roleForm.getName());
            }
            // get the global customization
            PersonalizationDataImpl globalDTO = new PersonalizationDataImpl();
            globalDTO.setDataArea(_p13nList.getDataArea());
            globalDTO.setToken(_p13nList.getToken());
            globalDTO.setType(StdConst.P13nType.GLOBAL.toString());
            PersonalizationData globalForm = readForm(globalDTO);
            if (m_formUtil.isNullObject(globalForm.getData())) {
                if (log.isDebugEnabled()) {
                    log.debug(methodSignature + "Global " + globalForm.getToken() + 
                              " customization not found.");
                }
            } else {
                list.add(globalForm);
            }
        } else {
            list.add(roleForm);
        }

        ListPersonalizationDataImpl p13nList = new ListPersonalizationDataImpl(_p13nList);
        p13nList.setData(list);
        return p13nList;
    }


    //~ Private methods ========================================================
    private PersonalizationData readForm(PersonalizationData p13nData) {
        // read the form
        PersonalizationDAO p13nDAO = DAOFactory.getPersonalizationDAO();
        return p13nDAO.readForm(p13nData);
    }

    //~ Instance Data ==========================================================
    private FormUtil m_formUtil = new FormUtil();
    private UserProfile m_userProfile;
}
