package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.ExceptionXmlFormat;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.authen.SecureHttpServlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The file manager over HTTP: ACTION and the other parameters in the query or form, the bytes
 * to save as the body of a POST. Hands the signed-in user's request to a
 * FileManagerRequestHandler and writes its ActionDescriptor; a FileManagerException is written
 * as the error document of its AgentException.
 */
public class FileManagerServlet extends SecureHttpServlet {

    private static final String[] CONTENT_TYPES = { "text/xml", "application/octet-stream", "image/gif",
            "image/jpeg", "text/html", "text/xml" };

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            UserProfile user = AgentContainerFactory.getInstance().createUserProfile(request.getRemoteUser());
            FileManagerRequestHandler handler = new FileManagerRequestHandler(user);
            byte[] bytes = "POST".equals(request.getMethod()) && request.getContentLength() > 0
                    ? FileManagerRequestHandler.readPostedData(request) : null;
            FileManagerRequestHandler.ActionDescriptor ad = handler.determineTask(user, request, bytes);
            if (ad.returnType == FileManagerRequestHandler.AD_TYPE_XML_NO_CACHE) {
                setCacheControlHeaders(response);
            } else if (ad.date != null) {
                response.setDateHeader("Last-Modified", ad.date.getTime());
            }
            response.setContentType(CONTENT_TYPES[ad.returnType]);
            response.setContentLength(ad.byts.length);
            response.getOutputStream().write(ad.byts);
        } catch (FileManagerException e) {
            setCacheControlHeaders(response);
            response.setContentType("text/xml");
            writeResponse(request, response, ExceptionXmlFormat.format(e.getAgentExceptionObject()));
        } catch (AgentException e) {
            setCacheControlHeaders(response);
            response.setContentType("text/xml");
            writeResponse(request, response, ExceptionXmlFormat.format(e));
        }
    }
}
