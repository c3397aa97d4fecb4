package com.lorrovia.ios.agent;

import java.util.Iterator;
import java.util.List;

/**
 * An interface for holding user security information.
 */
public interface UserProfile {

    /**
     * Identification string. Attribute values come back as an untyped List of Objects. Names from
     * getAttributeNames are those whose values are String arrays, and group profiles are fetched
     * by id.
     */
    static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/UserProfile.java,v 1.3.2.1.2.1 2007/01/10 22:50:25 userB Exp $;";

    /**
     * Return the user id
     */
    String getId() throws AgentException;

    /**
     * Returns the attribute(s) associated with the name.
     */
    List<Object> getAttributes(String name) throws AgentException;

    /**
     * Returns a list of names which have a String[] mapping.  In other words, these are names whose values are arrays
     * of strings.
     */
    Iterator getAttributeNames() throws AgentException;


    /**
     * Get the GroupProfile for the specified group id(s).
     * @param ids group id(s)
     * @return <code>GroupProfile</code>.
     */
    GroupProfile getGroupProfile(String ids) throws AgentException;
    
    /**
     * Return all Lawson group profile ids
     *
     * @return <code>Iterator</code> a Collection of <code>String</code>.
     */
    Iterator getGroupProfileIds() throws AgentException;
}
