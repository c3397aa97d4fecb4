package com.lorrovia.ios.navigation.impl.dto;

import com.lorrovia.ios.util.StdConst;

/**
 * Read-only view of an executable's settings. The indicator values are ints, and setters exist
 * only on ExecutableDataImpl.
 */
public interface ExecutableData{

  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dto/Attic/ExecutableData.java,v 1.1.4.1 2006/12/19 18:30:46 asmith Exp $";
  
  /**
   * Get the token.
   * 
   * @return      String
   */
  public String getToken();
  
  /**
   * Get the product line the token 
   * is associated to
   * 
   * @return      String
   */
  public String getProdLine();  
  
  /**
   * Get the type.
   * 
   * @return      StepType
   */
  public StdConst.StepType getType();
  
  
  
  /**
   * Get the machine
   * 
   * @return      String
   */
  public String getMachineName();  
  
  /**
   * Get the program code.
   * 
   * @return      String
   */
  public String getProgramCode();  
  
  /**
   * Get the screen number
   * 
   * @return      int
   */
  public int getScrNbr();  
  
  /**
   * Get the run type.
   * 
   * @return      JobType
   */
  public StdConst.JobType getRunType();  
  
  /**
   * Get the category.
   * 
   * @return      String
   */
  public String getCategory();  
  
  /**
   * Get the command.
   * 
   * @return      String
   */
  public String getCommand();  

  /**
   * Get the pause on exit indicator.
   * 
   * @return      int
   */
  public int getPauseOnExit();  
  
  /**
   * Get the batch indicator.
   * 
   * @return      int
   */
  public int getIsBatch();  
  
  /**
   * Get the parameter screen indicator.
   * 
   * @return      int
   */
  public int getHasPrmScr();  

  /**
   * Get print to std out indicator.
   * 
   * @return      int
   */
  public int getPrtStdout();  
  
  /**
   * Get the menu type.
   * 
   * @return      int
   */
  public int getMenuType();  
  
  /**
   * Get the report server indicator.
   * 
   * @return      int
   */
  public int getIntRptServer();  

  /**
   * Get the number of users.
   * 
   * @return      int
   */
  public int getNUsers();  
  
  /**
   * Get the no token transfer indicator.
   * 
   * @return      int
   */
  public int getNoTokenXfer();  
  

}
