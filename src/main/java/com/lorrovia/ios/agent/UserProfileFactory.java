package com.lorrovia.ios.agent;

import com.lorrovia.ios.agent.container.AgentContainerFactory;

/**
 * A Factory used to retrieve user profiles.
 */
public class UserProfileFactory {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/UserProfileFactory.java,v 1.1.4.1.2.1 2007/01/10 22:50:25 userB Exp $";

    /**
     * Return a reference to the user profile
     */
    public static UserProfile getInstance(String id) throws AgentException {

        // Calls the container factory on every call; nothing is cached here, and any
        // AgentException passes through.
        return AgentContainerFactory.getInstance().createUserProfile(id);
    }

}
