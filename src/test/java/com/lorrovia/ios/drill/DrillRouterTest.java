package com.lorrovia.ios.drill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.util.Lawson;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/** The drill-around over the router, /servlet/Router/Drill/Erp, on the vendors of PROD. */
public class DrillRouterTest {

    private static final String DRILL = "/servlet/Router/Drill/Erp?_PDL=PROD";

    static String drill(String query, String user, String password) throws Exception {
        TestWebApp.Response r = TestWebApp.get().get(DRILL + query, user, password);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    private static String drill(String query) throws Exception {
        return drill(query, TestWebApp.USER, TestWebApp.USER_PASSWORD);
    }

    private static int count(String body, String part) {
        return body.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void objectSelectListsTheWindowsAndViewsOfTheRecord() throws Exception {
        String body = drill("&_TYP=OS&_FN=VENDOR&_IN=VENSET1&K1=T9&K2=V1");
        assertTrue(body, body.contains("_RID=VEN-MAIN") && body.contains("_RID=VEN-INVOICES")
            && body.contains("_RID=VEN-ACTIVE"));
        // the window with the condition ACTIVE is left out for an inactive vendor
        body = drill("&_TYP=OS&_FN=VENDOR&_IN=VENSET1&K1=T9&K2=V2");
        assertTrue(body, body.contains("_RID=VEN-MAIN") && !body.contains("_RID=VEN-ACTIVE"));
    }

    @Test
    public void objectWindowAndViewByRuleId() throws Exception {
        String body = drill("&_TYP=OW&_RID=VEN-MAIN&_IN=VENSET1&K1=T9&K2=V1");
        assertTrue(body, body.contains("Name Acme Supplies") && body.contains("Status Active")
            && body.contains("Group name Test vendors"));
        body = drill("&_TYP=OV&_RID=VEN-INVOICES&_IN=VENSET1&K1=T9&K2=V1");
        assertEquals(body, 2, count(body, "<LINE>"));
        assertTrue(body, body.contains("INV-1") && body.contains("125.50") && body.contains("INV-2"));
    }

    @Test
    public void objectWindowInTheLanguageOfTheLocale() throws Exception {
        // locale FR has the language FRENCH: the drill has ruletran copy the rules for it first
        File rules = new File(Lawson.lawdir, "prod/obj/OrMap.L/FRENCH");
        rules.delete();
        String body = drill("&_LOCALE=FR&_TYP=OW&_RID=VEN-MAIN&_IN=VENSET1&K1=T9&K2=V1");
        assertTrue(body, body.contains("Name Acme Supplies") && rules.isFile());
    }

    @Test
    public void formRules() throws Exception {
        // two select rules for the key number: a list to choose from
        String body = drill("&_TYP=SL&_SYS=AP&_KNB=101&100=T9");
        assertTrue(body, body.contains("_RID=AP-VENSEL1") && body.contains("_RID=AP-VENSEL2"));
        // one of them by its id: the vendors of the group, returning the vendor number
        body = drill("&_TYP=SL&_SYS=AP&_KNB=101&100=T9&_RID=AP-VENSEL2");
        assertEquals(body, 3, count(body, "<LINE>"));
        assertTrue(body, body.indexOf("Acme Supplies") < body.indexOf("Crane Parts")
            && body.contains("<KEYFLD keynbr=\"101\"><![CDATA[V2"));
        // a find with every record asked for: from the first name starting with B on
        body = drill("&_TYP=SL&_SYS=AP&_KNB=101&100=T9&_RID=AP-VENSEL2&_FF=VENDOR-VNAME%5E%3DB&_MAXRECS=ALL");
        assertEquals(body, 2, count(body, "<LINE>"));
        // field exit: the vendor's name for the key values
        body = drill("&_TYP=RL&_SYS=AP&_KNB=101&100=T9&101=V2");
        assertTrue(body, body.contains("Beta Tools"));
        // detail: the object rules of the vendor's record
        body = drill("&_TYP=DT&_SYS=AP&_KNB=101&100=T9&101=V1");
        assertTrue(body, body.contains("_RID=VEN-MAIN") && body.contains("_RID=VEN-INVOICES"));
        // view by rule id
        body = drill("&_TYP=KV&_SYS=AP&_KNB=100&_RID=AP-VENKV&100=T9");
        assertEquals(body, 3, count(body, "<LINE>"));
        assertTrue(body, body.contains("Inactive") && body.contains("Crane Parts"));
    }

    @Test
    public void resourceKeysDrillThroughTheResourceDriller() throws Exception {
        String body = drill("&_TYP=OS&_KNB=@pl");
        assertTrue(body, body.contains("<![CDATA[PROD"));
        body = drill("&_TYP=OS&_KNB=@sc&@pl=PROD");
        assertTrue(body, body.contains("ACCOUNTS PAYABLE") && body.contains("HUMAN RESOURCES"));
        // a page of one system code links to the next
        body = drill("&_TYP=OS&_KNB=@sc&@pl=PROD&_MAXRECS=1");
        assertEquals(body, 1, count(body, "<LINE>"));
        assertTrue(body, body.contains("<NEXTPAGE><![CDATA["));
        body = drill("&_TYP=OS&_KNB=@lc");
        assertTrue(body, body.contains("<KEYFLD keynbr=\"@lc\"><![CDATA[US"));
        // the product line's application tokens, titled in the user's (default) language
        body = drill("&_TYP=SL&_KNB=@tk&_RID=APPTKNSELECT");
        assertTrue(body, body.contains("<COL><![CDATA[EM20]]></COL><COL><![CDATA[EMPLOYEE LISTING]]></COL>"));
        // the printers of jsmith's PrinterGroup, the users of qjuser's user group
        body = drill("&_TYP=OS&_KNB=@pt");
        assertTrue(body, body.contains("<KEYFLD keynbr=\"@pt\"><![CDATA[LASER2"));
        body = drill("&_TYP=OS&_KNB=@un", "qjuser", "qjuser1");
        assertTrue(body, body.contains("<KEYFLD keynbr=\"@un\"><![CDATA[qjuser"));
    }

    @Test
    public void userNameDrillLeavesNoDatabaseConnectionOpen() throws Exception {
        LawsonCacheManager.getInstance().getCache("userNameCache").removeAll();
        int before = sessions();
        String body = drill("&_TYP=OS&_KNB=@un", "qjuser", "qjuser1");
        assertTrue(body, body.contains("<KEYFLD keynbr=\"@un\"><![CDATA[qjuser"));
        assertEquals(before, sessions());
    }

    private static int sessions() throws Exception {
        try (Connection c = DriverManager.getConnection(DBDataArea.DEFAULT_URL, "sa", "");
             ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void profileValuesDrillOverEveryValueOfTheAttribute() throws Exception {
        String body = drill("&_TYP=SL&_SYS=AP&_KNB=101&_RID=AP-MYVEN&profileValues=true",
            TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertTrue(body, body.contains("Acme Supplies") && body.contains("Delta Metals"));
    }

    @Test
    public void missingRequiredParameterIsReported() throws Exception {
        String body = drill("&_TYP=SL&_SYS=AP&100=T9");
        assertTrue(body, body.contains("MISSING_PARAMETER : keyNbr"));
        body = drill("&_TYP=OS&_FN=VENDOR");
        assertTrue(body, body.contains("MISSING_PARAMETER : indexName"));
    }
}
