package com.lorrovia.ios.agent;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Interface for all messages.
 */
public interface Message extends Serializable {

    /**
     * Extends Serializable, so implementations and the payloads they hold must be serializable for
     * a message to be written out. Parameters are String-valued headers kept apart from the
     * payload. Only the payload accessors declare AgentException; the header and content-type
     * accessors do not.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/Message.java,v 1.3.2.1 2006/12/19 18:29:39 userA Exp $;";

    /**
     * Get the value associated with the specified header parameter name.
     *
     * @param name Header parameter name.
     *
     * @return Value associated with the specified header parameter name.
     */
    public String getParameter(String name);

    /**
     * Get the names of all parameters.
     *
     * @return Header parameter names.
     */
    public Iterator getParameterNames();

    /**
     * Set the value for the specified header parameter name.
     *
     * @param name  Header parameter name.
     * @param value Value for the specified header parameter name.
     */
    public void setParameter(String name, String value);

    /**
     * Remove the value associated with the specified header parameter name.
     *
     * @param name Header parameter name.
     *
     * @return Value associated with the specified header parameter name.
     */
    public String removeParameter(String name);

    /**
     * Get the content type for this message.
     *
     * @return The content type.
     */
    public String getContentType();

    /**
     * Set the content type for this message.
     *
     * @param contentType The content type.
     */
    public void setContentType(String contentType);

    /**
     * Get the message payload.
     *
     * @return Payload of the message.
     */
    public Object getPayload() throws AgentException;

    /**
     * Set the message payload.
     *
     * @param payload Message payload.
     */
    public void setPayload(Object payload) throws AgentException;

    /**
     * Set the message payload to an image resource.
     *
     * @param imageResource name of the image resource (i.e. IOS.save) associated with this object.  This resource
     *                      will be created and added in a child payload element with a ref="[imageResource]"
     * @param payload       Message payload associated with this object
     */
    public void setPayload(String imageResource, Object payload) throws AgentException;
}
