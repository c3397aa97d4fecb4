/*
 * Session bean that runs a named CGI through the CgiRunner singleton, simulating either a POST or
 * a GET, and returns the response converted to a Map by MapCgiFormat. The lifecycle callbacks do
 * nothing; the only state held is the container-supplied session context. Any exception is turned
 * into an IOSEJBException whose message is the full stack trace text, so remote callers can read
 * the cause without the server's exception classes.
 */
package com.lorrovia.ios.ejbs.cgi;

import com.lorrovia.ios.ejbs.IOSEJBException;
import com.lorrovia.util.eli.CgiResponseData;
import com.lorrovia.util.eli.CgiRunner;
import com.lorrovia.util.eli.MapCgiFormat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
    Implements wrapper session EJB for calling CgiRunner.
*/
public class CgiRunnerEJB implements SessionBean {

	/**
	 * Set by the container through setSessionContext; the business methods do not use it.
	 */
	private SessionContext mySessionCtx;

	public CgiRunnerEJB() {
	}

	/**
	* Returns a session context object
	*/
	public SessionContext getSessionContext () {
		return mySessionCtx;
	}

	/**
	* Sets a session context object.
	*/
	public void setSessionContext (SessionContext ctx) {
		mySessionCtx = ctx;
	}


	/**
	* Create method
	*/
	public void ejbCreate () throws CreateException {
	}


	/**
	* Activate method
	*/
	public void ejbActivate () {
	}


	/**
	* Passivate method
	*/
	public void ejbPassivate () {
	}


	/**
	* Destroy method
	*/
	public void ejbRemove () {
	}


	// Business methods

	public Map invokeCgiRunnerPost(String rmid,
								 String cgiName,
								 String queryStr,
								 Map headers)
		throws IOSEJBException {
		try {
			// A new formatter is made per call; no formatter state is shared between requests.
			MapCgiFormat mapFormat = new MapCgiFormat();
			CgiRunner cgiRunner = CgiRunner.getInstance();
			CgiResponseData data = cgiRunner.simPost(rmid, cgiName, queryStr, headers);			
			return mapFormat.format(data);
		}
		catch (Exception e) {
			// The stack trace is printed into an in-memory writer so the whole trace, including
			// causes, travels as the exception message.
			StringWriter sW = new StringWriter();
			PrintWriter pW = new PrintWriter(sW);
			e.printStackTrace(pW);
			throw new IOSEJBException(sW.getBuffer().toString());
		}	
	}

	/**
	 * Identical to the POST method except that it calls simGet.
	 */
	public Map invokeCgiRunnerGet(String rmid,
								 String cgiName,
								 String queryStr,
								 Map headers)
		throws IOSEJBException {
		try {
			MapCgiFormat mapFormat = new MapCgiFormat();
			CgiRunner cgiRunner = CgiRunner.getInstance();
			CgiResponseData data = cgiRunner.simGet(rmid, cgiName, queryStr, headers);			
			return mapFormat.format(data);
		}
		catch (Exception e) {
			StringWriter sW = new StringWriter();
			PrintWriter pW = new PrintWriter(sW);
			e.printStackTrace(pW);
			throw new IOSEJBException(sW.getBuffer().toString());
		}	
	}
}
