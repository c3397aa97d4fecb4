package com.lorrovia.ios.p13n;

import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPersonalizationDataImpl implements ListPersonalizationData {

    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/Attic/ListPersonalizationDataImpl.java,v 1.1.2.2 2008/11/14 01:27:13 devuser Exp $";

    private String                     m_dataArea; // next-level UID, can be null
    private String                     m_name;
    private List<PersonalizationData>  m_p13nList;
    private String                     m_token;    // next-level UID
    private StdConst.P13nType          m_type;     // either 'User' or 'Role'

    /**
     * Constructor
     */
    public ListPersonalizationDataImpl() {
    }

    /**
     * Constructor
     * @param _p13nList
     */
    public ListPersonalizationDataImpl(ListPersonalizationData _p13nList) {
        setData(_p13nList.getData());
        setDataArea(_p13nList.getDataArea());
        setName(_p13nList.getName());
        setToken(_p13nList.getToken());
        setType(_p13nList.getType());
    }

    /**
     * Set the list of Personalization Data.
     */
    public void setData(List<PersonalizationData> _p13nList) {
        m_p13nList = _p13nList;
    }

    /**
     * Next-level UID for the Data Area. Note that Portal
     * does not define a 'default dataArea', either explicitly
     * or implicitly. See {@link #getDataArea()}.
     */
    public void setDataArea(String _dataArea) {
        m_dataArea = _dataArea;
    }

    /**
     * Name for the personal portlet
     */
    public void setName(String _name) {
        m_name = _name;
    }

    /**
     * Next-level UID for this personal portlet
     */
    public void setToken(String _token) {
        m_token = _token;
    }

    /**
     * Constrains the type to either 'Role' or 'User'.
     * Defaults to null if not constrained.
     */
    public void setType(String _type) {
        m_type = (_type == null) || "".equals(_type.trim()) ? null : StdConst.P13nType.getValue(_type.toUpperCase());
    }

    /**
     * Returns 'dataArea', or "" if not defined.
     */
    public String getDataArea() {
        return m_dataArea == null ? "" : m_dataArea;
    }

    /**
     * Returns 'name', or "" if not defined.
     */
    public String getName() {
        return m_name == null ? "" : m_name;
    }

    /**
     * Returns the list of Personalization Data.
     */
    public List<PersonalizationData> getData() {
        return m_p13nList;
    }

    /**
     * Returns 'token', or "" if not defined.
     */
    public String getToken() {
        return m_token == null ? "" : m_token;
    }

    /**
     * Returns 'type', or "" if not defined.
     */
    public String getType() {
        return m_type == null ? "" : m_type.toString();
    }

    public String toString() {
        Map<String, String> members = new HashMap<String, String>();
        members.put("dataArea", m_dataArea);
        members.put("name", m_name);
        members.put("token", m_token);
        members.put("type", m_type == null ? null : m_type.toString());

        return LoggingHelper.formatParameterMap(members);
    }

}
