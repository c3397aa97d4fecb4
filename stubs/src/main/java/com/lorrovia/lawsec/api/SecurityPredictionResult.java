/*
 * Stand-in for the security server's prediction of access to an object before its data is seen.
 */
package com.lorrovia.lawsec.api;

public interface SecurityPredictionResult
{
    boolean isContainmentTreeSecured();

    boolean isObjectSecured();

    boolean objectHasAllAccess();
}
