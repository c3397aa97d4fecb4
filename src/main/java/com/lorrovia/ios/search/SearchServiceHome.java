package com.lorrovia.ios.search;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The remote home of the search service bean, bound at <namespace>/SearchService.
 */
public interface SearchServiceHome extends EJBHome
{
    SearchService create() throws RemoteException, CreateException;
}
