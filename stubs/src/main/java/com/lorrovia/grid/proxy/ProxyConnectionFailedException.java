/*
 * Stand-in for the grid's error in connecting to a registry.
 */
package com.lorrovia.grid.proxy;

public class ProxyConnectionFailedException extends ProxyException
{
    private static final long serialVersionUID = 1L;

    public ProxyConnectionFailedException(String message)
    {
        super(message);
    }
}
