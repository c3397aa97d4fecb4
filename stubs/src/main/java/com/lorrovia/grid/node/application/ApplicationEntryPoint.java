/*
 * Stand-in for the grid's application module entry point, called when the grid starts and stops
 * the module.
 */
package com.lorrovia.grid.node.application;

public interface ApplicationEntryPoint
{
    boolean startModule(ModuleContext context);

    void stopModule();
}
