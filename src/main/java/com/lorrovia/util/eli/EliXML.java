package com.lorrovia.util.eli;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.lorrovia.ios.common.XmlUtil;

/**
 * XML helpers: escaping text, parsing a string into a DOM document, reading an attribute and
 * writing a node or document back out as text.
 */
public class EliXML
{
    /** Escapes the five XML special characters; null gives "". */
    public static String getXmlSafeString(String _text)
    {
        return (_text == null) ? "" : XmlUtil.getEscapedXmlString(_text);
    }

    /** Parses the text into a document; external entities are not read. */
    public static Document getDocument(String _xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(_xml)));
    }

    /** The document as text with an XML declaration naming the encoding. */
    public static String getXMLString(Document _doc, String _encoding) throws TransformerException
    {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, _encoding);
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(_doc), new StreamResult(out));
        return out.toString();
    }

    /** The node (a document or an element) as text, without an XML declaration. */
    public static String serializeNode(Node _node) throws TransformerException
    {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(_node), new StreamResult(out));
        return out.toString();
    }

    /** The value of the node's attribute, or null when it has none of that name. */
    public static String getAttribute(Node _node, String _name)
    {
        if (_node == null || _node.getAttributes() == null)
            return null;
        Node attr = _node.getAttributes().getNamedItem(_name);
        return attr == null ? null : attr.getNodeValue();
    }
}
