package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.util.eli.txlt.TranslationElementContainer;
import com.lorrovia.util.eli.txlt.Translator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class that will process a travlet(travelette) document,
 * including any composite, formlet or nuggets.
 */

// steps:
// - check if base.travlet exists, if so, open it
// - process the child elements of each top-level node
//      - if child has a "src" attribute then load indicated document.
//        root of document replaces child, except for composites and formlets.
// - translate the document using the xlate file

public class ProcTrav {

    /**
     * What string that identifies this version of the code.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/ProcTrav.java,v 1.5.2.1.2.1 2007/01/02 11:14:57 jsmith Exp $";

    private Log log = LogFactory.getLog(ProcTrav.class);

    TranslationElementContainer container = new TranslationElementContainer();

    /**
     * Method to process a travlet document
     * <p/>
     *
     * @param fileName      name of travlet file to process
     * @param type          type of string passed in for name<br>
     *                      1 = filename (full path and name)
     *                      2 = url (not implemented yet)
     * @param xlateFileName name of the xlate file, or null for the default one
     * @param language      language to translate to, or null for no translation
     * @return string version of processed document
     * @throws Exception
     */
    public String processTravlet(String fileName, int type, String xlateFileName, String language) throws Exception {

        if (log.isDebugEnabled()) {
            log.debug("In processTravlet fileName=" + fileName);
        }
        // retStr stays empty when the document cannot be parsed. travletRoot is everything before
        // the last '/', so "/apps/law/prod/base.travlet" gives "/apps/law/prod". The fileName must
        // contain a '/'; otherwise substring throws.
        String retStr = new String();

        // get path to travlet file directory
        String travletRoot = fileName.substring(0, fileName.lastIndexOf('/'));

        // create parser
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The same validating, namespace-aware settings are used again in processNugglet for the
        // src documents.
        factory.setValidating(true);
        factory.setNamespaceAware(true);
        DocumentBuilder parser = factory.newDocumentBuilder();
        File xmlFile = null;
        Document travDoc = null;

        // verify that file exists
        xmlFile = new File(fileName);
        // The existence check runs before the type is looked at, so even type 2 needs a local
        // file.
        if (!xmlFile.exists()) {
            throw new com.lorrovia.ios.agent.AgentException("FILE_NOT_FOUND", new String[] {fileName});
        }
        // open file
        if (type == 1) {
            // Any type other than 1 leaves travDoc null. The method then logs an error and returns
            // the empty string.
            travDoc = parse(parser, xmlFile);
        }
        else if (type == 2) {
            log.warn("URL source type not implemented.");
        }

        if (travDoc != null) {
            // Only the direct children of the root are walked. processNugglet replaces
            // grandchildren only, so this node list does not change length while the loop runs.
            Node travNode = travDoc.getDocumentElement();

            // process each node
            NodeList nodes = travNode.getChildNodes();

            // process nodes, one level at a time
            for (int i = 0; i < nodes.getLength(); i++) {
                // process the nugglets of this node
                processNugglet(nodes.item(i), travDoc, travletRoot);
            }

            // Translation code block
            if (xlateFileName == null) {
                // get root path up to law directory
                String lawRoot = fileName.substring(0, fileName.lastIndexOf("law"));
                // default xlate file to law/xlate.xml below the root path of the currently processed file.
                xlateFileName = lawRoot + "/law/xlate.xml";
            }

            // Just for debug
            if (log.isDebugEnabled()) {
                log.debug("xlate file = " + xlateFileName);
                log.debug("language = " + language);
            }

            // After the default above, xlateFileName is never null, so translation depends on
            // language alone. For "/apps/law/prod/base.travlet" the default is
            // "/apps//law/xlate.xml". A fileName without "law" throws.
            if (xlateFileName != null && language != null) {
                Document xlateDoc = parse(parser, new File(xlateFileName));
                Translator translator = Translator.getInstance(language);
                // translateDoc must run first, because it fills container with the phrases that
                // translate then works on.
                translateDoc(travDoc, xlateDoc);
                translator.translate(container);
            }

            // toString translated tree
            retStr = retStr.concat(EliXML.serializeNode(travDoc));
        }
        else {
            log.error("Error: Invalid travlette document.");
        }

        return retStr;

    }

