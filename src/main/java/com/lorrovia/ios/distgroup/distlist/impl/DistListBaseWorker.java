/*
 * Provides the checks shared by the distribution list workers that extend it: resolving the
 * caller's id, testing access to the grpdef token, validating list names and users, filling user
 * defaults, and debug logging. Each check signals failure by throwing an unchecked exception,
 * which stops the calling worker. validateUser is the only helper here that touches the database,
 * and it opens and ends its own transaction.
 */
package com.lorrovia.ios.distgroup.distlist.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.common.impl.UserNotFoundException;
import com.lorrovia.ios.distgroup.distlist.DistList;
import com.lorrovia.ios.distgroup.distlist.DistListConst;
import com.lorrovia.ios.distgroup.distlist.DistListUser;
import com.lorrovia.ios.distgroup.distlist.DistListUserImpl;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListUserDAO;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;

public class DistListBaseWorker
{
	public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/impl/Attic/DistListBaseWorker.java,v 1.1.4.2 2007/10/31 22:40:04 jdoe Exp $";

	/**
	* Validate the passed <code>Userprofile</code><br>
	* @param _userProfile
	* @return the user's RMID - String
	* @throws ComponentNotFoundException
	*/
	public String validateProfile(UserProfile _userProfile)
	{
		if (_userProfile == null)
		{
			throw new ComponentNotFoundException("UserProfile","validateProfile(): UserProfile not found.");
		}
		String rmid = null;
		try {
			rmid = _userProfile.getId();
			// An empty id is rejected, but a blank id such as a single space passes, because no
			// trim is applied here as it is in checkForMissingRequiredField.
			if (rmid == null || "".equals(rmid) ) {
				throw new ComponentNotFoundException("RMID","validateProfile(): Rmid not found.");
			}
		}
		catch ( AgentException ae ) {
			// The checked AgentException from getId is turned into the exception returned by the
			// conversion utility, which is thrown in its place.
			throw AgentExceptionConversionUtil.convertAgentException(ae, "validateProfile(): ");
		}
		return rmid;
	}

	/**
	 * Throws SecurityViolationException when the runtime reports no access to grpdef for this
	 * profile. The list name and description are attached so the error identifies which list was
	 * refused. Any other access level returns normally.
	 */
	public void checkSecurity(IosSecurityRuntime _secRuntime,
			                  UserProfile _userProfile,
			                  DistList _distListData,
			                  String _fc)
	{

		try
		{
			if ( _secRuntime.isExecutableSecured("grpdef", _userProfile).isNoAccess() )
			{
				SecurityViolationException sve = new SecurityViolationException("grpdef",
						                                    					"checkSecurity(): token is secured");
				sve.addProperty(StdParm.DistListName.id, _distListData.getName());
				sve.addProperty(StdParm.DistListDescription.id, _distListData.getDescription());
				throw sve;
			}
		}
		catch( IosSecurityException se)
		{
			// A failure while testing security is treated like a denial, reported under the token
			// Unsure with the same list details.
			SecurityViolationException sve = new SecurityViolationException("Unsure",
					                                                        "checkSecurity():Problem was found testing security.");
			sve.addProperty(StdParm.DistListName.id, _distListData.getName());
			sve.addProperty(StdParm.DistListDescription.id, _distListData.getDescription());
			throw sve;
		}
		return;
	}

