/*
 * A drill return line that starts as a Drill call for the Erp agent; setCallType keeps the stored
 * call type and the service name in step, and the addCallVal overloads pass parameter and rule
 * keys by their string form.
 */
package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.drill.DrillReturnLine;
import com.lorrovia.ios.drill.rule.RuleKey;
import com.lorrovia.ios.util.StdParm;

class IosDrillReturnLine extends DrillReturnLine
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/IosDrillReturnLine.java,v 1.3.2.1 2006/12/19 18:29:59 devuser2 Exp $";

	DrillCallType callType = DrillCallType.DRILL;

	IosDrillReturnLine()
	{
		super();
		setServiceName(DrillCallType.DRILL.getCall());
		setAgentSub("Erp");
	}

	void setCallType(DrillCallType type)
	{
		callType = type;
		setServiceName(type.getCall());
	}

	void addCallVal(StdParm p, String v) { addCallVal(p.toString(),v); }

	void addCallVal(RuleKey p, String v) { addCallVal(p.toString(),v); }
}
