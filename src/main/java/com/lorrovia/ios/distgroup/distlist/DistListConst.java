package com.lorrovia.ios.distgroup.distlist;

public class DistListConst
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/Attic/DistListConst.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";

    /**
     * Defaults for unset user attributes. The DistListUserImpl getters return null rather than
     * these values, so applying them is left to the caller.
     */
    public static final int DEFAULT_NUMCOPIES = 1;
    public static final boolean DEFAULT_SAVE = true;
    public static final boolean DEFAULT_AUTOPRINT = false;

    // These are the values for the the internal system environment variable
    // which is used when working with distribution lists and users.
    public static final String DATAAREA = "GEN";
    public static final String TOKEN = "grpdef";

    // Member type for a distribution group or list within a distribution group.
    // Note that these are based on ASCII uppercase G and L respectively.
    public static final int DISTGROUP_MEMBER_TYPE = 0x47; // hex or 71 dec: letter 'G'
    public static final int DISTLIST_MEMBER_TYPE = 0x4C; // hex or 76 dec: letter 'L'

    /**
     * Characters not allowed in a list name. DistListImpl.setName keeps its own copy of this
     * string, so the two must be changed together.
     */
    public static final String INVALID_NAME_CHARS = "._()|!/?@+=\\`'\"<>[]*&#$%{}^~";

    // XML attribute node values
    public static final String LISTNODE = "DISTRIBUTIONLIST";
    public static final String USERNODE = "USER";
    public static final String DIST_LIST_HDR = "DISTRIBUTION LIST DATA";
    public static final String DIST_LIST_USER_HDR = "DISTRIBUTION LIST USER";
}
