/*
 * Turns an optional string setting into a boolean, using the given default only when the string is
 * null.
 */
package com.lorrovia.ios.util;

import org.apache.commons.lang.BooleanUtils;

public class BooleanUtil {

	public static final String WhatStr =
	    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/BooleanUtil.java,v 1.1.2.1 2009/01/25 23:10:03 asmith Exp $";

    private BooleanUtil() {

    }

    public static boolean toBooleanDefaultIfNull(String str, boolean valueIfNull) {

        boolean value;

        // Text that is present but unrecognised, such as "maybe", gives false from
        // BooleanUtils.toBoolean, not the default.
        if(str == null) {
            value = valueIfNull;
        }
        else {
            value = BooleanUtils.toBoolean(str);
        }

        return value;
    }
}
