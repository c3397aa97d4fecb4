/*
 * Stand-in for the grid's error in calling a proxy.
 */
package com.lorrovia.grid.proxy;

public class ProxyException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ProxyException(String message)
    {
        super(message);
    }
}
