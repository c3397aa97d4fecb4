/*
 * Read-only view of a user's name, higher key, user group, distribution group list and filler
 * field.
 */
package com.lorrovia.ios.jobs.report;

public interface UserInfoData {

  public String getUserName();
  
  public String getHigherKey();
  
  public String getUserGroup();
  
  public String getDistGroupList();
  
  public String getFiller50();
}
