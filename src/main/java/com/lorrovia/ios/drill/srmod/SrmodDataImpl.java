package com.lorrovia.ios.drill.srmod;

import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;

/**
 * Class implementation of srmoduser fields
 */
public class SrmodDataImpl implements SrmodData {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/srmod/Attic/SrmodDataImpl.java,v 1.1.4.1.2.1 2007/04/06 14:24:15 userB Exp $";
    /**
     * Plain mutable holder with no validation. Setters store values as given, and any field may be
     * null.
     */
    private String m_RMId;
    private String m_prodLine;
    private String m_systemCode;
    private String m_ruleId;
    private String m_seqNumber;
    private String m_columnName;
    private String m_label;

    /**
      * Sets the Product line
     * @param _prodLine String product line
    */
    public void setProdLine(String _prodLine) {
        this.m_prodLine = _prodLine;
    }

    /**
    * Sets the RMId
    * @param _RMId String RMId
    */
    public void setRMId(String _RMId) {
        this.m_RMId = _RMId;
    }

    /**
    * Sets the ruleId
    * @param _ruleId String ruleId
    */
    public void setRuleId(String _ruleId) {
        this.m_ruleId = _ruleId;
    }

    /**
    * Sets the system code
    * @param _sysCode String system code
    */
    public void setSystemCode(String _sysCode) {
        // The system code is carried for callers but is never written or read by SrmodDAOImpl.
        this.m_systemCode= _sysCode;
    }

    /**
    * Sets the sequence number
    * @param _seqNumber
    */
    public void setSeqNumber(String _seqNumber) {
        // On add, SrmodDAOImpl ignores this value and writes its own counter based on list
        // position.
        this.m_seqNumber = _seqNumber;
    }

    /**
    * Sets the column name
    * @param _columnName Field name mapped to the field description you
    *                    see in the UI.
    */
    public void setColumnName(String _columnName) {
        this.m_columnName = _columnName;
    }

    /**
    * Sets the label
    * @param _label String label
    */
    public void setLabel(String _label) {
        this.m_label = _label;
    }

    /**
    * Returns the rmid
    * @return String rmid value
    */
    @Override
    public String getRMId() {
        return m_RMId;
    }

    /**
    * Returns the sequence number
    * @return String sequence number
    */
    @Override
    public String getSeqNumber() {
        return m_seqNumber;
    }

    /**
    * Returns the product line
    * @return String product line
    */
    @Override
    public String getProdLine() {
        return m_prodLine;
    }

    /**
    * Returns the system code
    * @return String system code
    */
    @Override
    public String getSystemCode() {
        return m_systemCode;
    }

    /**
    * Returns the rule id
    * @return String rule id
    */
    @Override
    public String getRuleId() {
        return m_ruleId;
    }

    /**
    * Returns the column name
    * @return String column name
    */
    @Override
    public String getColumnName() {
        return m_columnName;
    }

    /**
    * Returns the label
    * @return String label
    */
    @Override
    public String getLabel() {
        return m_label;
    }

    @Override
    public String toString() {
        // HashMap gives no fixed member order in the output. Null fields are passed as is to
        // formatParameterMap.
        HashMap<String, String> members = new HashMap<String, String>();
        members.put("RMID", m_RMId);
        members.put(StdParm.ProductLine.id, m_prodLine);
        members.put(StdParm.SystemCode.id, m_systemCode);
        members.put(StdParm.ruleId.id, m_ruleId);
        members.put(StdParm.SequenceNumber.id, m_seqNumber);
        members.put("columnName", m_columnName);
        members.put("label", m_label);
        return LoggingHelper.formatParameterMap(members);
    }

}//SrmodDataImpl
