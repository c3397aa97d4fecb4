/*
 * Stand-in for the grid node the code runs in: gives the node's registry. Every node of this
 * stand-in grid lives in one JVM, so the registry sees the proxies registered in that JVM.
 */
package com.lorrovia.grid.node;

import com.lorrovia.grid.registry.Registry;

public final class Node
{
    private static final Registry s_registry = new Registry("node");

    private Node()
    {
    }

    public static Registry getRegistry()
    {
        return s_registry;
    }
}
