/*
 * Hands out DAO implementations by interface type, and each call constructs a fresh object, so no
 * instance is shared between callers.
 */
package com.lorrovia.ios.navigation.impl.dao;

public class NavigationDAOFactory {

    public static MenuOptDAO getMenuOptDAO(){

        return new MenuOptDAOImpl();

    }

    public static TitleDAO getTitleDAO(){

        return new TitleDAOImpl();

    }   

    public static SystemDAO getSystemDAO(){

        return new SystemDAOImpl();

    }   

    public static ExecutableDAO getExecutableDAO(){

        return new ExecutableDAOImpl();

    }   


}
