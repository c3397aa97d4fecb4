/*
 * Marker type for what Agent.processRequest returns; it adds nothing to Message's parameters,
 * content type and payload.
 */
package com.lorrovia.ios.agent;

/**
 * Interface for all response messages.
 */
public interface ResponseMessage extends Message {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/ResponseMessage.java,v 1.3.2.1 2006/12/19 18:29:39 userA Exp $;";

}
