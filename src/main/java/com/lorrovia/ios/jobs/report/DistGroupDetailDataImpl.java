package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.StdParm;

/**
 * The implementation of the distribution group detail data value object
 * data transfer object.
 */

public class DistGroupDetailDataImpl implements DistGroupDetailData
{
    /**
     * Member types are held as the char codes of 'G' and 'L'. setMemberType accepts only these two
     * values or null.
     */
    public static final int    DISTGROUPGROUP  = 'G';
    public static final int    DISTGROUP       = 'L';

    private String m_distGroupListName;
    private String m_memberName;
    private Integer m_memberType;

    /**
     * @see com.lorrovia.ios.jobs.report.DistGroupDetailData#getDistGroupListName()
     */
    public String getDistGroupListName()
    {
        return m_distGroupListName;
    }

    /**
     * @see com.lorrovia.ios.jobs.report.DistGroupDetailData#getMemberName()
     */
    public String getMemberName()
    {
        return m_memberName;
    }

    /**
     * @see com.lorrovia.ios.jobs.report.DistGroupDetailData#getMemberType()
     */
    public Integer getMemberType()
    {
        return m_memberType;
    }

    /**
     * Sets the distribution group name
     * 
     * @param _distGroupListName - the name of the distribution group
     */
    public void setDistGroupListName(String _distGroupListName)
    {
        m_distGroupListName = _distGroupListName;
    }

    /**
     * Sets the member name
     * 
     * @param _memberName - the name of the member
     */
    public void setMemberName(String _memberName)
    {
        m_memberName = _memberName;
    }

    /**
     * Sets the member type
     * 
     * @param _memberType - the type of the member
     */
    public void setMemberType(Integer _memberType)
    {
        // Null is accepted and clears the type. Any other value, for example the Integer for 'X',
        // is rejected before the field is assigned, so a failed call keeps the previous type.
        if (_memberType != null &&
            (_memberType.intValue() != DISTGROUPGROUP  && _memberType.intValue() != DISTGROUP) )
        {
            throw new IllegalValueException(StdParm.DistGroupType.id,
                                            _memberType.toString(),
                                            "DistGroupDetailDataImpl:setMemberType(): Illegal value for " +
                                            StdParm.DistGroupType.id + ".");                                                                                    
        }
        
        m_memberType = _memberType;
    }
}
