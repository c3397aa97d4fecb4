/*
 * Home interface for the Tesla session bean: create() yields a TeslaEJBRemote, and COMP_NAME and
 * JNDI_NAME give the component-environment and global names under which this home is looked up.
 */
package com.lorrovia.ios.ejbs.tesla;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TeslaEJBHome extends EJBHome
{

    public static final String  WhatStr   =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/ejbs/tesla/Attic/TeslaEJBHome.java,v 1.1.6.1 2006/12/19 18:30:15 asmith Exp $";
    public static final String  COMP_NAME =  "java:comp/env/ejb/TeslaEJB";
    public static final String  JNDI_NAME = "ejb/com/lorrovia/ios/ejbs/tesla/TeslaEJBHome";

    public TeslaEJBRemote create() throws RemoteException, CreateException;

}
