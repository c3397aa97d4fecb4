/*
 * Turns an agent request into a DME query, runs it, and wraps the result as the response payload.
 * processRequest copies the request parameters into a map with upper-cased names and echoes the
 * output options onto a DmeResponseMessage. It then calls populateDmeRequest, which picks the
 * product line, builds an encoded query string, applies defaults for CSV or XML output, and maps
 * each known parameter onto the DmeRequest. Failures other than agent exceptions are wrapped in a
 * DmeException with the code PROCESSING_ERROR.
 */
package com.lorrovia.ios.dig;

import com.lorrovia.ios.agent.AgentConfig;
import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.AgentRuntimeException;
import com.lorrovia.ios.agent.GenericAgent;
import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.ResponseMessage;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeException;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErpDmeAgent extends GenericAgent {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/Attic/ErpDmeAgent.java,v 1.3.2.1.2.15 2010/02/02 21:32:14 asmith Exp $";

    public static final String PROGRAM_NAME = "ErpDmeAgent";

    private static final int DEFAULT_MAX_RECORDS = 25;

    /**
     * One-to-many record cap that setOutputDefaults applies for XML output.
     */
    private static final int DEFAULT_OTM_RECORDS = 25;

    private static Log log = LogFactory.getLog(ErpDmeAgent.class);

    public void init(AgentConfig config) throws AgentException {
        super.init(config);
    }

    public ResponseMessage processRequest(RequestMessage request) throws AgentException {
        ResponseMessage response = new DmeResponseMessage();
        try {
            UserProfile user = request.getUserProfile();
            // Names are upper-cased here, so every lookup below matches a parameter name in any
            // case, while values are kept as sent.
            Map parameters = getParameterMap(request);
            // get output parameters
            if ("CSV".equalsIgnoreCase((String)parameters.get("OUT"))) {
                // Only OUT equal to CSV, ignoring case, selects CSV; a missing or any other OUT
                // value is reported as XML.
                response.setParameter("OUT", "CSV");
            } else {
                response.setParameter("OUT", "XML");
            }
            // Copied as given, so an option the caller did not send is stored with a null value.
            response.setParameter("OTMDELIM", (String)parameters.get("OTMDELIM"));
            response.setParameter("DELIM", (String)parameters.get("DELIM"));
            response.setParameter("METADATA", (String)parameters.get("METADATA"));
            response.setParameter("CSVKEYS", (String)parameters.get("CSVKEYS"));
            response.setParameter("LINEDELIM", (String)parameters.get("LINEDELIM"));
            response.setParameter("LINECOUNT", (String)parameters.get("LINECOUNT"));
           	// MAX is echoed only when present; the flags below become TRUE for any value except
           	// FALSE, so NEXT=yes gives TRUE and NEXT=false leaves no entry.
           	if (parameters.containsKey("MAX")) response.setParameter("MAX", (String)parameters.get("MAX"));
           	if (parameters.containsKey("NEXT") && !"FALSE".equalsIgnoreCase((String)parameters.get("NEXT"))) response.setParameter("NEXT", "TRUE");
           	if (parameters.containsKey("NOHEADER") && !"FALSE".equalsIgnoreCase((String)parameters.get("NOHEADER"))) response.setParameter("NOHEADER", "TRUE");
        	if (parameters.containsKey("PREV") && !"FALSE".equalsIgnoreCase((String)parameters.get("PREV"))) 
        		response.setParameter("PREV", "TRUE");
        	if (parameters.containsKey("INCPREV") && !"FALSE".equalsIgnoreCase((String)parameters.get("INCPREV"))) 
        		response.setParameter("INCPREV", "TRUE");
        	// prepare DME request
        	DmeRequest dmeRequest = populateDmeRequest( parameters, user );
            // This must follow the copies above, because setOutputDefaults removes OTMMAX and
            // OTMDELIM from the map in CSV mode.
            response.setPayload(new Dme().executeRequest(dmeRequest, user));
        } catch (AgentException ex) {
        	// Rethrown unchanged so the Throwable clause below does not wrap them.
        	throw ex;
        } catch (AgentRuntimeException ex) {
        	throw ex;
        } catch (Throwable t) {
            // Any other failure is wrapped here, including a NumberFormatException from a
            // non-numeric OTMMAX.
            throw new DmeException("PROCESSING_ERROR", t);
        }
        return response;
    }

    /**
     * Expects the upper-cased map from getParameterMap, and in CSV mode removes entries from it
     * through setOutputDefaults.
     */
    public static DmeRequest populateDmeRequest(Map parameters, UserProfile user ) throws AgentException {
        String prodLine = (String)parameters.get("PROD");
        List prod = user.getAttributes("ProductLine");
        // if prodLine is not specified, set to productline in profile
        if (prodLine == null) {
           // Only the first ProductLine attribute is used; with no PROD and no attribute, the
           // DmeException carries the user's id.
           if (prod.size() > 0) {
              prodLine = (String)prod.get(0);
           } else {
              throw new DmeException("PRODLINE_NOT_SET",new String[] {user.getId()});
           }
        }
        DmeRequest dmeRequest = new DmeRequest(ErpDmeAgent.PROGRAM_NAME, prodLine, (String)parameters.get("FILE"));
        // Built before setOutputDefaults runs, so the query string still holds OTMMAX and OTMDELIM
        // even in CSV mode.
        String queryString = buildQueryString(parameters);
        dmeRequest.setQueryString(queryString);
        // set defaults based on output type
        dmeRequest = setOutputDefaults(dmeRequest, parameters);
        // add the parameters to DME request
        Map<String,String> keyParms = new HashMap<String,String>();
        // Numbered keys such as K1, K2 and SK1 are gathered here and joined after the loop.
        Map<String,String> beginParms = new HashMap<String,String>();
        for (Iterator i = parameters.keySet().iterator(); i.hasNext(); ) {
            String key = (String)i.next();
            if (key.equals("FIELD")) {
                // FIELD and COND lists split on semicolons, while KEY and BEGIN split on "="; for
                // example KEY=A=B gives the key values A and B.
                dmeRequest.setFieldNames(parseList((String)parameters.get(key), ";"));
            } else if (key.equals("INDEX")) {
                dmeRequest.setIndexName((String)parameters.get(key));
            } else if (key.equals("KEY")) {
                dmeRequest.setKeyValues(parseList((String)parameters.get(key), "="));
            } else if (key.matches("K\\d+")) {
            	keyParms.put(key,(String)parameters.get(key));
            } else if (key.equals("BEGIN")) {
                dmeRequest.setBeginKeyValues(parseList((String)parameters.get(key), "="));
            } else if (key.matches("SK\\d+")) {
            	beginParms.put(key,(String)parameters.get(key));
            } else if (key.equals("COND")) {
                dmeRequest.setConditions(parseList((String)parameters.get(key), ";"));
            } else if (key.equals("SELECT")) {
                dmeRequest.setFilterString((String)parameters.get(key));
            } else if (key.equals("MAX")) {
                dmeRequest.setMaxRecords((String)parameters.get(key));
            } else if (key.equals("OUT")) {
                dmeRequest.setOutputType((String)parameters.get(key));
            } else if (key.equals("INCPREV") && !"FALSE".equalsIgnoreCase((String)parameters.get("INCPREV"))) {
                dmeRequest.setIncPreviousCall(true);
            } else if (key.equals("PREV") && !"FALSE".equalsIgnoreCase((String)parameters.get("PREV"))) {
                dmeRequest.setPreviousCall(true);
            } else if (key.equals("OTMMAX")) {
            	// In CSV mode setOutputDefaults has already removed OTMMAX, so this only overrides
            	// the XML default of 25.
            	dmeRequest.setOtmMax(Integer.parseInt((String)parameters.get(key)));
            } else if (key.equals("SORTASC")) {
                dmeRequest.setSortFieldNames(parseList((String)parameters.get(key), ";"));
            } else if (key.equals("SORTDESC")) {
                String[] sortFieldNames = parseList((String)parameters.get(key), ";");
                // parseList returns null for an empty value, so SORTDESC with no fields leaves the
                // sort untouched.
                if (sortFieldNames != null) {
                    dmeRequest.setSortFieldNames(sortFieldNames);
                    dmeRequest.setSortAsc(false);
                }
            } else if (key.equals("TOTAL")) {
            	dmeRequest.setTotalType((String)parameters.get(key));
            } else if (key.equals("PERIOD")) {
            	dmeRequest.setTotalPeriod((String)parameters.get(key));
            } else if (key.equals("DATEFIELD")) {
            	dmeRequest.setTotalDateFieldName((String)parameters.get(key));
            } else if (key.equals("PERIODEND")) {
            	dmeRequest.setTotalPeriodEnd((String)parameters.get(key));
            } else if ((key.length() > 3) && (key.charAt(0) == 'X')) {
                // XML output parameters: start with X
                if (key.equals("XCOLS")) {
                    // Because the loop runs after setOutputDefaults, an explicit X option
                    // overrides its default; a value other than TRUE sets the flag false, and
                    // unknown X names are ignored.
                    dmeRequest.setXCols("TRUE".equalsIgnoreCase((String)parameters.get(key)));
                } else if (key.equals("XIDA")) {
                    dmeRequest.setXIda("TRUE".equalsIgnoreCase((String)parameters.get(key)));
                } else if (key.equals("XKEYS")) {
                    dmeRequest.setXKeys("TRUE".equalsIgnoreCase((String)parameters.get(key)));
                } else if (key.equals("XNEXT")) {
                    dmeRequest.setXNext("TRUE".equalsIgnoreCase((String)parameters.get(key)));
                } else if (key.equals("XRELS")) {
                    dmeRequest.setXRels("TRUE".equalsIgnoreCase((String)parameters.get(key)));
                } else if (key.equals("XCOUNT")) {
                    dmeRequest.setXCount("TRUE".equalsIgnoreCase((String)parameters.get(key)));
                }
            } else if (key.equals("METADATA")) {
                dmeRequest.setMetaDataOption((String)parameters.get(key));
            } else if (key.equals("LOCALE")) {
                dmeRequest.setLocale((String)parameters.get(key));
            } else if (key.equals("LANG")) {
                dmeRequest.setLanguage((String)parameters.get(key));
            } else if (key.equals("USETREE")) {
                dmeRequest.setUseTree("TRUE".equalsIgnoreCase((String)parameters.get(key)));
            } else if (key.equals("KEYUSAGE")) {
                // KEYUSAGE=PARAM turns delimited keys off; any other value turns them on.
                dmeRequest.setUseDelimited(!"PARAM".equalsIgnoreCase((String)parameters.get(key)));
            } else if (key.equals("DBDEBUG")) {
                dmeRequest.setDbDebug((String)parameters.get(key));
            } else if (key.equals("DBFILTERSTRING")) {
                dmeRequest.setConstructedFilterString((String)parameters.get(key));
            } else if (key.equals("DBFILTERVALUES")) {
                dmeRequest.setConstructedFilterStringValues(((String)parameters.get(key)).split(";"));
            }  
        }
        // Runs after the loop so numbered K and SK values replace any KEY or BEGIN list, whatever
        // order the keys were visited in.
        if (keyParms.size() > 0)   	dmeRequest.setKeyValues(buildList(keyParms,"K"));
        if (beginParms.size() > 0) dmeRequest.setBeginKeyValues(buildList(beginParms,"SK"));
        return dmeRequest;
    }

    /**
     * Joins every parameter as name=value pairs separated by "&", each part encoded as ISO-8859-1
     * by StringUtil.encodeValue, in the map's iteration order. The transport's own query string
     * entry is skipped.
     */
    private static String buildQueryString(Map parameters) {
        StringBuffer queryString = new StringBuffer("");
        Iterator iter = parameters.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            if (key.equalsIgnoreCase("COM.LORROVIA.IOS.AGENT.HTTP.QUERYSTRING")) {
                continue;
            }
            String name = StringUtil.encodeValue(key, "ISO-8859-1");
            String value = StringUtil.encodeValue((String)parameters.get(key), "ISO-8859-1");
            if (queryString.length() > 0) {
                queryString.append("&");
            }
            queryString.append(name);
            queryString.append("=");
            queryString.append(value);
        }
        return queryString.toString();
    }

    private static Map getParameterMap(RequestMessage request) {
        Map<String,String> map = new HashMap<String,String>();
        for (Iterator i = request.getParameterNames(); i.hasNext(); ) {
            String key = (String)i.next();
            // Two names that differ only in case collapse to one entry, and the value read last
            // wins.
            map.put(key.toUpperCase(), request.getParameter(key));
        }
        return map;
    }

    /**
     * For CSV, OTMMAX counts only when OTMDELIM is also sent: OTMMAX=5 with OTMDELIM gives 5,
     * while OTMMAX=5 alone or no OTMMAX gives 1. Both entries are removed so the parameter loop
     * cannot reset the value. Every other output type turns on all X flags except XCOUNT, applies
     * the default record limit and sets the one-to-many cap to 25.
     */
    private static DmeRequest setOutputDefaults(DmeRequest dmeRequest, Map parameters) {
        if ("CSV".equalsIgnoreCase((String)parameters.get("OUT"))) {
            String otmMax = (String) parameters.remove("OTMMAX");
            if (otmMax != null){
            	if (parameters.remove("OTMDELIM") == null) dmeRequest.setOtmMax(1);
            	else dmeRequest.setOtmMax(Integer.parseInt(otmMax));
            } else { 
            	dmeRequest.setOtmMax(1);
            }
            dmeRequest.setXNext(false);
        } else {
            dmeRequest.setXCols(true);
            dmeRequest.setXCount(false);
            dmeRequest.setXIda(true);
            dmeRequest.setXKeys(true);
            dmeRequest.setXNext(true);
            dmeRequest.setXRels(true);
            dmeRequest.setDefaultMaxRecords();
            dmeRequest.setOtmMax(DEFAULT_OTM_RECORDS);
        }
        return dmeRequest;
    }

    /**
     * Returns null for an empty value. The delimiter is a regular expression, and the zero limit
     * drops trailing empty entries, so "A;B;" gives A and B.
     */
    private static String[] parseList(String list, String delim) {
        if ("".equals(list)) return null;
        String[] parameters = list.split(delim, 0);
        if (log.isDebugEnabled()) {
            for (int i = 0; i < parameters.length; i++) {
                log.debug(i + ": '" + parameters[i] + '\'');
            }
        }
        return parameters;
    }

    /**
     * Collects the values of prefix1, prefix2 and so on in numeric order, stopping at the first
     * missing number; for example K1, K2 and K4 give only the values of K1 and K2.
     */
    private static String[] buildList(Map map, String prefix) {
        if (map == null || map.size() == 0) return null;
        List<String> parameters = new ArrayList<String>();
        for (int i = 0;i<map.size();i++){
        	String key = prefix+(i+1);
        	if (map.containsKey(key)) parameters.add((String)map.get(key));
        	else break;
        }
        return parameters.toArray(new String[parameters.size()]);
    }
    
}
