package com.lorrovia.tesla.agent;

import com.lorrovia.ios.agent.AgentConfig;
import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GenericAgent;
import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.ResponseMessage;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.arm.LawsonArmTransaction;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.tesla.common.TransactionResponse;
import com.lorrovia.tesla.exec.Tesla;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class extends generic agent and processes the incoming 
 * HttpRequest.
 */
public class ErpTransactionAgent extends GenericAgent
{

    /** What String */
    public static final String WhatStr =
        "@(#)$Header: "
      + "/cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/agent/Attic/ErpTransactionAgent.java,v 1.1.4.1.2.4 2007/06/20 14:55:06 devuser1 Exp $";

    /**
     * One logger per agent instance. The constructor can log through it because field initializers
     * run before the constructor body.
     */
    private Log log = LogFactory.getLog(ErpTransactionAgent.class);

    public void init(AgentConfig a_config)
                  throws AgentException
    {
            super.init(a_config);
        // nothing to initialize currently
    }

    /*********************************************************************
     *
     * Constructor
     *
     */
    public ErpTransactionAgent()
    {
        // nothing to do
        if (log.isDebugEnabled())
            log.debug ("ErpTransactionAgent() constructor");
    }


    /*********************************************************************
     *
     * Implementation of GenericAgent processRequest:  
     * This will process a single request either 
     * coming from http portal or a command scripts
     * 
     * @param   a_msg       the incoming request message
     * @returns ResponseMessage
     * @throws  AgentException
     */
    public ResponseMessage processRequest(RequestMessage a_msg)
	      throws AgentException
    {
        String              tokenID         = null;
        Map                 inputSDataMap   = new HashMap();
        Map                 inputSecData    = new HashMap();
        UserProfile         inputUserProfile= null;
        Tesla tranAgent      = null;
        StringBuffer        tResultData     = null;
        byte []             inByteArray     = null;
        String              contentType     = null;

        if (log.isDebugEnabled())
        {
            log.debug("ContentType:"+a_msg.getContentType());
            log.debug("Input request msg: " + a_msg.toString() );
        }
        TransactionResponse respMsg =  new TransactionResponse();

        // First get the userprofile to extract some client info from it
        inputUserProfile = a_msg.getUserProfile();

        //
        // Does content type indicate portal integration message? These messages
		// have an xml payload. If so, process it. Else treat as a command message with
		// parameters and secured parameters 
        //
        try
        {
	           contentType = a_msg.getContentType();
        }
        catch ( NullPointerException npe )
        {  // something is wrong with message
	       // A failure reading the content type is reported as BAD_CONTENT_TYPE instead of
	       // escaping as a NullPointerException.
	       throw new TransactionException(TransactionException.BAD_CONTENT_TYPE, npe);
        }

        // startsWith also accepts values with parameters such as text/xml; charset=UTF-8. The test
        // is case-sensitive, and a null or any other type takes the command-parameter path.
        if (contentType != null && contentType.startsWith("text/xml"))
        {
            if (log.isDebugEnabled())
                log.debug("Processing portalInput:");

            try
            {
                // The payload must be a byte array; any other type fails the cast with a
                // ClassCastException, which is not converted.
                inByteArray = (byte[])a_msg.getPayload();
                if (inByteArray == null)
                {
                  log.error("Null payload from request");
                  throw new TransactionException(TransactionException.USER_ERROR, 
				                                 new NullPointerException("Null payload from request"));
                }

        	    if (log.isDebugEnabled())
                    log.info("request payload length = "+ inByteArray.length);

                // The handler writes into the two maps passed in, so these must be the same
                // instances read after parsing.
                DefaultHandler dh = new TransactionMessageHandler(inputSDataMap,inputSecData);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Any setFeature below that the parser does not support throws, and the request
                // then fails as PROCESSING_ERROR rather than being parsed with that feature on.
                spf.setValidating(false);
                // do not resolve external entities or DTDs from the payload
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                SAXParser parser = spf.newSAXParser();
                // The parser takes the encoding from the XML declaration or byte order mark, not
                // from the content type.
                parser.parse(new InputSource(new ByteArrayInputStream(inByteArray)), dh);

            }
            catch (ParserConfigurationException pce)
            {
                throw new TransactionException(TransactionException.PROCESSING_ERROR, pce);
            }
            catch (org.xml.sax.SAXException se)
            {
	            throw new TransactionException(TransactionException.PROCESSING_ERROR, se);
            }
            catch ( java.io.IOException se )
            {
                throw new TransactionException(TransactionException.PROCESSING_ERROR, se);
            }
        }
        else
        {
            if (log.isDebugEnabled())
                log.debug("Processing cmdInput:");

            //
            // Otherwise message was cmdInput  with arbitrary params and secured params
            //
            inputSDataMap =  getParamsMap(a_msg);
            // The two maps split the parameters by the _f...s rule, so each name lands in exactly
            // one of them.
            inputSecData =  getSecParamsMap(a_msg);

        }

        //
        // Now check all the parameters for errors
        //
        checkParameters(inputSDataMap);

        //
        // OK, the parameters look good, so initialize profile
        //
        tokenID    =  (String)inputSDataMap.get("_TKN");

        // checkParameters has already rejected a missing _PDL or _TKN. Neither value is null from
        // here on, so toUpperCase below cannot fail on it.
        String productLineName = (String)inputSDataMap.get("_PDL");
        try
        {
            String sUser="";
            try
            {
			    // Any failure, including a null profile or a missing LawsonUserName attribute,
			    // leaves sUser null, and the transaction runs with no user name.
			    sUser = (String)inputUserProfile.getAttributes("LawsonUserName").get(0);
            }
            catch (Exception nup)
            {
                sUser = null;
            }
			// create map containing info for init
			HashMap map = new HashMap();
			map.put("USERNAME",sUser);
			map.put("FORMID",tokenID);

			// init runs inside the try, so destroy in the finally block runs even when init or any
			// later step throws.
			LawsonArmTransaction.init(0,map);
            // context slots: 2 = user, 3 = form, 4 = product line
            LawsonArmTransaction.setContext(2, sUser);
            LawsonArmTransaction.setContext(3, tokenID);
            LawsonArmTransaction.setContext(4, productLineName);

            // stop is called on the null-result path and after the response is built. If invoke
            // throws, only destroy runs.
            LawsonArmTransaction.start();

            if (log.isInfoEnabled())
                log.info("processing transaction: " + productLineName.toUpperCase()+ "/" + tokenID);

            tranAgent = new Tesla();
	        tResultData = tranAgent.invoke(inputSDataMap, inputUserProfile, a_msg.getSession(),inputSecData);

            if (log.isDebugEnabled())
            {
                if (tResultData != null)
                    log.debug("Transaction return data from agent:  "+ tResultData.toString());
                else
                    log.debug("Transaction return data is null");
            }

            if (tResultData == null)
	        {
	            // Stop before throwing, since the exception skips the stop further down.
	            LawsonArmTransaction.stop();
                throw new TransactionException(TransactionException.TRANSACTION_ERROR,
                                                     new String [] {"Ensure tranxml file(s) are available and LATM is running"});
	        }

            respMsg.setContentType("text/xml");
            // The bytes are encoded with the platform default charset.
            respMsg.setPayload(tResultData.toString().getBytes());

            LawsonArmTransaction.stop();
	    }
        finally
        {
	    	// Runs once for every request that reached the try, whether it succeeded or threw.
	    	LawsonArmTransaction.destroy();
        }

        return respMsg;

    } // processRequest

    

