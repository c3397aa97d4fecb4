/*
 * Turns agent-layer exceptions into AttributableRuntimeException subclasses that carry a readable
 * message and key-value properties. convertAgentException picks a converter by the runtime type of
 * the incoming exception. Each converter reads the exception's key and parameter array, appends a
 * fixed sentence for that key to the caller's prefix, and chooses a result class by testing the
 * key against exact names and substrings. Every result of the five type-specific converters gets a
 * category property holding the key, with null becoming an empty string. Parameters are copied out
 * by position under fixed property names, or as unknownAttrN when the key is not recognized; all
 * methods are static and keep no state between calls.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.authen.AuthenException;
import com.lorrovia.ios.common.impl.AttributableRuntimeException;
import com.lorrovia.ios.common.impl.CGIInfrastructureException;
import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.common.impl.conversion.DataServiceDataException;
import com.lorrovia.ios.common.impl.conversion.DataServiceFieldException;
import com.lorrovia.ios.common.impl.conversion.DataServiceFilterException;
import com.lorrovia.ios.common.impl.conversion.DataServiceProcessingException;
import com.lorrovia.ios.common.impl.conversion.DrillRuleConversionException;
import com.lorrovia.ios.common.impl.conversion.TransactionCacheException;
import com.lorrovia.ios.common.impl.conversion.TransactionParameterException;
import com.lorrovia.ios.common.impl.conversion.TransactionRequestException;
import com.lorrovia.ios.common.impl.conversion.TransactionXMLException;
import com.lorrovia.ios.common.impl.conversion.UnknownAgentException;
import com.lorrovia.ios.common.impl.conversion.XpressFileException;
import com.lorrovia.ios.common.impl.conversion.XpressFormException;
import com.lorrovia.ios.common.impl.conversion.XpressProcessingException;
import com.lorrovia.ios.common.impl.conversion.XpressXMLException;
import com.lorrovia.ios.dig.db.DmeException;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.drill.rule.DrillRuleException;
import com.lorrovia.ios.drill.rule.RuleConversionException;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.tesla.agent.TransactionException;
import com.lorrovia.util.eli.CgiException;
import com.lorrovia.util.eli.XpressException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Utility class to convert AgentExceptions to AttributableRuntimeExceptions.
 */
public class AgentExceptionConversionUtil
{
    private static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/Attic/AgentExceptionConversionUtil.java,v 1.1.4.1 2006/12/19 18:29:51 devuser Exp $";
    /**
     * Property names under which converted exceptions expose parameter values; renaming one
     * changes the key that anything reading these exceptions through getProperty has to ask for.
     */
    private static final String ALPHA_TYPE = "alphaType";
    private static final String ASSOC_VALUE = "assocValue";
    private static final String ASSOC_VALUE_DESCRIPTION = "assocValueDescription";
    private static final String CATEGORY = "category";
    private static final String COMMAND = "command";
    private static final String CONDITION = "condition";
    private static final String CORRECT_FORMAT = "correctFormat";
    private static final String DATE_STRING = "dateString";
    private static final String DEFAULT_FORMAT = "defaultFormat";
    private static final String DESCRIPTION = "description";
    private static final String ENVIRONMENT = "environment";
    private static final String ERRORMSG = "errorMsg";
    private static final String ERRORMSG2 = "errorMsg2";
    private static final String FILE_LOCATION = "fileLocation";
    private static final String FILE_NAME = "fileName";
    private static final String FIELD_NAME = "fieldName";
    private static final String FILTER = "filter";
    private static final String NUM_OCCURRENCES = "numberOccurrences";
    private static final String OPERATOR = "operator";
    private static final String OPTION = "option";
    private static final String PARAMETER = "parameter";
    private static final String PERIOD = "period";
    private static final String PRODUCT_LINE = "productLine";
    private static final String QUERY_STRING = "queryString";
    private static final String TOKEN = "token";
    /**
     * Used only with an index appended, giving unknownAttr0, unknownAttr1 and so on, one per
     * parameter position.
     */
    private static final String UNKNOWN_ATTR = "unknownAttr";
    private static final String USER = "user";
    private static final String VALUE = "value";
    private static final String VALUE_DESCRIPTION = "valueDescription";

