package com.lorrovia.ios.ejbs.cgi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
* <b>Create a new instance of the EJB2.0 <code>Cgirunner</code> bean for wrapping
 * the call to <code>CgiRunner</code> via Session Bean EJBs.</b>
*/
public interface CgiRunnerEJBHome extends EJBHome {

	// JNDI names used to look up the Session Bean.
	public static final String COMP_NAME = "java:comp/env/ejb/CgiRunnerEJB";
	public static final String JNDI_NAME = "ejb/com/lorrovia/ios/ejbs/cgi/CgiRunnerEJBHome";
	
    public CgiRunnerEJBRemote create() throws RemoteException, CreateException;
}
