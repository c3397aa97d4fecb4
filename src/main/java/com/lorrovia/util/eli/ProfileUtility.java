package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Formats the errors of the profile service as XML that is returned in
 * place of the requested profile section.
 */
public class ProfileUtility {

    private ProfileUtility() {
    }

    /**
     * Formats an error as an ERROR element holding the message (MSG) and
     * the exception's text (DETAILS), with the stack trace when
     * includeStackTrace is set.
     */
    public static String formatException(String message, AgentException e, boolean includeStackTrace) {
        String details = (e.getMessage() == null) ? "" : e.getMessage();
        if (includeStackTrace) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            details = sw.toString();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<ERROR key=\"").append(EliXML.getXmlSafeString(e.getKey() == null ? "" : e.getKey()));
        sb.append("\" level=\"").append(e.getLevel()).append("\">\n");
        sb.append("<MSG>").append(EliXML.getXmlSafeString(message)).append("</MSG>\n");
        sb.append("<DETAILS>").append(EliXML.getXmlSafeString(details)).append("</DETAILS>\n");
        sb.append("</ERROR>\n");
        return sb.toString();
    }

    /**
     * Formats an error as above, inside an element named after the section.
     */
    public static String formatException(String section, String message, AgentException e,
                                         boolean includeStackTrace) {
        return "<" + section + ">\n" + formatException(message, e, includeStackTrace) + "</" + section + ">\n";
    }
}
