package com.lorrovia.ios.dig.db;

import com.lorrovia.util.eli.EliEnv;

/**
 * The DmeRequest class contains all of the values needed
 * to process a given request. It contains:
 *    product line/file/field names
 *    filter string
 *    keys/sort data and direction
 *    output format
 */
public class DmeRequest
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/DmeRequest.java,v 1.3.2.1.2.14 2010/02/02 21:32:13 bnguyen Exp $";

    private static final String DEFAULT_REQUESTER = "Dme"; // constant

    private static final int DEFAULT_MAX_RECORDS_DEFAULT = 10000; // constant
    private static int defaultMaxRecords = DEFAULT_MAX_RECORDS_DEFAULT;

    private static final int DEFAULT_MAX_RECORDS_XML = 25; // constant
    private static int DEFAULT_OTM_RECORDS = DEFAULT_MAX_RECORDS_XML; // used when One-To-Many max is NOT specified

    private String requester;

    private String queryString;

    private String productLine; // PROD
    private String fileName;    // FILE
    private String[] fieldNames;// FIELD
    private String indexName;   // INDEX
    private String[] keyValues; // KEY or K1, K2, ...
    private String[] beginKeyValues; // BEGIN or SK1, SK2, ...
    private String[] conditions; // COND
    private String filterString; // SELECT
    private String locale; // LOCALE
    private String language;
    private boolean useTree;
    private boolean useDelimited = true;  // Indicates whether parameters are delimited
                                          // or are given as named values K(n), SK(n).

    private String[] sortFieldNames; // SORTASC || SORTDESC

    private int maxRecords = defaultMaxRecords;   // MAX
    private boolean wasMaxSet; // has an explicit MAX been set?
    private int otmMax = DEFAULT_OTM_RECORDS; // OTMMAX
    private boolean doReverseList = true;
    private boolean isPreviousCall; // "PREV" is true; "BEGIN" is false
    private boolean isIncPreviousCall; // "INCPREV" is true; "BEGIN" is false
    private boolean isSortAsc = true; // true is "SORTASC"; false is "SORTDESC"

    // Extension cols
    private boolean xCols = false; // by default
    private boolean xCount = false; // by default
    private boolean xIda = false; // by default
    private boolean xKeys = false; // by default
    private boolean xNext = false; // by default
    private boolean xRels = false; // by default

    private String outputType;   // Defines type of output
    private String systemCode;
    private String metaDataOption; // for Metadata
    private String totalType; // for Totals (GROUP)
    private String totalPeriod; // for Totals (GROUP)
    private String totalPeriodEnd; // for Totals (GROUP)
    private String totalDateFieldName; // for Totals (TOTALS)
    private String dbDebug;

    private boolean m_securedQuery = true; // default - query is secured

    private boolean m_doStartsWith = false;  // used for "starts with user values"

    // Maximum number of records that may be returned by a query.
    private int maxRecsQuery = -1; // default is -1

    /**
     * This contains the filter string that has been
     * constructed for the query.
     */
    private String m_constructedFilterString;

    /**
     * This is filter values (of any key fields specified
     * by end user) used with the constructed filter string.
     */
    private String[] m_constructedFilterStringValues;

    /** Construct a new DmeRequest.
     *
     * <p>
     *
     * @param requester The calling application or agent.
     * @param productLine The product line to be accessed.
     * @param fileName The file mapping to be accessed.
     *
     *
     * @exception DmeException
     */
    public DmeRequest(String requester, String productLine, String fileName)
        throws DmeException
    {
        if( productLine == null )
        {
            throw new DmeException( DmeException.VALUE_IS_NULL, new String[] { "Product line" } );
        }
        if( fileName == null )
        {
            throw new DmeException( DmeException.VALUE_IS_NULL, new String[] { "File name" } );
        }

        this.requester = ( requester == null ) ? DEFAULT_REQUESTER : requester;
        this.productLine = productLine;
        this.fileName = fileName;

        initMaxRecsQuery();

        // If it is set, use it.
        defaultMaxRecords = ( maxRecsQuery != -1 ) ? maxRecsQuery : DEFAULT_MAX_RECORDS_DEFAULT;
        maxRecords = defaultMaxRecords;
    }

    /**
     * Initializes the maximum records per query from the environment properties.
     */
    private void initMaxRecsQuery()
    {
        String value = EliEnv.getInstance().getProperty( "com.lorrovia.ios.dig.db.maxRecsQuery", null );

        if( value == null )
        {
            maxRecsQuery = -1;
            return;
        }

        try
        {
            maxRecsQuery = Integer.parseInt( value );
        }
        catch( NumberFormatException nfe )
        {
            maxRecsQuery = -1;

        } // end catch
    }

    // ------------------------------
    public String[] getBeginKeyValues()
    {
        return beginKeyValues;
    } // end getBeginKeyValues()

    public void setBeginKeyValues( String[] beginKeyValues )
    {
        this.beginKeyValues = beginKeyValues;
    } // end setBeginKeyValues()

    // ------------------------------

    // used for "starts with user values"
    public void setDoStartsWith( boolean isApply )
    {
        m_doStartsWith = isApply;
    } // end setDoStartsWith();

    public boolean isDoStartsWith()
    {
        return m_doStartsWith;
    } // end isDoStartsWith();

    // ------------------------------
    public String[] getConditions()
    {
        return conditions;
    } // end getConditions()

    public void setConditions( String[] conditions )
    {
        this.conditions = conditions;
    } // end setConditions()

    // ------------------------------
    public String[] getFieldNames()
    {
        return fieldNames;
    } // end getFieldNames()

    public void setFieldNames( String[] fieldNames )
    {
        this.fieldNames = fieldNames;
    } // end setFieldNames()

    // ------------------------------
    public String getFileName()
    {
        return fileName;
    } // end getFileName()

    // ------------------------------
    public String getFilterString()
    {
        return filterString;
    } // end getFilterString()

    public void setFilterString( String filterString )
    {
        this.filterString = filterString;
    } // end setFilterString()

    // ------------------------------
    public String getConstructedFilterString()
    {
        return m_constructedFilterString;
    } // end getConstructedFilterString()

    public void setConstructedFilterString( String filterString )
    {
        m_constructedFilterString = filterString;
    } // end setConstructedFilterString()

    // ------------------------------
    public String[] getConstructedFilterStringValues()
    {
        return m_constructedFilterStringValues;
    }// end getConstructedFilterStringValues();

    public void setConstructedFilterStringValues(String[] filterStringValues)
    {
        this.m_constructedFilterStringValues = filterStringValues;

    }// end setConstructedFilterStringValues();

    // ------------------------------
    /**
     * Gets the specific index name to be used for
     * key value handling.
     */
    public String getIndexName()
    {
        return indexName;
    } // end getIndexName()

    public void setIndexName( String indexName )
    {
        this.indexName = indexName;
    } // end setIndexName()

    // ------------------------------
    public boolean isIncPreviousCall()
    {
        return isIncPreviousCall;
    } // end isIncPreviousCall()

    public void setIncPreviousCall( boolean isIncPreviousCall )
    {
        this.isIncPreviousCall = isIncPreviousCall;
    } // end setIncPreviousCall()

