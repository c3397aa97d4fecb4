/*
 * Exercises the portal's lookup helpers directly, without HTTP. setUp loads fixture rows once for
 * all tests: bookmarks through the raw data-area API, and the system, program, executable, title
 * and translation rows through TestRecords. Search then finds bookmarks and programs by name or
 * token, and the translator maps phrases, titles and values for language p11. XSLT runs with and
 * without parameters, travlets pull in their sources and translate marked text, and DEUtil's
 * string encoding round-trips with its key.
 */
package com.lorrovia.util.eli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestRecords;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.util.eli.txlt.Translator;
import com.lorrovia.util.eli.xslt.LawTransform;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal's lookups as their hosts call them: program and bookmark search (LawSearchWorker),
 * translations, XSLT, travlets and the DEUtil encoding.
 */
public class PortalLookupsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // lawdir is set only when absent, so a value given to the JVM wins. The form and travlet
        // lookups read files under it.
        if (System.getProperty("lawdir") == null) {
            System.setProperty("lawdir", new File("src/main/lawdir").getAbsolutePath());
        }
        // The data area is closed in finally, even if an insert throws.
        DBDataArea logan = DBDataArea.open("LOGAN", "PortalLookupsTest", null);
        try {
            // Values follow the file's field order. Bookmark 9202 names 9201 as its parent, and
            // only these first two names contain "P11 Vendor".
            insert(logan, "LOBKMARK", "9201", "0", "1", "P11 Vendor invoices", "Invoices", "/p11/ap", "N", "0", "0", "A", "ap");
            insert(logan, "LOBKMARK", "9202", "9201", "2", "P11 Vendor payments", "Payments", "/p11/ap/pay", "N", "0", "0", "A", "appay");
            insert(logan, "LOBKMARK", "9203", "0", "3", "P11 Customers", "Customers", "/p11/ar", "N", "0", "0", "A", "ar");
        } finally {
            logan.close();
        }
        // An executable token such as P1101.1 ties program P1101 to system P1 in PROD. Titles with
        // a blank language are the untranslated ones.
        TestRecords.insert("SYSTEM", "PROD", "P1", "P11 Payables");
        TestRecords.insert("PROGRAM", "PROD", "P1", "P1101", "P11 Invoice program");
        TestRecords.insert("PROGRAM", "PROD", "P1", "P1102", "P11 Payment program");
        TestRecords.insert("EXECUTABLE", "P1101.1", "PROD", "0", "", "P1101", "1", "0", "P1");
        TestRecords.insert("EXECUTABLE", "P1102.1", "PROD", "0", "", "P1102", "1", "0", "P1");
        TestRecords.insert("TITLE", "", "P1101.1", "PROD", "0", "P11 Vendor Invoice Entry");
        TestRecords.insert("TITLE", "", "P1102.1", "PROD", "0", "P11 Vendor Payment Entry");

        // Rows for language P11: two phrases, a title for P1101.1 and a value for code A of
        // STATUS.
        TestRecords.insert("PHRASEXLT", "P11", "Employee", "Empleado");
        TestRecords.insert("PHRASEXLT", "P11", "Company", "Empresa");
        TestRecords.insert("TITLE", "P11", "P1101.1", "PROD", "0", "Entrada de facturas");
        TestRecords.insert("VALLSTXLT", "P11", "STATUS", "A", "Estado", "Activo");
    }

    /**
     * Puts values[i] into the file's i-th field and inserts one record. values must not outnumber
     * the fields, and any later fields keep the new record's defaults.
     */
    private static void insert(DBDataArea da, String file, String... values) throws Exception {
        DBFile f = da.openFile(file, 0);
        DBRecord rec = f.newRecord();
        for (int i = 0; i < values.length; i++) {
            f.getFields()[i].putString(rec, 0, values[i]);
        }
        f.insert(rec);
        f.close();
    }

    @Test
    public void searchFindsBookmarksAndPrograms() throws Exception {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("rmid", "admin");
        request.put("user", AgentContainerFactory.getInstance().createUserProfile("admin"));
        request.put("_PDL", "PROD");
        request.put("_QUERY", "P11 Vendor");
        request.put("_TYPE", "BOOKMARKS;PROGRAMS");
        // _REFRESH is sent on the first search only and removed before the token searches.
        request.put("_REFRESH", "TRUE");
        String xml = new LawSearchWorker().getXmlString(request);
        assertTrue(xml, xml.contains("nm=\"P11 Vendor invoices\"") && xml.contains("nm=\"P11 Vendor payments\""));
        // "P11 Customers" does not contain "P11 Vendor", so it is left out.
        assertFalse(xml, xml.contains("P11 Customers"));
        assertTrue(xml, xml.contains("tkn=\"P1101.1\"") && xml.contains("pgmname=\"P11 Invoice program\"")
            && xml.contains("sysname=\"P11 Payables\""));
        assertTrue(xml, xml.contains("tkn=\"P1102.1\""));

        request.remove("_REFRESH");
        // a token: a form the transaction server knows (src/main/lawdir/forms)
        request.put("_QUERY", "em01.1");
        request.put("_TYPE", "PROGRAMS_TOKEN");
        xml = new LawSearchWorker().getXmlString(request);
        assertTrue(xml, xml.contains("tkn=\"EM01.1\""));
        // P1102.1 exists only as database rows, with no form under lawdir, so the token search
        // returns no PROGRAM element.
        request.put("_QUERY", "P1102.1");
        xml = new LawSearchWorker().getXmlString(request);
        assertFalse(xml, xml.contains("<PROGRAM "));
    }

    @Test
    public void translatesPhrasesTitlesAndValues() throws Exception {
        // The language is asked for as "p11" although the rows were stored as "P11".
        Translator translator = Translator.getInstance("p11");
        assertEquals("Empleado", translator.translatePhrase("Employee", "?"));
        // A trailing colon is kept: the phrase before it is translated and the ":" is put back.
        assertEquals("Empresa:", translator.translatePhrase("Company:", "?"));
        // The second argument is the fallback returned when no translation exists.
        assertEquals("none", translator.translatePhrase("Vendor", "none"));
        assertEquals("Entrada de facturas", translator.translateTitle("PROD", "P1101.1", "?"));
        assertEquals("Activo", translator.translateValue("STATUS", "A", "?"));
        assertEquals("I", translator.translateValue("STATUS", "I", "I"));
    }

    @Test
    public void transformsWithParameters() throws Exception {
        // The stylesheet prints the greeting parameter, a space and the name for each name
        // element, each followed by ";".
        String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"text\"/><xsl:param name=\"greeting\"/>"
            + "<xsl:template match=\"/\"><xsl:for-each select=\"//name\"><xsl:value-of select=\"$greeting\"/>"
            + "<xsl:text> </xsl:text><xsl:value-of select=\".\"/>;</xsl:for-each></xsl:template></xsl:stylesheet>";
        String xml = "<names><name>Ann</name><name>Bob</name></names>";
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("greeting", "Hello");
        assertEquals("Hello Ann;Hello Bob;", LawTransform.transform(LawTransform.getSource(new StringReader(xml)),
            LawTransform.getSource(new StringReader(xsl)), parms));
        // With no parameters, $greeting is empty, so each entry starts with only the space.
        assertEquals(" Ann; Bob;", LawTransform.transformStream(LawTransform.getSource(new StringReader(xml)),
            LawTransform.getSource(new StringReader(xsl))).toString());
    }

    @Test
    public void travletTakesInItsSourcesAndTranslates() throws Exception {
        File dir = new File("target/run/travlets/law/p11").getAbsoluteFile();
        dir.mkdirs();
        // Three nugglets: a page part, a formlet, and one whose src climbs two folders up.
        write(new File(dir, "page.travlet"), "<TRAVLET><PAGE tp=\"pg\">"
            + "<NUGGLET tp=\"pg\" src=\"part.xml\"/><NUGGLET tp=\"frmlt\" src=\"form.xml\"/>"
            + "<NUGGLET tp=\"pg\" src=\"../../outside.xml\"/></PAGE></TRAVLET>");
        write(new File(dir, "part.xml"), "<PART><label tp=\"pg\" txt=\"Employee\"/><label tp=\"pg\" txt=\"Company\"/>"
            + "<head tp=\"pg\">Employee</head></PART>");
        // outside.xml does exist two folders up, so its absence from the output shows the climb
        // was refused, not that the file was missing.
        write(new File(dir.getParentFile().getParentFile(), "outside.xml"), "<OUTSIDE/>");
        // Translation rules for type pg: the txt attribute of label elements and the text of head
        // elements.
        write(new File(dir, "xlate.xml"), "<XLATE><pg><x elm=\"label\" att=\"txt\"/><x elm=\"head\"/></pg></XLATE>");

        String doc = new ProcTrav().processTravlet(new File(dir, "page.travlet").getPath(), 1,
            new File(dir, "xlate.xml").getPath(), "p11");
        assertTrue(doc, doc.contains("<PART") && doc.contains("src=\"part.xml\""));
        // Both labels and the head text are translated with the P11 phrases.
        assertTrue(doc, doc.contains("txt=\"Empleado\"") && doc.contains("txt=\"Empresa\"") && doc.contains(">Empleado</head>"));
        // form.xml is never written, yet the formlet still appears as a FORMLET element with its
        // src.
        assertTrue(doc, doc.contains("<FORMLET") && doc.contains("src=\"form.xml\""));
        assertFalse(doc, doc.contains("<OUTSIDE"));
    }

    @Test
    public void travletTakesInASourceThatBeginsWithADoctype() throws Exception {
        File dir = new File("target/run/travlets/law/p12").getAbsoluteFile();
        dir.mkdirs();
        write(new File(dir, "page.travlet"), "<TRAVLET><PAGE><NUGGLET tp=\"pg\" src=\"part.xml\"/></PAGE></TRAVLET>");
        // The source opens with a DOCTYPE that has an internal subset, ahead of its root element.
        write(new File(dir, "part.xml"), "<!DOCTYPE PART [<!ELEMENT PART EMPTY>]><PART/>");

        // With no rules file and no language, the travlet only pulls in its source.
        String doc = new ProcTrav().processTravlet(new File(dir, "page.travlet").getPath(), 1, null, null);
        assertTrue(doc, doc.contains("<PART") && doc.contains("src=\"part.xml\""));
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void encodesAndDecodes() {
        // Encoding with one key and decoding with the same key restores the text. A different key
        // fails to restore it and encodes to different output.
        String encoded = DEUtil.ecstr("Payroll 2024 & more", "secret");
        assertNotEquals("Payroll 2024 & more", encoded);
        assertEquals("Payroll 2024 & more", DEUtil.dcstr(encoded, "secret"));
        assertNotEquals("Payroll 2024 & more", DEUtil.dcstr(encoded, "other"));
        assertNotEquals(encoded, DEUtil.ecstr("Payroll 2024 & more", "other"));
    }
}
