/*
 * Calls the drill bean through the embedded container with a key-value drill on an AP rule and
 * checks the IDARETURN XML it answers. It then removes the rule id and expects the bean to refuse
 * the call.
 */
package com.lorrovia.ios.ejbs.drill;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrovia.ios.TestEjbContainer;
import com.lorrovia.ios.ejbs.IOSEJBException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** DrillEJB.invokeDrill in the embedded EJB container: parameters under their standard names. */
public class DrillEJBTest {

    /**
     * Builds a fresh map on each call so the second request can drop an entry without touching the
     * first. The key value T9 travels under an entry named by keyNbr itself, 100.
     */
    private static Map<String, Object> view() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("productLine", "PROD");
        params.put("drillType", "KV");
        params.put("systemCode", "AP");
        params.put("keyNbr", "100");
        params.put("ruleId", "AP-VENKV");
        params.put("100", "T9");
        return params;
    }

    @Test
    public void invokeDrill() throws Exception {
        DrillEJBRemote drill = TestEjbContainer.home(DrillEJBHome.JNDI_NAME, DrillEJBHome.class).create();
        String xml = drill.invokeDrill(view(), "jsmith");
        assertTrue(xml, xml.contains("<IDARETURN") && xml.contains("Acme Supplies") && xml.contains("Crane Parts"));
        Map<String, Object> params = view();
        // Without ruleId the bean must throw, naming the missing parameter in its message.
        params.remove("ruleId");
        try {
            drill.invokeDrill(params, "jsmith");
            fail("a view without its rule id");
        } catch (IOSEJBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("MISSING_PARAMETER : ruleId"));
        }
    }
}
