/*
 * ActionCatalogException subtype passing message and cause straight through; handlers for
 * ActionCatalogException receive it too.
 */
package com.lorrovia.rdtech.shared.action.exception;

public class ActionConfigNotFoundException extends ActionCatalogException
{
    public ActionConfigNotFoundException(String _message)
    {
        super(_message);
    }

    public ActionConfigNotFoundException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }
}
