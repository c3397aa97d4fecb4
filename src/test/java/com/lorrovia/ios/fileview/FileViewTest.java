/*
 * Requests the FileView action over HTTP as the test user and checks the XML it builds from the
 * data dictionary. The get helper fails on any status but 200. The refusals for missing or
 * clashing parameters therefore arrive as 200 answers that name the exception in the body.
 */
package com.lorrovia.ios.fileview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

/** The file view of the PROD sample files (data dictionary, GEN DOCFILE and DOCFLD first rows). */
public class FileViewTest {

    private static String get(String query) throws Exception {
        // The assertion message is the body, so a failing status shows what the server answered.
        TestWebApp.Response r = TestWebApp.get().get("/action/FileView?" + query, TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    @Test
    public void fieldsRelationsIndexesAndConditions() throws Exception {
        // The file name matches regardless of case, so employee is answered as EMPLOYEE. The
        // section parameter takes several sections separated by semicolons.
        String xml = get("productLine=PROD&fileName=employee&section=FIELDS;RELATIONS;INDEXES;CONDITIONS");
        assertTrue(xml, xml.contains("<FILEVIEW productLine=\"PROD\" fileName=\"EMPLOYEE\" filePrefix=\"EMP\" fileDescription=\"Employee Master\" >")
            && xml.contains("<FIELD name=\"LAST-NAME\" displayName=\"Last Name\" type=\"ALPHA\" size=\"30\" decimalSize=\"0\" occurrences=\"1\" hasXltValues=\"no\" >")
            && xml.contains("<VALUE dbValue=\"T\" displayValue=\"Terminated\" />")
            && xml.contains("<RELATION name=\"TIMECARDS\" relationType=\"oneToMany\" isRequired=\"no\" indexName=\"TCDSET1\" fileName=\"TIMECARD\">")
            && xml.contains("<INDEX name=\"EMPSET3\" isPrimary=\"no\" isVirtual=\"no\" isDuplicate=\"yes\" isKeyChange=\"no\" conditionName=\"\">")
            && xml.contains("<FIELD name=\"DATE-HIRED\" isDescending=\"yes\" />")
            && xml.contains("<CONDITION name=\"ACTIVE\" />") && xml.contains("<CONDITION name=\"HIGHLY-PAID\" />"));
    }

    @Test
    public void filePrefixGivesTheFileAndItsDescription() throws Exception {
        // dataArea is accepted in place of productLine, and the lowercase prefix cmp resolves to
        // the COMPANY file with its prefix in capitals.
        String xml = get("dataArea=PROD&filePrefix=cmp&section=INDEXES");
        assertTrue(xml, xml.contains("<FILEVIEW productLine=\"PROD\" fileName=\"COMPANY\" filePrefix=\"CMP\" fileDescription=\"Company\" >")
            && xml.contains("<INDEX name=\"CMPSET1\" isPrimary=\"yes\""));
    }

    @Test
    public void fileNameOrPrefixButNotBoth() throws Exception {
        // With neither a name nor a prefix, the missing parameter reported is fileName.
        String neither = get("productLine=PROD&section=FIELDS");
        assertTrue(neither, neither.contains("RequiredParameterMissingException") && neither.contains("<ATTR Parameter=\"fileName\"/>"));
        // With both a name and a prefix, the IllegalValueException names the filePrefix value it
        // got.
        String both = get("productLine=PROD&fileName=EMPLOYEE&filePrefix=EMP&section=FIELDS");
        assertTrue(both, both.contains("IllegalValueException") && both.contains("<ATTR filePrefix=\"EMP\"/>"));
    }
}
