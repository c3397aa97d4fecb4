/*
 * Remote view of DrillEJB: invokeDrill takes request parameters and an rmid and returns
 * XmlDrillFormat output.
 */
package com.lorrovia.ios.ejbs.drill;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface DrillEJBRemote extends EJBObject
{

	public String invokeDrill (Map params, String rmid)
									throws RemoteException, Exception;
}
