/*
 * Starts the web application once per JVM in an embedded Jetty server and sends it HTTP requests,
 * with or without Basic credentials. get() builds the single instance under the class lock. The
 * constructor first sets default system properties for the application, then starts the server on
 * a port the system picks and keeps that port. url() and send() use the port to build each
 * address. send() returns the status, the content type and the body decoded as UTF-8.
 */
package com.lorrovia.ios;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The real web application (src/main/webapp: the same web.xml, actions.xml and settings) in an
 * embedded Jetty on a free port of localhost, started once per test run, and HTTP requests to it
 * with Basic credentials of stub-users.properties.
 */
public final class TestWebApp {

    /**
     * Test users and their passwords; ADMIN is also the user TestRecords opens its transactions
     * with.
     */
    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "admin1";
    public static final String USER = "jsmith";
    public static final String USER_PASSWORD = "jsmith1";

    private static TestWebApp s_instance;

    private final Server m_server;
    private final int m_port;

    /** The answer to a request. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final String body;

        Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private TestWebApp() throws Exception {
        // A default is set only while the property is unset, so a value given on the command line
        // wins. lawdir comes first because the next default builds the directory file path from
        // whatever lawdir then holds.
        setDefault("lawdir", new File("src/main/lawdir").getAbsolutePath());
        setDefault("com.lorrovia.ios.agent.container.directoryFile",
            System.getProperty("lawdir") + "/system/directory.xml");
        setDefault("ioswebrootdir", new File("target/run/portalpersist").getAbsolutePath());
        setDefault("ehcache.disk.store.dir", new File("target/run/ehcache").getAbsolutePath());

        m_server = new Server();
        ServerConnector connector = new ServerConnector(m_server);
        connector.setHost("localhost");
        // Port 0 lets the system choose a free port; the real port can only be read after start().
        connector.setPort(0);
        m_server.addConnector(connector);
        WebAppContext context = new WebAppContext();
        context.setContextPath("/");
        context.setResourceBase(new File("src/main/webapp").getAbsolutePath());
        // The parent (test) class loader is asked first, so the tests and the web application
        // share the same loaded classes and their static state.
        context.setParentLoaderPriority(true);
        // A web application that fails to start makes start() throw, so get() fails at once
        // instead of the server answering every request with an error.
        context.setThrowUnavailableOnStartupException(true);
        m_server.setHandler(context);
        m_server.start();
        // Read after start(), because only then is the chosen port bound.
        m_port = connector.getLocalPort();
    }

    private static void setDefault(String name, String value) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, value);
        }
    }

    /** The running web application, started on first use. */
    public static synchronized TestWebApp get() throws Exception {
        // The first caller builds the server; if the constructor throws, s_instance stays null and
        // the next call tries again.
        if (s_instance == null) {
            s_instance = new TestWebApp();
        }
        return s_instance;
    }

    public int getPort() {
        return m_port;
    }

    /** The absolute URL of a path of the web application (path starts with '/'). */
    public String url(String path) {
        return "http://localhost:" + m_port + path;
    }

    /** GET with the credentials (none when user is null). */
    public Response get(String path, String user, String password) throws IOException {
        return send("GET", path, null, null, user, password);
    }

    /** POST of the body with its content type and the credentials (none when user is null). */
    public Response post(String path, String contentType, String body, String user, String password)
            throws IOException {
        return send("POST", path, contentType, body.getBytes(StandardCharsets.UTF_8), user, password);
    }

    private Response send(String method, String path, String contentType, byte[] body, String user, String password)
            throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
        con.setRequestMethod(method);
        if (user != null) {
            String credentials = user + ":" + password;
            con.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            // Output is turned on before getOutputStream(). The content type is sent only when
            // there is a body, which GET never has.
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
        }
        // Sends the request if it was not sent yet and waits for the status line.
        int status = con.getResponseCode();
        // For a status of 400 or more, HttpURLConnection.getInputStream() throws, so the error
        // stream is read. That stream can be null when there is no body, hence the check below.
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // read() returns -1 at the end of the stream, which ends the loop; with a non-empty
            // buffer it never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        // The body is always decoded as UTF-8, whatever charset the content type names.
        return new Response(status, con.getContentType(), new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }
}
