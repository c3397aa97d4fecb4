package com.lorrovia.ios.agent;

import com.lorrovia.ios.dig.db.DmeException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static class used to format AgentExceptions and DmeExceptions into XML format.
 */
public class ExceptionXmlFormat {
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/ExceptionXmlFormat.java,v 1.1.4.1.2.1 2007/05/03 19:47:00 userC Exp $";
    private static final String c_bundleName = "com.lorrovia.ios.agent.container.ErrorMessageResourceBundle";
    /**
     * Returned whenever the bundle or the key is missing. format compares against it to detect a
     * failed lookup.
     */
    private static final String c_defaultMessage = "An unknown error occurred. Please contact your system admin.";

    /**
     * Formats the specified Exception into a Lawson standard format... an XML encoded
     * message like below.
     *
     * <pre>
     *&lt;ERROR key="..." level="..."&gt;
     *       &lt;MSG&gt;
     *         &lt;![CDATA[ ... message ... ]]&gt;
     *       &lt;/MSG&gt;
     *       &lt;DETAILS&gt;
     *         &lt;![CDATA[
     *             ... stack trace ...
     *         ]]&gt;
     *       &lt;/DETAILS&gt;
     *&lt;/ERROR&gt;
     *</pre>
     */
    public static String format(Throwable t) {
        String key, message = null;
        int level;
        if (t instanceof AgentException) {
            AgentException ae = (AgentException) t;
            key = ae.getKey();
            // For a DmeException the text is built from its key and parameters in the default
            // locale. Other AgentExceptions go straight to getXmlMessage.
            if (t instanceof DmeException) {
                // the DmeException message is populated dynamically from the
                // resource bundle entry for its key and its parameters
                String[] params = ae.getParameters();
                message = getMessage(key, params);
            }

            // fall back to the exception's own message
            if (message == null || message.equals(c_defaultMessage)) {
                message = ae.getXmlMessage();
            }

            level = ae.getLevel();
        } else if (t instanceof AgentRuntimeException) {
            AgentRuntimeException are = (AgentRuntimeException) t;
            key = are.getKey();
            // Uses the detailed message, which includes the date and the incident ID, not the user
            // message.
            message = are.getMessage();
            level = AgentException.ERROR;
        } else { // not an AgentException (or not a residual AgentRuntimeException)
            // Any other Throwable gets a generic key and text. Its own message appears only inside
            // the stack trace.
            key = "UNKNOWN_ERROR";
            message = c_defaultMessage;
            level = AgentException.ERROR;
        }

        StringWriter stackTrace = new StringWriter();
        // The full stack trace, including any chained causes, goes into DETAILS.
        t.printStackTrace(new PrintWriter(stackTrace));
        return format(key, message, stackTrace.toString(), level);
    }

    /**
     * Formats the specified fields of an Exception into a Lawson standard format... an XML encoded message like below.
     *
     * <pre>
     * &lt;ERROR key="..." level="..."&gt;
     *     &lt;MSG&gt;
     *         &lt;![CDATA[ ... message ... ]]&gt;
     *     &lt;/MSG&gt;
     *     &lt;DETAILS&gt;
     *         &lt;![CDATA[
     *             ... stack trace ...
     *         ]]&gt;
     *     &lt;/DETAILS&gt;
     * &lt;/ERROR&gt;
     * </pre>
     */
    private static String format(String key, String message, String details, int level) {
        // Values go in unescaped, so the key must not contain a double quote and the message or
        // details must not contain "]]>". Example: key "X" with level 1 gives <ERROR key="X"
        // level="1">. The CDATA text is padded with one space on each side.
        return "<ERROR key=\"" + key + "\"" + " level=\"" + level + "\">"
            + "<MSG><![CDATA[ " + message + " ]]></MSG>"
            + "<DETAILS><![CDATA[ " + details + " ]]></DETAILS>" + "</ERROR>";
    }

    /**
     * Return the fully populated error message Uses the <code>ResourceBundle</code> and default <code>Locale</code>
     * to get the localized text.
     *
     * @param key        the key for <code>ErrorMessageResourceBundle.properties</code>
     * @param parameters an array of <code>String</code> objects to be used to replace the {x} variables, where x is
     *                   the index in the array
     */
    public static String getMessage(String key, String[] parameters) {
        String message = null;
        try {
            // A missing bundle or a missing key both raise MissingResourceException and yield the
            // default text. A null key makes getString throw NullPointerException, which is not
            // caught.
            ResourceBundle errorMessages = ResourceBundle.getBundle(c_bundleName);
            message = errorMessages.getString(key);
        } catch (MissingResourceException mre) {
            message = c_defaultMessage;
        }

        return swapParameters(message, parameters);
    }

    /**
     * Return the fully populated error message by using the input locale
     */
    public static String getMessage(String key, String[] parameters, Locale locale) {
        String message = null;
        try {
            // A null locale falls back to the default-locale lookup instead of failing.
            ResourceBundle errorMessages = locale == null
                ? ResourceBundle.getBundle(c_bundleName)
                : ResourceBundle.getBundle(c_bundleName, locale);
            message = errorMessages.getString(key);
        } catch (MissingResourceException mre) {
            message = c_defaultMessage;
        }

        return swapParameters(message, parameters);
    }

    /**
     * Iterates through the passed-in <code>message</code> and replaces the parameters with the passed-in
     * <code>parameters</code>. To specify a parameter to be replaced, wrap the replaceable text with <code>{</code>
     * and <code>}</code>. The number specifies the nth index in the <code>parameters</code> array to replace with. If
     * the index is out of bounds, it is ignored. If null, it is ignored.
     */
    private static String swapParameters(String message, String[] parameters) {
        int start = 0, end = 0, index = 0;
        // Scanning resumes after the last tag or inserted value. Non-numeric {...} content is skipped, and
        // a { with no later } ends the scan.
        while ((start = message.indexOf("{", end)) > -1) {
            end = message.indexOf("}", start);
            if (end > start) {
                try {
                    // the property tags start with a {?} where ? in param array index
                    index = Integer.parseInt(message.substring(start + 1, end));
                    if (parameters != null && index < parameters.length && parameters[index] != null) {
                        message = message.substring(0, start) + parameters[index] + message.substring(end + 1);
                        end = start + parameters[index].length();
                    }
                } catch (NumberFormatException nfe) {
                    // this isn't a number tag
                }
            } else {
                break;
            }
        }

        return message;
    }
}
