package com.lorrovia.ios.util;

/**
 * Status values 1 to 4 must stay distinct. CHARSET is the same encoding name DomSerializer writes
 * into its XML declaration.
 */
public class IOSConstants {

	////////////////////////////
	// Static Integers
	// <BEGIN-INTEGERS>

	/** constant for READY */
	public static final int READY = 1;
	/** constant for RUNNING */
	public static final int RUNNING = 2;
	/** constant for CANCELLED */
	public static final int CANCELLED = 3;
	/** constant for COMPLETE */
	public static final int COMPLETE = 4;

	// <END-INTEGERS>
	////////////////////////////

	////////////////////////////
	// Static Strings
	// <BEGIN-STRINGS>

	/** constant for the xml character set */
	public static final String CHARSET = "ISO-8859-1";

	// <END-STRINGS>
	////////////////////////////
}
