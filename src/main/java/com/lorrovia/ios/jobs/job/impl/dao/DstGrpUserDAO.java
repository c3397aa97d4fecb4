package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.DstGrpUserData;
import com.lorrovia.ios.jobs.report.DstGrpData;
import com.lorrovia.ios.printer.Printer;

import java.util.List;

/**
 * Data Access interface for the DSTGRPUSER DPS file
 */
public interface DstGrpUserDAO {

   /**
    * Looks up by user name alone, while readDstGrpUserRecord takes a whole DstGrpUserData.
    */
   DstGrpUserData readDstGrpUser(String userName);

   List<DstGrpUserData> readDstGrpUsers(DstGrpUserData dstGrpUserData);

   List<DstGrpUserData> getDstGroupsUsingPrinter(Printer _printer);

   void addDistGroupUser(DstGrpUserData _dstGrpUserData);

   void updateDistGroupUser(DstGrpUserData _dstGrpUserData);

   void deleteDistGroupUser(DstGrpUserData _dstGrpUserData);

   void deleteAllDstGrpUsersInGroup(DstGrpData _dstGrpData);

   DstGrpUserData readDstGrpUserRecord(DstGrpUserData _dstGrpUserData);
}
