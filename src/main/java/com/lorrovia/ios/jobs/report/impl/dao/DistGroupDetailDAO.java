/*
 * Declares access to distribution group detail records: read them either by a query detail or by
 * group name, add one, or delete one, all details for a member, or all details for a group.
 */
package com.lorrovia.ios.jobs.report.impl.dao;

import com.lorrovia.ios.jobs.report.DistGroupDetailData;

import java.util.List;

/**
 * Data Access Object for Distribution Group Detail information
 * 
 */
public interface DistGroupDetailDAO {

    List<DistGroupDetailData> readDistGroupDetailRecords(DistGroupDetailData _queryGroupDetail);
    
    List<DistGroupDetailData> readDistGroupDetailRecords(String dstGrp);
    
    void addDistGroupDetail(DistGroupDetailData _newGroupDetail);
    
    void deleteAllDetailsByMember(DistGroupDetailData _groupDetail);
    
    void deleteAllDetailsByGroup(String _groupName);
    
    void deleteDistGroupDetail(DistGroupDetailData _groupDetail);

}
