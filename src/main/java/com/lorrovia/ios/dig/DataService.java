package com.lorrovia.ios.dig;

import com.lorrovia.ios.security.IosSecurityToken;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * The data service as its remote clients see it: runs a data query (the
 * DME parameters PROD, FILE, INDEX, KEY, FIELD, SELECT, MAX, OUT, ...) for
 * the user of the security token and returns the formatted result. The remote
 * interface of the session bean DataServiceImpl (home DataServiceHome).
 */
public interface DataService extends EJBObject {

    public String invoke(IosSecurityToken token, Map<String, String> parameters) throws RemoteException;
}
