package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.util.List;

/**
 * This is the proxy used to interact with hit processor plugins.
 * 
 */
public interface HitProcessorProxy
{

    /**
     * Initializes the hit processor so that it is ready to process search hits.
     * 
     * @param definition
     *        details of the definition to searched so that the processor may configure itself.
     * @throws ProxyException
     *         if there is a problem initializing the plugin service.
     * @throws RemoteClientException
     *         if there is a problem initializing the plugin service.
     */
    void initializeHitProcessor(IndexableDefinition definition)
        throws ProxyException, RemoteClientException;

    /**
     * Processes a full list of hits, giving the implementation the opportunity to enhance, remove or enforce
     * security on the hits before they are returned.
     * 
     * @param hits
     *        list of initial hits.
     * @param userData
     *        access to security tokens of the caller.
     * @return The list of {@link SearchHit} to return. The list returned is not required to contain any of the hits
     *         passed in.
     * @throws ProxyException
     *         If there are transport issues.
     * @throws RemoteClientException
     *         If there are exceptions communicating with backend data stores.
     */
    List<SearchHit> processHits(List<RepositoryHit> hits, UserData userData)
        throws ProxyException, RemoteClientException;

}