    /*************************************************************************
     * checkParameters:  Run through the params to make sure they are valid
     *  and complete before invoking the transaction.
     *
     * @param   params  the transaction parameters
     * @returns nothing
     * @throws  TransactionException
     */
    private void checkParameters ( Map params ) throws TransactionException
    {
        // Keys are case-sensitive, so command messages must send _PDL and _TKN exactly so.
        String dataArea = (String)params.get("_PDL");
        if ( dataArea == null )
        {
            throw new TransactionException(TransactionException.MISSING_PARAMETER,
                                           new String [] { "_PDL" });
        }

		String tokenID    =  (String)params.get("_TKN");
        if ( tokenID == null )
        {
            throw new TransactionException(TransactionException.MISSING_PARAMETER,
                                           new String [] { "_TKN" });
        }

        // check that the product line exists
        try
        {
            // The returned name is not used; the call serves only to raise
            // DictionaryNotFoundException for an unknown product line.
            Dictionary.getProductLineName(dataArea);
        }
        catch ( DictionaryNotFoundException e )
        {
            throw new TransactionException(TransactionException.INVALID_PARAMETER_VALUE,
                                           new String [] { "_PDL",dataArea }, e);
        }

    }  //  checkParameters

    /*********************************************************************
     *  getParamsMap: collect the non-secured request parameters.
     *
     * @param RequestMessage
     * @returns Map
     * @throws none
     */
    private Map getParamsMap(RequestMessage httpmsg) {

        Map params  = new HashMap();

        // Get all the keys from Request Message.
        Iterator iterator = httpmsg.getParameterNames();
    	while (iterator.hasNext())
    	{
    	   String key = (String)iterator.next();

           // Skips the pseudo-parameter holding the raw query string, matched in any case.
           if ( key.equalsIgnoreCase("com.lorrovia.ios.agent.http.queryString") )
			   continue;

           // Secured names start with _f and end with s. For example, _fPWDs is secured, while
           // _fPWD and _FPWDs are not. The startsWith test runs first, so an empty name never
           // reaches charAt.
           if ( (key.startsWith("_f")) && ('s' == key.charAt(key.length()-1)) )
		       continue;

			String value = httpmsg.getParameter(key);

		   if ( log.isDebugEnabled() )
               log.debug("The name/value pair is:"+key+":"+value);

           params.put(key,value);

	    }
   
        return params;

    } // getParamsMap


    /*********************************************************************
     *  getSecParamsMap: collect the secured request parameters
     *  (names starting with "_f" and ending with 's').
     *
     * @param RequestMessage
     * @returns Map
     * @throws none
     */
    private Map getSecParamsMap(RequestMessage httpmsg) {

        Map params  = new HashMap();

        // Get all the keys from Request Message.
        Iterator iterator = httpmsg.getParameterNames();
    	while (iterator.hasNext())
    	{
    	   String key = (String)iterator.next();

           if ( key.equalsIgnoreCase("com.lorrovia.ios.agent.http.queryString") )
			   continue;

           // This is the exact complement of the test in getParamsMap; keep the two in step.
           if ( (!key.startsWith("_f")) || ('s' != key.charAt(key.length()-1)) )
		       continue;

			String value = httpmsg.getParameter(key);

		   if ( log.isDebugEnabled() )
               log.debug("The secured parameter name is:"+key);

           params.put(key.substring(0, key.length()-1),value);

	    }

        return params;

    } // getSecParamsMap


}         // ErpTransactionAgent
