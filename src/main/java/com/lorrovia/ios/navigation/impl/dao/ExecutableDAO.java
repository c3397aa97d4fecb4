/*
 * Declares two lookups of executable data, each driven by the fields set on a key ExecutableData:
 * one returns a single result, the other a list.
 */
package com.lorrovia.ios.navigation.impl.dao;

import com.lorrovia.ios.navigation.impl.dto.ExecutableData;

import java.util.List;

public interface ExecutableDAO {
    public final static String WhatStr = ("@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dao/Attic/ExecutableDAO.java,v 1.1.4.1.2.1 2006/12/20 20:31:12 jdoe Exp $");

    public ExecutableData readExecutable(ExecutableData keyExecutableData);
    public List<ExecutableData> getExecutableList(ExecutableData keyExecutableData);

}
