/*
 * Stand-in for the search server's navigation link of a search hit: a type, a title and
 * properties.
 */
package com.lorrovia.search.client;

import java.util.Map;

public interface NavigationLink
{
    String getType();

    String getTitle();

    Map<String, String> getProperties();
}
