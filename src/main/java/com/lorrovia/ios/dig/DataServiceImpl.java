package com.lorrovia.ios.dig;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.security.IosSecurityToken;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The IOS side of the data service: runs the data query under the profile of the token's user.
 * A stateless session bean; its remote interface is DataService.
 */
public class DataServiceImpl implements SessionBean {

    public void ejbCreate() { }

    public void ejbRemove() { }

    public void ejbActivate() { }

    public void ejbPassivate() { }

    public void setSessionContext(SessionContext context) { }

    public String invoke(IosSecurityToken token, Map<String, String> parameters) throws RemoteException {
        try {
            return DataServiceInvoker.invokeDataService(
                AgentContainerFactory.getInstance().createUserProfile(token.getUserId()), parameters);
        }
        catch (AgentException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }
}
