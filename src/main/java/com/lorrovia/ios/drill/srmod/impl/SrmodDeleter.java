/*
 * Deletes one stored SrmodData record on behalf of a user. The constructor reads the user's id
 * from the profile up front, so a missing or empty id fails before any delete is attempted.
 * deleteSrmod then builds a DAO scoped to that id, passes the request to it and returns a fixed
 * message. Errors reach the caller only as exceptions.
 */
package com.lorrovia.ios.drill.srmod.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.drill.exceptions.SrmodException;
import com.lorrovia.ios.drill.srmod.SrmodDAO;
import com.lorrovia.ios.drill.srmod.SrmodDAOImpl;
import com.lorrovia.ios.drill.srmod.SrmodData;
import com.lorrovia.ios.util.LoggingHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SrmodDeleter {

	private SrmodData m_SrmodData;

    private String m_rmid;

    private static final Log log = LogFactory.getLog( SrmodDeleter.class );

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/srmod/impl/Attic/SrmodDeleter.java,v 1.1.4.1.2.2 2007/04/06 14:30:13 devone Exp $";

    public SrmodDeleter( SrmodData request, UserProfile _userProfile )
    {
        m_SrmodData = request;
		try
		{
			// getId may throw AgentException. It is converted and rethrown, and because the
			// constructor declares no checked exceptions, what is thrown here must be unchecked.
			m_rmid = _userProfile.getId();
			// A null or empty id is rejected, so deleteSrmod never builds a DAO without a usable
			// id.
			if ((m_rmid == null) || ("".equals(m_rmid)))
			{
				throw new ComponentNotFoundException("RMID", "SrmodDeleter:SrmodDeleter():could not retrieve rmid from UserProfile");
			}
		} catch (AgentException ae)
		{
			throw AgentExceptionConversionUtil.convertAgentException(ae,"SrmodDeleter:SrmodDeleter():");
		}
    }

    public String deleteSrmod()
    throws SrmodException
    {
        // The guard keeps toString of the request from running unless debug is on. A null request
        // is logged as the text "null".
        if ( log.isDebugEnabled() )
        {
            log.debug( "deleteSrmod(): processing request" );
            String logStr = LoggingHelper.formatHeader( "SRMOD DATA" )
                + (( m_SrmodData != null ) ? m_SrmodData.toString() : "null");
            log.debug( "deleteSrmod(): " + logStr );
        }


		log.debug("SrmodDeleter:deleteSrmod():received parameters, starting delete.");

		// A new DAO is created on each call, scoped to the id captured at construction.
		SrmodDAO srmodDAO = new SrmodDAOImpl(m_rmid);

		srmodDAO.deleteSrmodData(m_SrmodData);

		log.debug("SrmodDeleter:deleteSrmod():finished deleting srmod, returning.");

		// The same string is returned on every success, so callers can tell success from failure
		// only by whether an exception is thrown.
		return "Delete Srmod Completed Successfully." ;
    }
}
