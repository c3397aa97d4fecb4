/*
 * Shared validation and logging steps for the distribution group workers, which each subclass
 * calls in its own order before it touches storage. validateProfile yields the RMID that every
 * later transaction is begun with, checkSecurity refuses callers with no access to the group
 * definition function, and validateDistGroup and checkForMissingRequiredField reject blank
 * required names. validateMember confirms that a member refers to a stored group or list. Failures
 * are reported as runtime exceptions carrying the field or token involved, and the class keeps no
 * state of its own.
 */
package com.lorrovia.ios.distgroup.distgroup.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;
import com.lorrovia.ios.distgroup.distgroup.DistGroupMemberImpl;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistributionGroupDAO;
import com.lorrovia.ios.distgroup.distlist.DistListImpl;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;

// Base class for the distribution group workers
public class DistGroupBaseWorker
{
    // CVS revision id info.
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/impl/Attic/DistGroupBaseWorker.java,v 1.1.4.2 2007/10/31 22:39:44 devuser Exp $";

    //----------------------------------------------------------------------------
    // Method: validateProfile(UserProfile _userProfile)
    //----------------------------------------------------------------------------
    protected String validateProfile(UserProfile _userProfile)
    {

        // UserProfile must exist
        if(_userProfile == null)
        {
            // A null profile is refused before any call on it, so later steps can rely on having
            // one.
            throw new ComponentNotFoundException("UserProfile",
                                                 "validateProfile(): UserProfile not found.");
        }

        // RMID must exist
        String rmid = null;

        try
        {
            // getId can throw the checked AgentException, which the catch below turns into the
            // module's own runtime exception.
            rmid = _userProfile.getId();

            // Null and the empty string are both refused, but the value is not trimmed, so an RMID
            // made only of spaces passes.
            if((rmid == null) || ("".equals(rmid)))
            {
                throw new ComponentNotFoundException("RMID",
                                                     "validateProfile(): Rmid not found.");
            }
        }
        catch(AgentException ae)
        {
            // The prefix marks which step failed in the converted exception's message.
            throw AgentExceptionConversionUtil.convertAgentException(ae,
                                                                     "validateProfile(): ");
        }

        // Subclasses pass this value to TransactionController.begin and on to validateMember.
        return(rmid);
    }

    //----------------------------------------------------------------------------
    // Method: checkSecurity(IosSecurityRuntime  _secRuntime,
    //                       UserProfile         _userProfile,
    //                       DistGroup           _distGroupData,
    //                       String              _fc)
    //----------------------------------------------------------------------------
    protected void checkSecurity(IosSecurityRuntime  _secRuntime,
                                 UserProfile         _userProfile,
                                 DistGroup           _distGroupData,
                                 String              _fc)
    {

        try
        {
            // Access is decided from the function token and the profile alone; the group is used
            // only to fill the exception properties.
            if(_secRuntime.isExecutableSecured("dstlstgrpdef", _userProfile).isNoAccess())
            {
                SecurityViolationException sve =
                    new SecurityViolationException("dstlstgrpdef",
                                                   "checkSecurity(): token is secured");
                // The group's name and description travel on the exception so the refusal can be
                // reported against the request that caused it.
                sve.addProperty(StdParm.DistGroupName.id, _distGroupData.getName());
                sve.addProperty(StdParm.DistGroupDescription.id, _distGroupData.getDescription());

                throw(sve);
            }
        }
        catch(IosSecurityException se)
        {
            // When the security runtime itself fails, the request is refused with the token
            // "Unsure" rather than allowed to continue.
            SecurityViolationException sve =
                new SecurityViolationException("Unsure",
                                               "checkSecurity():Problem was found testing security.");
            sve.addProperty(StdParm.DistGroupName.id, _distGroupData.getName());
            sve.addProperty(StdParm.DistGroupDescription.id, _distGroupData.getDescription());

            throw(sve);
        }
    }

    //----------------------------------------------------------------------------
    // Method: validateDistGroup(DistGroup _distGroup)
    //----------------------------------------------------------------------------
    protected void validateDistGroup(DistGroup _distGroup)
    {

        // check that required fields are populated
        checkForMissingRequiredField(_distGroup.getName(), StdParm.DistGroupName.id);
    }