    /**
     * Method that processes the nugglet data that is stored
     * in the parent <param>node</param>.
     * <p/>
     *
     * @param node
     */
    private void processNugglet(Node node, Document doc, String travletRoot) throws Exception {

        // only process if node is an element
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            // Text, comment and other non-element children of the root are passed over unchanged.
            return;
        }

        // load data from the node
        NodeList nugglets = node.getChildNodes();

        // directory that the src files are resolved against
        File travletDir = new File(travletRoot + "/");

        // create parser
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(true);
        factory.setNamespaceAware(true);
        DocumentBuilder parser = factory.newDocumentBuilder();

        // loop over nugglets
        for (int j = 0; j < nugglets.getLength(); j++) {
            // process any element nuggets
            if (nugglets.item(j).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            // rename nugglets of type frmlt or CMP to FORMLET or COMPOSITE

            Node nugglet = nugglets.item(j);

            // setNodeName swaps in a new element, so the old reference is detached. The live
            // NodeList is read again at index j to get the replacement. The tag match ignores
            // case.
            if (nugglet.getNodeName().equalsIgnoreCase("NUGGLET")) {
                String tp = EliXML.getAttribute(nugglet, "tp");
                if ("frmlt".equalsIgnoreCase(tp)) {
                    setNodeName(nugglet, "FORMLET");
                }
                else if ("CMP".equalsIgnoreCase(tp)) {
                    setNodeName(nugglet, "COMPOSITE");
                }
                // pick up the replacement node, if it was renamed
                nugglet = nugglets.item(j);
            }

            // get the src attribute setting for reference
            String nodeFileName = EliXML.getAttribute(nugglet, "src");
            // A child without a src attribute stays in the document as it is.
            if (nodeFileName == null) {
                continue;
            }

            // do not nest
            boolean specialTp = nugglet.getNodeName().equalsIgnoreCase("COMPOSITE");
            specialTp |= nugglet.getNodeName().equalsIgnoreCase("FORMLET");
            // Composites and formlets keep their src attribute and are never loaded inline. This
            // also covers nugglets renamed just above.
            if (specialTp) {
                continue;
            }

            // check for file existence
            File nodeFile = new File(travletRoot + "/" + nodeFileName);
            // Canonical paths resolve ".." and links, so a src such as "../other/x.xml" that lands
            // outside the travlet directory is skipped.
            if (!isWithinDirectory(travletDir, nodeFile)) {
                if (log.isDebugEnabled()) {
                    log.debug("File outside travlet directory:" + nodeFileName);
                }
                continue;
            }
            if (!nodeFile.exists()) {
                if (log.isDebugEnabled()) {
                    log.debug("File not found:" + nodeFileName);
                }
                continue;
            }

            // file exists
            // open src file as a Document
            Document newDoc = parse(parser, nodeFile);
            // The loaded root is cast to Element below. Every attribute of the nugglet, src and tp
            // included, is copied onto it, overwriting any attribute with the same name.
            Node newNode = newDoc.getDocumentElement();
            // copy all attributes from nugglet to the new node

            // get list of attributes
            NamedNodeMap oldAtt = nugglet.getAttributes();
            for (int attInd = 0; attInd < oldAtt.getLength(); attInd++) {
                // copy attribute from old node to new node
                Element newElement = (Element) newNode;
                newElement.setAttribute(oldAtt.item(attInd).getNodeName(), oldAtt.item(attInd).getNodeValue());
            }

            // replace old node with new node
            Node oldNode = node.replaceChild(doc.importNode(newNode, true), nugglets.item(j));
            if (log.isDebugEnabled()) {
                log.debug("Replacing " + oldNode.getNodeName() + " > " + newNode.getNodeName());
            }

        }

    }

