/*
 * Mutable holder implementing SystemData. Each setter stores its String argument as given and the
 * matching getter returns it, with no validation or trimming.
 */
package com.lorrovia.ios.navigation.impl.dto;

public class SystemDataImpl implements SystemData {
  
  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dto/Attic/SystemDataImpl.java,v 1.1.4.1 2006/12/19 18:30:46 asmith Exp $";
 
  public void setSystemCode(String _systemCode) {
    this.m_systemCode = _systemCode;
  }
  
  public void setSystemName(String _systemName) {
    this.m_systemName = _systemName;
  }
  
  public void setProdLine(String _prodLine) {
    this.m_prodLine = _prodLine;
  }
  
  public void setDBSpace(String _dbSpace) {
    this.m_dbSpace = _dbSpace;
  }
  
  public void setReleaseInfo(String _releaseInfo) {
    this.m_releaseInfo = _releaseInfo;
  }
  
  public void setSystemVersion(String _systemVersion) {
    this.m_systemVersion = _systemVersion;
  }
  
  public void setStrictInteg(String _strictInteg) {
    this.m_strictInteg = _strictInteg;
  }
  
  public String getSystemCode () {    
    return this.m_systemCode ;
  }

  public String getSystemName() {
    return this.m_systemName;
  }
    
  public String getProdLine() {
    return this.m_prodLine;
  }
  
  /**
   * Returns m_dbSpace exactly as set, or null if setDBSpace was never called.
   */
  public String getDBSpace() {
    return this.m_dbSpace;
  }
  
  public String getReleaseInfo() {
    return this.m_releaseInfo;
  }
  
  public String getSystemVersion(){
    return this.m_systemVersion;
  }
  
  public String getStrictInteg() {
    return this.m_strictInteg;
  }
  

  /**
   * Package-private, so code in this package can set these fields directly without the setters;
   * each stays null until assigned. m_strictInteg is a String like the rest, so its flag is kept
   * as text.
   */
  String m_prodLine ;
  String m_systemCode ;
  String m_systemName ;
  String m_dbSpace ;
  String m_releaseInfo ;
  String m_systemVersion ;
  String m_strictInteg;

}
