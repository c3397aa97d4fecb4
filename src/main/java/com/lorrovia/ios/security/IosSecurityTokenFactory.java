package com.lorrovia.ios.security;

import com.lorrovia.security.spi.SecurityAssertionContext;

/**
 * Makes the security token of a remote IOS service call, either from the names of the asking
 * system, service and user, or from a user's security assertion.
 */
public class IosSecurityTokenFactory
{
    public static final String WhatStr = "@(#)$Header: IosSecurityTokenFactory.java $";

    public static IosSecurityToken getInstance(String requester, String service, String userId)
            throws GeneralIosSecurityException
    {
        if (userId == null || userId.trim().length() == 0)
        {
            throw new GeneralIosSecurityException("No user for a security token of " + requester
                    + "/" + service);
        }
        return new IosSecurityToken(requester, service, userId.trim(), null);
    }

    public static IosSecurityToken getInstance(SecurityAssertionContext context)
            throws GeneralIosSecurityException
    {
        if (context == null || context.getUserId() == null
                || context.getUserId().trim().length() == 0)
        {
            throw new GeneralIosSecurityException("No user asserted for a security token");
        }
        return new IosSecurityToken(null, null, context.getUserId().trim(), context);
    }
}
