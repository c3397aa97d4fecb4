/*
 * Stand-in for the search server's plug-in that turns repository hits into search hits.
 */
package com.lorrovia.search.client.managed;

import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.UserData;

import java.util.List;

public interface HitProcessor
{
    void initialize() throws RemoteClientException;

    List<SearchHit> processHits(List<RepositoryHit> hits, UserData user) throws RemoteClientException;

    void destroy() throws RemoteClientException;
}
