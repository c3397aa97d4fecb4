package com.lorrovia.tesla.exec;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.rdtech.crtio.Executable;
import com.lorrovia.tesla.agent.TransactionException;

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
 * This EJB provides the user the ability to run tranxml datarequests on the
 * Lawson Application Server (LATM). The transaction parameters are passed
 * either as a Map or as an xml document, and the result is returned as a
 * flat message when calling the invokeTeslaEJB method.
 */
public class TeslaEJB implements SessionBean {

  /**
   * CVS revision metadata.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/exec/Attic/TeslaEJB.java,v 1.1.4.1.2.1 2007/01/10 23:45:31 devuser2 Exp $";
  
  private Log log = LogFactory.getLog(TeslaEJB.class);
  
  
  public TeslaEJB() throws Exception {
    super();
  }

  /**
  * Default initialization of EJB
  */
  public void ejbCreate() throws RemoteException, CreateException {
  }

  /**
   * empty implementation
   */
  public void ejbRemove() {
  }

  /**
   * empty implementation
   */
  public void setSessionContext(SessionContext sc) {
  }

  /**
   * empty implementation
   */
  public void ejbActivate() {
  }


  /**
   * empty implementation
   */
  public void ejbPassivate() {
  }

  /**
   * The purpose of this method is to serve as a wrapper to the main
   * Tesla.invoke() method. A Map of tranxml parameters is passed in as the
   * first arg.
   * 
   * @param params
   *            a Map containing the parameters, derived from the tranxml
   *            document.
   * 
   * @param webUser
   *            the name of the user for whom the user profile is created.
   *            
   * @returns a StringBuffer with the flat message representation of the
   *          return tranxml object.
   */  
  public StringBuffer invokeTeslaEJB(Map params, String webUser)
      throws RemoteException, Exception {
    UserProfile profile = null;
    StringBuffer tranResult = null;
    Tesla transaction = null;
    
    // Make sure we have a dataarea and token
    checkParameters(params);
    
    // get the user identification
    try {
      profile = AgentContainerFactory.getInstance().createUserProfile(webUser);
    } catch (Exception ioe) {
      log.error("UserProfile Error", ioe);
      throw new TransactionException("USER_ERROR", ioe.getCause());
    }

    // Invoke the Tesla class
    try {
      transaction = new Tesla();
      
      tranResult = transaction.invoke(params, profile);
      
    } catch (Throwable t) {
      log.error("Tesla invoke() failed", t);
      throw new TransactionException("TRANSACTION_ERROR", t.getCause());
    }
    
    if (log.isDebugEnabled() ) {
      if ( tranResult != null) {
        log.debug("Transaction return data from agent:  " +
           tranResult.toString());
      } else {
        log.debug("Transaction return data is null");
      }
    }
    
    // Make sure we have a good return from Tesla
    if ( tranResult == null) {
      throw new TransactionException(
         "TRANSACTION_ERROR",
         new String[] { "Ensure tranxml file(s) are available and LATM is running"});
    }
    
    if (log.isDebugEnabled() ) {
      log.debug("Invocation of the Tesla object successful");
    }

    return tranResult;
  }

  /**
   * The purpose of this method is to serve as a wrapper to the main
   * Tesla.invoke() method. The tranxml parameters are extracted from the
   * document into a Map which is then passed on.
   * 
   * 
   * @param xmlDoc
   *            a parsed core path GML xml document
   * 
   * @param webUser
   *            the name of the user for whom the user profile is created.
   * 
   * @returns a StringBuffer with the flat message representation of the
   *          return tranxml object.
   */  
  public StringBuffer invokeTeslaEJB(Document xmlDoc, String webUser)
      throws RemoteException, Exception {
    /**
     * Extract Main Engine:tranxml_parameters into a Map
     */
    Map<String, String> params = new HashMap<String, String>();
    NodeList nodes;
    Text node;

    try {
      // Select the element name decorated with _TKN
      Node tokenNode = XPathAPI.selectSingleNode(xmlDoc, "//_TKN/text()");

      if (tokenNode != null) {
        if (log.isDebugEnabled() ) {
          log.debug("Taking the original path:");
        }
        String token = tokenNode.getNodeValue().trim();
        // Now select the tran parameters
        NodeList tokenNodes = XPathAPI.selectNodeList(xmlDoc, "//" + token);
        if (tokenNodes.getLength() > 0) {
          nodes = tokenNodes.item(0).getChildNodes();
          for (int i = 0; i < nodes.getLength(); i++) {
            // If the current node type
            // is an element, then process it...
            if ((nodes.item(i).getNodeType()) == Node.ELEMENT_NODE) {
              node = (nodes.item(i).getFirstChild() instanceof Text)
                  ? (Text) (nodes.item(i).getFirstChild()) : null;
              // Handle nulls
              if (node != null) {
                params.put(nodes.item(i).getNodeName(), node.getData());
              }
            }
          }
        }
      }
    } catch (TransformerException te) {
      log.error(te.getMessage());
      throw new TransactionException("PROCESSING_ERROR", te);
    }

    return invokeTeslaEJB(params,webUser);
  }

  
  /**
   *  This method checks the parameters to ensure that a data area and
   *  token name are present and can be resolved.
   * @param params
   *     the Map with the transaction parameters.
   * @throws TransactionException
   *     whenever either of the required parameters is missing or fails
   *     the check.
   */
  private void checkParameters(Map params) throws TransactionException {
    String productLine = null;

    String dataArea = (String) params.get("_PDL");
    String token = (String) params.get("_TKN");

    if (dataArea == null) {
      throw new TransactionException(
         "MISSING_PARAMETER",
         new String[] { "_PDL" });
    }
    
    if (token == null) {
      throw new TransactionException(
         "MISSING_PARAMETER",
         new String[] { "_TKN" });
    }

    boolean tokenExists=false;
    try {
      // Prove we have a valid dataarea
       productLine = Dictionary.getProductLineName(dataArea);
      // Prove valid token
      
      Executable executable =Executable.getInstance(productLine, token);
      
      tokenExists=(executable!=null)? true : false;
        
    } catch (Throwable t) {
      throw new TransactionException("PROCESSING_ERROR", t);
    }
    if (productLine == null) {
      throw new TransactionException(
          "INVALID_PARAMETER_VALUE",
          new String[] {"Please Check:_PDL"});
    }
    
    if (!tokenExists) {
      throw new TransactionException(
          "INVALID_PARAMETER_VALUE",
          new String[] {"Please Check:_TKN "});
    }
  }
}
