package com.lorrovia.ios.navigation.impl.dao;

import com.lorrovia.ios.navigation.impl.dto.MenuOptData;
import com.lorrovia.ios.navigation.impl.dto.TitleData;

import java.util.List;

/**
 * Reads titles for a key and a menu option. One overload takes an additional menuLanguage; the other
 * takes none.
 */
public interface TitleDAO {

    public final static String WhatStr = ("@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dao/Attic/TitleDAO.java,v 1.1.4.1.2.1 2008/04/23 08:51:01 asmith Exp $");

        public abstract List<TitleData> getTitleList(TitleData keyTitleData, MenuOptData menuOptData, String menuLanguage);
        public abstract List<TitleData> getTitleList(TitleData keyTitleData, MenuOptData menuOptData);

}
