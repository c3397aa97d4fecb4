package com.lorrovia.ios.dig;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The remote home of the data service bean, bound at <namespace>/DataService.
 */
public interface DataServiceHome extends EJBHome {

    public DataService create() throws RemoteException, CreateException;
}
