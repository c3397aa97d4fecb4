/*
 * Runs a CGI program through the CGI runner bean from the embedded EJB container, by GET and then
 * by POST. It checks the program's echoed environment to confirm the request and caller headers
 * reached it. Each call returns a map with SUCCESSFUL, RESPONSE_DATA and a HEADERS list of
 * name/value string arrays.
 */
package com.lorrovia.ios.ejbs.cgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrovia.ios.TestEjbContainer;
import com.lorrovia.ios.ejbs.IOSEJBException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The CGI runner session bean in the embedded container, running the printenv.exe stand-in. */
public class CgiRunnerEJBTest {

    @Test
    public void getAndPostRunTheProgramWithTheRequestInItsEnvironment() throws Exception {
        CgiRunnerEJBRemote bean = TestEjbContainer.home(CgiRunnerEJBHome.JNDI_NAME, CgiRunnerEJBHome.class).create();
        Map<String, String> headers = new HashMap<String, String>();
        // The caller header is passed already in CGI HTTP_ form, and the assertions below expect
        // it to appear in the environment unchanged.
        headers.put("HTTP_X_CALLER", "ejbtest");

        Map get = bean.invokeCgiRunnerGet("jsmith", "printenv.exe", "OUT=XML&_PDL=PROD", headers);
        assertEquals("true", get.get("SUCCESSFUL"));
        String env = (String) get.get("RESPONSE_DATA");
        assertTrue(env, env.contains("REQUEST_METHOD=GET") && env.contains("QUERY_STRING=OUT=XML&_PDL=PROD"));
        assertTrue(env, env.contains("REMOTE_USER=jsmith") && env.contains("HTTP_X_CALLER=ejbtest"));
        // Each HEADERS entry is a name/value array, and the value may carry padding, hence the
        // trim.
        String[] header = (String[]) ((List) get.get("HEADERS")).get(0);
        assertEquals("text/plain", header[1].trim());

        Map post = bean.invokeCgiRunnerPost("jsmith", "printenv.exe", "FUNC=RUN&JOB=X", headers);
        assertEquals("true", post.get("SUCCESSFUL"));
        String postEnv = (String) post.get("RESPONSE_DATA");
        // CONTENT_LENGTH is the length of the POST body: FUNC=RUN&JOB=X is 4+1+3+1+3+1+1 = 14
        // characters.
        assertTrue(postEnv, postEnv.contains("REQUEST_METHOD=POST") && postEnv.contains("CONTENT_LENGTH=14"));

        try {
            // A relative path that climbs out of the CGI folder must be refused as CGI_NOT_FOUND
            // instead of being run.
            bean.invokeCgiRunnerGet("jsmith", "../gen/bin/bldxffiles", "", headers);
            fail("a program outside CGIDIR ran");
        } catch (IOSEJBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("CGI_NOT_FOUND"));
        }
    }
}
