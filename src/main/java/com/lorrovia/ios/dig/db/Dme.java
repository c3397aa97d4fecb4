package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.rdtech.shared.action.async.AsyncActionStatus;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Dme class represents a view of the Data Mapping Engine that an
 * application can use to request records.
 */
public class Dme
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/Dme.java,v 1.3.2.1.2.3 2008/07/31 06:04:14 asmith Exp $";

    public static final String PROGRAM_NAME = "Dme";

    private static Log log = LogFactory.getLog( Dme.class );

    private static final String STATUS = "[STATUS] ";

    private DigObject dig = null;

    /**
     * Gets records from a data mapping request.
     *
     * <p>
     *
     * @param dmeRequest Contains the name/value pairs that identify the file,
     *                   fields, keys, and such used to process the request.
     * @return A recordset containing the records returned from the request.
     *
     * @exception DmeException
     * @exception AgentException
     */
    public RecordSet executeRequest( DmeRequest dmeRequest )
        throws AgentException
    {
        return executeRequest( dmeRequest, null );
    } // end executeRequest( DmeRequest )

    /**
     * Gets records from a data mapping request and sets the request user attributes.
     *
     * <p>
     *
     * @param dmeRequest Contains the name/value pairs that identify the file,
     *                   fields, keys, and such used to process the request.
     * @param userProfile The attributes associated with the user making the request.
     * @return A recordset containing the records returned from the request.
     *
     * @exception DmeException
     * @exception AgentException
     */
    public RecordSet executeRequest( DmeRequest dmeRequest, UserProfile userProfile )
        throws AgentException
    {
        if( log.isDebugEnabled() )
        {
            log.debug( STATUS + dmeRequest.getRequester() + " :: " + dmeRequest.getQueryString() );
        }
        
        RecordSet rs = null;

        if( userProfile != null )
        {
            dmeRequest = addUserInfo( dmeRequest, userProfile );
        } // end if ( userProfile != null )

        dig = new DigObject();
        rs = dig.executeRequest( dmeRequest, userProfile );

        return rs;
    } // end executeRequest( DmeRequest, UserProfile )

    private DmeRequest addUserInfo( DmeRequest dmeRequest, UserProfile user )
        throws AgentException
    {
        List attrList = user.getAttributes( "Language" );
        if( attrList.size() > 0 )
        {
            dmeRequest.setLanguage( (String) attrList.get( 0 ) );

        } // end if ( attrList.size() > 0 )

        attrList = user.getAttributes( "Locale" );
        if( attrList.size() > 0 )
        {
            dmeRequest.setLocale( (String) attrList.get( 0 ) );
        }
        else if( dmeRequest.getLocale() == null )
        {
            dmeRequest.setLocale( "DEFAULT" );
        }

        return dmeRequest;

    } // end addUserInfo( DmeRequest, UserProfile )

    public int getStatus()
    {
        if( dig != null )
        {
            return dig.getStatus();
        }
        else
        {
            return AsyncActionStatus.READY;
        }
    } // end getStatus()

    public int getProgress()
    {
        if( dig != null )
        {
            return dig.getProgress();
        }
        else
        {
            return 0;
        }
    } // end getProgress()

    public void cancel()
    {
        if( dig != null )
        {
            dig.cancel();
        }
    } // end cancel()

}
