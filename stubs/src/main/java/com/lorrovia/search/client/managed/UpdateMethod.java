/*
 * Stand-in for the search server's way of keeping an index current: rebuilt in batches, or
 * updated online as records change.
 */
package com.lorrovia.search.client.managed;

public enum UpdateMethod
{
    BATCH, ONLINE;

    /**
     * @throws IllegalArgumentException for a name that is no update method.
     */
    public static UpdateMethod fromString(String name)
    {
        return valueOf(name.trim().toUpperCase());
    }
}
