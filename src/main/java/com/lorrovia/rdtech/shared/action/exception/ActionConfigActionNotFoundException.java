/*
 * Extends ActionCatalogException rather than a config-specific base, so catching
 * ActionCatalogException also catches this type.
 */
package com.lorrovia.rdtech.shared.action.exception;

public class ActionConfigActionNotFoundException extends ActionCatalogException
{
    public ActionConfigActionNotFoundException(String _message)
    {
        super(_message);
    }

    public ActionConfigActionNotFoundException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }
}
