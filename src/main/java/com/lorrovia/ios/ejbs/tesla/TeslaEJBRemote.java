/*
 * Remote interface of TeslaEJB, offering two invokeTeslaEJB overloads; in TeslaEJB the Document
 * form turns the XML into a parameter map and delegates to the Map form.
 */
package com.lorrovia.ios.ejbs.tesla;

import com.lorrovia.ios.ejbs.IOSEJBException;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

import org.w3c.dom.Document;

public interface TeslaEJBRemote extends EJBObject
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/ejbs/tesla/Attic/TeslaEJBRemote.java,v 1.1.6.1 2006/12/19 18:30:15 asmith Exp $";

    StringBuffer invokeTeslaEJB(Map params, String webUser) throws RemoteException, IOSEJBException;

    /**
     * Only element children of the first element named by the document's _TKN text become
     * parameters, so _TKN and _PDL must appear there to pass the parameter check.
     */
    StringBuffer  invokeTeslaEJB(Document xmlDoc, String webUser) throws RemoteException, IOSEJBException;
}
