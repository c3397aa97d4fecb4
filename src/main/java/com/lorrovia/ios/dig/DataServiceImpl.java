package com.lorrovia.ios.dig;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.security.IosSecurityToken;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * The IOS side of the data service: runs the data query under the profile of the token's user.
 */
public class DataServiceImpl implements DataService {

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
