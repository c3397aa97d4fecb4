/*
 * Closed set of drill call targets: each of the four shared constants wraps a fixed call string,
 * read back through getCall, and the private constructor stops other code from adding targets.
 */
package com.lorrovia.ios.drill.driller;

import java.io.Serializable;

public class DrillCallType implements Serializable
{

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/DrillCallType.java,v 1.3.2.1.2.1 2009/06/24 21:08:57 devuser1 Exp $";

    public static final DrillCallType DRILL =
			new DrillCallType("Drill");
    public static final DrillCallType KRULE =
			new DrillCallType("KList");
    public static final DrillCallType LISTATTACH =
			new DrillCallType("lawson-ios/action/ListAttachments");
    public static final DrillCallType ATTACH =
			new DrillCallType("cgi-lawson/getattachrec.exe");

    private String call;

    private DrillCallType(String call)
    {
	this.call = call;
    }

    public String getCall() { return call; }
}
