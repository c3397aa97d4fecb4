/*
 * Holds one piece of personalization data in mutable fields. Setters store values as given, except
 * setType, which normalizes the type, and getters turn a null field into "" so callers never get
 * null from them. The copy constructor fills a new instance through the same setters, and toString
 * lists dataArea, name, token and type for logging.
 */
package com.lorrovia.ios.p13n;

import com.lorrovia.ios.p13n.impl.FormUtil;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;

import java.util.HashMap;
import java.util.Map;

public class PersonalizationDataImpl implements PersonalizationData {

    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/Attic/PersonalizationDataImpl.java,v 1.1.2.2 2008/11/14 01:27:13 devuser Exp $";

    private String              m_data;
    private String              m_dataArea; // next-level UID, can be null
    
    @FormUtil.TODO(what="configurable folder location", who="Sam Doe", when="soon")
    private String              m_folder; // next-level UID, can be null -- optional for old code
    private String              m_name;
    private String              m_token;    // next-level UID
    private StdConst.P13nType   m_type;     // either 'User' or 'Role'

    public PersonalizationDataImpl() {
    }

    /**
     * Copies data, dataArea, name, token and type through the interface getters; folder is not
     * copied because the interface has no getter for it. When the source is a
     * PersonalizationDataImpl, its getters already map null to "", so an unset name arrives as ""
     * and an unset type arrives as "", which setType stores as null again.
     */
    public PersonalizationDataImpl( PersonalizationData _p13nData) {
        setData(_p13nData.getData());
        setDataArea(_p13nData.getDataArea());
        setName(_p13nData.getName());
        setToken(_p13nData.getToken());
        setType(_p13nData.getType());
    }

    public void setData(String _data) {
        m_data = _data;
    }

    public void setDataArea(String _dataArea) {
        m_dataArea = _dataArea;
    }

    public void setFolder(String _folder) {
        m_folder = _folder;
    }

    public void setName(String _name) {
        m_name = _name;
    }

    public void setToken(String _token) {
        m_token = _token;
    }

    /**
     * A null or blank type is stored as null; otherwise the value is upper-cased before lookup, so
     * "user" and "User" both go to getValue("USER").
     */
    public void setType(String _type) {
        m_type = (_type == null) || "".equals(_type.trim()) ? null : StdConst.P13nType.getValue(_type.toUpperCase());
    }

    public String getData() {
        return m_data == null ? "" : m_data;
    }

    public String getDataArea() {
        return m_dataArea == null ? "" : m_dataArea;
    }

    /**
     * This magic method should be used until/unless Portal determines that it
     * needs to support and set a folder into the stored non-portal Personalization
     * data. Until then, this field should not be set.
     */
    public String getFolder() {
        return m_folder == null ? "" : m_folder;
    }

    public String getName() {
        return m_name == null ? "" : m_name;
    }

    public String getToken() {
        return m_token == null ? "" : m_token;
    }

    public String getType() {
        return m_type == null ? "" : m_type.toString();
    }

    /**
     * data and folder are left out, and null fields go into the map as null rather than "".
     */
    public String toString() {
        Map<String, String> members = new HashMap<String, String>();
        members.put("dataArea", m_dataArea);
        members.put("name", m_name);
        members.put("token", m_token);
        members.put("type", m_type == null ? null : m_type.toString());

        return LoggingHelper.formatParameterMap(members);
    }
}
