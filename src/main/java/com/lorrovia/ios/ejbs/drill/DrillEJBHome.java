/*
 * Home interface for DrillEJB; create() returns the DrillEJBRemote view, and the two constants
 * name where the home can be looked up.
 */
package com.lorrovia.ios.ejbs.drill;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DrillEJBHome extends EJBHome
{
	public static final String 	COMP_NAME = "java:comp/env/ejb/DrillEJB";
	public static final String	JNDI_NAME =
							"ejb/com/lorrovia/ios/ejbs/drill/DrillEJBHome";

    public DrillEJBRemote create()
		throws RemoteException, CreateException;

}
