/*
 * Mutable holder for one executable entry behind the ExecutableData read interface. Each setter
 * stores its argument as given and the matching getter returns it, with no checks or copying. Code
 * that builds an entry calls the setters, then can pass the object on as ExecutableData, which
 * exposes only getters.
 */
package com.lorrovia.ios.navigation.impl.dto;

import com.lorrovia.ios.util.StdConst;

public class ExecutableDataImpl implements ExecutableData {

  /**
   * Leaves every field at its Java default until the setters run: null for the String and enum
   * fields, 0 for the int fields.
   */
  public ExecutableDataImpl() {
    super();
  }
  
  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dto/Attic/ExecutableDataImpl.java,v 1.1.4.1 2006/12/19 18:30:46 asmith Exp $";
  
  public void setToken(String _token) {
    this.m_token = _token;
  }

  public void setProdLine(String _prodLine) {
    this.m_prodLine = _prodLine;
  }
  
  public void setType(StdConst.StepType _type) {
    this.m_type = _type;
  }

  public void setMachineName(String _machineName) {
    this.m_machineName = _machineName;
  }

  public void setProgramCode(String _programCode) {
    this.m_programCode = _programCode;
  }

  /**
   * Stored as given; nothing checks the range, so zero or negative values pass through unchanged.
   */
  public void setScrNbr(int _scrNbr) {
    this.m_scrNbr =_scrNbr ;
  }

  public void setRunType(StdConst.JobType _runType) {
    this.m_runType =_runType ;
  }
  
  public void setCategory(String category) {
    this.m_category = category;
  }

  public void setCommand(String _command) {
    this.m_command = _command;
  }

  /**
   * This setter and the indicator setters after it take plain ints and accept any value; nothing
   * here limits them to 0 or 1.
   */
  public void setPauseOnExit(int _pause) {
    this.m_pauseOnExit = _pause;
  }

  public void setIsBatch(int _isBatch) {
    this.m_isBatch = _isBatch;
  }

  public void setHasPrmScr(int _hasPrmScr) {
    this.m_hasPrmScr = _hasPrmScr;
  }

  public void setPrtStdout(int _PrtStdout) {
    this.m_prtStdout = _PrtStdout;
  }

  public void setMenuType(int _menuType) {
    this.m_menuType = _menuType;
  }

  public void setIntRptServer(int _intRptServer) {
    this.m_intRptServer = _intRptServer;
  }

  public void setNUsers(int _nUsers) {
    this.m_nUsers = _nUsers;
  }

  public void setNoTokenXfer(int _noTokenXfer) {
    this.m_noTokenXfer = _noTokenXfer;
  }
  
  public String getToken() {    
    return this.m_token;
  }
  
  public String getProdLine() {    
    return this.m_prodLine;
  }
  
  public StdConst.StepType getType() {    
    return this.m_type;
  }
  
  public String getMachineName() {    
    return this.m_machineName;
  }
  
  public String getProgramCode() {    
    return this.m_programCode;
  }
  
  public int getScrNbr() {    
    return this.m_scrNbr;
  }
  
  public StdConst.JobType getRunType() {    
    return this.m_runType;
  }

  public String getCategory() {    
    return this.m_category;
  }

  public String getCommand() {    
    return this.m_command;
  }

  public int getPauseOnExit() {    
    return this.m_pauseOnExit;
  }
  
  public int getIsBatch() {    
    return this.m_isBatch;
  }
  
  public int getHasPrmScr() {    
    return this.m_hasPrmScr;
  }

  public int getPrtStdout() {    
    return this.m_prtStdout;
  }
  
  public int getMenuType() {    
    return this.m_menuType;
  }
  
  public int getIntRptServer() {    
    return this.m_intRptServer;
  }
  
  public int getNUsers() {    
    return this.m_nUsers;
  }
  
  public int getNoTokenXfer() {    
    return this.m_noTokenXfer;
  }

  /**
   * Backing fields read by the getters. m_type and m_runType hold StdConst enum values, or null
   * when they were never set.
   */
  private String m_token;
  private String m_prodLine;
  private StdConst.StepType m_type;
  private String m_machineName;
  private String m_programCode;
  private int m_scrNbr;
  private StdConst.JobType m_runType;
  private String m_category;
  private String m_command;
  /**
   * Indicator and count fields; each reads as 0 until its setter is called.
   */
  private int m_pauseOnExit;
  private int m_isBatch;
  private int m_hasPrmScr;
  private int m_prtStdout;
  private int m_menuType;
  private int m_intRptServer;
  private int m_nUsers;
  private int m_noTokenXfer;

}
