/*
 * Direct ActionException subtype, so catching ActionCatalogException does not catch it, unlike the
 * ActionConfig exceptions.
 */
package com.lorrovia.rdtech.shared.action.exception;

public class ConfigurationException extends ActionException
{

    public ConfigurationException(String _message)
    {
        super(_message);
    }

    public ConfigurationException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }
}
