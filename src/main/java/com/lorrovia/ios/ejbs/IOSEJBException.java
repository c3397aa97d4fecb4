package com.lorrovia.ios.ejbs;

/**
 * Simple exception used to propagate errors from the EJBs to remote callers.
 */

public class IOSEJBException
extends Exception {
public IOSEJBException(String _message) {
super(_message);
}
}
