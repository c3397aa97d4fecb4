package com.lorrovia.ios.dig.db;

import com.lorrovia.rdtech.db.api.IDBReadCounter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DBReadCounter is a class that counts database reads (primarily) and compares it
 * against a maximum number per query.
 */
public class DBReadCounter 
    implements IDBReadCounter 
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/DBReadCounter.java,v 1.1.4.1 2008/05/15 10:47:47 jdoe Exp $";

    private static Log log = LogFactory.getLog( DBReadCounter.class );

    private int m_count = -1;
    private int m_max = -1;
    private String m_query;

    /**
     * Initializes this counter.
     * @param query The query string
     * @param max The maximum number of reads per query
     */
    public DBReadCounter( String query, int max )
    {
        m_query = query;
        m_max = max;
        m_count = 0;
    }

    /**
     * Increments the counter by one and logs a warning if needed.
     */
    public void increment( String signature )
    {
        if( m_count == -1 )
            return;

        m_count++;

        if( m_count > m_max )
        {
            if( log.isWarnEnabled() )
            {
                log.warn( "Maximum number of database reads per query exceeded: "
                        + String.valueOf( m_max ) + " :: "
                        + "Read API Signature: " + signature + " :: "
                        + "Query string: \"" + m_query + "\"." );
            }

            m_count = -1;
        }
    }
}
