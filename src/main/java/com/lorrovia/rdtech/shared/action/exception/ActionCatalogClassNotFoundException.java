/*
 * Checked ActionCatalogException subtype that only forwards a message and optional cause, so
 * callers can catch it apart from its siblings.
 */
package com.lorrovia.rdtech.shared.action.exception;

public class ActionCatalogClassNotFoundException extends ActionCatalogException
{
    public ActionCatalogClassNotFoundException(String _message)
    {
        super(_message);
    }

    public ActionCatalogClassNotFoundException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }
}
