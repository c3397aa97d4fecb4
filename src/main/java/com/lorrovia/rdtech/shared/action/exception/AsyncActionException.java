/*
 * Checked ActionException subtype with no added state, outside the ActionCatalogException branch.
 */
package com.lorrovia.rdtech.shared.action.exception;

public class AsyncActionException extends ActionException
{
    public AsyncActionException(String _message)
    {
        super(_message);
    }

    public AsyncActionException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }
}
