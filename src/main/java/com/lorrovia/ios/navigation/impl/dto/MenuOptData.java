package com.lorrovia.ios.navigation.impl.dto;

/**
 * Read-only view of a menu option. The user-title indicator is a String, and TitleDAOImpl acts on
 * it only when it equals "1".
 */
public interface MenuOptData{

  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dto/Attic/MenuOptData.java,v 1.1.4.1 2006/12/19 18:30:46 asmith Exp $";
  
  /**
   * Get the type indicator
   * 
   * @return      String
   */
  public String getType();     
  
  /**
   * Get the token assigned to the menu opt 
   * 
   * @return      String
   */
  public String getToken();
  
  /**
   * Get the product line the menu token 
   * is associated to
   * 
   * @return      String
   */
  public String getProdLine();  
  
  /**
   * Get the sequence number
   * 
   * @return      String
   */
  public String getSequenceNumber ();
  
  /**
   * Get the executable token assigned to the menu opt 
   * 
   * @return      String
   */
  public String getExecutableToken();

  /**
   * Get the product line associated to the executable token 
   * 
   * @return      String
   */
  public String getExecutableProdLine();

  /**
   * Get the user defined title indicator
   * 
   * @return      String
   */
  public String getHasUserTitle();
  
  /**
   * Get the function code.
   * 
   * @return      String
   */
  public String getFunctionCode();
  
  
}
