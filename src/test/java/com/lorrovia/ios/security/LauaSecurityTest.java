package com.lorrovia.ios.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data query and a form's tabs with LAUA security on (its own surefire run: lawdir is a copy
 * of the settings with the .sec file). Class LAUACLS of lauauser may read PROD, HR companies 4500
 * to 4500, and not the field PAY-RATE of EMPLOYEE; at location NORTH only employees of level 6
 * and up.
 */
public class LauaSecurityTest {

    private static final String QUERY = "/servlet/Router/Data/Erp?PROD=PROD&FILE=EMPLOYEE"
        + "&FIELD=COMPANY;EMPLOYEE;LAST-NAME;PAY-RATE&OUT=CSV";

    @BeforeClass
    public static void rows() throws Exception {
        TestWebApp.get();
        DBDataArea gen = DBDataArea.open("GEN", "LauaSecurityTest", DBUser.makeUser("admin"));
        insert(gen, "USERPROD", "PRODUCTLINE", "PROD", "SECCLASS", "LAUACLS");
        insert(gen, "USERFLD", "PRODUCTLINE", "PROD", "SECCLASS", "LAUACLS", "FILENAME", "EMPLOYEE",
               "FLDNAME", "PAY-RATE");
        insert(gen, "USERKEY", "SECCLASS", "LAUACLS", "PRODUCTLINE", "PROD", "SYSTEMCODE", "HR",
               "FRCOMPANY", "4500", "TOCOMPANY", "4500", "ACCESSLEVEL", "1");
        // record level 6 at location NORTH: employees of that location below level 6 are secured
        insert(gen, "USERRECLVL", "PRODUCTLINE", "PROD", "SECCLASS", "LAUACLS", "SECLEVEL", "6",
               "SECLOCATION", "NORTH");
        // a tab of EM20, whose tranxml (prod/map/default/EM20.xml) is not there
        insert(gen, "USERTAB", "PRODUCTLINE", "PROD", "SECCLASS", "LAUACLS", "TOKEN", "EM20", "TABNBR", "1",
               "TABNAME", "Main");
        gen.close();
        DBDataArea prod = DBDataArea.open("PROD", "LauaSecurityTest", DBUser.makeUser("admin"));
        insert(prod, "EMPLOYEE", "COMPANY", "4500", "EMPLOYEE", "1", "LAST-NAME", "Archer", "PAY-RATE", "41.25");
        insert(prod, "EMPLOYEE", "COMPANY", "4501", "EMPLOYEE", "2", "LAST-NAME", "Baker", "PAY-RATE", "62.75");
        insert(prod, "EMPLOYEE", "COMPANY", "4500", "EMPLOYEE", "3", "LAST-NAME", "Carter", "SEC-LVL", "5",
               "SEC-LOCATION", "NORTH");
        insert(prod, "EMPLOYEE", "COMPANY", "4500", "EMPLOYEE", "4", "LAST-NAME", "Dalton", "SEC-LVL", "7",
               "SEC-LOCATION", "NORTH");
        prod.close();
    }

    private static void insert(DBDataArea da, String file, String... fieldsAndValues) throws Exception {
        DBFile f = da.openFile(file, 0);
        DBRecord r = f.newRecord();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            f.getField(fieldsAndValues[i]).putString(r, 0, fieldsAndValues[i + 1]);
        }
        f.insert(r);
        f.close();
    }

    @Test
    public void lauaUserGetsNeitherSecuredFieldNorSecuredRecord() throws Exception {
        TestWebApp.Response r = TestWebApp.get().get(QUERY, "lauauser", "lauauser");
        assertTrue(r.body, r.body.contains("Archer") && r.body.contains("Dalton"));
        assertFalse(r.body, r.body.contains("41.25") || r.body.contains("Baker") || r.body.contains("Carter"));
    }

    @Test
    public void formWithoutTranXmlHasNoSecuredTabFields() throws Exception {
        IosSecurityResult r = IosSecurityFactory.getInstance().isTokenSecured("PROD", "EM20", "I",
            AgentContainerFactory.getInstance().createUserProfile("lauauser"));
        assertFalse(r.isNoAccess());
        assertEquals(0, r.getSecuredFields().size());
    }

    @Test
    public void lsUserIsServedByTheSecurityServer() throws Exception {
        TestWebApp.Response r = TestWebApp.get().get(QUERY, "lsallowed", "lsallowed");
        // a record LAUA leaves out, its PAY-RATE masked by the security server's field rule
        assertTrue(r.body, r.body.contains("4501,2,\"Baker\",#"));
    }
}
