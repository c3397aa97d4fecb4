/*
 * Calls the DME bean's invokeDme through the embedded container and compares its CSV and XML
 * answers over two COMPANY rows. The rows are inserted once before all tests. Every call selects
 * company 3201 through 3202, so other rows in the file do not change the expected output. Both
 * invoke helpers share one set of fixed parameters, and callers can add their own entries.
 */
package com.lorrovia.ios.ejbs.dme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestEjbContainer;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** DmeEJB.invokeDme in the embedded EJB container, over rows of the PROD sample file COMPANY. */
public class DmeEJBTest {

    @BeforeClass
    public static void rows() throws Exception {
        // The data area is closed in finally so that a failing insert does not leave it open.
        DBDataArea da = DBDataArea.open("PROD", "DmeEJBTest", null);
        try {
            DBFile f = da.openFile("COMPANY", 0);
            for (String[] values : new String[][] { { "3201", "Ejb One" }, { "3202", "Ejb Two" } }) {
                DBRecord rec = f.newRecord();
                f.getField("COMPANY").putString(rec, 0, values[0]);
                f.getField("NAME").putString(rec, 0, values[1]);
                f.insert(rec);
            }
            f.close();
        } finally {
            da.close();
        }
    }

    private static String invoke(String out) throws Exception {
        return invoke(out, new HashMap<String, String>());
    }

    /**
     * Writes the fixed parameters into the caller's map, overwriting any same keys, so extra
     * entries such as the query string travel with the call. XCOLS is set to TRUE on every call.
     */
    private static String invoke(String out, Map<String, String> params) throws Exception {
        params.put("XCOLS", "TRUE");
        params.put("PROD", "PROD");
        params.put("FILE", "COMPANY");
        params.put("FIELD", "COMPANY;NAME");
        params.put("SELECT", "COMPANY>=3201&COMPANY<=3202");
        params.put("OUT", out);
        return TestEjbContainer.home(DmeEJBHome.JNDI_NAME, DmeEJBHome.class).create().invokeDme(params, "jsmith");
    }

    @Test
    public void invokeDmeAnswersCsvAndXml() throws Exception {
        // In CSV the first line lists the fields, the numeric company is bare and the name is
        // quoted. There is one line per record, each ending in a newline.
        assertEquals("COMPANY,NAME\n3201,\"Ejb One\"\n3202,\"Ejb Two\"\n", invoke("CSV"));
        String xml = invoke("XML");
        assertTrue(xml, xml.contains("<RECORDS count=\"2\">") && xml.contains("<![CDATA[Ejb One]]>")
            && xml.contains("<![CDATA[Ejb Two]]>"));
    }

    @Test
    public void callersQueryStringIsTheBaseCall() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // DMEBASE in the XML must echo this agent query string, in CDATA, even though it holds
        // only two of the parameters actually sent.
        params.put("COM.LORROVIA.IOS.AGENT.HTTP.QUERYSTRING", "PROD=PROD&FILE=COMPANY");
        String xml = invoke("XML", params);
        assertTrue(xml, xml.contains("<![CDATA[PROD=PROD&FILE=COMPANY]]></DMEBASE>"));
    }
}
