/*
 * Stand-in for the grid's description of one node's JVM, passed to registry listeners.
 */
package com.lorrovia.grid.node;

public class JVM
{
}
