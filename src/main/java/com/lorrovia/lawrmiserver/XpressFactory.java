package com.lorrovia.lawrmiserver;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.util.eli.EliXML;
import com.lorrovia.util.eli.UIDef;
import com.lorrovia.util.eli.XpressException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class to create Xpress output.
 *
 */
public class XpressFactory {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/lawrmiserver/Attic/XpressFactory.java,v 1.23.2.1.2.20.2.3 2010/06/03 03:36:39 devuser Exp $";

    // Message variables.
    public static final String CUSTOM_ID = "CustomId";
    public static final String CUSTOM_LOCATION = "CustomLoc";
    public static final String DATA_AREA = "dataArea";
    public static final String FILE_LOCATION = "FileLoc";
    public static final String FORMDEF_BYTES = "FormDefFile";
    public static final String UNSECURED_FORMDEF_BYTES = "UnSecFormDefFile";
    public static final String HOST_NAME = "Host";
    public static final String LANGUAGE = "Language";
    public static final String DEFAULT_LANGUAGE = "default";
    public static final String PRODLINE = "Pdl";
    public static final String SECURITY_CLASS = "SecClass";
    public static final String TOKEN = "Tkn";
    public static final String URL = "Url";
    public static final String USER_ID = "UserId";
    public static final String WEB_USER = "WebUser";
    public static final String XSLT_MODE = "Mode";
    public static final String XSLT_PARAMETERS = "Parms";
    public static final String XSLT_PARMS_HASH = "ParmsHash";
    public static final String XSL_FILE = "Xsl";

    public static final String PROGRAM_NAME = "XpressFactory";

    // Class variables
    private static final Log log = LogFactory.getLog(XpressFactory.class);

    // Instance variables
    private IosSecurityRuntime securityRuntime = IosSecurityFactory.getInstance();
    private String formToken = "";

    /**
     * Clear out all UIDefHash maps.
     * @return "true"
     * @throws XpressException If the maps could not be cleared.
     */
    public String clearHashMaps() throws XpressException {
    	UIDef.clearHashMaps();
    	return "true";
    }
    
    /**
     * Perform all required access checks for retrieving a UIDef, and
     * get information needed to get the UIDef.
     *
     * @param parms
     * @return Map Contains all required parameters for seraching for a UIDef.
     * @throws AgentException
     */
    public Map getUIDefInfo(Map parms) throws AgentException {
        Map<String,String> returnMap = new HashMap<String,String>();
        String webUser = (String) parms.get(WEB_USER);
        String dataArea = (String) parms.get(PRODLINE);
        String token = (String) parms.get(TOKEN);
        String id = (String) parms.get(CUSTOM_ID);
        UserProfile user = AgentContainerFactory.getInstance().createUserProfile(webUser);
        List l = user.getAttributes("Language");
        String language = "DEFAULT";
        if (l.size() > 0) {
            language = (String) l.get(0);
        }
        if (language == null || language.equals("")) {
            language = DEFAULT_LANGUAGE;
        } else {
            language = language.trim().toLowerCase();
        }
        // get the product line name
        String dataAreaProdLine;
        try {
            dataAreaProdLine = Dictionary.getProductLineName(dataArea);
        } catch (DictionaryNotFoundException e) {
            throw new XpressException("INVALID_PARAMETER_VALUE", new String[]{"_PDL", dataArea}, e);
        }
        // get SecClass for client-side security
        String secClass = "";
        l = user.getAttributes("SECCLASS");
        if (l.size() > 0) {
            secClass = (String) l.get(0);
        }
        returnMap.put(SECURITY_CLASS, secClass);
        // Get customized ui def search location.
        String customLocation = UIDef.getUIDefFileLoc(dataArea, token, id, language, webUser);
        returnMap.put(CUSTOM_LOCATION, customLocation);
        // Return the language and product line
        returnMap.put(LANGUAGE, language);
        returnMap.put(PRODLINE, dataAreaProdLine);

        return returnMap;
    }

