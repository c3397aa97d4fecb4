/*
 * Drives one batch job definition through the transaction router over HTTP: it adds the job,
 * inquires on it, changes it by query string and again by posting an inquiry's XML back, then
 * deletes it. Every request goes through job(), which fixes the product line, token, job name and
 * owner, so only the function code and the extra fields vary. The steps share that one job and
 * must run in this order, because each inquiry reads what the step before it wrote.
 */
package com.lorrovia.tesla.batch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.ios.jobs.TestJobs;

import org.junit.Test;

public class JobRequestRouterTest {

    private static final String ROUTER = "/servlet/Router/Transaction/Erp";

    /**
     * Appends the function code fc as _f1 and the already-encoded extra fields to the fixed query,
     * sends it as the test user and returns the body. fields must start with "&" or be empty.
     */
    private static String job(String fc, String fields) throws Exception {
        return TestWebApp.get().get(ROUTER + "?_PDL=PROD&_TKN=EM20&_f1=" + fc
            + "&_f7=JRTEST&_f9=jsmith" + fields, TestWebApp.USER, TestWebApp.USER_PASSWORD).body;
    }

    @Test
    public void addInquireChangeDelete() throws Exception {
        String add = job("A", "&_f8=Employee+list&_f73=10&_f74=CORP&_f75=20240131");
        assertTrue(add, add.contains(">Job Added</MESSAGE>"));
        // the job definition actions read the step's token, the form's, as its program code
        String job = TestWebApp.get().get("/action/InquireJob?jobOwner=jsmith&jobName=JRTEST",
            TestWebApp.USER, TestWebApp.USER_PASSWORD).body;
        assertTrue(job, job.contains("token=\"EM20\"") && job.contains("hasCSVAttributes=\"true\"")
            && !job.contains("status=\"fail\""));
        // An inquiry also returns fields the add never sent, such as the owner's full name in _f10
        // and the print file in _f13, which is named from the token.
        String inq = job("I", "");
        assertTrue(inq, inq.contains("<_f8>Employee list</_f8>") && inq.contains("<_f10>John Smith</_f10>")
            && inq.contains("<_f73>10</_f73>") && inq.contains("<_f13>EM20.prt</_f13>"));

        // The response is not checked here; the inquiry that follows shows whether the change took
        // effect.
        job("C", "&_f8=Changed+list&_f12=1&_f13=EM20.prt&_f14=Printer&_f15=LASER2&_f16=2&_f17=Yes"
            + "&_f73=20&_f74=CORP&_f75=20240131");
        inq = job("I", "");
        String report = "<_f14>Printer</_f14><_f15>LASER2</_f15><_f16>2</_f16><_f17>Yes</_f17>";
        assertTrue(inq, inq.contains("<_f8>Changed list</_f8>") && inq.contains("<_f73>20</_f73>")
            && inq.contains(report));
        // the inquiry posted back as a change keeps the report's printer and save flag
        TestWebApp.get().post(ROUTER, "text/xml", inq.replace("<_f1>I</_f1>", "<_f1>C</_f1>"),
            TestWebApp.USER, TestWebApp.USER_PASSWORD);
        inq = job("I", "");
        assertTrue(inq, inq.contains(report));

        // another user's recurring job of the same name stays when jsmith's job is deleted
        TestJobs.insert("RECURJOB", "USERNAME", "rjother", "SEQNUMBER", "0", "JOBNAME", "JRTEST");
        // The delete runs after the other owner's record exists, so the assertions below show that
        // it removes only this owner's job of that name.
        job("D", "");
        inq = job("I", "");
        // A job that is gone comes back as Not Found, with the number shown as "***".
        assertTrue(inq, inq.contains("nbr=\"***\"") && inq.contains("Not Found"));
        assertFalse(inq, inq.contains("Changed list"));
        // The listing is read as the admin because it lists another owner's jobs.
        String other = TestWebApp.get().get("/action/ListRecurringJob?jobOwner=rjother",
            TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD).body;
        assertTrue(other, other.contains("jobName=\"JRTEST\""));
    }
}
