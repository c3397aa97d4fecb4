/*
 * Closes a resource quietly: a null resource is ignored, and an IOException from close is logged
 * when a Log is given, otherwise dropped.
 */
package com.lorrovia.ios.util;

import java.io.Closeable;
import java.io.IOException;

import org.apache.commons.logging.Log;

public class IOUtil {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/IOUtil.java,v 1.1.2.2 2009/01/23 16:10:27 asmith Exp $";
    
    public static void close(Closeable toClose, Log log) {
        if(toClose != null) {
            try {
                toClose.close();
            }
            catch(IOException e) {
                // Only IOException is caught; runtime exceptions from close still propagate.
                if(log != null) {
                    log.error("close(): Error occurred while closing.", e);
                }
            }
        }
    }
}
