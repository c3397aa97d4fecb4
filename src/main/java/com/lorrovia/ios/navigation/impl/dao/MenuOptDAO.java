/*
 * Declares one lookup that takes the key fields of a MenuOptData and returns a list of MenuOptData
 * results.
 */
package com.lorrovia.ios.navigation.impl.dao;

import com.lorrovia.ios.navigation.impl.dto.MenuOptData;

import java.util.List;

public interface MenuOptDAO {
    public final static String WhatStr = ("@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dao/Attic/MenuOptDAO.java,v 1.1.4.1 2006/12/19 18:30:45 bjones Exp $");

    public List<MenuOptData> getMenuOptList(MenuOptData keyMenuOptData);

}
