package com.lorrovia.ios.ejbs.tesla;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.ejbs.IOSEJBException;
import com.lorrovia.rdtech.crtio.Executable;
import com.lorrovia.tesla.agent.TransactionException;
import com.lorrovia.tesla.exec.Tesla;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is a stateless SessionBean providing access to the API level
 * functionality of Tesla.  It creates a Tesla object and then invokes its
 * invoke() method with the request parameters and the user profile.
 */

@SuppressWarnings("deprecation")
public class TeslaEJB implements SessionBean
{

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/ejbs/tesla/Attic/TeslaEJB.java,v 1.1.6.1.2.1 2007/01/10 23:24:03 jdoe Exp $";

    private Log log = LogFactory.getLog(TeslaEJB.class) ;

    public TeslaEJB() throws Exception {}

    /* Container lifecycle method; nothing to do */
    public void ejbCreate() throws RemoteException, CreateException
    {
    }

    /* Container lifecycle method; nothing to do */
    public void ejbRemove() {}

    /* The session context is not kept */
    public void setSessionContext(SessionContext sc) {}

    /* Container lifecycle method; nothing to do */
    public void ejbActivate() {}

    /* Container lifecycle method; nothing to do */
    public void ejbPassivate() {}



    // public methods ----------------------------------------------------------

    /**
     * This is the low-level method of invoking a Tesla request. The map
     * defined in the argument list should be passed in from the calling
     * application.
     */
    public StringBuffer invokeTeslaEJB(Map params, String webUser) throws IOSEJBException
    {
		UserProfile    profile =     null;
        StringBuffer     tranResult =     null;
        Tesla     transaction =     null;


        // First check the parameters in this call, thus, trapping bad data from getting further into this system
        checkParameters(params);

        try {
            // In order for Tesla to function, It first needs to have a user profile in order to pass as an argument to the Tesla.invoke method.
            try {
                profile =     AgentContainerFactory.getInstance().createUserProfile(webUser);
            }
            catch(Exception e) {
                log.error("UserProfile Error", e);
                // Profile failures become USER_ERROR, which the outer catch then wraps.
                throw new TransactionException("USER_ERROR", e);
            }

			// Create and debug a Tesla invocation.
			try {
				transaction = new Tesla();
				tranResult = transaction.invoke(params, profile);
			}
			catch(Throwable t) {
				log.error("Tesla invoke() failed", t);
				throw new TransactionException("TRANSACTION_ERROR", t);
			}
            if(log.isDebugEnabled()) {
                if (tranResult != null) {
                    log.debug("Transaction return data from agent:  "+tranResult.toString());
                }
                else {
                    log.debug("Transaction return data is null");
                }
            }

            // Report back if the request did not return anything
            if(tranResult == null) {
                // A null result counts as a failure. The message names the likely causes.
                throw new TransactionException("TRANSACTION_ERROR", new String[]{"Ensure tranxml file(s) are available and LATM is running" });
            }

            if(log.isDebugEnabled()) {
                log.debug("Invocation of the Tesla object successful");
            }
        }
        catch(Throwable e) {
            StringWriter sW = new StringWriter();
            PrintWriter pW = new PrintWriter(sW);
            e.printStackTrace(pW);
            throw new IOSEJBException(sW.getBuffer().toString());
        }
        return tranResult;
    }


    /** Method accepts input XML with action id's and parameters, building a parameters map,
     *  then calling the exposed method for invoking a Tesla request.
     */
    public StringBuffer invokeTeslaEJB(Document xmlDoc, String webUser) throws IOSEJBException
    {

        // Only element children with text content become parameters. A document without _TKN
        // yields an empty map, which checkParameters rejects as missing _PDL.
        Map<String, String>  params = new HashMap<String, String> ();

        try {
            // Returns the content of the _TKN element on the original path
            Node tokenNode = XPathAPI.selectSingleNode(xmlDoc, "//_TKN/text()");
            if (tokenNode != null) {
                if(log.isDebugEnabled()) {
                    log.debug("Taking the original path:");
                }
                String token = tokenNode.getNodeValue().trim();
                // The trimmed _TKN text is used as an element name, and the first such element
                // holds the parameters as its children. Example:
                // <AB><_PDL>X</_PDL><_TKN>AB</_TKN></AB> gives {_PDL=X, _TKN=AB}.
                NodeList tokenNodes = XPathAPI.selectNodeList(xmlDoc, "//" + token);
                if (tokenNodes.getLength() > 0) {
                    NodeList nodes = tokenNodes.item(0).getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                            // The first child is taken as the value. Empty elements are skipped.
                            Text node = nodes.item(i).getFirstChild() instanceof Text ? (Text)nodes.item(i).getFirstChild() : null;
                            if (node != null) {
                                params.put(nodes.item(i).getNodeName(), node.getData());
                            }
                        }
                    }
                }
            }
        } catch(TransformerException te) {
                log.error(te.getMessage());
                StringWriter sW = new StringWriter();
                PrintWriter pW = new PrintWriter(sW);
                te.printStackTrace(pW);
                throw new IOSEJBException(sW.getBuffer().toString());

        }
        // This delegates to the map overload, so validation and error wrapping are the same for
        // both entry points.
        return invokeTeslaEJB(params,webUser);
    }

    /**
     * Requires _PDL and _TKN, and _PDL must resolve to a product line through Dictionary. Every
     * failure is reported as an IOSEJBException holding the stack trace text.
     */
    private void checkParameters(Map params) throws IOSEJBException
    {

        boolean tokenExists =false;
        String productLine =null;

        try{
            // Values must be Strings. Other types fail the cast and are reported through the catch
            // below.
            String dataArea = (String)params.get("_PDL");
            String token = (String)params.get("_TKN");

            if(dataArea == null) {
                throw new TransactionException("MISSING_PARAMETER", new String[]{"_PDL"});
            }
            if(token == null ) {
                throw new TransactionException("MISSING_PARAMETER", new String[]{"_TKN"});
            }

            try {
                productLine = Dictionary.getProductLineName(dataArea);
                Executable stripe =     Executable.getInstance(productLine,token);
                tokenExists =(stripe != null)? true:false;
            }
            catch(Throwable  t) {
                // A lookup that throws is reported as PROCESSING_ERROR, so the value checks below
                // are never reached for it.
                throw new TransactionException("PROCESSING_ERROR",t);
            }
            if(productLine == null) {
                throw new TransactionException("INVALID_PARAMETER_VALUE", new String[]{"Please Check:_PDL" });
            }
            if(!tokenExists) {
                throw new TransactionException("INVALID_PARAMETER_VALUE", new String[]{"Please Check:_TKN " });
            }
        }
        catch(Throwable e) {
            StringWriter sW = new StringWriter();
            PrintWriter pW = new PrintWriter(sW);
            e.printStackTrace(pW);
            throw new IOSEJBException(sW.getBuffer().toString());
        }
    }

}
