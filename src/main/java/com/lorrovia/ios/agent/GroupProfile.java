package com.lorrovia.ios.agent;

import java.util.Iterator;
import java.util.List;

/**
 * An interface holding Group security information.
 */
public interface GroupProfile {

    /**
     * Identification string. It has no modifiers, but interface fields are implicitly public,
     * static and final, the same as in the other types.
     */
    static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/GroupProfile.java,v 1.1.4.1 2006/12/19 18:29:38 userA Exp $;";

    /**
     * @return String of the group name
     */
    String getId() throws AgentException;

    /**
     * Returns the attribute(s) associated with the name.
     */
    List getAttributes(String name) throws AgentException;

    /**
     * Returns a list of names which have a String[] mapping.  In other words, these are names whose values are arrays
     * of strings.
     */
    Iterator getAttributeNames() throws AgentException;
}
