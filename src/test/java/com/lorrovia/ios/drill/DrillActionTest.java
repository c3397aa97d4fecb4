package com.lorrovia.ios.drill;

import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

/** DrillAction through the front controller, plain and asynchronous. */
public class DrillActionTest {

    private static final String ACTION = "/action/DrillAction?_asynchronous=true";

    private static String get(String path) throws Exception {
        return TestWebApp.get().get(path, TestWebApp.USER, TestWebApp.USER_PASSWORD).body;
    }

    @Test
    public void drillWithStandardParameterNames() throws Exception {
        String body = get("/action/DrillAction?_PDL=PROD&_TYP=KV&_SYS=AP&_KNB=100&_RID=AP-VENKV&100=T9");
        assertTrue(body, body.contains("Crane Parts")
            && body.contains("Drill/Erp?drillType=OS&productLine=PROD&systemCode=AP&fileName=VENDOR"));
    }

    @Test
    public void asynchronousExecuteStatusAndCancel() throws Exception {
        // a view runs its query and is done within the wait of the execute level: the result
        String body = get(ACTION + "&_actionLevel=EXECUTE&_PDL=PROD&_TYP=KV&_SYS=AP&_KNB=100&_RID=AP-VENKV&100=T9");
        assertTrue(body, body.contains("<IDARETURN") && body.contains("Beta Tools"));
        // an object select runs no query, so its status stays "Starting": the action id comes back
        body = get(ACTION + "&_actionLevel=EXECUTE&_PDL=PROD&_TYP=OS&_FN=VENDOR&_IN=VENSET1&K1=T9&K2=V1");
        assertTrue(body, body.contains("<ASYNCACTIONRETURN><ACTIONID>com.lorrovia.ios.drill.DrillAction"));
        String id = body.replaceAll("(?s).*<ACTIONID>([^<]*)</ACTIONID>.*", "$1");
        body = get(ACTION + "&_actionLevel=STATUS&_actionid=" + id);
        assertTrue(body, body.contains("<ACTIONID>" + id + "</ACTIONID><STATUS>Starting</STATUS>"));
        body = get(ACTION + "&_actionLevel=CANCEL&_actionid=" + id);
        assertTrue(body, body.contains("ruleId=VEN-MAIN"));
        // a cancelled action is done with: its id is no longer known
        body = get(ACTION + "&_actionLevel=STATUS&_actionid=" + id);
        assertTrue(body, body.contains("INVALID ACTIONID " + id));
        body = get(ACTION + "&_actionLevel=STATUS&_actionid=nosuch");
        assertTrue(body, body.contains("INVALID ACTIONID nosuch"));
    }
}
