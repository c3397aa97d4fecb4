/*
 * Common checked base for the catalog and config lookup exceptions, so one catch block can take
 * them all.
 */
package com.lorrovia.rdtech.shared.action.exception;

public class ActionCatalogException extends ActionException
{
    public ActionCatalogException(String _message)
    {
        super(_message);
    }

    public ActionCatalogException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }
}
