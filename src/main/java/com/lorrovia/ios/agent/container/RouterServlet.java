/*
 * Routes each HTTP request to the agent container. The path after the servlet names the service
 * and system. The request's parameters and any non-form body are copied into a RequestMessage
 * built by AgentContainerFactory, and the container's reply payload is written back as bytes. The
 * container is created once in init and shared by all requests until destroy. An AgentException
 * from any step is logged and answered with an XML error document rather than an HTTP error.
 */
package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.ExceptionXmlFormat;
import com.lorrovia.ios.agent.RequestMessage;
import com.lorrovia.ios.agent.ResponseMessage;
import com.lorrovia.ios.agent.Session;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.authen.SecureHttpServlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The agent container's router: /servlet/Router/&lt;service&gt;/&lt;system&gt; hands the request
 * (its parameters, content type and body) to the broker of the service, which passes it to its
 * agent for the system, and writes the response payload back with its content type. The
 * container is made, configured from iosconfig.xml and initialized when the servlet starts, and
 * destroyed when it stops.
 */
public class RouterServlet extends SecureHttpServlet {

    private static final Log log = LogFactory.getLog(RouterServlet.class);

    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private AgentContainer m_container;

    /**
     * A failure to create or start the container becomes a ServletException, so the servlet is not
     * put into service.
     */
    public void init() throws ServletException {
        try {
            m_container = AgentContainerFactory.getInstance().createAgentContainer();
            m_container.init();
        } catch (AgentException ae) {
            throw new ServletException("unable to start the agent container", ae);
        }
    }

    public void destroy() {
        // m_container stays null when createAgentContainer threw in init.
        if (m_container != null) {
            m_container.destroy();
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String service = null;
        String system = null;
        String pathInfo = request.getPathInfo();
        if (pathInfo != null) {
            // For example, "/GL/AP" gives service GL and system AP. "/" splits to one empty part,
            // so both stay null. Segments after the second are ignored.
            String[] parts = pathInfo.substring(1).split("/");
            service = parts.length > 0 && parts[0].length() > 0 ? parts[0] : null;
            system = parts.length > 1 ? parts[1] : null;
        }

        try {
            AgentContainerFactory factory = AgentContainerFactory.getInstance();
            Session session = factory.createSessionAsWrapper(request.getSession());
            UserProfile user = factory.createUserProfile(request.getRemoteUser());
            RequestMessage message = factory.createRequestMessage(service, system, session, user);

            Enumeration names = request.getParameterNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                message.setParameter(name, request.getParameter(name));
            }
            String contentType = request.getContentType();
            message.setContentType(contentType);
            // The container has already parsed a form body into the parameters copied above, so
            // only other types, such as text/xml, are read raw. startsWith also matches a form
            // type that carries a charset suffix. A request without a content type gets no
            // payload.
            if (contentType != null && !contentType.startsWith(FORM_CONTENT_TYPE)) {
                message.setPayload(readBody(request.getInputStream()));
            }

            ResponseMessage reply = m_container.processRequest(message);
            Object payload = reply.getPayload();
            // A byte[] payload goes out unchanged. Any other payload is sent as its String form in
            // the platform default encoding.
            byte[] bytes = payload instanceof byte[] ? (byte[]) payload : String.valueOf(payload).getBytes();
            if (reply.getContentType() != null) {
                response.setContentType(reply.getContentType());
            }
            response.setContentLength(bytes.length);
            response.getOutputStream().write(bytes);
        } catch (AgentException ae) {
            log.error("request for " + service + "/" + system + " failed", ae);
            setCacheControlHeaders(response);
            response.setContentType("text/xml");
            writeResponse(request, response, ExceptionXmlFormat.format(ae));
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until read reports end of stream, collecting the whole body in memory; 4096 is
        // only the chunk size per read.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