// ======================
    public boolean isDoReverse()
    {
        return doReverseList;
    } // end isDoReverse()

    public boolean isPreviousCall()
    {
        return isPreviousCall;
    } // end isPreviousCall()

    public void setPreviousCall( boolean isPreviousCall )
    {
        setPreviousCall( isPreviousCall, true );
    } // end setPreviousCall( boolean )

    public void setPreviousCall( boolean isPreviousCall, boolean doReverseList )
    {
        this.isPreviousCall = isPreviousCall;
        this.doReverseList = doReverseList;
    } // end setPreviousCall( boolean, boolean )

    // ------------------------------
    public boolean isSortAsc()
    {
        return isSortAsc;
    } // end isSortAsc()

    public void setSortAsc( boolean isSortAsc )
    {
        this.isSortAsc = isSortAsc;
    } // end setSortAsc()

    // ------------------------------
    public String[] getKeyValues()
    {
        return keyValues;
    } // end getKeyValues()

    public void setKeyValues( String[] keyValues )
    {
        this.keyValues = keyValues;
    } // end setKeyValues()

    // ------------------------------
    public String getLanguage()
    {
        return language;
    } // end getLanguage()

    public void setLanguage( String language )
    {
        this.language = language;
    } // end setLanguage()

    // ------------------------------
    public String getLocale()
    {
        return locale;
    } // end getLocale()

    public void setLocale( String locale )
    {
        this.locale = locale;
    } // end setLocale()

    // ------------------------------
    public int getMaxRecords()
    {
        return maxRecords;
    } // end getMaxRecords()

    public void setMaxRecords( int maxRecords )
    {
        this.maxRecords = maxRecords;
        wasMaxSet = true;
    } // end setMaxRecords( int )

    public void setDefaultMaxRecords()
    {
        this.maxRecords = DEFAULT_MAX_RECORDS_XML;
    } // end setDefaultMaxRecords()

    public void setDefaultMaxRecords( String xoutputType )
    {
        if( ( xoutputType != null ) && xoutputType.equalsIgnoreCase( "CSV" ) )
        {
            this.maxRecords = defaultMaxRecords;
        }
        else
        {
            this.maxRecords = DEFAULT_MAX_RECORDS_XML;
        }
    } // end setDefaultMaxRecords( String )

    /**
     * Determines if setMaxRecords() has been called or not.
     * This can be used to decide whether to set default max records.
     * @return <code>true</code> if setMaxRecords() has been called,
     * or <code>false</code> if not.
     */
    boolean wasMaxSet()
    {
        return wasMaxSet;
    } // end wasMaxSet()

    /** Sets the max records value.
     * This method converts the specified String to an int,
     * subject to a try-catch around Integer.parseInt().
     * @param maxRecs The MAX value to convert.
     */
    public void setMaxRecords( String maxRecs )
    {
        if( maxRecs == null )
        {
            return;
        }

        maxRecs = maxRecs.trim();

        try
        {
            this.maxRecords = Integer.parseInt( maxRecs );
            wasMaxSet = true;
        }
        catch( NumberFormatException e )
        {
            // do nothing.
        }

    } // end setMaxRecords( String )

