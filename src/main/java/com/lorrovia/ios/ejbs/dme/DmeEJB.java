package com.lorrovia.ios.ejbs.dme;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.AgentRuntimeException;
import com.lorrovia.ios.agent.ResponseMessage;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.dig.CsvDmeFormat;
import com.lorrovia.ios.dig.DmeResponseMessage;
import com.lorrovia.ios.dig.XmlDmeFormat;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeException;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.ejbs.IOSEJBException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
    Implements wrapper session EJB for calling DME.
*/

public class DmeEJB implements SessionBean {

    // Maximum number of records to return for normal requests
    private static final int DEFAULT_MAX_RECORDS = 25;

    // Maximum number of one-to-many records for normal requests
    private static final int DEFAULT_OTM_RECORDS = 25;

    private static Log log = LogFactory.getLog(DmeEJB.class);
	
	public DmeEJB() throws Exception {
	}

	
    // Implements the SessionBean interface
    
    public void ejbCreate() throws RemoteException, CreateException   {
    }


    public void ejbRemove() {
    }


    public void setSessionContext (SessionContext sc) {
    }

    public void ejbActivate () {
    }


    public void ejbPassivate () {
    }


	// Now any methods that we have exposed as part of our remote/home definitions.
	
	public String invokeDme(Map params, String rmid) throws IOSEJBException {
		try {
			XmlDmeFormat xmlFormat = new XmlDmeFormat();
			CsvDmeFormat csvFormat = new CsvDmeFormat();
		
	        ResponseMessage response = new DmeResponseMessage();

	        UserProfile user = AgentContainerFactory.getInstance().createUserProfile(rmid);

	        response.setParameter("OTMDELIM", (String) params.get("OTMDELIM"));

			/* Move the formatting params out of the request params */
	        response.setParameter("DELIM", (String) params.remove("DELIM"));
	        response.setParameter("METADATA", (String) params.remove("METADATA"));
	        response.setParameter("CSVKEYS", (String) params.remove("CSVKEYS"));            
	        response.setParameter("LINEDELIM", (String) params.remove("LINEDELIM"));            
	        response.setParameter("LINECOUNT", (String) params.remove("LINECOUNT"));            
	        if (params.containsKey("NEXT")) {
	            response.setParameter("NEXT", "TRUE");
				params.remove("NEXT");
			}
	        if (params.containsKey("NOHEADER")) {
	            response.setParameter("NOHEADER", "TRUE");
				params.remove("NOHEADER");
			}
			
			/* Get a dme request */
			DmeRequest dmeRequest = populateDmeRequest(params, user);
			
	        /* Invoke the request */
			Dme dme = new Dme();
			RecordSet recordSet = dme.executeRequest(dmeRequest, user);
			
	        if ("XML".equalsIgnoreCase((String) params.get("OUT"))) {
				return xmlFormat.format(recordSet);
			}
			else {			
	           /* Format the response */
	            String delim = response.getParameter("DELIM");
	            String otmDelim = response.getParameter("OTMDELIM");
	            String metaDataOption = response.getParameter("METADATA");
            	String lineDelim = response.getParameter("LINEDELIM");
            	String lineCount = response.getParameter("LINECOUNT");

	            boolean showNextAndPrev = (response.getParameter("NEXT") != null);
	            boolean noHeader = (response.getParameter("NOHEADER") != null);

	            boolean csvKeys = "TRUE".equalsIgnoreCase( response.getParameter("CSVKEYS") );            

	            return csvFormat.format(recordSet, delim, otmDelim, 
	                                          metaDataOption, showNextAndPrev, noHeader,
	                                          csvKeys, lineDelim, lineCount);			
			}
		}
		catch (AgentRuntimeException e)
		{
			throw e;
		}
		catch (Throwable e) {
			StringWriter sW = new StringWriter();
			PrintWriter pW = new PrintWriter(sW);
			e.printStackTrace(pW);
			throw new IOSEJBException("PROCESSING_ERROR" +sW.getBuffer().toString());
		}
	}

