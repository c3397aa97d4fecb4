/*
 * Remote view of CgiRunnerEJB. Each method forwards to the bean method of the same name and can
 * also throw RemoteException for transport failures.
 */
package com.lorrovia.ios.ejbs.cgi;

import com.lorrovia.ios.ejbs.IOSEJBException;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface CgiRunnerEJBRemote extends EJBObject {

	public Map invokeCgiRunnerPost(String rmid,
								 String cgiName,
								 String queryStr,
								 Map headers)
		throws RemoteException, IOSEJBException;

	public Map invokeCgiRunnerGet(String rmid,
								 String cgiName,
								 String queryStr,
								 Map headers)
		throws RemoteException, IOSEJBException;
}
