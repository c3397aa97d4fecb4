/*
 * Declares a single lookup that takes a SystemData key and returns a list of SystemData results
 * for it.
 */
package com.lorrovia.ios.navigation.impl.dao;

import com.lorrovia.ios.navigation.impl.dto.SystemData;

import java.util.List;

public interface SystemDAO {
    public final static String WhatStr = ("@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dao/Attic/SystemDAO.java,v 1.1.4.1.2.2 2008/08/28 06:40:12 asmith Exp $");

    public abstract List<SystemData> getSystemList(SystemData keySystemData);

}
