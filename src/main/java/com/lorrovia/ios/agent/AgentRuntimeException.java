package com.lorrovia.ios.agent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Class for application level runtime exceptions. This exception should always be interpreted as a programming error
 * or as an exceptional condition that cannot occur if the code performs proper validations and, if applicable, throws
 * the appropriate checked exceptions. The only way to resolve these exceptions is to modify the source code. Note that
 * this class Contain a message that the system will concatenate to include an incident ID. This Id is a combination
 * between the current time the number of instances created of this exception.
 */
public class AgentRuntimeException extends RuntimeException {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/AgentRuntimeException.java,v 1.1.4.1 2006/12/19 18:29:38 userA Exp $";

    /**
     * The resource bundle key associated with every exception of this type
     */
    private static final String s_key = "SYSTEM_ERROR";

    /**
     * Largest counter value before it wraps to 0, which allows 10,000 distinct suffixes per
     * millisecond timestamp.
     */
    private static final int ID_MAX = 9999;

    /**
     * Zeros as long as ID_MAX ("0000" for 9999), used to left-pad the counter: count 7 becomes
     * "0007".
     */
    private static final String padding = (ID_MAX + "").replaceAll(".", "0");

    /**
     * Static, so one sequence is shared by every instance of this class and of its subclasses.
     */
    private static int incidentIdCount = 0; // this value is used to generate a

    // semi-unique ID, it sums 1 at time and when
    // reach a certain value reset the value to 0

    private String incidentId;

    /**
     * Creates an AgentRuntimeException with the specified detail message.
     *
     * @param message the detail message.
     */
    public AgentRuntimeException(String message) {
        super(message);
        incidentId = createIncidentId();
    }

    /**
     * Creates an AgentRuntimeException with the specified detail message by wrapping another exception.
     *
     * @param message the detailed message.
     * @param cause   the original exception.
     */
    public AgentRuntimeException(String message, Throwable cause) {
        super(message, cause);
        incidentId = createIncidentId();
    }

    /**
     * Return the key associated with this exception (SYSTEM_ERROR).
     */
    public String getKey() {
        return s_key;
    }

    /**
     * Returns the detailed message produced when this exception was created. This detailed message may be different
     * than the error message shown to the user, since the former may include more information. The detail message in
     * this case consists of the incident ID and the specific message included as part of the constructor.
     */
    public String getMessage() {
        // Date and ID are prepended on each call. The date is the time of the call, not of
        // construction; the ID stays fixed.
        return getCurrentDate() + " : " + incidentId + " " + super.getMessage();
    }

    /**
     * Returns the message that the user will see for this exception. It should not be confused with getMessage which
     * may include more detailed text.
     */
    public String getUserMessage() {
        // The incident ID is the only argument, filling {0} in the SYSTEM_ERROR text. The date and
        // the detail message are left out.
        return ExceptionXmlFormat.getMessage(s_key, new String[]{incidentId});
    }

    /**
     * Returns the system-generated incident ID associated with this exception. This ID can be used to associate a
     * specific incident with its detailed message.
     */
    public String getIncidentId() {
        return incidentId;
    }

    /**
     * Creates a semi-unique ID by concatenating the current timestamp (in milliseconds) with the number of incidents
     * created so far.
     */
    private static synchronized String createIncidentId() {
        // create the incident ID using the current time and the next in sequence
        // this will make the ID "semi-unique"
        String id = "" + incidentIdCount; // id goes from 0 to ID_MAX, zero-padded to four digits
        // The counter is read before it is advanced. Example: at millis 1000 with count 42 the ID
        // is "INCIDENT_ID#1000-0042".
        id = "INCIDENT_ID#" + System.currentTimeMillis() + "-"
            + padding.substring(0, padding.length() - id.length()) + id;

        // increment the count to generate a semi-unique ID
        if (incidentIdCount < ID_MAX) {
            incidentIdCount++;
        } else {
            // Wrapping after ID_MAX keeps the suffix at four digits, so the padding substring
            // length is never negative.
            incidentIdCount = 0;
        }
        return id;
    }

    /**
     * Gets current date setted and formatted for the default TimeZone
     *
     * @return formatted today's date
     */

    private String getCurrentDate() {
        // A new SimpleDateFormat is created on each call because that class is not thread-safe.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }
}
