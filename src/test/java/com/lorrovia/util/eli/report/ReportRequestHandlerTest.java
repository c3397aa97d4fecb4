package com.lorrovia.util.eli.report;

import static com.lorrovia.ios.jobs.TestJobs.action;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.jobs.TestJobs;
import com.lorrovia.rdtech.util.Lawson;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The report request handler called as its host calls it: a parameter map, the user and the profile. */
public class ReportRequestHandlerTest {

    @Test
    public void propertiesReportAndXmlReportOfAPrintFile() throws Exception {
        TestJobs.defineJob("qjuser", "RRHTEST", "AP150", "GL190");
        String nbr = TestJobs.submit("RRHTEST");
        assertTrue(action("RunImmediateQueuedJob?jobNumber=" + nbr).contains("Job Has Been Submitted"));
        TestJobs.awaitStatus(nbr, "normalCompletion");
        UserProfile profile = AgentContainerFactory.getInstance().createUserProfile("qjuser");
        Map<String, String> parameters = new HashMap<String, String>();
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

        parameters.put(ReportRequestHandler.KEY_FILE, Lawson.lawdir + "/print/qjuser/rrhtest/2/none.prt");
        try {
            new ReportRequestHandler().handleRequest(parameters, "qjuser", profile);
            fail("a report without a userrpt record was found");
        } catch (AgentException e) {
            assertTrue(e.toString(), e.toString().contains("REPORT_NOT_FOUND"));
        }
    }
}
