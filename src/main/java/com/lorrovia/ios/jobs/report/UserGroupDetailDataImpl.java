/*
 * Mutable bean for one user-group membership entry whose member type is limited to the GROUP and
 * USER codes. The getters return stored values unchanged; only setMemberType validates its input.
 */
package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.StdParm;

public class UserGroupDetailDataImpl implements UserGroupDetailData {

  
  
  /**
   * Allowable values for m_memberType
   */
  public static final int GROUP=71;
  /**
   * The only non-null values setMemberType accepts, besides GROUP above.
   */
  public static final int USER=85;
  
  
  
  
  /**
   * Data members
   */
  private String m_userGroup;
  private String m_memberName;
  private Integer m_memberType;


  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.UserGroupDetailData#getUserGroupName()
   */
  public String getUserGroupName() {
    return m_userGroup;
  }


  
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.UserGroupDetailData#getMemberName()
   */
  public String getMemberName() {
    return m_memberName;
  }
  

  
  
  
  /** 
   * @see com.lorrovia.ios.jobs.report.UserGroupDetailData#getMemberType()
   */
  public Integer getMemberType() {
    return m_memberType;
  }
  
  
  
  
  public void setUserGroupName(String _userGroup) {
    m_userGroup = _userGroup;
  }
  
  
  
  public void setMemberName(String _memberName) {
    m_memberName = _memberName;
  }
  
  
  
  
  public void setMemberType(Integer _memberType) {
    // Null is accepted and stored; any other value must equal GROUP or USER, so 71 or 85 pass and
    // 72 throws.
    if (_memberType != null &&
          _memberType.intValue() != GROUP &&
          _memberType.intValue() != USER) {
           // The exception names the UserGroupType parameter and the rejected value; the stored
           // member type keeps its previous value.
           throw new IllegalValueException(
                              StdParm.UserGroupType.id,
                              _memberType.toString(), 
                              "UserGroupDetailDataImpl:setMemberType(): " +
                              "Illegal value for "+StdParm.UserGroupType.id+".");
    }
    
  
    m_memberType = _memberType;
  }

}
