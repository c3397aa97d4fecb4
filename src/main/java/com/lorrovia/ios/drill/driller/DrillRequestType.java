/*
 * Three marker instances with no data tell form, object and attachment requests apart; equals is
 * not overridden, so only reference identity separates them.
 */
package com.lorrovia.ios.drill.driller;

public class DrillRequestType
{

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/DrillRequestType.java,v 1.3.2.1 2006/12/19 18:29:58 devuser2 Exp $";

	public static final DrillRequestType FORM =
			new DrillRequestType();
	public static final DrillRequestType OBJECT =
			new DrillRequestType();
	public static final DrillRequestType ATTACHMENT =
			new DrillRequestType();
}