// --------------------------
    public String getMetaDataOption()
    {
        return metaDataOption;
    } // end getMetaDataOption()

    public void setMetaDataOption( String xmetaDataOption )
    {
        metaDataOption = xmetaDataOption;
    } // end setMetaDataOption()

// --------------------------
    public int getOtmMax()
    {
        return otmMax;
    } // end getOtmMax()

    public void setOtmMax( int maxOtm )
    {
        otmMax = maxOtm;
    } // end setOtmMax( int )

// --------------------------
    public String getOutputType()
    {
        return outputType;
    } // end getOutputType()

    public String getSystemCode()
    {
        return systemCode;
    } // end getSystemCode()

    public void setOutputType( String outputType )
    {
        this.outputType = outputType;
    } // end setOutputType()

// --------------------------
    public String getProductLine()
    {
        return productLine;
    } // end getProductLine()

    public String getRequester()
    {
        return requester;
    } // end getRequester()

    // ------------------------------
    public String[] getSortFieldNames()
    {
        return sortFieldNames;
    } // end getSortFieldNames()

    public void setSortFieldNames( String[] sortFieldNames )
    {
        this.sortFieldNames = sortFieldNames;
    } // end setSortFieldNames()

    // ------------------------------
    public String getTotalDateFieldName()
    {
        return totalDateFieldName;
    } // end getTotalDateFieldName()

    public void setTotalDateFieldName( String totalDateFieldName )
    {
        this.totalDateFieldName = totalDateFieldName;
    } // end setTotalDateFieldName()

    // ------------------------------
    public String getTotalType()
    {
        return totalType;
    } // end getTotalType()

    public void setTotalType( String totalType )
    {
        this.totalType = totalType;
    } // end setTotalType()

    // ------------------------------
    public String getTotalPeriod()
    {
        return totalPeriod;
    } // end getTotalPeriod()

    public void setTotalPeriod( String totalPeriod )
    {
        this.totalPeriod = totalPeriod;
    } // end setTotalPeriod()

    // ------------------------------
    public String getTotalPeriodEnd()
    {
        return totalPeriodEnd;
    } // end getTotalPeriodEnd()

    public void setTotalPeriodEnd( String totalPeriodEnd )
    {
        this.totalPeriodEnd = totalPeriodEnd;
    } // end setTotalPeriodEnd()