    /**
     * Perform all required access checks for retrieving a UIDef.
     *
     * @param parameters
     * @param customXml
     * @return Map Contains the UIDef.
     * @throws IosSecurityException
     * @throws XpressException
     * @throws AgentException
     */
    public Map<String,Object> getUIDef(Map parameters, String customXml)
        throws IosSecurityException, XpressException, AgentException {

        // Variables
        Map<String,Object> returnMap = new HashMap<String,Object>();
        String result = null;
        String webUser = (String) parameters.get(WEB_USER);
        String fileLoc = (String) parameters.get(FILE_LOCATION);
        String prodLine = (String) parameters.get(PRODLINE);
        String dataArea = (String) parameters.get(DATA_AREA);
        String token = (String) parameters.get(TOKEN);
        String language = (String) parameters.get(LANGUAGE);
        String urlString = (String) parameters.get(URL);
        boolean isStillValidFormXML= true;
        if ((language == null) || language.equals("")) {
            language = DEFAULT_LANGUAGE;
        }
        // Get user.
        UserProfile user = AgentContainerFactory.getInstance().createUserProfile(webUser);

        // Validate that the Dataarea is not secured.
        if (!securityRuntime.isDataAreaSecured(dataArea, user).isNoAccess()) {
            // Validate that the current user has access to the token. Types of checks:  Field, tab, etc.
            IosSecurityResult secResult = securityRuntime.isTokenSecured(dataArea, token, null, user);
            if (!secResult.isNoAccess()) {
                // Get secured fields.  We'll use this list when we read the xml document and use the nodes
                //  to search for secured fields and mark them as secured.
                Set<String> securedFields = null;
                try {
                    securedFields = secResult.getSecuredFields();
                } catch (IosSecurityException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("getUIDef(): attempt to get secured fields failed.");
                    }
                    throw e;
                }
                if (customXml != null) {
                	result = getSecuredXml(securityRuntime, user, dataArea, customXml, securedFields);
                    returnMap.put(FORMDEF_BYTES, result.getBytes());
                } else {

                    String fileLocForDefaultLanguage = fixFullFilePath(fileLoc + "/" + DEFAULT_LANGUAGE
                            + "/" + token.toUpperCase() + ".xml");

                    fileLoc = fixFullFilePath(fileLoc + "/" + language + "/" + token.toUpperCase() + ".xml");

                    File defaultLanguage = new File(fileLocForDefaultLanguage);
                    File otherLanguage = new File(fileLoc);

                    // For a non-default language, the form XML is regenerated when it is missing or
                    // older than the default language one; for the default language, only when missing.
                    if (!language.equals(DEFAULT_LANGUAGE)) {
                        if (!otherLanguage.exists()) {
                            isStillValidFormXML= false;
                        } else {
                            if (!defaultLanguage.exists() || (otherLanguage.lastModified() < defaultLanguage.lastModified())) {
                                isStillValidFormXML= false;
                                otherLanguage.delete();
                            }
                        }
                    } else {
                        if (!defaultLanguage.exists()) {
                            isStillValidFormXML= false;
                        }
                    }


                    if (!isStillValidFormXML) {
                        if (log.isDebugEnabled()) {
                            log.debug("old or non-existing form XML -> generate using xscrgen.exe");
                        }
                        UIDef.runXscrgenCgi(urlString, token, prodLine, language, webUser);

                    }
                    result = UIDef.getUIDef(fileLoc, dataArea, token, language);
                    if (log.isDebugEnabled()) {
                        log.debug("called UIDef( " + fileLoc + "," + dataArea + "," + token + "," + language);
                    }
                    returnMap.put("SecAccess", "true");
                    if (result == null) {
                        result = "";
                    }

                    // Change the display format for numeric values according to the user locale
                    result = localizeXmlFormdef(result, user);
                    returnMap.put(UNSECURED_FORMDEF_BYTES, result.getBytes());

                    // Check standard xscrgen file for protected fields.
                    result = getSecuredXml(securityRuntime, user, dataArea, result, securedFields);
                    returnMap.put(FORMDEF_BYTES, result.getBytes());
                }
            } else {
                throw new IosSecurityException("ITEM_SECURED", new String[]{dataArea, token});
            }
        } else {
            throw new IosSecurityException("ITEM_SECURED", new String[]{"", dataArea});
        }