    //----------------------------------------------------------------------------
    // Method: validateMember(GroupMember  _member,
    //                        String       _rmid)
    //----------------------------------------------------------------------------
    protected void validateMember(GroupMember  _member,
                                  String       _rmid)
    {
        // name is required
        checkForMissingRequiredField(_member.getName(), StdParm.GroupMemberName.id);

        // see if the member being added already exists by name.

        TransactionController.begin(_rmid);

        // The transaction begun above covers only the existence lookup, so each call to
        // validateMember opens and closes its own; the name check runs before the begin and throws
        // without opening one.
        try
        {

            // Groups are tested first, so any member that is a DistGroup is looked up among
            // groups; a member of neither type gets no lookup and the transaction is simply
            // committed.
            if(_member instanceof DistGroup)
            {
                DistributionGroupDAO distGroupDAO = DAOFactory.getDistributionGroupDAO();

                if(distGroupDAO.distGroupExists((DistGroup)_member) == false)
                {
                    // A nested group that is not stored is refused with the member name as the bad
                    // value.
                    throw new IllegalValueException(StdParm.GroupMemberName.id,
                                                    _member.getName(),
                                                    "validateMember(): "
                                                        + "Distribution Group doesn't exist");
                }
            }
            else if(_member instanceof DistGroupMemberImpl)
            {
                // A list is looked up by building a throwaway DistListImpl from the member's name
                // and description, because the list DAO takes a list object rather than a member.
                DistListImpl distList = new DistListImpl();
                distList.setName(_member.getName());
                distList.setDescription(_member.getDescription());

                DistListDAO distListDAO = DAOFactory.getDistListDAO();

                if(distListDAO.distListExists(distList) == false)
                {
                    throw new IllegalValueException(StdParm.GroupMemberName.id,
                                                    _member.getName(),
                                                    "validateMember(): "
                                                        + "Distribution List doesn't exist");
                }
            }

            // Commit sits inside the try, so an exception from the commit is also followed by a
            // rollback.
            TransactionController.commit();
        }
        catch(RuntimeException re)
        {
            // Both the not-found exceptions thrown above and any runtime failure from a DAO arrive
            // here, so the transaction is closed before the exception leaves.
            TransactionController.rollback();
            throw re;
        }
    }

    //----------------------------------------------------------------------------
    // Method: logServiceProcessingMessage(Log _log,
    //                                     String _msgPrefix,
    //                                     Object _dto)
    //----------------------------------------------------------------------------
    protected void logServiceProcessingMessage(Log _log, String _msgPrefix, Object _dto)
    {
        String headerStr = null;

        // A null DTO is not a DistGroupMemberImpl, so it gets the group header and is printed as
        // the text null.
        if (_dto instanceof DistGroupMemberImpl)
        	headerStr = "DISTRIBUTION MEMBER";          
        else
        	headerStr = "DISTRIBUTION GROUP DATA";

        // Callers guard their calls with isDebugEnabled; this method itself writes at debug level
        // without checking.
        _log.debug(_msgPrefix + "processing request");
        StringBuffer logStr = new StringBuffer();
        // Example: the prefix "addMember(): " and a member object give "addMember(): : ", then the
        // formatted header, then the member's toString.
        logStr.append(_msgPrefix)
              .append(": ")
              .append(LoggingHelper.formatHeader(headerStr))
              .append((_dto != null ? _dto.toString() : "null"));
        _log.debug(logStr.toString());
    }

    //----------------------------------------------------------------------------
    // Method: checkForMissingRequiredField(String _value, String _fieldName)
    //----------------------------------------------------------------------------
    protected void checkForMissingRequiredField(String _value, String _fieldName)
    {
        // Trimming makes a value of spaces count as missing: "   " throws, while " a " passes and
        // is left as given.
        if((_value == null) || (_value.trim().equals("")))
        {
            StringBuffer msg = new StringBuffer();
            msg.append("checkForMissingRequiredField(): ")
               .append(_fieldName)
               .append(" is required.");

            // The field id is carried apart from the message so callers can tell which parameter
            // was missing.
            throw new RequiredParameterMissingException(_fieldName, msg.toString());
        }
    }
}
