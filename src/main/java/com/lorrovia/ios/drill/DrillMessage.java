/*
 * Fixed user-facing message texts for drill outcomes; TYPE_NOT_SUPPORTED carries a {0} placeholder
 * for the type name.
 */
package com.lorrovia.ios.drill;

public class DrillMessage
{

    //  CVS revision tracking string.
    public static final String WhatStr =
      "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/Attic/DrillMessage.java,v 1.3.2.1 2006/12/19 18:29:58 bjones Exp $";

    public static final String NO_RECORDS = "No records meeting criteria" ;
	  public static final String DB_ACCESS = "Unable to Access Database" ;
	  public static final String NO_RULE = "No Rules Available" ;
    /**
     * Ends with ": " so the missing argument's name can be appended directly.
     */
    public static final String REQ_ARG = "Required argument is not found: " ; 
    public static final String TYPE_NOT_SUPPORTED = "Object of TYPE={0} is not supported. "; 


}
