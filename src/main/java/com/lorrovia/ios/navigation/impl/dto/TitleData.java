package com.lorrovia.ios.navigation.impl.dto;

/**
 * Read-only view of a TITLE record. Token, product line, sequence number and language together
 * make up the TTLSET2 key.
 */
public interface TitleData {
  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dto/Attic/TitleData.java,v 1.1.4.1 2006/12/19 18:30:46 asmith Exp $";
  
  /**
   * Get the language indicator
   * 
   * @return      String
   */
  public String getLanguage();     
  
  /**
   * Get the token assigned to the menu/executable token
   * 
   * @return      String
   */
  public String getToken();
  
  /**
   * Get the product line the token is associated to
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
   * Get the title.
   * 
   * @return      String
   */
  public String getTitle();
  
  /**
   * Get the filler.
   * 
   * @return      String
   */
  public String getFiller();

}
