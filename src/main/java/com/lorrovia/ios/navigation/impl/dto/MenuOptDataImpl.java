/*
 * Mutable holder for one menu option, exposed read-only as MenuOptData. Each setter stores its
 * String argument unchanged and the matching getter returns it. TitleDAOImpl reads
 * getHasUserTitle, the token and the sequence number from such an object when it chooses title
 * keys.
 */
package com.lorrovia.ios.navigation.impl.dto;

public class MenuOptDataImpl implements MenuOptData {

  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dto/Attic/MenuOptDataImpl.java,v 1.1.4.1 2006/12/19 18:30:46 asmith Exp $";
  
  public void setType(String _type) {
    this.m_type = _type;
  }
  
  public void setToken(String _token) {
    this.m_token = _token;
  }

  public void setProdLine(String _prodLine) {
    this.m_prodLine = _prodLine;
  }
  
  public void setSequenceNumber(String _seqNbr) {
    this.m_sequenceNumber = _seqNbr;
  }
  
  public void setExecutableToken(String _execToken) {
    this.m_executableToken = _execToken;
  }
  
  public void setExecutableProdLine(String _execProdLine) {
    this.m_executableProdLine  = _execProdLine;
  }

  /**
   * TitleDAOImpl takes only the exact string "1" to mean the menu has a user title. Any other
   * value, null included, keeps the key data's own token.
   */
  public void setHasUserTitle(String _hasUserTitle) {
    this.m_hasUserTitle = _hasUserTitle;
  }
  
  public void setFunctionCode(String _functionCode) {
    this.m_functionCode = _functionCode;
  } 
  
  public String getType() {
    return this.m_type;
  }
  
  public String getToken() {    
    return this.m_token;
  }
  
  public String getProdLine() {    
    return this.m_prodLine;
  }
  
  public String getSequenceNumber () {    
    return this.m_sequenceNumber ;
  }

  public String getExecutableToken() {
    return this.m_executableToken;
  }

  public String getExecutableProdLine () {
    return this.m_executableProdLine;
  }
    
  public String getHasUserTitle() {
    return this.m_hasUserTitle;
  }
  
  public String getFunctionCode() {
    return this.m_functionCode;
  }
  

  /**
   * Package-private, so code in this package can read or write these fields without the setters.
   * All of them start as null.
   */
  String m_type;
  String m_token;
  String m_prodLine;
  String m_sequenceNumber;
  String m_executableToken;
  String m_executableProdLine;
  String m_hasUserTitle;
  String m_functionCode;


}
