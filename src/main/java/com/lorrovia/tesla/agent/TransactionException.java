package com.lorrovia.tesla.agent;

import com.lorrovia.ios.agent.AgentException;

/**
 * This class defines the exception for ERP transaction agent.
 */
public class TransactionException extends AgentException
{

    /** What string */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/agent/Attic/TransactionException.java,v 1.1.4.1 2006/12/19 18:31:24 devuser2 Exp $";

    /** Transaction error */
    public static final String TRANSACTION_ERROR = "TRANSACTION_ERROR";

    /**  The value of the given parameter is invalid */
    public static final String INVALID_PARAMETER_VALUE = "INVALID_PARAMETER_VALUE";

    /** User is not authorized for the given operation */
    public static final String SECURITY_ERROR = "SECURITY_ERROR";

    /** The given parameter is required */
    public static final String MISSING_PARAMETER = "MISSING_PARAMETER";

    /** Cannot find file */
    public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";

    /**  Cant find/get the value of the parameter in map */
    public static final String VALUE_IS_NULL = "VALUE_IS_NULL";

    /**  Error while processing the request */
    public static final String PROCESSING_ERROR = "PROCESSING_ERROR";
    
    /** User Input problem*/
    public static final String USER_ERROR="USER_ERROR";

    /** Thrown while getting a list of objects from cache*/
    public static final String CACHE_RETRIEVE_ERROR="CACHE_RETRIEVE_ERROR";

    /** Thrown while storing a list of objects in cache */
    public static final String CACHE_STORE_ERROR="CACHE_STORE_ERROR";

    /** Thrown while retrieving session info */
    public static final String SESSION_RETRIEVE_ERROR="SESSION_RETRIEVE_ERROR";

    /** Content type of the message could not be read */
    public static final String BAD_CONTENT_TYPE="BAD_CONTENT_TYPE";


    /*********************************************************************
     *
     * TransactionException
     *
     * @param   descr  String
     */
    public TransactionException(String descr)
    {
        // Every constructor passes descr straight to AgentException. Callers in this package pass
        // one of the code constants above as descr.
        super(descr);
    }   // TransactionException


    /*********************************************************************
     *
     * TransactionException
     *
     * @param   descr  String
     * @param   cause  Throwable
     */
    public TransactionException(String descr, Throwable cause)
    {
        // Keeps the parser or I/O failure as the cause, e.g. PROCESSING_ERROR wrapping a
        // SAXException.
        super(descr, cause);
    }   // TransactionException


    /*********************************************************************
     *
     * TransactionException
     *
     * @param   descr  String
     * @param   args  String []
     */
    public TransactionException(String descr, String [] args)
    {
        // args carries values tied to the code, e.g. MISSING_PARAMETER with {"_TKN"}, or
        // TRANSACTION_ERROR with a hint for the user.
        super(descr, args);
    }   // TransactionException

    /*********************************************************************
     *
     * TransactionException
     *
     * @param   descr  String
     * @param   args  String []
     * @param   cause  Throwable
     */
    public TransactionException(String descr, String [] args, Throwable cause)
    {
        // Used when both the arguments and the underlying failure are known, e.g.
        // INVALID_PARAMETER_VALUE with {"_PDL", dataArea} and the DictionaryNotFoundException.
        super(descr, args, cause);
    }   // TransactionException

}  // TransactionException
