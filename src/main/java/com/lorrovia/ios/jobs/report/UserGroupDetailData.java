/*
 * Read-only view of one member of a user group: group name, member name and member type.
 */
package com.lorrovia.ios.jobs.report;

public interface UserGroupDetailData {

  public String getUserGroupName();

  public String getMemberName();

  public Integer getMemberType();
}
