/*
 * Stand-in for the grid's listener of a registry's connection and of the nodes it knows.
 */
package com.lorrovia.grid.registry;

import com.lorrovia.grid.node.JVM;

public interface RegistryListener
{
    void nodeRegistered(Registry registry, JVM jvm);

    void nodeDeregistered(Registry registry, JVM jvm);

    void registryConnected(Registry registry);

    void registryDisconnected(Registry registry);
}
