/*
 * Stand-in for the security server's configuration: whether the server checks the security of
 * its users.
 */
package com.lorrovia.lawsec.interfaces;

public interface LSFConfiguration
{
    boolean isServerCheckingOn();
}