    /**
     * The first matching instanceof test wins, so if one of these types extends another, its place
     * in this chain decides which converter handles it. _messagePrefix is concatenated directly in
     * front of each fixed sentence with no separator, so a prefix of "Save: " gives "Save:
     * Security Violation."; by Java string concatenation a null prefix appears as the text null.
     */
    public static AttributableRuntimeException convertAgentException(AgentException _ae, String _messagePrefix)
    {
        if (_ae instanceof CgiException) 
        {
            return convertCgiException((CgiException) _ae, _messagePrefix);
        }
        else if ((_ae instanceof AuthenException) || (_ae instanceof IosSecurityException)) 
        {
            // Authentication and security failures share one result; _ae is passed to the
            // constructor, but no category or parameter properties are added on this path.
            return new SecurityViolationException("IOS", _messagePrefix + "Security Violation.", _ae);
        }
        else if (_ae instanceof DmeException) 
        {
            return convertDmeException((DmeException) _ae, _messagePrefix);
        }
        else if ((_ae instanceof DictionaryNotFoundException) || (_ae instanceof FileInfoNotFoundException))
        {
            // The exception's own message goes in as the first constructor argument, while the
            // prefixed generic sentence is passed separately.
            return new IOSFileNotFoundException(_ae.getMessage(), _messagePrefix + "Can't find file.", _ae);
        }
        else if (_ae instanceof DrillRuleException) 
        {
            return convertDrillRuleException((DrillRuleException)_ae, _messagePrefix);
        }
        else if (_ae instanceof TransactionException)
        {
            return convertTransactionException((TransactionException) _ae, _messagePrefix);
        }
        else if (_ae instanceof XpressException)
        {
        	return convertXpressException((XpressException) _ae, _messagePrefix);
        }
        else 
        {
        	// Fallback for any other AgentException: parameters are copied by position, so
        	// {"x","y"} becomes unknownAttr0=x and unknownAttr1=y, and the null test in the loop
        	// condition makes a null array yield no properties. Unlike the other paths, the
        	// message here is the prefix plus the exception's own message.
        	String[] params = _ae.getParameters();
        	UnknownAgentException uae = new UnknownAgentException(_messagePrefix + _ae.getMessage(), _ae);
        	for(int i=0; params != null && i< params.length; i++)
        	{
        		uae.addProperty(UNKNOWN_ATTR + i, params[i]);
        	}
            return uae;
        }
        
    }

    /**
     * Returns a CGIInfrastructureException
     * 
     * @param _cgie The exception object
     * @param _messagePrefix The message used as a prefix for more information
     * @return A CGIInfrastructureException
     */
    public static AttributableRuntimeException convertCgiException(CgiException _cgie, String _messagePrefix)
    {
    	// A null key is treated as empty, which matches neither known key and so falls to the
    	// unknown-CGI sentence; the empty string is also what is stored as category.
    	String key = _cgie.getKey() == null ? "" : _cgie.getKey();
    	String[] params = _cgie.getParameters();
        // The first parameter names the CGI and becomes the first constructor argument; a null or
        // empty array gives an empty name.
        String cgiName = (params != null) && (params.length > 0) ? params[0] : "";
        String message = _messagePrefix;
        if(key.equals("CGI_FAILED"))
        {
        	// For CGI_FAILED the sentence depends on the cause: an IOException cause gives the
        	// prefix plus "I/O Exception in Cgi.", an InterruptedException gives the thread
        	// sentence, and any other cause, or none, gives the generic failure sentence.
        	Throwable cause = _cgie.getCause();
        	if(cause != null)
        	{
        		if(cause instanceof IOException)
        		{
        			message += "I/O Exception in Cgi.";
        		}
        		else if(cause instanceof InterruptedException)
        		{
        			message += "Thread exception in Cgi.";
        		}
        		else
        		{
        			message += "CGI execution failed.";
        		}
        	}
        	else
        	{
        		message += "CGI execution failed.";
        	}
        }
        else if(key.equals("CGI_NOT_FOUND"))
        {
        	message += "Could not find CGI.";
        }
        else
        {
        	message += "Unknown CGI exception.";
        }
        
        CGIInfrastructureException cgife = new CGIInfrastructureException(cgiName, message, _cgie);
        // Only the key is recorded as a property; parameters after the first are not copied
        // anywhere.
        cgife.addProperty(CATEGORY, key);
        
        return cgife;
    }