	/**
	 * Converts Url parameters into a DME request.
	 */
	private static DmeRequest populateDmeRequest(Map parameters, UserProfile user) throws AgentException {
	
		// Create the DmeRequest object, and get its required fields set
		String prodLine = (String)  parameters.remove("PROD");
		List prod = user.getAttributes("ProductLine");
		if (null == prodLine)
		{
			if (prod.size() > 0)
			{
				prodLine = (String) prod.get(0);
			}
			else {
				throw new DmeException("PRODLINE_NOT_SET", new String[] {user.getId()});
			}
		}
		DmeRequest dmeRequest = new DmeRequest("Dme",
		                                       prodLine,
		                                       (String)  parameters.remove("FILE"));

		// Set the HTTP query string on the request
		dmeRequest.setQueryString( (String) parameters.remove("COM.LORROVIA.IOS.AGENT.HTTP.QUERYSTRING") );

		// Now set the defaults for output maxes
		dmeRequest = setOutputDefaults(dmeRequest, parameters);
		
		// Now add the other parameters to the request
		Iterator i = parameters.keySet().iterator();
	
		while (i.hasNext())
		{
			String key = (String) i.next();
	
			if (key.equals("FIELD"))
			{
				dmeRequest.setFieldNames( parseList( (String) parameters.get(key), ";" ) );
			}
			else if (key.equals("INDEX"))
			{
				dmeRequest.setIndexName( (String) parameters.get(key) );
			}
			else if (key.equals("KEY"))
			{
				dmeRequest.setKeyValues( parseList( (String) parameters.get(key), "=" ) );
			}
			else if (key.equals("BEGIN"))
			{
				dmeRequest.setBeginKeyValues( parseList((String) parameters.get(key), "=" ) );
			}
			else if (key.equals("COND"))
			{
				dmeRequest.setConditions( parseList((String) parameters.get(key), ";" ) );
			}
			else if (key.equals("SELECT"))
			{
				dmeRequest.setFilterString( (String) parameters.get(key) );
			}
			else if (key.equals("MAX"))
			{
				dmeRequest.setMaxRecords( (String) parameters.get(key) );
			}
			else if (key.equals("OUT"))
			{
	
				dmeRequest.setOutputType( (String) parameters.get(key) );
			}
			else if (key.equals("INCPREV"))
			{
				dmeRequest.setIncPreviousCall(true);
			}
			else if (key.equals("PREV"))
			{
				dmeRequest.setPreviousCall(true);
			}
			else if (key.equals("OTMMAX"))
			{
				dmeRequest.setOtmMax( Integer.parseInt( (String) parameters.get(key) ) );
			}
			else if (key.equals("SORTASC"))
			{
				dmeRequest.setSortFieldNames( parseList((String) parameters.get(key), ";" ) );
			}
			else if (key.equals("SORTDESC"))
			{
				String[] sortFieldNames = parseList((String) parameters.get(key), ";" );
				if (sortFieldNames != null)
				{
					dmeRequest.setSortFieldNames( sortFieldNames );
					dmeRequest.setSortAsc(false);
				}
			}
			else if (key.equals("TOTAL"))
			{
				dmeRequest.setTotalType( (String) parameters.get(key) );
			}
			else if (key.equals("PERIOD"))
			{
				dmeRequest.setTotalPeriod( (String) parameters.get(key) );
			}
			else if (key.equals("DATEFIELD"))
			{
				dmeRequest.setTotalDateFieldName( (String) parameters.get(key) );
			}
			else if (key.equals("PERIODEND"))
			{
				dmeRequest.setTotalPeriodEnd( (String) parameters.get(key) );
			}
			else if (key.charAt(0) == 'X')
			{
				if (key.equals("XCOLS"))
				{
					dmeRequest.setXCols("TRUE".equalsIgnoreCase( (String) parameters.get(key) ));
				}
				else if (key.equals("XIDA"))
				{
					dmeRequest.setXIda("TRUE".equalsIgnoreCase( (String) parameters.get(key) ));
				}
				else if (key.equals("XKEYS"))
				{
					dmeRequest.setXKeys("TRUE".equalsIgnoreCase( (String) parameters.get(key) ) );
				}
				else if (key.equals("XNEXT"))
				{
					dmeRequest.setXNext("TRUE".equalsIgnoreCase( (String) parameters.get(key) ));				
				}
				else if (key.equals("XRELS"))
				{
					dmeRequest.setXRels("TRUE".equalsIgnoreCase( (String) parameters.get(key) ));					
				}
				else if (key.equals("XCOUNT"))
				{
					dmeRequest.setXCount("TRUE".equalsIgnoreCase( (String) parameters.get(key) ));
				}
			}
			else if (key.equals("METADATA"))
			{
				dmeRequest.setMetaDataOption( (String) parameters.get(key) );
			}
			else if (key.equals("LOCALE"))
			{
				dmeRequest.setLocale( (String) parameters.get(key) );
			}
			else if (key.equals("LANG"))
			{
				dmeRequest.setLanguage( (String) parameters.get(key) );
			}			
			else if (key.equals("USETREE"))
			{
				dmeRequest.setUseTree("TRUE".equalsIgnoreCase( (String) parameters.get(key) ));
			}		
		}
		List<String> keyValues = getIndividualKeyValues(parameters);
		if (!keyValues.isEmpty()) {
			dmeRequest.setKeyValues(keyValues.toArray(new String[keyValues.size()]));
		}
		return dmeRequest;	
	}
	
