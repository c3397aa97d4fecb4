package com.lorrovia.ios.ejbs.dme;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
* <b>Create a new instance of the EJB2.0 <code>DME</code> bean for wrapping
 * the call to <code>DME</code> via Session Bean EJBs.</b>
*/
public interface DmeEJBHome extends EJBHome {

	// JNDI names used to look up the Session Bean.
	public static final String COMP_NAME = "java:comp/env/ejb/DmeEJB";
	public static final String JNDI_NAME = "ejb/com/lorrovia/ios/ejbs/dme/DmeEJBHome";
	
    public DmeEJBRemote create() throws RemoteException, CreateException;
}
