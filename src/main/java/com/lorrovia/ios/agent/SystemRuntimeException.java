package com.lorrovia.ios.agent;

/**
 * Marks a failure in a system outside IOS. The system argument, one of the SYSTEM_ constants or
 * any other string, only becomes part of the detail message. The key stays SYSTEM_ERROR and each
 * instance still gets an incident ID.
 */
public class SystemRuntimeException extends AgentRuntimeException {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/SystemRuntimeException.java,v 1.1.4.1 2006/12/19 18:29:39 userA Exp $";
    public final static String SYSTEM_APPLICATION = "Lawson Application";
    public final static String SYSTEM_DATABASE = "Lawson Database";
    public final static String SYSTEM_ENVIRONMENT = "Lawson Environment";
    public final static String SYSTEM_RM = "Lawson RM";
    public final static String SYSTEM_SECURITY = "Lawson Security";

    /**
     * Creates an instance of SystemRuntimeException with a default message, and user-specified properties, wrapping
     * another exception.
     *
     * @param system the Lawson system that had a problem e.g., Lawson Security, Lawson Environment, or Lawson
     *               Application.
     * @param cause  the originating exception.
     */
    public SystemRuntimeException(String system, Throwable cause) {
        super("An error occurred outside of IOS while accessing " + system, cause);
    }

    /**
     * Creates an instance of SystemRuntimeException with the given message and user-specified properties, wrapping
     * another exception.
     *
     * @param system  the Lawson system that had a problem e.g., Lawson Security, Lawson Environment, or Lawson
     *                Application.
     * @param message the additional message to include as part of the detailed message.
     * @param cause   the originating exception
     */
    public SystemRuntimeException(String system, String message, Throwable cause) {
        // Example: (SYSTEM_DATABASE, "timeout", e) gives "An error occurred outside of IOS while
        // accessing Lawson Database : timeout".
        super("An error occurred outside of IOS while accessing " + system + " : " + message, cause);
    }

    /**
     * Creates an instance of SystemRuntimeException with the given message and user-specified properties.
     *
     * @param system  the Lawson system that had a problem e.g., Lawson Security, Lawson Environment, or Lawson
     *                Application.
     * @param message the additional message to include as part of the detailed message.
     */
    public SystemRuntimeException(String system, String message) {
        super("An error occurred outside of IOS while accessing " + system + " : " + message);
    }
}