    /**
     * Returns a DrillRuleConversionException
     * 
     * @param _dre The exception object
     * @param _messagePrefix The message used as a prefix for more information
     * @return A DrillRuleConversionException
     */
    public static AttributableRuntimeException convertDrillRuleException(DrillRuleException _dre, String _messagePrefix)
    {
    	String key = _dre.getKey() == null ? "" : _dre.getKey();
    	String message = _messagePrefix;
    	
        // RuleConversionException keys each map their first parameter to one named property, while
        // unrecognized keys spread all parameters into unknownAttrN; any other DrillRuleException
        // takes the else branch and always gets the generic sentence.
        if(_dre instanceof RuleConversionException) 
        {
        	String[] params = _dre.getParameters();

        	// Properties extends Hashtable, which rejects null keys and values, so every value put
        	// here must be non-null; the ternaries below substitute an empty string when the array
        	// is null or too short.
        	Properties attributes = new Properties();
        	if(key.equals("ERROR_READING_RULE_FILE"))
        	{
        		message += "Error reading binary rule file.";
                
                // With a null or empty params array, fileName is still stored, as an empty string,
                // rather than left out.
                attributes.put(FILE_NAME, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else if(key.equals("INVALID_PRODLINE"))
        	{
        	    message += "The dictionary for the specified prodline can't be found.";
        		attributes.put(PRODUCT_LINE, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else if(key.equals("RULE_FILE_NOT_FOUND"))
        	{
        		message += "Binary rule file can't be found.";
                attributes.put(FILE_NAME, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else if(key.equals("TIMESTAMP_MISMATCH"))
        	{
        		message += "Rules timestamp differs from dictionary timestamp.";
                attributes.put(FILE_NAME, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else if(key.equals("XLATE_RULE_FILE_FAILED"))
        	{
        		// For this key the first parameter is stored as the command, not as a file name.
        		message += "Error in call to 'ruletran'.";
                attributes.put(COMMAND, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else
        	{
        	    message += "Unknown RuleConversionException occurred.";
                for(int i=0; params != null && i<params.length; i++)
                {
                    attributes.put(UNKNOWN_ATTR + i, params[i]);
                }
        	}
            // The wrapper can only be built once the message is complete, because the message is a
            // constructor argument and is not changed afterwards.
            DrillRuleConversionException drce = new DrillRuleConversionException(message, _dre);
            drce.addProperty(CATEGORY, key);
            
            // Copies the collected pairs onto the exception after category; the casts hold because
            // only String keys and values are ever put into attributes. The copy follows Hashtable
            // order, not the order in which entries were added.
            for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attr = (Map.Entry) it.next();
                drce.addProperty((String)attr.getKey(), (String)attr.getValue());
            }
            
            return drce;
        }
        else
        {
        	String[] params = _dre.getParameters();
            
            // Other drill rule exceptions get the same result class, but their properties are
            // added directly without a Properties buffer.
            DrillRuleConversionException drce = new DrillRuleConversionException(_messagePrefix + "Unknown drill rule exception occurred.", _dre);
            drce.addProperty(CATEGORY, key);
            for(int i=0; params != null && i<params.length; i++)
            {
                drce.addProperty(UNKNOWN_ATTR + i, params[i]);
            }
            
        	return drce;
        }
    }
    
    /**
     * Returns a DataServiceDataException, DataServiceFieldException, DataServiceFilterException,
     * SecurityViolationException or a DataServiceProcessingException
     * 
     * @param _dmee The exception object
     * @param _messagePrefix The message used as a prefix for more information
     * @return An exception
     */
    public static AttributableRuntimeException convertDmeException(DmeException _dmee, String _messagePrefix)
    {
    	String key = _dmee.getKey() == null ? "" : _dmee.getKey();
        String[] params = _dmee.getParameters();
        String message = _messagePrefix;
        Properties attributes = new Properties();
        
        // The order of these tests decides the result class: the key is checked for the substring
        // FILTER first, then for VALUE or one of four exact names, then for FIELD or NOCCURS. For
        // example, TOTALLING_REQUIRED_FIELD contains FIELD but is named in the second test, so it
        // becomes a DataServiceDataException. INVALID_FIELD_OPERATOR has a filter-related message,
        // but it does not contain FILTER, so it lands in the field branch.
        if(key.contains("FILTER"))
        {
            // The raw filter text is the first parameter and goes into the constructor rather than
            // into a property; a FILTER key other than the three below leaves the message as the
            // bare prefix.
            String rawFilter = (params != null) && (params.length > 0) ? params[0] : "";
            if(key.equals("FILTER_NEEDS_OPERATOR"))
            {
            	message += "Syntax error in filter: Each clause must have an operator.";
            }
            else if(key.equals("FILTER_PARENTHESES"))
            {
            	message += "Syntax error in filter: Parentheses do not match.";
            }
            else if(key.equals("FILTER_STARTS_WITH"))
            {
            	message += "Syntax error in filter: Cannot start with '&' or '|'.";
            }
            
            DataServiceFilterException dsfe = new DataServiceFilterException(rawFilter, message, _dmee);
            dsfe.addProperty(CATEGORY, key);
            
            return dsfe;
        }
        else if(key.contains("VALUE") || key.equals("INVALID_CONDITION") || key.equals("INVALID_DATE_FORMAT")
        		|| key.equals("NORMALIZED_KEYS") || key.equals("TOTALLING_REQUIRED_FIELD"))
        {
        	// Keys that reach this branch through the VALUE substring but match none of the names
        	// below get only the prefix as message and only the category property.
        	if(key.equals("INVALID_CONDITION"))
        	{
        	    message += "Condition does not exist.";
        	    attributes.put(CONDITION, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else if(key.equals("INVALID_DATE_FORMAT"))
        	{
        	    message += "Invalid date format";
                // Multi-parameter keys add their attributes only when the array is long enough for
                // all of them. With just two parameters, INVALID_DATE_FORMAT records none of
                // dateString, correctFormat or defaultFormat, whereas single-parameter keys fall
                // back to an empty string.
                if((params != null) && (params.length >= 3))
                {
            	    attributes.put(DATE_STRING, params[0]);
            	    attributes.put(CORRECT_FORMAT, params[1]);
            	    attributes.put(DEFAULT_FORMAT, params[2]);
                }
        	}
        	else if(key.equals("NORMALIZED_KEYS"))
        	{
        	    message += "Key value is not normalized.";
                if((params != null) && (params.length >= 3))
                {
                        attributes.put(VALUE, params[0]);
                        attributes.put(ALPHA_TYPE, params[1]);
                        attributes.put(FIELD_NAME, params[2]);
                }
        	}
        	else if(key.equals("NUMERIC_VALUE_REQUIRED"))
        	{
        	    message += "Field requires a numeric value.";
        	    attributes.put(FIELD_NAME, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else if(key.equals("TOTALLING_REQUIRED_FIELD"))
        	{
        	    message += "Period totals option requires period parameter.";
        	    attributes.put(PERIOD, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else if(key.equals("VALUE_IS_NULL"))
        	{
        	    message += "The value of parameter is null.";
        	    attributes.put(PARAMETER, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else if(key.equals("VALUE_NOT_FOUND"))
        	{
        		message += "Value not found.";
                if((params != null) && (params.length >= 2))
                {
        		    attributes.put(VALUE_DESCRIPTION, params[0]);
               	    attributes.put(VALUE, params[1]);
                }
        	}
        	else if(key.equals("VALUE_NOT_VALID_FOR"))
        	{
        		message += "Value is not valid for associated value.";
                // All four positions are required: the description and value of the rejected item
                // first, then those of the item it is checked against.
                if((params != null) && (params.length >= 4))
                {
        		    attributes.put(VALUE_DESCRIPTION, params[0]);
        		    attributes.put(VALUE, params[1]);
        		    attributes.put(ASSOC_VALUE_DESCRIPTION, params[2]);
        		    attributes.put(ASSOC_VALUE, params[3]);
                }
        	}
        	
            // Built once the message is final; the buffered attributes are copied onto it after
            // category, as in the other converters.
            DataServiceDataException dde = new DataServiceDataException(message, _dmee);
            dde.addProperty(CATEGORY, key);
            
            for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attr = (Map.Entry) it.next();
                dde.addProperty((String)attr.getKey(), (String)attr.getValue());
            }
            
            return dde;       	
        }
        else if(key.contains("FIELD") || key.equals("NOCCURS"))
        {
        	// As in the data branch, a key containing FIELD that is not listed below yields only
        	// the prefix and the category.
        	if(key.equals("INVALID_FIELD"))
        	{
        	    message += "Field does not exist.";
        	    attributes.put(FIELD_NAME, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else if(key.equals("INVALID_FIELD_OPERATOR"))
        	{
        	    message += "Error in filter: Invalid operator used with field.";
                if((params != null) && (params.length >= 3))
                {
            	    attributes.put(FILTER, params[0]);
            	    attributes.put(FIELD_NAME, params[1]);
            	    attributes.put(OPERATOR, params[2]);
                }
        	}
        	else if(key.equals("INVALID_FIELD_OPTION"))
        	{
        	    message += "Invalid field option for field.";
                if((params != null) && (params.length >= 2))
                {
            	    attributes.put(OPTION, params[0]);
            	    attributes.put(FIELD_NAME, params[1]);
                }
        	}
        	else if(key.equals("INVALID_SORT_FIELD"))
        	{
        	    message += "SortField must be in the list of selected fields.";
                attributes.put(FIELD_NAME, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	else if(key.equals("NOCCURS"))
        	{
        	    // N is literal text in the message; the actual occurrence figure is passed as the
        	    // numberOccurrences property when two parameters are present.
        	    message += "Occurrences for field must be between 1 and N.";
                if((params != null) && (params.length >= 2))
                {
            	    attributes.put(FIELD_NAME, params[0]);
            	    attributes.put(NUM_OCCURRENCES, params[1]);
                }
        	}
        	
            DataServiceFieldException dfe = new DataServiceFieldException(message, _dmee);
            dfe.addProperty(CATEGORY, key);
            
            for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attr = (Map.Entry) it.next();
                dfe.addProperty((String)attr.getKey(), (String)attr.getValue());
            }
            
            return dfe;
        }
        else if(key.equals("ITEM_SECURED"))
        {
            // A secured product line becomes a security violation rather than a data-service
            // error; product line and environment are added directly, and only when both are
            // present.
            message += "Productline-environment is secured.";
            
            // The first argument is the literal text productLine, not the product-line value taken
            // from the parameters.
            SecurityViolationException sve = new SecurityViolationException("productLine", message, _dmee);
            sve.addProperty(CATEGORY, key);
            
            if((params != null) && (params.length >= 2))
            {
                sve.addProperty(PRODUCT_LINE, params[0]);
                sve.addProperty(ENVIRONMENT, params[1]);
            }
            
            return sve;
        }
        else 
        {
            // Every remaining key ends up as a DataServiceProcessingException. Only
            // PRODLINE_NOT_SET gets a named property; all other keys spread their parameters as
            // unknownAttrN.
            if(key.equals("PRODLINE_NOT_SET"))
            {
            	message += "Product line is not set for this user.";
            	attributes.put(USER, (params != null) && (params.length > 0) ? params[0] : "");
            }
            else
            {
            	message += "Unexpected error occurred while processing the request.";
                for(int i=0; params != null && i<params.length; i++)
                {
                    attributes.put(UNKNOWN_ATTR + i, params[i]);
                }
            }
        	
            DataServiceProcessingException dpe = new DataServiceProcessingException(message, _dmee);
            dpe.addProperty(CATEGORY, key);
            
            for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attr = (Map.Entry) it.next();
                dpe.addProperty((String)attr.getKey(), (String)attr.getValue());
            }
            
            return dpe;
        }
    }

    /**
     * Returns a TransactionRequestException, TransactionCacheException, 
     * TransactionXMLException, or a TransactionParameterException
     * 
     * @param _te The exception object
     * @param _messagePrefix The message used as a prefix for more information
     * @return One of the listed exceptions
     */
    public static AttributableRuntimeException convertTransactionException(TransactionException _te, String _messagePrefix)
    {
        String key = _te.getKey() == null ? "" : _te.getKey();
        String[] params = _te.getParameters();
        String message = _messagePrefix;
        Properties attributes = new Properties();
        
        // Four exact keys form the request group; of these, only TRANSACTION_ERROR carries a
        // parameter, its first one, as errorMsg.
        if(key.equals("BAD_CONTENT_TYPE") || key.equals("SECURITY_ERROR")
                || key.equals("SESSION_RETRIEVE_ERROR") || key.equals("TRANSACTION_ERROR"))
        {
        	if(key.equals("BAD_CONTENT_TYPE"))
        	{
        	    message += "Bad content type sent in.";
        	}
        	else if(key.equals("SECURITY_ERROR"))
        	{
        	    message += "Security error occurred during transaction request.";
        	}
        	else if(key.equals("SESSION_RETRIEVE_ERROR"))
        	{
        	    message += "Session ID can not be retrieved.";
        	}
        	else if(key.equals("TRANSACTION_ERROR"))
        	{
        	    message += "An error occurs while performing the transaction.";
        	    attributes.put(ERRORMSG, (params != null) && (params.length > 0) ? params[0] : "");
        	}
        	
            TransactionRequestException tre =  new TransactionRequestException(message, _te);
            tre.addProperty(CATEGORY, key);
            
            for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attr = (Map.Entry) it.next();
                tre.addProperty((String)attr.getKey(), (String)attr.getValue());
            }
            
            return tre;
        }
        else if(key.contains("CACHE"))
        {
            // Both error-message properties are always recorded, each as an empty string when its
            // position is missing, so a one-element array gives errorMsg set to that element and
            // errorMsg2 empty. A CACHE key other than the two below keeps the bare prefix as
            // message.
            attributes.put(ERRORMSG, (params != null) && (params.length > 0) ? params[0] : "");
            attributes.put(ERRORMSG2, (params != null) && (params.length > 1) ? params[1] : "");
            
            if(key.equals("CACHE_RETRIEVE_ERROR"))
            {
        	    message += "Cache data can not be retrieved from the cache.";
            }
            else if(key.equals("CACHE_STORE_ERROR"))
            {
        	    message += "Cache data can not be stored in the cache.";
            }
            
            TransactionCacheException tce =  new TransactionCacheException(message, _te);
            tce.addProperty(CATEGORY, key);
            
            for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attr = (Map.Entry) it.next();
                tce.addProperty((String)attr.getKey(), (String)attr.getValue());
            }
            
            return tce;
        }
        else if(key.equals("FILE_NOT_FOUND") || key.equals("PROCESSING_ERROR") || key.equals("USER_ERROR"))
        {
        	// All three keys share this one sentence; the key itself is kept in category so they
        	// can still be told apart.
        	message += "Transaction XML files are missing.";
            String errorMsg = (params != null) && (params.length > 0) ? params[0] : "";
            
            TransactionXMLException txe =  new TransactionXMLException(message, _te);
            txe.addProperty(ERRORMSG, errorMsg);
            txe.addProperty(CATEGORY, key);
            
            return txe;
        }
        else 
        {
            // Every remaining key, known or not, becomes a TransactionParameterException.
            if(key.equals("INVALID_PARAMETER_VALUE"))
            {
            	message += "Invalid parameter value.";
                if((params != null) && (params.length >= 2))
                {
            	    attributes.put(PARAMETER, params[0]);
            	    attributes.put(VALUE, params[1]);
                }
            }
            else if(key.equals("MISSING_PARAMETER"))
            {
            	message += "Required parameter is missing from request.";
            	attributes.put(PARAMETER, (params != null) && (params.length > 0) ? params[0] : "");
            }
            else if(key.equals("VALUE_IS_NULL"))
            {
            	message += "The value of the parameter is null.";
            	attributes.put(PARAMETER, (params != null) && (params.length > 0) ? params[0] : "");
            	// Each position defaults on its own, so a single parameter gives parameter set to
            	// it and an empty description.
            	attributes.put(DESCRIPTION, (params != null) && (params.length > 1) ? params[1] : "");
            }
            else
            {
            	message += "Unknown Transaction Exception.";
            	for(int i=0; params != null && i<params.length; i++)
                {
                    attributes.put(UNKNOWN_ATTR + i, params[i]);
                }
            }
            
            TransactionParameterException tpe = new TransactionParameterException(message, _te);
            tpe.addProperty(CATEGORY, key);
            
            for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attr = (Map.Entry) it.next();
                tpe.addProperty((String)attr.getKey(), (String)attr.getValue());
            }
            
            return tpe;
        }
    }

    /**
     * Returns a XpressFileException, XpressFormException, XpressXMLException 
     * or a XpressProcessingException
     * 
     * @param _xe The exception object
     * @param _messagePrefix The message used as a prefix for more information
     * @return One of the exceptions listed above
     */
    public static AttributableRuntimeException convertXpressException(XpressException _xe, String _messagePrefix)
    {
        String key = _xe.getKey() == null ? "" : _xe.getKey();
        String[] params = _xe.getParameters();
        String message = _messagePrefix;
        Properties attributes = new Properties();
        
        // Any key containing XML is caught here before the form and file tests, so a key that also
        // contains FILE would still become an XML error. CONFIGURATION_ERROR and NO_XSLT_SPECIFIED
        // join by exact name, and unlisted XML keys keep only the prefix as message.
        if(key.equals("NO_XSLT_SPECIFIED") || key.equals("CONFIGURATION_ERROR") 
                || key.contains("XML"))
        {
        	if(key.equals("CONFIGURATION_ERROR"))
        	{
        		message += "Error occurred while configuring factory for XML parsing.";
        	}
        	else if(key.equals("NO_XSLT_SPECIFIED"))
        	{
        		message += "An xslt document must be specified for transformations.";
        	}
        	else if(key.equals("XML_TRANSFORM_ERROR"))
        	{
        		message += "There was an error performing the XML operation requested.";
        	}
        	else if(key.equals("XML_PARSE_ERROR"))
        	{
        		message += "The XML could not be parsed.";
        	}
        	
            // XML errors record no parameters, only the key.
            XpressXMLException xxe = new XpressXMLException(message, _xe);          
            xxe.addProperty(CATEGORY, key);
            
            return xxe;
        }
        else if(key.equals("CUSTOM_FORM_ERROR") || key.equals("NO_INDEX_EXISTS") 
                || key.equals("UI_GENERATION_ERROR"))
        {
            // Only CUSTOM_FORM_ERROR records a parameter, the query string in first position.
            if(key.equals("CUSTOM_FORM_ERROR"))
            {
            	message += "Can't find custom XML UI definition";
            	attributes.put(QUERY_STRING, (params != null) && (params.length > 0) ? params[0] : "");
            }
            else if(key.equals("NO_INDEX_EXISTS"))
            {
            	message += "Index record does not exist for indicated custom form id.";
            }
            else if(key.equals("UI_GENERATION_ERROR"))
            {
        		message += "Unable to generate the form requested.";
            }
            
            XpressFormException xfe = new XpressFormException(message, _xe);           
            xfe.addProperty(CATEGORY, key);
            
            for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attr = (Map.Entry) it.next();
                xfe.addProperty((String)attr.getKey(), (String)attr.getValue());
            }
            
            return xfe;
        }
        else if(key.contains("FILE") || key.equals("PROCESSING_ERROR"))
        {
            // FILE_NOT_FOUND and FILE_SYSTEM_ERROR arrive through the FILE substring and
            // PROCESSING_ERROR by exact name; only the not-found case records a parameter, as
            // fileLocation.
            if(key.equals("FILE_NOT_FOUND"))
            {
            	message += "The specified file or directory was not found.";
                attributes.put(FILE_LOCATION, (params != null) && (params.length > 0) ? params[0] : "");
            }
            else if(key.equals("FILE_SYSTEM_ERROR"))
            {
            	message += "An I/O Exception occurred while reading a file.";
            }
            else if(key.equals("PROCESSING_ERROR"))
            {
            	message += "Error occurred while processing request.";
            }
            
            XpressFileException xioe = new XpressFileException(message, _xe);                    
            xioe.addProperty(CATEGORY, key);
            
            for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attr = (Map.Entry) it.next();
                xioe.addProperty((String)attr.getKey(), (String)attr.getValue());
            }
            
            return xioe;
        }
        else 
        {
        	// Parameter and value are recorded independently, so one parameter still yields
        	// parameter set to it and an empty value; the transaction converter instead needs both
        	// before it records either.
        	if(key.equals("INVALID_PARAMETER_VALUE"))
        	{
        	    message += "Parameter value is invalid";
        	    attributes.put(PARAMETER, (params != null) && (params.length > 0) ? params[0] : "");
        	    attributes.put(VALUE, (params != null) && (params.length > 1) ? params[1] : "");
        	}
        	else if(key.equals("TOKEN_NOT_VALID"))
        	{
        	    message += "Token not valid for the productline";
        	    attributes.put(PRODUCT_LINE, (params != null) && (params.length > 0) ? params[0] : "");
        	    attributes.put(TOKEN, (params != null) && (params.length > 1) ? params[1] : "");
        	}
        	else
        	{
        		message += "Unknown Xpress Exception.";
            	for(int i=0; params != null && i<params.length; i++)
                {
                    attributes.put(UNKNOWN_ATTR + i, params[i]);
                }
        	}
        	
            XpressProcessingException xpe = new XpressProcessingException(message, _xe);
            xpe.addProperty(CATEGORY, key);
            
            for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attr = (Map.Entry) it.next();
                xpe.addProperty((String)attr.getKey(), (String)attr.getValue());
            }
            
            return xpe;
        }
    }
}
