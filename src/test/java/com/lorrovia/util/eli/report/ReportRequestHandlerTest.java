/*
 * Runs a two-step job to normal completion, then asks ReportRequestHandler for the second step's
 * print file in each form a client can request: properties, plain text, XML, paged extracts, ADO
 * XML, schema and PDF, and finally a file that has no report record. The one parameter map is
 * reused and changed between calls, so each request sees the page, max and action left by the
 * calls before it. Reordering the steps changes what they ask for.
 */
package com.lorrovia.util.eli.report;

import static com.lorrovia.ios.jobs.TestJobs.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.jobs.TestJobs;
import com.lorrovia.rdtech.util.Lawson;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The report request handler called as its host calls it: a parameter map, the user and the profile. */
public class ReportRequestHandlerTest {

    @Test
    public void answersOfEachHandlerOnAPrintFile() throws Exception {
        // Step 2 of the job is GL190, whose print file is read below.
        TestJobs.defineJob("qjuser", "RRHTEST", "AP150", "GL190");
        String nbr = TestJobs.submit("RRHTEST");
        assertTrue(action("RunImmediateQueuedJob?jobNumber=" + nbr).contains("Job Has Been Submitted"));
        // Waiting for normal completion ensures the print file and its report record exist before
        // any request.
        TestJobs.awaitStatus(nbr, "normalCompletion");
        UserProfile profile = AgentContainerFactory.getInstance().createUserProfile("qjuser");
        Map<String, String> parameters = new HashMap<String, String>();
        // The path is lawdir, print, the user, the job name in lowercase, the step number and the
        // file.
        parameters.put(ReportRequestHandler.KEY_FILE, Lawson.lawdir + "/print/qjuser/rrhtest/2/gl190.prt");

        parameters.put(ReportRequestHandler.KEY_ACTION, "PROPERTIES");
        String properties = new String(new ReportRequestHandler().handleRequest(parameters, "qjuser", profile));
        assertTrue(properties, properties.contains("pages=2"));

        parameters.put(ReportRequestHandler.KEY_ACTION, "REPORT");
        String report = new String(new ReportRequestHandler().handleRequest(parameters, "qjuser", profile));
        assertTrue(report, report.contains("Token  GL190") && report.contains("PRODUCTLINE  PROD"));

        parameters.put(ReportRequestHandler.KEY_ACTION, "XMLREPORT");
        String xml = new String(new ReportRequestHandler().handleRequest(parameters, "qjuser", profile));
        assertTrue(xml, xml.contains("<Page nbr=\"2\">") && xml.endsWith("</Report>\n"));

        // the second page alone: of the print file (pages split by form feeds) and of its XML
        parameters.put(ReportRequestHandler.KEY_PAGE, "2");
        parameters.put(ReportRequestHandler.KEY_MAX, "1");
        // ISO-8859-1 maps each byte to one char, so the text can be cut at the form feed that
        // starts page 2.
        String prt = new String(Files.readAllBytes(Paths.get(parameters.get(ReportRequestHandler.KEY_FILE))), "ISO-8859-1");
        parameters.put(ReportRequestHandler.KEY_ACTION, "REPORT");
        // The text extract starts at the first form feed and runs to the end of the file.
        assertEquals(prt.substring(prt.indexOf('\f')), new String(new ReportRequestHandler().handleRequest(parameters, "qjuser", profile)));
        parameters.put(ReportRequestHandler.KEY_ACTION, "XMLREPORT");
        // The XML extract is the header up to the first Page element, then page 2 up to </Report>,
        // then a closing tag without the full report's final newline.
        assertEquals(xml.substring(0, xml.indexOf("<Page")) + xml.substring(xml.indexOf("<Page nbr=\"2\">"), xml.indexOf("</Report>")) + "</Report>",
            new String(new ReportRequestHandler().handleRequest(parameters, "qjuser", profile)));
        parameters.put(ReportRequestHandler.KEY_PAGE, "1");
        // PAGE 1 with MAX 1 gives everything before page 2.
        assertEquals(xml.substring(0, xml.indexOf("<Page nbr=\"2\">")) + "</Report>",
            new String(new ReportRequestHandler().handleRequest(parameters, "qjuser", profile)));
        // more pages asked for than the report has: all from the first one on
        parameters.put(ReportRequestHandler.KEY_MAX, "3");
        // The full report matches here, trailing newline included.
        assertEquals(xml, new String(new ReportRequestHandler().handleRequest(parameters, "qjuser", profile)));
        // MAX goes back to 1 for the later requests.
        parameters.put(ReportRequestHandler.KEY_MAX, "1");

        // ADO XML (pages from 0) and its schema: as many columns as the most fields of a line (6, the first)
        parameters.put(ReportRequestHandler.KEY_PAGE, "1");
        // like a servlet's, the client stream takes no writes once closed
        ByteArrayOutputStream ado = new ByteArrayOutputStream() {
            // Set by close(). Any write after it throws, so output written after closing fails the
            // test.
            private boolean closed;
            public void close() { closed = true; }
            public synchronized void write(byte[] b, int off, int len) {
                if (closed) throw new IllegalStateException("stream closed");
                super.write(b, off, len);
            }
        };
        // The ADO XML is written straight to the stream rather than returned.
        new ReportRequestHandler().handleAdoXmlRequest(parameters, "qjuser", profile, ado);
        assertTrue(ado.toString(), ado.toString().contains("<Page nbr=\"2\">\n<Row c1=\"GL190 step\"/>\n<Row c1=\"Field\" c2=\"Value\"/>")
            && !ado.toString().contains("<Page nbr=\"1\">") && ado.toString().endsWith("</Page>\n</Document>"));
        parameters.put(ReportRequestHandler.KEY_ACTION, "SCHEMA");
        String schema = new String(new ReportRequestHandler().handleRequest(parameters, "qjuser", profile));
        // The schema declares columns c1 through c6 and nothing beyond.
        assertTrue(schema, schema.contains("<xs:attribute name=\"c6\">") && !schema.contains("\"c7\""));

        // PDF: landscape unless the layout says otherwise
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        new ReportRequestHandler().handlePdfRequest(parameters, "qjuser", profile, pdf);
        // 792 by 612 points is a letter page turned sideways.
        assertTrue(pdf.toString(), pdf.toString().contains("/MediaBox [0 0 792 612]"));

        // A path with no report record, so the handler must refuse it.
        parameters.put(ReportRequestHandler.KEY_FILE, Lawson.lawdir + "/print/qjuser/rrhtest/2/none.prt");
        try {
            new ReportRequestHandler().handleRequest(parameters, "qjuser", profile);
            fail("a report without a userrpt record was found");
        } catch (AgentException e) {
            assertTrue(e.toString(), e.toString().contains("REPORT_NOT_FOUND"));
        }
    }
}
