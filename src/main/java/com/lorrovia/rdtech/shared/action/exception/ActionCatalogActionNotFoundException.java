/*
 * Checked ActionCatalogException subtype adding no state; ErrorFormatter uses its fully qualified
 * class name as the message resource key.
 */
package com.lorrovia.rdtech.shared.action.exception;

public class ActionCatalogActionNotFoundException extends ActionCatalogException
{
    public ActionCatalogActionNotFoundException(String _message)
    {
        super(_message);
    }

    public ActionCatalogActionNotFoundException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }
}
