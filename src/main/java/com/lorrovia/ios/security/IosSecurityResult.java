/*
 * Result of a security check, read through two access flags and a set of secured field names; any
 * accessor may throw IosSecurityException.
 */
package com.lorrovia.ios.security;

import java.util.Set;

public interface IosSecurityResult
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/Attic/IosSecurityResult.java,v 1.3.2.1.2.1 2007/01/11 03:39:17 devtwo Exp $;";

    public boolean isAllAccess() throws IosSecurityException;

    public boolean isNoAccess() throws IosSecurityException;

    public Set<String> getSecuredFields() throws IosSecurityException;
}