	/**
	 * @precondition Transaction must not be open
	 * @param _userData
	 * @param _rmid
	 * @throws IllegalValueException
	 * @throws UserNotFoundException
	 */
	public void validateUser(DistListUser _userData, String _rmid)
	{
		// Checked before the transaction begins, so a blank user name fails without reaching the
		// DAO.
		checkForMissingRequiredField(_userData.getUserName(), StdParm.UserName.id );

		// Test for User existence
		DistListUserDAO userDAO = DAOFactory.getDistListUserDAO();
		// Every path below ends this transaction. It commits after all checks pass, or rolls back
		// and rethrows for any RuntimeException, including the not-found and illegal-value
		// exceptions raised inside.
		TransactionController.begin(_rmid);
		try
		{
			if (!userDAO.userExists(_userData))
			{
				throw new UserNotFoundException(StdParm.UserName.id,
						_userData.getUserName(),
				"User Not Found.");
			}
			Boolean autoPrint = _userData.isAutoPrint();
			// Printer and copy checks run only when autoPrint is explicitly true; null or false
			// skips them. The null test comes first so unboxing cannot fail.
			if(autoPrint != null && autoPrint)
			{
				String printer = _userData.getPrinterName();
				checkForMissingRequiredField(printer,StdParm.Printer.id);
				if (!userDAO.printerExists(_userData))
				{
					throw new IllegalValueException(StdParm.Printer.id,
							printer,
					"Printer Not Found.");
				}
				Integer numCopies = _userData.getNumberCopies();
				// Null and zero copies pass; only a negative count fails, so -1 raises
				// IllegalValueException with the value -1.
				if((numCopies != null) && (numCopies < 0))
				{
					throw new IllegalValueException(StdParm.NumCopies.id,
								                    numCopies.toString(),
								                    "validateUser(): " + StdParm.NumCopies.id + " cannot be negative.");
				}
			}
			TransactionController.commit();
		}
		catch(RuntimeException re)
		{
			TransactionController.rollback();
			throw re;
		}
		return;
	}

	/**
	* Validate the passed <code>DistList</code><br>
	* @param _distListData
	* @throws RequiredParameterMissingException
	*/
	public void validateDistList(DistList _distListData)
	{
		// Only the name is required here; the description and users are not examined.
		checkForMissingRequiredField(_distListData.getName(), StdParm.DistListName.id );
	}

	public void logServiceProcessingMessage(org.apache.commons.logging.Log _log, String _msgPrefix, Object _dto)
	{
		String headerStr = null;
		// A user gets the user header. Anything else, including null, gets the list header, and a
		// null dto is printed as the text null.
		if (_dto instanceof DistListUser)
		{
			headerStr = "DISTRIBUTION LIST USER";
		}
		else
		{
			headerStr = "DISTRIBUTION LIST DATA";
		}

		_log.debug(_msgPrefix + "processing request");
		StringBuffer logStr = new StringBuffer();
		logStr.append(_msgPrefix).append(": ")
			  .append(LoggingHelper.formatHeader(headerStr))
		      .append(_dto != null ? _dto.toString() : "null");
		_log.debug(logStr.toString());
	}

	/**
	 * Returns a new DistListUserImpl built from the user and bound to the list name. A null save
	 * becomes true and a null autoPrint becomes false. With autoPrint on, missing copies default
	 * to DEFAULT_NUMCOPIES; with it off, the printer and copies are cleared. For example,
	 * autoPrint null, printer P1 and copies 3 gives autoPrint false, printer null and copies null.
	 */
	public DistListUser setUserDefaults(DistListUser _user,
                                        String _listName)
	{
        DistListUserImpl userImpl = new DistListUserImpl(_user);
        userImpl.setDistListName(_listName);

        if(userImpl.isSave() == null)
        {
			userImpl.setSave(true);
        }
        
        Boolean autoPrint = userImpl.isAutoPrint();
        if (autoPrint == null)
        {
			userImpl.setAutoPrint(false);
        }
        
        // autoPrint cannot be null here, since the step above replaced null with false.
        if(userImpl.isAutoPrint())
        {
	        if(userImpl.getNumberCopies() == null)
	        {
				userImpl.setNumberCopies(DistListConst.DEFAULT_NUMCOPIES);
	        }
        }
        else
        {
			userImpl.setPrinterName(null);
			userImpl.setNumberCopies(null);
        }
        return userImpl;
	}

	/**
	 * Validate a required field to see that if it is present.
	 * @param _value The field value to check.
	 * @param _fieldName The field name.
	 * @throws com.lorrovia.ios.common.impl.RequiredParameterMissingException
	 */
	public void checkForMissingRequiredField(String _value, String _fieldName)
	{
		// Whitespace is trimmed first, so a value of two spaces counts as missing and throws
		// RequiredParameterMissingException.
		if(_value != null && !_value.trim().equals(""))
		{
			return;
		}

		StringBuffer msg = new StringBuffer();
		msg.append("checkForMissingRequiredField(): ")
		   .append(_fieldName)
		   .append(" is required.");

		throw new RequiredParameterMissingException(_fieldName, msg.toString());
	}
}