        return returnMap;
    }

    // ********************************************************************************
    // Support methods
    // ********************************************************************************

    /**
     * Process XML definition document and remove secured nodes.
     *
     * @param secRuntme Security runtime for security checks.
     * @param user User to check security for.
     * @param prodLine Product line.
     * @param xml String containing the XML for processing.
     * @param securedFields Set of field names of fields that are secured.
     * @return String containing modified XML.
     * @throws IosSecurityException
     */
    private String getSecuredXml(IosSecurityRuntime secRuntme, UserProfile user, String prodLine, String xml,
            Set<String> securedFields) throws IosSecurityException {

        Document xmlDoc = null;
        String docEncoding= null;

        try {
            int nIndex= xml.indexOf("encoding");
            if (nIndex != -1) {
                int j= xml.indexOf("\"", nIndex);
                int q= xml.indexOf("'", nIndex);
                if (q != -1 && (j == -1 || q < j)) j= q;
                int k= xml.indexOf(xml.charAt(j),j+1);
                docEncoding= xml.substring(j+1, k);
            } else {
                docEncoding= "ISO-8859-1";   // Default in internet standards
            }
            xmlDoc = EliXML.getDocument(xml);                       // Gets document node.
            Element rootNode = xmlDoc.getDocumentElement();         // Gets root form node.
            if (rootNode !=null) {
                if(rootNode.getNodeName().equals("form")) {
                    formToken= rootNode.getAttributes().getNamedItem("TOKEN").getNodeValue();
                }
            }
            NodeList nodeList = rootNode.getChildNodes();
            checkNodesForSecuredFields(secRuntme, user, prodLine, securedFields, nodeList, xmlDoc);
            xml= EliXML.getXMLString(xmlDoc, docEncoding);
        } catch(Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("getSecuredXml(): exception occurred.", ex);
            }
            xml= "";
        }

        return xml;
    }

    /**
     * Check nodes that represent needing to have security transform done.
     *
     * @param secRuntme Security runtime.
     * @param user User to check security for.
     * @param prodLine Product line.
     * @param securedFields Field names of secured fields.
     * @param nodeList Current node list to check for secure fields.
     * @param xmlDoc XML document being processed.
     * @throws IosSecurityException If there's a problem processing the nodes.
     */
    private void checkNodesForSecuredFields(IosSecurityRuntime secRuntme,
            UserProfile user,
            String prodLine,
            Set<String> securedFields,
            NodeList nodeList,
            Document xmlDoc) throws IosSecurityException {

        int length = nodeList.getLength();
        for (int i = length-1; i >= 0; --i) {

            Node currentNode = nodeList.item(i);
            if(currentNode.getNodeName().equals("form")) {
                formToken= currentNode.getNodeValue();
            }
            Node parentNode;
            if (isNodeSecured(secRuntme, user, prodLine, securedFields, currentNode, xmlDoc)
                    && (parentNode = currentNode.getParentNode()) != null) {
                parentNode.removeChild(currentNode);
                continue;
            }


            if (currentNode.hasChildNodes())
                checkNodesForSecuredFields(secRuntme, user, prodLine, securedFields,
                    currentNode.getChildNodes(),xmlDoc);
        }
    }

	private boolean checkTokenXMLandSecurity(IosSecurityRuntime secRuntme, String prodLine, String token, String actionCode, 
			UserProfile user,boolean audit) throws IosSecurityException {
		try {
			return secRuntme.isTokenSecured(prodLine, token, actionCode, user, audit).isNoAccess();
		}
		catch (SystemRuntimeException srex) {
			if (srex.getCause() instanceof SAXException) {
			    if (log.isDebugEnabled()) {
			        log.debug("SAXException occurred while parsing(" + token + ")");
			    }
			    // A parse failure is treated as secured.
			    return true;
			}
			else
				throw srex;
		}
	}

    /**
     * Format any number-valued fields to reflect locale-specific conventions.
     * @param xmlString
     * @param user
     * @return
     */
    private String localizeXmlFormdef(String xmlString, UserProfile user) {
        //Variables
        Document xmlDoc = null;
        Element rootNode;
        NodeList nodeList;
        String docEncoding= null;

        try {
            char decimalSep = ((String)user.getAttributes("DecimalSeparator").get(0)).charAt(0);

            if (decimalSep != '.') {
                int nIndex= xmlString.indexOf("encoding");
                if (nIndex != -1) {
                    int j= xmlString.indexOf("\"", nIndex);
                    int q= xmlString.indexOf("'", nIndex);
                    if (q != -1 && (j == -1 || q < j)) j= q;
                    int k= xmlString.indexOf(xmlString.charAt(j),j+1);
                    docEncoding= xmlString.substring(j+1, k);
                } else {
                    docEncoding= "ISO-8859-1";   // Default in internet standards
                }

                xmlDoc = EliXML.getDocument(xmlString);                       // Gets document node.
                rootNode = xmlDoc.getDocumentElement();               // Gets root form node.

                nodeList = rootNode.getChildNodes();

                // Search for value list containing numeric values for display.
                searchNumericValueLists(nodeList, user);

                // serialize after changes have been made.
                xmlString= EliXML.getXMLString(xmlDoc, docEncoding);
            }
        } catch(Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("localizeXmlFormdef(): exception occurred.", ex);
            }
        }

        return xmlString;
    }

    /**
     * Search subfld value list for numeric values displaying effect.
     *
     * @param nodeList Child node to search.
     * @param user Current user.
     */
    private void searchNumericValueLists(NodeList nodeList, UserProfile user) {

        for (int i=0; i< nodeList.getLength(); i++) {

            Node currentNode = nodeList.item(i);

            if (currentNode.hasChildNodes()) {
                NodeList childNodes = currentNode.getChildNodes();
                searchNumericValueLists(childNodes, user);
            }

            // Find current value list in document.
            if (currentNode.getNodeName().equalsIgnoreCase("fld")) {
                // See if the field has attribute ed with numeric value.
                if (currentNode.hasChildNodes()) {
                    NodeList child_nodes = currentNode.getChildNodes();
                    for (int j=0; j< child_nodes.getLength(); j++) {
                        Node currentChildNode = child_nodes.item(j);

                        if (currentChildNode.getNodeName().equalsIgnoreCase("vals")) {
                            String edValue = EliXML.getAttribute(currentNode, "ed");
                            if (edValue != null && (edValue.equalsIgnoreCase("signed")
                                    || edValue.equalsIgnoreCase("numeric"))) {

                                // Get current field attributes.
                                NamedNodeMap currAttrs = currentNode.getAttributes();
                                Node defvalAttr = currAttrs.getNamedItem("defval");
                                if (defvalAttr != null)
                                    defvalAttr.setNodeValue(formatNumberForDisplay(defvalAttr.getNodeValue(),user));

                                // Get current value list attributes
                                NamedNodeMap childAttrs = currentChildNode.getAttributes();
                                Node dispAttr = childAttrs.getNamedItem("Disp");
                                dispAttr.setNodeValue(formatNumberForDisplay(dispAttr.getNodeValue(),user));

                                // The text values of the value list are also set.
                                NodeList textNodes = currentChildNode.getChildNodes();
                                for (int k=0; k < textNodes.getLength(); k++)
                                    if (textNodes.item(k).getNodeType() == Node.TEXT_NODE) {
                                        textNodes.item(k).setNodeValue(formatNumberForDisplay(textNodes.item(k).getNodeValue(),user));
                                        break;
                                    }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Format a number-valued field to reflect locale-specific conventions.
     *
     * @param value Numeric value to format.
     * @param user User to use.
     * @return Formatted value.
     */
    private String formatNumberForDisplay(String value, UserProfile user) {

        StringBuffer formattedValue= new StringBuffer(value);
        char decimalSep= '.';
        int nPos=0;   // start from beginning of sctring

        try {
            // The first element of the list is used as the decimal separator
            decimalSep = ((String)user.getAttributes("DecimalSeparator").get(0)).charAt(0);
            while (nPos < formattedValue.length() && ((nPos = formattedValue.indexOf(".", nPos)) != -1)) {
                formattedValue.setCharAt(nPos, decimalSep);
                nPos++;
            }
        } catch (Exception ex) {
            log.debug("formatNumericForDisplay(): exception occurred while formatting value.", ex);
        }

        return formattedValue.toString();
    }

    /**
     * Tokenization of xscrgen.cgi-returned file path for proper File class reading on server side
     *
     * @param rawPath unvalidated file path
     * @return String validated fully qualified file path
     */
    private String fixFullFilePath(String rawPath) {

        StringBuffer sbString = new StringBuffer();
        if (rawPath.startsWith("/")) {
            sbString.append("/");   // case for booted-up server from unix/window root (ie: "/bin"; or "c:\winnt\etc").
        }
        StringTokenizer strToks = new StringTokenizer(rawPath, "\\/");
        String curTkn = strToks.nextToken();

        while (strToks.hasMoreTokens()) {
            if (! curTkn.equals("")) {
                sbString.append(curTkn + File.separator);
            }
            curTkn = strToks.nextToken();
        }
        sbString.append(curTkn);
        return sbString.toString();
    }


	/*
	 * Checks a single node for security; returns true if the node is to be removed.
	 * @param secRuntme
	 * @param user
	 * @param prodLine
	 * @param securedFields
	 * @param node
	 * @param xmlDoc
	 * @return
	 * @throws IosSecurityException
	 */
	private boolean isNodeSecured(IosSecurityRuntime secRuntme,
			UserProfile user,
			String prodLine,
			Set<String> securedFields,
			Node node,
			Document xmlDoc) throws IosSecurityException {
		
		if(node.getNodeName().equals("submenu")) {
			String smToken= node.getAttributes().getNamedItem("TOKEN").getNodeValue();
			if (checkTokenXMLandSecurity(secRuntme, prodLine, smToken, "I",user,false)) {
				if (log.isDebugEnabled()) {
					log.debug("securing submenu node... (" + smToken + ")");
				}
				return true;
			}
		}
		else if (node.getNodeName().equals("audit")) {
			String auditForm= node.getAttributes().getNamedItem("auditForm").getNodeValue();
			if (checkTokenXMLandSecurity(secRuntme, prodLine, auditForm, "I",user,false)) {
				if (log.isDebugEnabled()) {
					log.debug("securing auditForm node... (" + auditForm + ")");
				}
				return true;
			}
		}

		// handle push nodes
		else if(node.getNodeName().equals("push")) {
			String keynbr= node.getAttributes().getNamedItem("keynbr").getNodeValue();
			// see if it names a form token
			if (keynbr.matches("([a-zA-Z]{4}\\.\\d)|([a-zA-Z]{2}(\\d{2}\\.\\d|\\d{3}))")) {
				// it does;  check security on it
				if (checkTokenXMLandSecurity(secRuntme, prodLine, keynbr, "I",user,false)) {
					if (log.isDebugEnabled()) {
						log.debug("securing push node... (" + keynbr + ")");
					}
					return true;
				}
			}
			else if (keynbr.startsWith("FC=")) {
				// check security on the function code
				String funcCode= keynbr.substring(3).trim();
				if (!funcCode.equals("") && !checkTokenXMLandSecurity(secRuntme, prodLine, formToken, funcCode,user,false)) {
					return false;
				}
				if (log.isDebugEnabled()) {
					log.debug("securing push node... (" + keynbr + ")");
				}
				return true;
			}
		}

		// handle tab protection check for open displays
		else if (node.getNodeName().equals("tab")) {
			String tabname="";
			String tabnumber="";
			String lstabname="";


			if (node.getAttributes().getNamedItem("secnm") != null) {
				lstabname= node.getAttributes().getNamedItem("secnm").getNodeValue();
			} else {
				lstabname= node.getAttributes().getNamedItem("nm").getNodeValue();
			}

			tabname= node.getAttributes().getNamedItem("nm").getNodeValue();
			tabnumber= node.getAttributes().getNamedItem("nbr").getNodeValue();

			StringTokenizer st = new StringTokenizer(tabnumber,"-");


			tabnumber=st.nextToken();
			tabnumber=st.nextToken();

			int tn = Integer.parseInt(tabnumber);

			if (node.getAttributes().getNamedItem("tabprot") == null) {
				Attr newAttr= xmlDoc.createAttribute("tabprot");
				newAttr.setNodeValue("0");
				node.getAttributes().setNamedItem(newAttr);
			}


			if (secRuntme.isTabSecured(prodLine, formToken, lstabname, tabname, tn, user).isNoAccess() ) {
				node.getAttributes().getNamedItem("tabprot").setNodeValue("1");
				if (log.isDebugEnabled()) {
					log.debug("secured tab node... (" + tabname+"-"+tn + ")");
				}
			}
			else {
				node.getAttributes().getNamedItem("tabprot").setNodeValue("0");
			}

		}

		// handle similar cases for frm_trans and push
		else if (node.getNodeName().equals("frm_trans")) {
			String transferToken= node.getAttributes().getNamedItem("TOKEN").getNodeValue();
			if (UIDef.isValidToken(prodLine, transferToken)) {
				if (checkTokenXMLandSecurity(secRuntme, prodLine, transferToken, "I",user,false)) {
					if (log.isDebugEnabled()) {
						log.debug("securing frm_trans node... (" + transferToken + ")");
					}
					return true;
				}
			}
		}
		else if (node.getNodeName().equals("button")) {
			// check security on the function code

			String funcCode= node.getAttributes().getNamedItem("value").getNodeValue();
			if (!funcCode.equals("") && !checkTokenXMLandSecurity(secRuntme, prodLine, formToken, funcCode,user,false)) {
				return false;
			}
			if (log.isDebugEnabled()) {
				log.debug("securing " + formToken + " from " + funcCode.toString());
			}
			return true;
		}

		// Get field name.  Not all fields have names so this will have to be checked.
		else if(node.getNodeName().equals("fld")) {

			String fieldName= "";
			if (node.getAttributes().getNamedItem("nm") != null) {
				fieldName= node.getAttributes().getNamedItem("nm").getNodeValue();
			}

			// If the field is in the list of secured fields, mark it as protected (isprotected=1).
			if (securedFields != null && (securedFields.contains(fieldName))) {
				if (node.getAttributes().getNamedItem("defval") != null) {
					node.getAttributes().removeNamedItem("defval");  // Remove default value
				}

				Attr newAttr= xmlDoc.createAttribute("isprotected");
				newAttr.setNodeValue("1");
				node.getAttributes().setNamedItem(newAttr);

			}

			// Check further for a field define token (deftkn)
			if (node.getAttributes().getNamedItem("deftkn") != null) {
				String defineToken= node.getAttributes().getNamedItem("deftkn").getNodeValue();
				if (checkTokenXMLandSecurity(secRuntme, prodLine, defineToken, "I",user,false)) {
					node.getAttributes().removeNamedItem("deftkn");
					if (log.isDebugEnabled()) {
						log.debug("securing define token... (" + defineToken + ")");
					}
				}
			}
		}

		else if ((node.getNodeName().equals("detail")) && (node.getAttributes().getNamedItem("detailForm") != null)) {
			// Check for a master-detail scenario.   Note:  this only catches the cases
			//  when it's expressed in the xml.
			String detailForm= node.getAttributes().getNamedItem("detailForm").getNodeValue();
			if (checkTokenXMLandSecurity(secRuntme, prodLine, detailForm, "I",user,false)) {
				node.getAttributes().removeNamedItem("detailForm");
				if (log.isDebugEnabled()) {
					log.debug("securing detail form... (" + detailForm + ")");
				}
			}
		}
		return false;
	}

}
