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

/**
 *  The FormPublisher will persist form personalizations.  This is done by 
 *  retrieving the parameters from the PersonalizationData transfer object, 
 *  validating them, and then invoking the PersonalizationDAO to handle 
 *  the actual file system interactions.
 */
public class FormPublisher
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/impl/Attic/FormPublisher.java,v 1.1.2.6 2008/12/16 02:36:50 devuser Exp $";

    private static final Log log = LogFactory.getLog(FormPublisher.class);

    /**
     * Stores the references only; nothing is checked until publishForm runs.
     */
    public FormPublisher(PersonalizationData _p13nData, UserProfile _userProfile)
    {
        m_p13nData = _p13nData;
        m_userProfile = _userProfile;
    }

    /**
     * Writes a file containing form customization data.
     * 
     * Returns a status message if successfully written.
     * 
     * Input Parameters: dataArea - the data area that this customization is based on
     *                   type - the type of customization, i.e. user, role, global
     *                   name - the entity that this customization is pertinent to
     *                   data - the customization data
     *                   token - the name of the customization
     * 
     * Permission/Security: Only a Portal administrator may perform this action.
     *                      Users and roles can operate only under their own space.
     * 
     * Throws SecurityViolationException: if a non-admin attempts a disallowed operation
     */
    public String publishForm()
    {
        // Prefix added to every log line and exception message from this method.
        String methodSignature = "FormPublisher:publishForm(): ";
        
        if (log.isDebugEnabled())
        {
            log.debug(methodSignature + "processing request");
            // The data object may be null here, so it is logged as "null" rather than
            // dereferenced.
            String logStr = LoggingHelper.formatHeader("PERSONALIZATION DATA") + (m_p13nData == null ? "null" : m_p13nData.toString());
            log.debug(methodSignature + logStr);
        }

        // Retrieve user profile and validate the portal admin value, and use it to determine whether this user 
        // can publish forms to other users.

        if (m_formUtil.isNullObject(m_userProfile))
        {
            throw new ComponentNotFoundException("UserProfile", methodSignature + "UserProfile not found.");
        }

        // The caller's id is compared against the customization name further down, so it must be
        // known before any parameter checks. An empty id counts as missing, the same as null.
        String rmid = null;
        try
        {
            rmid = m_userProfile.getId();
            if (m_formUtil.isNullObject(rmid))
                throw new ComponentNotFoundException("RMID", methodSignature + "Rmid not found.");
        }
        catch (AgentException ae)
        {
            // AgentException is converted here, so callers of publishForm see only the converted
            // exception type.
            throw AgentExceptionConversionUtil.convertAgentException(ae, methodSignature + "Unable to retrieve Rmid.");
        }

        try
        {
            // Only the first value of the attribute is read. Its value is "YES" in any letter case
            // for an admin; any other value makes the caller a non-admin.
            List<Object> attr = m_userProfile.getAttributes("portaladmin");
            String admin = (attr == null || attr.isEmpty()) ? null : (String) attr.get(0);
            // attr has only one value - yes|no
            if (m_formUtil.isNullObject(admin))
                throw new ComponentNotFoundException("PortalAdmin", methodSignature + "PortalAdmin not found.");

            // This must be set before the restriction checks below. It defaults to false, so
            // skipping this step would treat everyone as a non-admin.
            m_isPortalAdmin = m_formUtil.isPortalAdmin(admin);
        }
        catch (AgentException ae)
        {
            throw AgentExceptionConversionUtil.convertAgentException(ae,
                    methodSignature + "Unable to retrieve PortalAdmin attribute.");
        }

        // Validate input parameters.  Protect against potential attempts to breach file-system security.

        if (log.isDebugEnabled()) 
            log.debug(methodSignature + "validating parameters");

        // validate that a data area has been specified
        try { m_formUtil.validateName(m_p13nData.getDataArea()); }
        catch (RequiredParameterMissingException rpme)
        {
            // The data area is rethrown with its own parameter id, so the caller can tell which
            // field failed. The validator's generic message is replaced.
            throw new RequiredParameterMissingException(StdParm.DataArea.id, methodSignature + "Data Area is required.");
        }
        catch (IllegalValueException ive)
        {
            // Keeps the validator's message but attaches the data area's parameter id and
            // offending value.
            throw new IllegalValueException(StdParm.DataArea.id, m_p13nData.getDataArea(), methodSignature + ive.getMessage());
        }

        // validate the parameter type
        if (m_formUtil.isNullObject(m_p13nData.getType()))
        {
            // Type is checked before the admin restrictions. A missing type therefore reports a
            // missing parameter rather than a security violation.
            throw new RequiredParameterMissingException(StdParm.FormType.id, methodSignature + "Type is required.");
        }
        // Restrictions:  The portal admin can work with everything
        //                Users cannot work with global or other users
        //                Roles cannot work with global or other roles
        if (!m_isPortalAdmin)
        {
            // A non-admin may publish only the USER type; role and global types are rejected here.
            if (!m_formUtil.isP13nTypeUser(m_p13nData.getType()))
            {
                throw new SecurityViolationException("FormPublisher", methodSignature + "Must be a Portal Administrator.");
            }
            // The comparison is exact and case-sensitive. Because rmid is non-empty, a non-admin
            // that passes this check always has a non-empty name, so the missing-name checks below
            // can only fire for admins.
            if (!m_formUtil.equals(rmid, m_p13nData.getName()))
            {
                throw new SecurityViolationException("FormPublisher", methodSignature + "Can only publish your own customizations.");
            }
        }

        // validate the form customization name, if type != global
        if (m_formUtil.isNullObject(m_p13nData.getName()) && m_formUtil.isP13nTypeUser(m_p13nData.getType()))
        {
            // Only the user and role types require a name. A global customization may leave it
            // empty.
            throw new RequiredParameterMissingException(StdParm.FormUserName.id, methodSignature + "User name is required.");
        }
        if (m_formUtil.isNullObject(m_p13nData.getName()) && m_formUtil.isP13nTypeRole(m_p13nData.getType()))
        {
            throw new RequiredParameterMissingException(StdParm.FormRoleName.id, methodSignature + "Role name is required.");
        }
        // A name given with the global type is not validated, since the global path in
        // FormUtil.getPath does not use the name.
        if (!m_formUtil.isNullObject(m_p13nData.getName()) && !m_formUtil.isP13nTypeGlobal(m_p13nData.getType()))
        {
            try { m_formUtil.validateName(m_p13nData.getName()); }
            catch (RequiredParameterMissingException rpme)
            {
                // The parameter id is chosen by type. ROLE reports the role-name id; every other
                // type reports the user-name id.
                throw new RequiredParameterMissingException(m_formUtil.isP13nTypeRole(m_p13nData.getType())
                        ? StdParm.FormRoleName.id : StdParm.FormUserName.id, methodSignature + "Name is required.");
            }
            catch (IllegalValueException ive)
            {
                throw new IllegalValueException(m_formUtil.isP13nTypeRole(m_p13nData.getType())
                        ? StdParm.FormRoleName.id : StdParm.FormUserName.id, m_p13nData.getName(), methodSignature + ive.getMessage());
            }
        }

        // validate the form customization data
        if (m_formUtil.isNullObject(m_p13nData.getData()))
        {
            // Form data is only checked for presence; its content is not validated here.
            throw new RequiredParameterMissingException(StdParm.FormData.id, methodSignature + "Form Data is required.");
        }

        // validate the token name
        try { m_formUtil.validateName(m_p13nData.getToken()); }
        catch (RequiredParameterMissingException rpme)
        {
            // The token goes through the same file-name rules as the data area and the name.
            throw new RequiredParameterMissingException(StdParm.Token.id, methodSignature + "Token Name is required.");
        }
        catch (IllegalValueException ive)
        { 
            throw new IllegalValueException(StdParm.Token.id, m_p13nData.getToken(), methodSignature + ive.getMessage());
        }

        // persist the customization
        PersonalizationDAO p13nDAO = DAOFactory.getPersonalizationDAO();
        // Reached only after every check above has passed, so a thrown exception means nothing was
        // written.
        p13nDAO.writeForm(m_p13nData);

        // A fixed text is returned; every failure surfaces as an exception, not as a return value.
        return "Publish Form Personalization Completed Successfully.";
    }

    /**
     * Each publisher gets its own FormUtil. m_isPortalAdmin stays false until publishForm sets it.
     */
    private FormUtil m_formUtil = new FormUtil();
    private boolean m_isPortalAdmin;
    private PersonalizationData m_p13nData;
    private UserProfile m_userProfile;

}
