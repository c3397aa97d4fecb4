/*
 * ActionCatalogException subtype with no added state; its class name keys its localized message in
 * ErrorFormatter.
 */
package com.lorrovia.rdtech.shared.action.exception;

public class ActionCatalogUsageException extends ActionCatalogException
{
    public ActionCatalogUsageException(String _message)
    {
        super(_message);
    }

    public ActionCatalogUsageException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }
}