    private static List<String> getIndividualKeyValues(Map parameters) {
    	List<String> keyValues = new ArrayList<String>(); 
        for (int k = 1; k < 15; k++) {
            String name = "K" + k;
            String keyValue = (String) parameters.get(name);
        	if (keyValue == null) { break; }
        	keyValues.add(keyValue);
        }
        return keyValues;
    }

	private static DmeRequest setOutputDefaults(DmeRequest dmeRequest, Map parameters) {
		if ("CSV".equalsIgnoreCase( (String)parameters.get("OUT") ))
        {
			/* Get OTMMAX before we remove it */
			String otmMax = (String)  parameters.remove("OTMMAX");
			
			/* If no OTMMAX value, set this to 1. If there is an OTMMAX setting,
			 * then use that. If we already have an OTMDELIM set, then we can
			 * support OTMMAX>1.
			 */
			
			if (null != otmMax)
			{
				/* If there is no value for OTMDELIM, set OTMMAX to 1 */
				if (null == parameters.remove("OTMDELIM"))
				{
					dmeRequest.setOtmMax( 1 );
				}
				else
				{
					dmeRequest.setOtmMax( Integer.parseInt( otmMax ) );
				}
			}
			else
			{
				/* If there is no rquested value for OTMMAX, set
				 * OTMMAX to 1
				 */
				dmeRequest.setOtmMax(1);
			}
			
            /* For CSV output, we do not want to return the next and previous links. */
            dmeRequest.setXNext(false);
        }
        else
        {
            // Set the defaults for the maximum values

    	    dmeRequest.setDefaultMaxRecords();
        	dmeRequest.setOtmMax( DEFAULT_OTM_RECORDS );
        }
			return dmeRequest;		
	}
	/**
	 * Splits a list of values on the given delimiter, and returns them in an array.
	 * Returns null for an empty list.
	 * @param list
	 * @param delim
	 * @return String[]
	 */
	private static String[] parseList(String list, String delim) {
		if ("".equals(list)) 
		{
			return null;
		}
	
		String[] parameters = list.split(delim, 0);

		if (log.isDebugEnabled()) {
			for (int i = 0; i < parameters.length; ++i) {
				log.debug(i + ": " + '\'' + parameters[i] + '\'');
			}
		}

		return parameters;
	}
	
}