// --------------------------

    public String getDbDebug()
    {
        return dbDebug;
    } // end getDbDebug()

    public void setDbDebug( String dbDbug )
    {
        this.dbDebug = dbDbug;
    } // end setDbDebug()

// --------------------------

    public boolean useTree()
    {
        return useTree;
    } // end useTree()

    public void setUseTree( boolean useTree )
    {
        this.useTree = useTree;
    } // end setUseTree()

    // ------------------------------
    /** Gets the MSG "XCOLS" value.
     *
     * @return boolean The MSG "XCOLS" value.
     */
    public boolean isXCols()
    {
        return this.xCols;
    } // end isXCols()

    public void setXCols( boolean xcols )
    {
        this.xCols = xcols;
    } // end setXCols()

    // ------------------------------
    /** Gets the MSG "XCOUNT" value.
     *
     * @return boolean The MSG "XCOUNT" value.
     */
    public boolean isXCount()
    {
        return this.xCount;
    } // end isXCount()

    public void setXCount( boolean xcount )
    {
        this.xCount = xcount;
    } // end setXCount()

    // ------------------------------
    /** Gets the MSG "IDA" value.
     *
     * @return boolean The MSG "IDA" value.
     */
    public boolean isXIda()
    {
        return this.xIda;
    } // end isXIda()

    public void setXIda( boolean xida )
    {
        this.xIda = xida;
    } // end setXIda()

    // ------------------------------
    /** Gets the MSG "KEYS" value.
     *
     * @return boolean The MSG "KEYS" value.
     */
    public boolean isXKeys()
    {
        return this.xKeys;
    } // end isXKeys()

    public void setXKeys( boolean xkeys )
    {
        this.xKeys = xkeys;
    } // end setXKeys()

    // ------------------------------
    /** Gets the MSG "NEXT" value.
     *
     * @return boolean The MSG "NEXT" value.
     */
    public boolean isXNext()
    {
        return this.xNext;
    } // end isXNext()

    public void setXNext( boolean xnext )
    {
        this.xNext = xnext;
    } // end setXNext()

    // ------------------------------
    /** Gets the MSG "RELS" value.
     *
     * @return boolean The MSG "RELS" value.
     */
    public boolean isXRels()
    {
        return this.xRels;
    } // end isXRels()

    public void setXRels( boolean xRels )
    {
        this.xRels = xRels;
    } // end setXRels()

    public boolean useDelimited()
    {
        return useDelimited;
    }

    public void setUseDelimited( boolean useDelimited )
    {
        this.useDelimited = useDelimited;
    }

    public String getQueryString()
    {
        if( queryString == null )
        {
            StringBuffer qs = new StringBuffer( 128 );
            qs.append( "PROD=" ).append( productLine );
            qs.append( "&FILE=" ).append( fileName );

            if( ( fieldNames != null ) && ( fieldNames.length > 0 ) )
            {
                qs.append( "&FIELD=" );
                qs.append( getDelimitedString( fieldNames, ";" ) );
            }

            if( indexName != null )
            {
                qs.append( "&INDEX=" );
                qs.append( indexName );
            }

            if( ( keyValues != null ) && ( keyValues.length > 0 ) )
            {
                if( useDelimited() )
                {
                    qs.append( "&KEY=" );
                    qs.append( getDelimitedString( keyValues, "=" ) );
                }
                else
                {
                    qs.append( getNameValueString( keyValues, "K" ) );
                }
            }

            if( conditions != null && conditions.length > 0 )
            {
                qs.append( "&COND=" );
                qs.append( getDelimitedString( conditions, "," ) );
            }

            if( filterString != null )
            {
                qs.append( "&SELECT=" );
                qs.append( this.filterString );
            }

            if( locale != null )
            {
                qs.append( "&LOCALE=" );
                qs.append( this.locale );
            }

            if( xCols == false )
            {
                qs.append( "&XCOLS=FALSE" );
            }

            if( xCount == true )
            {
                qs.append( "&XCOUNT=TRUE" );
            }
            if( xIda == false )
            {
                qs.append( "&XIDA=FALSE" );
            }
            if( xKeys == false )
            {
                qs.append( "&XKEYS=FALSE" );
            }
            if( xNext == false )
            {
                qs.append( "&XNEXT=FALSE" );
            }
            if( xRels == false )
            {
                qs.append( "&XRELS=FALSE" );
            }

            if( ( beginKeyValues != null ) && ( beginKeyValues.length > 0 ) )
            {
                if( useDelimited() )
                {
                    qs.append( "&BEGIN=" );
                    qs.append( getDelimitedString( beginKeyValues, "=" ) );

                }
                else
                {
                    qs.append( getNameValueString( beginKeyValues, "SK" ) );
                }

            }

            if( isPreviousCall )
            {
                qs.append( "&PREV=" );
            }
            else if( isIncPreviousCall )
            {
                qs.append( "&INCPREV=" );
            }

            if( ( sortFieldNames != null ) && ( sortFieldNames.length > 0 ) )
            {
                qs.append( ( isSortAsc ) ? "&SORTASC=" : "&SORTDESC=" );
                qs.append( getDelimitedString( sortFieldNames, "=" ) );
            }

            if( wasMaxSet )
            {
                qs.append( "&MAX=" );
                qs.append( maxRecords );
            }

            if( this.otmMax != DEFAULT_OTM_RECORDS )
            {
                qs.append( "&OTMMAX=" );
                qs.append( this.otmMax );
            }

            if( useDelimited() == false )
            {
                qs.append( "&KEYUSAGE=PARAM" );
            }

            return qs.toString();
        }
        else
        {
            return queryString;
        }
    }

    public void setQueryString( String queryString )
    {
        this.queryString = queryString;
    }

    /** Gets a "reduced" user query string.
     * The string returned will omit the sort, begin, seek key and previous parameters.
     * @return String The reduced query string, or null if no query string is set.
     */
    public String getMetaDataQueryString()
    {
        if( queryString == null )
        {
            return null;
        }

        String qscopy = queryString;
        // init uppercase query string
        String qs_upper = qscopy.toUpperCase();

        // remove SORTASC parameter
        int nStart = ( qs_upper.startsWith( "SORTASC" ) ) ? 0 : qs_upper.indexOf( "&SORTASC" );
        // if parameter needs to be removed...
        if( nStart != -1 )
        {
            // get the ending position of the parameter
            int nEnd = qscopy.indexOf( '&', nStart + 1 );
            // remove the string using the start/end positions
            qscopy = removeString( qscopy, nStart, nEnd );
            qs_upper = qscopy.toUpperCase();
        }

        // remove SORTDESC parameter
        nStart = ( qs_upper.startsWith( "SORTDESC" ) ) ? 0 : qs_upper.indexOf( "&SORTDESC" );
        // if parameter needs to be removed...
        if( nStart != -1 )
        {
            // get the ending position of the parameter
            int nEnd = qscopy.indexOf( '&', nStart + 1 );
            // remove the string using the start/end positions
            qscopy = removeString( qscopy, nStart, nEnd );
            qs_upper = qscopy.toUpperCase();
        }

        // remove BEGIN parameter
        nStart = ( qs_upper.startsWith( "BEGIN" ) ) ? 0 : qs_upper.indexOf( "&BEGIN" );
        // if parameter needs to be removed...
        if( nStart != -1 )
        {
            // get the ending position of the parameter
            int nEnd = qscopy.indexOf( '&', nStart + 1 );
            // remove the string using the start/end positions
            qscopy = removeString( qscopy, nStart, nEnd );
            qs_upper = qscopy.toUpperCase();
        }

        // remove SK### parameters
        nStart = ( qs_upper.startsWith( "SK" ) ) ? 0 : qs_upper.indexOf( "&SK" );
        // if parameter needs to be removed...
        while( nStart != -1 )
        {
            // get the ending position of the parameter
            int nEnd = qscopy.indexOf( '&', nStart + 1 );
            // remove the string using the start/end positions
            qscopy = removeString( qscopy, nStart, nEnd );
            qs_upper = qscopy.toUpperCase();
            // repeat to capture repeat parameters
            nStart = ( qs_upper.startsWith( "SK" ) ) ? 0 : qs_upper.indexOf( "&SK" );
        }

        // remove INCPREV parameter
        nStart = ( qs_upper.startsWith( "INCPREV" ) ) ? 0 : qs_upper.indexOf( "&INCPREV" );
        // if parameter needs to be removed...
        if( nStart != -1 )
        {
            // get the ending position of the parameter
            int nEnd = qscopy.indexOf( '&', nStart + 1 );
            // remove the string using the start/end positions
            qscopy = removeString( qscopy, nStart, nEnd );
            qs_upper = qscopy.toUpperCase();
        }

        // remove PREV parameter
        nStart = ( qs_upper.startsWith( "PREV" ) ) ? 0 : qs_upper.indexOf( "&PREV" );
        // if parameter needs to be removed...
        if( nStart != -1 )
        {
            // get the ending position of the parameter
            int nEnd = qscopy.indexOf( '&', nStart + 1 );
            // remove the string using the start/end positions
            qscopy = removeString( qscopy, nStart, nEnd );
            qs_upper = qscopy.toUpperCase();
        }

        return qscopy;
    } // end getMetaDataQueryString()

    /**
     * Removes a sub-string from a string starting at start and ending at end
     * @param str the string to remove from
     * @param start the starting position
     * @param end the ending position
     * @return String a new string with characters removed
     */
    private String removeString( String str, int start, int end )
    {
        // cut off the rest of the string if end is not found...
        if( ( end <= 0 ) || ( end <= start ) )
        {
            str = str.substring( 0, start );
        }
        // otherwise...
        else
        {
            str = str.substring( 0, start ) + str.substring( end );
        }
        return str;
    } // end removeString()

    public boolean isSecured()
    {
        return m_securedQuery;
    } // end isSecured()

    public void setSecured( boolean isSecured )
    {
        m_securedQuery = isSecured;
    } // end setSecured( boolean )

    private String getDelimitedString( String[] values, String delim )
    {
        StringBuffer sb = new StringBuffer( 128 );

        for( int ii = 0; ii < values.length; ii++ )
        {
            sb.append( delim );
            sb.append( values[ii] );
        }// end for ii

        return sb.substring( 1 );
    } // end getDelimitedString( String[], String )

    /**
     * Returns a querystring that contains the key value
     * arguments with indexed names.
     * @param values The key values
     * @param keyPrefix the prefix to append before the key number.
     * For example, for named keys, the name "K" is followed by the index;
     * for SeekKeys, the name "SK" is followed by the index.
     * @return A query string containing the name/value pairs.
     */
    private String getNameValueString( String[] values, String keyPrefix )
    {
        StringBuffer sb = new StringBuffer( 128 );

        for( int ii = 0; ii < values.length; ii++ )
        {
            sb.append( '&' );
            sb.append( keyPrefix );
            sb.append( ii + 1 );
            sb.append( '=' );
            sb.append( values[ii] );
        }// end for ii

        return sb.toString();
    } // end getNameValueString( String[], String )

    /**
     * Sets the system code.
     */
    public void setSystemCode( String code )
    {
        systemCode = code;
    } // end setSystemCode()

} // end class DmeRequest
