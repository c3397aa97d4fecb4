/*
 * Remote view of DmeEJB, whose invokeDme returns the queried records formatted as XML or CSV text.
 */
package com.lorrovia.ios.ejbs.dme;

import com.lorrovia.ios.ejbs.IOSEJBException;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface DmeEJBRemote extends EJBObject {

	public String invokeDme(Map params, String rmid) throws RemoteException, IOSEJBException;
	
}
