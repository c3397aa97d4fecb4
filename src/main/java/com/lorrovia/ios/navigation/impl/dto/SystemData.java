/*
 * Read-only view of one system's values, each returned as a String. SystemDataImpl in this package
 * is the mutable implementation that fills them.
 */
package com.lorrovia.ios.navigation.impl.dto;

public interface SystemData {

  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dto/Attic/SystemData.java,v 1.1.4.1 2006/12/19 18:30:46 asmith Exp $";
  

  public String getSystemCode ();

  public String getSystemName();
  
  public String getProdLine();
  
  public String getDBSpace();
  
  public String getReleaseInfo();
  
  public String getSystemVersion();
  
  public String getStrictInteg();
  
}
