/*
 * Mutable holder implementing TitleData. Each setter stores its String argument and the matching
 * getter returns it unchanged.
 */
package com.lorrovia.ios.navigation.impl.dto;

public class TitleDataImpl implements TitleData {

  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dto/Attic/TitleDataImpl.java,v 1.1.4.1 2006/12/19 18:30:46 asmith Exp $";
  
  public void setLanguage(String _language) {
    this.m_language = _language;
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
  
  /**
   * getTitleList fills only this value. getTitleFromRecord in TitleDAOImpl sets all six fields
   * from one record, each of them trimmed.
   */
  public void setTitle(String _title) {
    this.m_title = _title ;
  }

  public void setFiller(String _filler) {
    this.m_filler = _filler ;
  }

  public String getLanguage() {    
    return this.m_language;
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

  public String getTitle() {    
    return this.m_title ;
  }

  public String getFiller() {    
    return this.m_filler ;
  }

  /**
   * Package-private and null until set, so a title built by getTitleList reads null for every
   * field except m_title.
   */
  String m_language;
  String m_token;
  String m_prodLine;
  String m_sequenceNumber;
  String m_title;
  String m_filler;

}
