package com.lorrovia.ios.search;

import com.lorrovia.ios.search.deploy.S3IndexingRequest;
import com.lorrovia.ios.search.deploy.S3IndexingResponse;
import com.lorrovia.ios.security.IosSecurityToken;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * The search services IOS offers the search server directly ("Direct IOS"): one batch of
 * documents to index, and the search hits made from repository hits, each run for the user of the
 * token. The remote interface of the session bean SearchServiceImpl (home SearchServiceHome).
 */
public interface SearchService extends EJBObject
{
    S3IndexingResponse invokeIndexing(IosSecurityToken token, S3IndexingRequest request)
        throws RemoteException;

    List<SearchHit> invokeHitProcessing(IosSecurityToken token, IndexableDefinition definition,
            List<RepositoryHit> hits) throws RemoteException;
}
