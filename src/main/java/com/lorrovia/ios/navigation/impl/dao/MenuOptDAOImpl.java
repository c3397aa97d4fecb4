/*
 * Fetches menu option rows for a product line, token and type through a Dme request on the MOPSET1
 * index, and maps each returned row into a MenuOptDataImpl. The request names four fields, and the
 * loop reads each row by position in that same order, so the field array and the positions in the
 * loop must stay aligned. Agent failures are converted to the shared exception form instead of
 * being passed through.
 */
package com.lorrovia.ios.navigation.impl.dao;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.navigation.impl.dto.MenuOptData;
import com.lorrovia.ios.navigation.impl.dto.MenuOptDataImpl;
import com.lorrovia.ios.util.StdParm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MenuOptDAOImpl implements MenuOptDAO {

    public static final String WhatStr = ("@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dao/Attic/MenuOptDAOImpl.java,v 1.1.4.1.2.2 2007/10/22 15:46:15 cwhite Exp $");

    private static final Log log = LogFactory.getLog(MenuOptDAOImpl.class);

    public List<MenuOptData> getMenuOptList(MenuOptData keyMenuOptData) {

      String prodLine = keyMenuOptData.getProdLine();
      String token = keyMenuOptData.getToken();
      String type = keyMenuOptData.getType();

      try {

        DmeRequest menusReq = new DmeRequest("Navigator", "GEN", "MENUOPT");
        menusReq.setIndexName("MOPSET1");
        String[] menuKeys = new String[3];
        menuKeys[0] = prodLine;
        menuKeys[1] = token;
        menuKeys[2] = type;
        menusReq.setKeyValues(menuKeys);
        // The order here fixes the positions read back in the loop: 0 is the sequence number, 1
        // the executable token, 2 the executable product line and 3 the user-title flag.
        String[] menuFieldNames = {"Seqnbr","Exectoken","Execprodline","Hasusertitle"};

        // The key string is built only when debug logging is on, so the concatenation costs
        // nothing otherwise.
        if (log.isDebugEnabled()) {

          StringBuffer logStr = new StringBuffer();

          logStr.append("getMenuOptList(): keys: ["
                        + StdParm.ProductLine.id + "=" + prodLine + ", "
                        + StdParm.Token.id + "=" + token + ", "
                        + StdParm.StepType.id + "=" + type + "]");

          log.debug(logStr);

        }

        // The field names are attached after the log block but before executeRequest, so the
        // request carries them when it runs.
        menusReq.setFieldNames(menuFieldNames);
        RecordSet rs = m_dme.executeRequest(menusReq);
        List<MenuOptData> menuOptDatas = new ArrayList<MenuOptData>();
        Iterator<Record> it = rs.iterator();

        // An empty record set leaves the loop unentered and returns an empty list, not null.
        while (it.hasNext()) {
          Record record = it.next();
          MenuOptDataImpl menuOptData = new MenuOptDataImpl();

          int seqNbr = 0;
          int execToken = 1;
          int execProdLine = 2;
          int hasUserTitle = 3;

          menuOptData.setSequenceNumber(record.getFieldValue(seqNbr));
          menuOptData.setExecutableToken(record.getFieldValue(execToken));
          menuOptData.setExecutableProdLine(record.getFieldValue(execProdLine));
          menuOptData.setHasUserTitle(record.getFieldValue(hasUserTitle));
          // The token is copied from the key, not read from the row, because it is not among the
          // requested fields.
          menuOptData.setToken(token);

          menuOptDatas.add(menuOptData);

          }

        return menuOptDatas;

      } catch (AgentException ae) {

        // Any AgentException is converted and rethrown with this method name as context, and the
        // partly built list is dropped.
        throw AgentExceptionConversionUtil.convertAgentException(ae, "MenuOptDAOImpl:getMenuOptList():");

      }

    }

    /**
     * Each DAO instance creates and holds its own Dme.
     */
    private Dme m_dme = new Dme();

}