    /**
     * Collects the phrases of the document that the xlate document marks for translation.
     */
    private void translateDoc(Document doc, Document xlateDoc) throws Exception {

        // The xlate root's element children are named by tp value, and each of their element
        // children gives an elm and an optional att to collect.
        Node docFirstChild = doc.getDocumentElement();
        Node firstNode = xlateDoc.getDocumentElement();

        NodeList nodes = firstNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            // translate
            NodeList xlateNodes = nodes.item(i).getChildNodes();
            // translate element by element the specified tp
            for (int j = 0; j < xlateNodes.getLength(); j++) {
                Node xlateNode = xlateNodes.item(j);
                if (xlateNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                String elm = EliXML.getAttribute(xlateNode, "elm");
                String att = EliXML.getAttribute(xlateNode, "att");
                xlateNode(docFirstChild, nodes.item(i).getNodeName(), elm, att);
            }
        }
    }

    /**
     * Adds the attribute values or contents of the matching elements to the translation container.
     */
    private void xlateNode(Node node, String nodeName, String elm, String attName) throws Exception {

        // since xlate element can be null
        if (elm == null || elm.length() <= 0) {
            // An entry without elm, or with an empty one, selects nothing.
            return;
        }

        // Get Nodes to be translated using the xlate elm attribute and xlate tp node (node item) tag
        // attribute name.
        String path = null;
        if (attName != null) {
            path = "//" + elm + "[(@tp='" + nodeName + "' or ancestor::*/@tp='" + nodeName + "') and @" + attName + "]";
        }
        else {
            // A textarea is matched by an ancestor's tp only. Other elements are matched by their
            // own tp only.
            if (elm.equalsIgnoreCase("textarea")) {
                path = "//" + elm + "[(ancestor::*/@tp='" + nodeName + "')]";
            }
            else {
                path = "//" + elm + "[@tp='" + nodeName + "']";
            }
        }
        NodeList nodes = XPathAPI.selectNodeList(node, path);

        for (int i = 0; i < nodes.getLength(); i++) {
            Node currentNode = nodes.item(i);
            if (currentNode.getNodeType() == Node.ELEMENT_NODE || currentNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                Node firstChild = currentNode.getFirstChild();
                // check to see if translation code is attribute or content of xml tag
                if (attName != null) {
                    // Node is a tag
                    String att = EliXML.getAttribute(currentNode, attName);
                    if (att != null) {
                        Element newElement = (Element) currentNode;
                        Node nd = newElement.getAttributeNode(attName);
                        // The attribute node itself is passed with its value, so the translation
                        // can be tied back to that attribute.
                        container.addPhrase(att, nd);
                    }

                }
                else {
                    if (firstChild != null) {
                        // With no att, the phrase is the text of a leading CDATA section or text
                        // node, registered with that child node.
                        String val = firstChild.getNodeValue();
                        if (val != null) container.addPhrase(val, firstChild);
                    }
                }
            }
        }
    }

    /**
     * Parses a file through a stream that is closed whether or not the parse succeeds.
     */
    private static Document parse(DocumentBuilder parser, File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        try {
            return parser.parse(in);
        }
        finally {
            in.close();
        }
    }

    /**
     * The trailing separator stops "/a/dir" from accepting "/a/directory/x". A file equal to the
     * directory itself is not accepted.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Only the attributes are carried over to the new element. Child nodes of the old element are
     * not copied into it.
     */
    private void setNodeName(Node node, String name) throws Exception {
        Node parent = node.getParentNode();
        Document doc = node.getOwnerDocument();
        Node newNode = doc.createElement(name);
        // get list of attributes
        NamedNodeMap oldAtt = node.getAttributes();
        for (int attInd = 0; attInd < oldAtt.getLength(); attInd++) {
            // copy attribute from old node to new node
            Element newElement = (Element) newNode;
            newElement.setAttribute(oldAtt.item(attInd).getNodeName(), oldAtt.item(attInd).getNodeValue());
        }

        // replace old node with new node
        Node oldNode = parent.replaceChild(doc.importNode(newNode, true), node);
        if (log.isDebugEnabled()) {
            log.debug("setNodeName " + oldNode.getNodeName() + " > " + newNode.getNodeName());
        }
    }
}
