/*
 * Lists the systems of one product line by running a Dme request on the STMSET1 index and mapping
 * each returned row into a SystemDataImpl that holds a code and a name. Only the product line is
 * read from the key; any other key fields are ignored. Agent failures are converted and rethrown.
 */
package com.lorrovia.ios.navigation.impl.dao;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.navigation.impl.dto.SystemData;
import com.lorrovia.ios.navigation.impl.dto.SystemDataImpl;
import com.lorrovia.ios.util.StdParm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemDAOImpl implements SystemDAO {

    public static final String WhatStr = ("@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dao/Attic/SystemDAOImpl.java,v 1.1.4.1.2.4 2008/08/28 06:40:12 asmith Exp $");


    public List<SystemData> getSystemList(SystemData keySystemData){

        String prodLine = keySystemData.getProdLine();

        try {

            DmeRequest systemReq = new DmeRequest("Navigator","GEN", "SYSTEM");
            systemReq.setIndexName("STMSET1");
            // The index is queried with a single key value, the product line.
            String [] systemKeys = new String[1];
            systemKeys[0] = prodLine;
            systemReq.setKeyValues(systemKeys);
            // Position 0 is the system code and position 1 the name; the loop reads each row by
            // these positions.
            String [] systemFieldNames = {"SystemCode","SysName"};
            systemReq.setFieldNames(systemFieldNames);

            if (log.isDebugEnabled()) {

              StringBuffer logStr = new StringBuffer();

              logStr.append("getSystemList(): keys: ["
                            + StdParm.ProductLine.id + "=" + prodLine + "]");

              log.debug(logStr);

            }

            systemReq.setFieldNames(systemFieldNames);
            RecordSet rs = m_dme.executeRequest(systemReq);
            List<SystemData> systemDatas = new ArrayList<SystemData>();
            Iterator<Record> it =  rs.iterator();

            // No matching rows leave the loop unentered, so the result is an empty list rather
            // than null.
            while (it.hasNext()){

                Record record = it.next();
                SystemDataImpl systemData = new SystemDataImpl();

                int systemCode = 0;
                int systemName = 1;

                systemData.setSystemCode(record.getFieldValue(systemCode));
                systemData.setSystemName(record.getFieldValue(systemName));

                systemDatas.add(systemData);

            }

            return systemDatas;

        } catch (AgentException ae) {

            // Converts the AgentException with this method name as context; no partial list is
            // returned.
            throw AgentExceptionConversionUtil.convertAgentException(ae, "SystemDAOImpl:getSystemList():");

        }

    }

    /**
     * Created per DAO instance, so each factory call gets its own Dme.
     */
    private Dme m_dme = new Dme();

    private static final Log log = LogFactory.getLog(SystemDAOImpl.class);

}
