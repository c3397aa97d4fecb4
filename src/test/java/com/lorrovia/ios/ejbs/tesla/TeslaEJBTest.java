/*
 * Runs one form transaction through two bean homes. The ios TeslaEJBHome takes a parameter map or
 * a DOM document, and TeslaEJBRemoteHome is looked up by its JNDI string and takes a document. The
 * add must run first, because the inquiry expects to find the record it stored. Both homes must
 * refuse a document whose root element differs from its _TKN, each with its own exception type.
 */
package com.lorrovia.ios.ejbs.tesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrovia.ios.TestEjbContainer;
import com.lorrovia.ios.ejbs.IOSEJBException;
import com.lorrovia.tesla.agent.TransactionException;
import com.lorrovia.tesla.exec.TeslaEJBRemoteHome;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class TeslaEJBTest {

    @Test
    public void addByMapThenInquireByDocument() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_PDL", "PROD");
        params.put("_TKN", "EM01.1");
        params.put("_f1", "A");
        params.put("_f3", "20");
        params.put("_f4", "5150");
        params.put("_f5", "Bean");
        String added = TestEjbContainer.home(TeslaEJBHome.JNDI_NAME, TeslaEJBHome.class).create()
            .invokeTeslaEJB(params, "jsmith").toString();
        // The answer's toString holds the record's fields as elements, so the added name must come
        // back as _f5.
        assertTrue(added, added.contains("<_f5>Bean</_f5>") && added.contains("Add Complete"));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
            "<EM01.1><_PDL>PROD</_PDL><_TKN>EM01.1</_TKN><_f1>I</_f1><_f3>20</_f3><_f4>5150</_f4></EM01.1>")));
        // This home is looked up by its JNDI name string, and it is handed the document instead of
        // a map.
        String found = TestEjbContainer.home("ejb/com/lorrovia/tesla/exec/TeslaEJBRemoteHome", TeslaEJBRemoteHome.class)
            .create().invokeTeslaEJB(doc, "jsmith").toString();
        assertTrue(found, found.contains("<_f5>Bean</_f5>") && found.contains("Inquiry Complete"));

        // a document without the element its _TKN names is missing its parameters
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
            "<EM01.2><_PDL>PROD</_PDL><_TKN>EM01.1</_TKN></EM01.2>")));
        try {
            TestEjbContainer.home(TeslaEJBHome.JNDI_NAME, TeslaEJBHome.class).create().invokeTeslaEJB(doc, "jsmith");
            fail();
        } catch (IOSEJBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("MISSING_PARAMETER"));
        }
        // The same document through the other home throws TransactionException, and the code is
        // checked through getKey rather than the message.
        try {
            TestEjbContainer.home("ejb/com/lorrovia/tesla/exec/TeslaEJBRemoteHome", TeslaEJBRemoteHome.class)
                .create().invokeTeslaEJB(doc, "jsmith");
            fail();
        } catch (TransactionException e) {
            assertEquals("MISSING_PARAMETER", e.getKey());
        }
    }
}
