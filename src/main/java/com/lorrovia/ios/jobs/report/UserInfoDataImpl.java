/*
 * Plain mutable bean implementing UserInfoData, with a getter and setter per field and no
 * validation or defaults. Every field starts null and each setter stores its argument as given.
 * The job queue group is held here too, but it is not part of UserInfoData, so it can be read and
 * set only through this concrete class.
 */
package com.lorrovia.ios.jobs.report;

public class UserInfoDataImpl implements UserInfoData {




  /**
   * Data members
   */
  private String m_userName;
  private String m_higherKey;
  private String m_jobQueueGroup;
  private String m_userGroup;
  private String m_distGroupList;
  private String m_filler50;


  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.UserInfoData#getDistGroupList()
   */
  public String getDistGroupList() {
    return m_distGroupList;
  }

  
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.UserInfoData#getFiller50()
   */
  public String getFiller50() {
    return m_filler50;
  }

  
  
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.UserInfoData#getHigherKey()
   */
  public String getHigherKey() {
    return m_higherKey;
  }

  
  
  
  
  /**
   * Not declared by UserInfoData, so callers holding only the interface cannot reach this value.
   */
  public String getJobQueueGroup() {
    return m_jobQueueGroup;
  }

  
  
  
 
  /** 
   * @see com.lorrovia.ios.jobs.report.UserInfoData#getUserGroup()
   */
  public String getUserGroup() {
    return m_userGroup;
  }

  
  
  
 
  /** 
   * @see com.lorrovia.ios.jobs.report.UserInfoData#getUserName()
   */
  public String getUserName() {
    return m_userName;
  }
  
  
  
  
  /**
   * Stored as a single string, with no parsing or checks on the distribution group list.
   */
  public void setDistGroupList(String _distGroupList) {
    m_distGroupList = _distGroupList;
  }
  
  
  
  
  public void setFiller50(String _filler50) {
    m_filler50 = _filler50;
  }
  
  
  
  public void setHigherKey(String _higherKey) {
    m_higherKey = _higherKey;
  }
  
  
  
  /**
   * Counterpart of getJobQueueGroup, likewise outside the UserInfoData interface.
   */
  public void setJobQueueGroup(String _jobQueueGroup) {
    m_jobQueueGroup = _jobQueueGroup;
  }
  
  
  public void setUserGroup(String _userGroup) {
    m_userGroup = _userGroup;
  }
  
  
  
  public void setUserName(String _userName) {
    m_userName = _userName;
  }
}
