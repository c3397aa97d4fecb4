// Stand-in for the maker's web sign-in service: takes the user from HTTP Basic credentials,
// checks them against stub-users.properties and keeps the signed-in id in the session attribute
// ACTOR. A request without known credentials gets 401 and is not processed (null).
package com.lorrovia.lawsec.authen;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;

public class LawsonWebAuthentication {

    public static final String ACTOR = "ACTOR";

    public static HttpServletRequest assertForAuth(HttpServletRequest req, HttpServletResponse res, String service)
            throws SecurityAuthenException {
        String user = null;
        String password = null;
        String header = req.getHeader("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String decoded = new String(Base64.decodeBase64(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            if (colon > 0) {
                user = decoded.substring(0, colon);
                password = decoded.substring(colon + 1);
            }
        }
        if (!StubUsers.checkPassword(user, password)) {
            try {
                res.setHeader("WWW-Authenticate", "Basic realm=\"" + service + "\"");
                res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            } catch (IOException e) {
                throw new SecurityAuthenException("cannot refuse the request", e);
            }
            return null;
        }
        req.getSession(true).setAttribute(ACTOR, user);
        return req;
    }

    public static HttpSession getSession(HttpServletRequest req, HttpServletResponse res)
            throws SecurityAuthenException {
        return req.getSession(false);
    }
}
