package com.lorrovia.ios.util;

/**
 * Number Utility
 */
public class NumberUtil {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/NumberUtil.java,v 1.1.2.1 2009/01/18 22:54:51 devone Exp $";

    private NumberUtil() {
    }

    /**
     * Convert to long, and only allow non-negative numbers.
     * 
     * @param str String representing the long
     * @return the long, or 0 if the number is negative or invalid
     */
    public static long toPositiveLong(String str) {
        return toPositiveLong(str, 0);
    }

    /**
     * Convert to long, and only allow non-negative numbers.
     * 
     * @param str String representing the long
     * @param defaultValue default value that is the value returned for when the string is an invalid number or the number is negative
     * @return the long, or the defaultValue if the number is negative or invalid
     */
    public static long toPositiveLong(String str, long defaultValue) {
        // Zero is accepted despite the name. Null, blank, non-numeric or out-of-range text all
        // raise NumberFormatException and fall back to the default.
        long val = 0;
        try {
            val = Long.parseLong(str);
        } catch (NumberFormatException e) {
            val = defaultValue;
        }

        // This also catches a negative default, which then comes back unchanged, so callers can
        // pass -1 to tell bad input from a real 0.
        if (val < 0) {
            val = defaultValue;
        }

        return val;
    }

    /**
     * Convert to int, and only allow non-negative numbers.
     * 
     * @param str String representing the int
     * @return the int, or 0 if the number is negative or invalid
     */
    public static int toPositiveInt(String str) {
        return toPositiveInt(str, 0);
    }

    /**
     * Convert to int, and only allow non-negative numbers.
     * 
     * @param str String representing the int
     * @param defaultValue default value that is the value returned for when the string is an invalid number or the number is negative
     * @return the int, or the defaultValue if the number is negative or invalid
     */
    public static int toPositiveInt(String str, int defaultValue) {
        int val = 0;
        try {
            // Values past the int range, such as "3000000000", fail to parse and yield the
            // default.
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            val = defaultValue;
        }

        if (val < 0) {
            val = defaultValue;
        }

        return val;
    }
}
