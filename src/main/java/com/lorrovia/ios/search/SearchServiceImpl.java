/*
 * Serves the two remote search calls, indexing a batch and turning repository hits into search
 * hits, each under a user profile built fresh from the token's user id. Indexing goes through an
 * S3Indexer built for the request and profile. Hit processing goes to the processor that
 * HitProcessorFactory picks for the definition. Checked failures of either call are wrapped in
 * RemoteException.
 */
package com.lorrovia.ios.search;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.search.deploy.S3IndexingRequest;
import com.lorrovia.ios.search.deploy.S3IndexingResponse;
import com.lorrovia.ios.security.IosSecurityToken;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The IOS side of the search service: indexing batches through S3Indexer and hit processing
 * through the processor HitProcessorFactory picks, each under the profile of the token's user.
 * A stateless session bean; its remote interface is SearchService.
 */
public class SearchServiceImpl implements SessionBean
{
    /**
     * The bean keeps no state, so its life-cycle callbacks have nothing to do.
     */
    public void ejbCreate() { }

    public void ejbRemove() { }

    public void ejbActivate() { }

    public void ejbPassivate() { }

    public void setSessionContext(SessionContext context) { }

    public S3IndexingResponse invokeIndexing(IosSecurityToken token, S3IndexingRequest request)
        throws RemoteException
    {
        try
        {
            // The profile is looked up before build is called, so a user without a profile fails
            // before any indexing starts.
            return S3Indexer.newBuilder().setRequest(request).setUserProfile(getUserProfile(token))
                    .build().processRequest();
        }
        catch (AgentException e)
        {
            // Both the message and the cause are kept, so the remote client sees the agent
            // failure's text and stack.
            throw new RemoteException(e.getMessage(), e);
        }
    }

    public List<SearchHit> invokeHitProcessing(IosSecurityToken token, IndexableDefinition definition,
            List<RepositoryHit> hits) throws RemoteException
    {
        try
        {
            return HitProcessorFactory.createHitProcessor(definition, getUserProfile(token)).processHits(hits);
        }
        catch (AgentException e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
        catch (RemoteClientException e)
        {
            // A client failure from the hit processor is reported the same way as an agent
            // failure.
            throw new RemoteException(e.getMessage(), e);
        }
    }

    /**
     * Each call makes a new profile from the token's user id; a null token raises
     * NullPointerException.
     */
    private static UserProfile getUserProfile(IosSecurityToken token) throws AgentException
    {
        return AgentContainerFactory.getInstance().createUserProfile(token.getUserId());
    }
}
