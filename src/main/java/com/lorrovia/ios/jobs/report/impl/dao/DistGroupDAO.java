/*
 * Declares the operations on distribution group records: read one by group name, add one from a
 * name and description, update one, and delete one.
 */
package com.lorrovia.ios.jobs.report.impl.dao;

import com.lorrovia.ios.jobs.report.DstGrpData;

/**
 * Data Access Object for Distribution Group DBFile
 * 
 */
public interface DistGroupDAO {

    public abstract DstGrpData readDistGroupRecord(String _dstGrp);
    
    public abstract void addDistGroup(String _groupName, String _description);
    
    public abstract void updateDistGroup(DstGrpData _distGroup);
    
    public abstract void deleteDistGroup(DstGrpData _distGroup);

}
