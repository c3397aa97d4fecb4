package com.lorrovia.ios.drill;

import com.lorrovia.ios.util.StdParm;

import java.util.List;
import java.util.Map;

/**
 * Manage a set of DrillReturn service responses in order to build the page
 * of records to return to the user.
 */
public class CompositeDrillReturn {

    //  CVS revision tracking string.
    public static final String WhatStr =
      "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/Attic/CompositeDrillReturn.java,v 1.1.2.4 2007/02/20 19:44:05 jdoe Exp $" ;


    //------------------------------------------------------------
    //  Constructors

    public CompositeDrillReturn(int maxRecords, List<String> ruleKeys, Map pMap, boolean isNextPageProcessing) {
        // maxRecords caps the lines on the page; ruleKeys name parameters whose values from pMap
        // are copied into the Next Page link.
        m_maxRecords = maxRecords;
        m_ruleKeys = ruleKeys;
        m_parameterMap = pMap;
        m_nextPageProcessing = isNextPageProcessing;
    }

    /**
     * The first response is kept whole. Later responses only add lines until the page holds
     * m_maxRecords; the rest are dropped.
     */
    public void appendDrillReturn(DrillReturn nextDrillReturn) {
        if (m_drillReturn == null) {
            //  Storing the first one, so no link making this time.
            m_drillReturn = nextDrillReturn;
            m_drillReturn.setIsProfileNextPage(m_nextPageProcessing);
            return;
        }

        List<DrillReturnLine> returnLines = nextDrillReturn.getLines();
        for (DrillReturnLine line : returnLines) {
            // The check comes before the add, so the first line that does not fit becomes the
            // start key of the Next Page link.
            if (m_drillReturn.size() == m_maxRecords) {
                //  Just hit the limit, so make a Next Page link and quit.
                m_drillReturn.setNextPage(makeNextPageLink(line));
                return;
            }
            m_drillReturn.addLine(line);
        }
        return;
    }

    public DrillReturn getDrillReturn() {
        return m_drillReturn;
    }

    public boolean hasNextPage() {
        // Requires at least one appendDrillReturn call, since m_drillReturn is null before that.
        return (m_drillReturn.getNextPage() != null);
    }

    /**
     * Callers check hasNextPage first, because StringBuffer cannot be built from a null link.
     */
    public void setIsProfileDrill() {
        //  Add the profile values flag to a preassembled Next Page link.

        StringBuffer buff = new StringBuffer(m_drillReturn.getNextPage());
        // An empty link means there is no next page, so no flag is added.
        if (buff.length() > 0) {
            buff.append("&");
            buff.append(StdParm.profileValues.id).append("=true");
            m_drillReturn.setNextPage(buff.toString());
        }
    }


    //------------------------------------------------------------
    //  Private

    private String makeNextPageLink(DrillReturnLine drl) {
        // The link keeps a trailing "&" after the start key.
        StringBuffer buff = new StringBuffer("Drill/Erp?");

        buff.append(StdParm.drillType.id).append("=SL&");
        buff.append(nameValuePair(StdParm.ProductLine.id)).append("&");
        buff.append(nameValuePair(StdParm.SystemCode.id)).append("&");
        buff.append(nameValuePair(StdParm.keyNbr.id)).append("&");
        buff.append(nameValuePair(StdParm.ruleId.id)).append("&");

        //  Add the Rule Keys.
        for (String ruleKey : m_ruleKeys) {
            buff.append(nameValuePair(ruleKey)).append("&");
        }

        //  Start key.
        buff.append(makeStartKey(drl)).append("&");

        return buff.toString();
    }

    private String nameValuePair(String parameter) {
        // A parameter absent from the map is written with the text null as its value.
        return new String(parameter + "=" + (String)m_parameterMap.get(parameter));
    }

    /**
     * Values are joined with %3D, the encoded '=', and are not encoded themselves, e.g. K1=A, K2=B
     * gives StartKey=A%3DB. Collection stops at the first missing K, so K3 is ignored when K2 is
     * absent.
     */
    private String makeStartKey(DrillReturnLine drl) {
        int maxKeyFlds = 13;
        StringBuffer buff = new StringBuffer(StdParm.StartKey.id);
        Map args = drl.getCall();

        //  Up to 13 possible K* arguments.
        for (int i = 1; i <= maxKeyFlds; i++) {
            String key = new String("K" + i);
            String value = (String)args.get(key);
            if (value == null) {
                break;
            }
            buff.append((i == 1) ? "=" : "%3D").append(value);
        }

        return buff.toString();
    }


    //------------------------------------------------------------
    //  Data members

    private DrillReturn m_drillReturn = null;
    private List<String> m_ruleKeys;
    private Map m_parameterMap;
    private int m_maxRecords;
    private boolean m_nextPageProcessing;
}
