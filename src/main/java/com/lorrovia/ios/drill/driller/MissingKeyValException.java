package com.lorrovia.ios.drill.driller;

/**
 *  Functional Description:
 *  <pre>
 *   Encapsulates information when a rule's key has no value.
 *  </pre>
 */
public class MissingKeyValException extends Exception
{

  /**
   * WhatStr.
   */
  public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/MissingKeyValException.java,v 1.3.2.1 2006/12/19 18:29:59 jdoe Exp $";

  /**
   * MissingKeyValException.
   * @param missingKeyStr String with incomplete name of missing key
   */
  public MissingKeyValException(final String missingKeyStr)
  {
    // The text passed in becomes the message returned by getMessage; no other detail is stored.
    super(missingKeyStr);
  }

} // end class MissingKeyValException
