/*
 * Runs XSLT transformations and returns the output either as a String or as the in-memory byte
 * stream holding it. The getSource overloads wrap inputs as JAXP Sources. The stylesheet can come
 * in three forms: a Source, compiled afresh on each call; a translet name, compiled once from the
 * classpath and kept in a shared synchronized map; or precompiled Templates. Every public path
 * ends in one private method that applies the optional parameter map and writes into a new
 * ByteArrayOutputStream, and TransformerExceptions are rethrown as LawXsltException.
 */
package com.lorrovia.util.eli.xslt;

import com.lorrovia.ios.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class LawTransform {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/xslt/Attic/LawTransform.java,v 1.9.2.1.2.3 2009/08/26 03:45:52 jdoe Exp $";

    /**
     * The four overloads accept a byte stream, a character reader, a SAX input or an already
     * parsed DOM, and any result can be passed to the transform methods.
     */
    public static Source getSource(InputStream xml) {
        return new StreamSource(xml);
    }

    public static Source getSource(Reader xml) {
        return new StreamSource(xml);
    }

    public static Source getSource(InputSource xml) {
        return new SAXSource(xml);
    }
  
    public static Source getSource(Document xml) {
        return new DOMSource(xml);
    }
  
    public static String transform(Source xmlIn, Source xslIn) 
        throws LawXsltException {
        // Null parameters make the shared worker skip setParameter entirely.
        return transform(xmlIn, xslIn, null);
    }
  
    public static String transform(Source xmlIn, Source xslIn, Map parms)  
        throws LawXsltException { 
        // toString on the ByteArrayOutputStream decodes its bytes with the platform default
        // charset, whatever output encoding the stylesheet declares.
        return doTransform(xmlIn, xslIn, parms).toString();
    }
  
    public static String transform(Source xmlIn, String translet)  
        throws LawXsltException { 
        return transform(xmlIn, translet, null);
    }
    
    public static String transform(Source xmlIn, String translet, Map parms)  
        throws LawXsltException { 
        return doTransform(xmlIn, translet, parms).toString();
    }

    public static String transform(Source xmlIn, Templates template) 
        throws LawXsltException {
        return transform(xmlIn, template, null);
    }
  
    public static String transform(Source xmlIn, Templates template, Map parms) 
        throws LawXsltException { 
        try {
            // A new Transformer is made from the Templates on every call, so one Templates object
            // can serve many callers while each call gets its own Transformer.
            return doTransform(xmlIn, template.newTransformer(), parms).toString();
        } catch (TransformerException te) {
            throw new LawXsltException(te);
        }
    }
  
    public static OutputStream transformStream(Source xmlIn, Source xslIn) 
        throws LawXsltException {
        return transformStream(xmlIn, xslIn, null);
    }
  
    public static OutputStream transformStream(Source xmlIn, Source xslIn, Map parms) 
        throws LawXsltException { 
        // The returned stream is the filled ByteArrayOutputStream, so a caller that needs the raw
        // bytes can cast it and call toByteArray.
        return doTransform(xmlIn, xslIn, parms);
    }
  
    public static OutputStream transformStream(Source xmlIn, String translet) 
        throws LawXsltException { 
        return transformStream(xmlIn, translet, null);
    }
    
    public static OutputStream transformStream(Source xmlIn, String translet, Map parms) 
        throws LawXsltException { 
        return doTransform(xmlIn, translet, parms);
    }

    public static OutputStream transformStream(Source xmlIn, Templates template) 
        throws LawXsltException {
        return transformStream(xmlIn, template, null);
    }
  
    public static OutputStream transformStream(Source xmlIn, Templates template, Map parms) 
        throws LawXsltException { 
        try {
            return doTransform(xmlIn, template.newTransformer(), parms);
        } catch (TransformerException te) {
            throw new LawXsltException(te);
        }
    }

    private static OutputStream doTransform(Source xmlIn, Source xslIn, Map parameters) 
        throws LawXsltException { 
        try { 
            // There is no caching on this path, so the stylesheet Source is parsed and compiled
            // again on every call.
            TransformerFactory factory = newTransformerFactory();
            Transformer transformer = factory.newTransformer(xslIn);
            return doTransform(xmlIn, transformer, parameters);
        } catch (TransformerException te) {
            throw new LawXsltException(te);
        }
    }
  
    private static TransformerFactory newTransformerFactory() {
        TransformerFactory factory = TransformerFactory.newInstance();
        try {
            // Sets the JAXP external-DTD access attribute. A factory that does not recognize it
            // throws IllegalArgumentException, which is ignored so that the factory is still
            // returned.
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (IllegalArgumentException iae) {
            // attribute not supported by this implementation
        }
        return factory;
    }

    // compiled stylesheets, keyed by translet name
    private static 
        Map <String, Templates> s_templates 
            = Collections.synchronizedMap(new HashMap <String, Templates> ());

    /**
     * The translet name maps to the classpath resource com/lorrovia/util/eli/xslt/<name>.xsl. It is
     * compiled once and then served from s_templates.
     */
    private static OutputStream doTransform(Source xmlIn, String templateKey, Map parameters)  
        throws LawXsltException {
        // The cache lookup happens before the lock is taken, and only the compile-and-store step
        // below runs under the LawTransform class lock.
        Templates template = s_templates.get(templateKey);
        synchronized(LawTransform.class) {
            if (template == null) {
                try {
                    TransformerFactory factory = newTransformerFactory();
                    // The resource is resolved through the class loader that loaded LawTransform,
                    // so the path is read from the classpath root and has no leading slash.
                    InputStream xsl = 
                        (new LawTransform())
                        .getClass()
                        .getClassLoader()
                        .getResourceAsStream("com/lorrovia/util/eli/xslt/" + templateKey + ".xsl");
                    try {
                        template = factory.newTemplates(getSource(xsl));
                        // The Templates are stored only after newTemplates succeeds, so a
                        // stylesheet that fails to compile is not cached and is compiled again on
                        // the next call.
                        s_templates.put(templateKey, template);
                    } finally {
                        // Because this runs in finally, the resource stream goes to IOUtil.close
                        // after compiling, both on success and on a TransformerException.
                        IOUtil.close(xsl, null);
                    }
                } catch (TransformerException te) {
                    throw new LawXsltException(te);
                }
            }
        }
  
        try { 
            return doTransform(xmlIn, template.newTransformer(), parameters);
        } catch (TransformerException te) {
            throw new LawXsltException(te);
        }
    }

    private static OutputStream doTransform(Source xmlIn, Transformer transformer, Map parameters)
        throws LawXsltException {
      
        // Each call writes into its own buffer, so calls never share output state.
        OutputStream out = new ByteArrayOutputStream();

        if (parameters != null) {
            // set parms
            Iterator keys = parameters.keySet().iterator();
            while (keys.hasNext()) {
                // Keys are cast to String, so a map with a non-String key fails with
                // ClassCastException. Values reach the stylesheet unchanged; for example, a map of
                // lang to en sets the top-level parameter lang.
                String name = (String) keys.next();
                transformer.setParameter(name, parameters.get(name));
            }
        }
      
        try {
            // The whole result is buffered in memory before the stream is returned to the caller.
            transformer.transform(xmlIn, new StreamResult(out));
            return out;
        } catch (TransformerException te) {
            throw new LawXsltException(te);
        }
    }
}
