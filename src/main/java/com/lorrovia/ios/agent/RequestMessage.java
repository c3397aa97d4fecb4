package com.lorrovia.ios.agent;

/**
 * Interface for all request messages.
 */
public interface RequestMessage extends Message {

    /**
     * Adds request context to a message: the name of the service meant to process it, the system
     * name, and the session and user profile of the caller.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/RequestMessage.java,v 1.3.2.1 2006/12/19 18:29:39 userA Exp $;";

    /**
     * Get the name of the service to process this request.
     *
     * @return Name of the service.
     */
    public String getServiceName();

    /**
     * Get the name of the Lawson system associated this request.
     *
     * @return Name of the Lawson system.
     */
    public String getSystemName();

    /**
     * Get the session object associated this request
     */
    public Session getSession();

    /**
     * Get the user object associated this request
     */
    public UserProfile getUserProfile();
}
