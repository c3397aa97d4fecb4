/*
 * Stand-in for the search server's search hit: what a hit processor hands back for one
 * repository hit.
 */
package com.lorrovia.search.client;

import java.util.Map;

public interface SearchHit
{
    String getDescription();

    String getDetails();

    NavigationLink[] getLinks();

    float getScore();

    String getSource();

    Map<String, String> getProperties();
}
