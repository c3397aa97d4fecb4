/*
 * Static checks that either return normally or throw IllegalArgumentException, whose message names
 * the argument, property key or attribute at fault. Each emptiness check runs the null check
 * first, so a null value gets the "is null" message rather than a NullPointerException.
 */
package com.lorrovia.ios.util;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class ArgUtil {

	public static final String WhatStr =
	    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/ArgUtil.java,v 1.1.2.2 2009/01/22 16:46:12 asmith Exp $";

    private ArgUtil() {

    }

    public static <T> void checkForNull(T arg, String argName) {
        if(arg == null) {
            throw new IllegalArgumentException("Argument is null: " + argName);
        }
    }

    public static <T> void checkForEmpty(T[] arg, String argName) {
        checkForNull(arg, argName);

        if(arg.length == 0) {
            throw new IllegalArgumentException("Argument is empty: " + argName);
        }
    }

    public static <T> void checkForEmpty(Collection<T> arg, String argName) {
        checkForNull(arg, argName);

        if(arg.size() == 0) {
            throw new IllegalArgumentException("Argument is empty: " + argName);
        }
    }

    public static <K, V> void checkForEmpty(Map<K, V> arg, String argName) {
        checkForNull(arg, argName);

        if(arg.size() == 0) {
            throw new IllegalArgumentException("Argument is empty: " + argName);
        }
    }

    /**
     * Only the zero-length string counts as empty; whitespace such as " " passes.
     */
    public static void checkForEmpty(String arg, String argName) {
        checkForNull(arg, argName);

        if("".equals(arg)) {
            throw new IllegalArgumentException("Argument is empty: " + argName);
        }
    }

    /**
     * Properties.getProperty also consults the defaults list, so a key found only there is
     * accepted.
     */
    public static String getNonNullProperty(Properties properties, String key) {
        String value = properties.getProperty(key);
        
        if(value == null) {
            throw new IllegalArgumentException("Property is null: " + key);
        }

        return value;
    }

    public static String getNonEmptyProperty(Properties properties, String key) {
        String value = getNonNullProperty(properties, key);

        if("".equals(value)) {
            throw new IllegalArgumentException("Property is empty: " + key);
        }

        return value;
    }

    /**
     * Looks the attribute up by qualified name; Attributes.getValue gives null when the element
     * lacks it, and that becomes the exception.
     */
    public static String getNonNullAttribute(Attributes attributes, String qName) {
        String value = attributes.getValue(qName);

        if(value == null) {
            throw new IllegalArgumentException("Attribute is null: " + qName);
        }

        return value;
    }

    public static String getNonEmptyAttribute(Attributes attributes, String qName) {
        String value = getNonNullAttribute(attributes, qName);

        if("".equals(value)) {
            throw new IllegalArgumentException("Attribute is empty: " + qName);
        }

        return value;
    }

    /**
     * Accepts ports 1 to 65535 inclusive and returns the port unchanged, so the check can wrap an
     * assignment: 1 and 65535 pass, while 0 and 65536 throw.
     */
    public static int validatePort(int port) {
         if(port < 1 || port > 65535) {
             throw new IllegalArgumentException("Port is not valid (1 - 65535): " + port);
         }

         return port;
    }
}
