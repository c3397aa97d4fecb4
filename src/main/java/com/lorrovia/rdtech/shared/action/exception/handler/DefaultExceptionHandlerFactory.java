/*
 * Hands out a fresh DefaultExceptionHandler on each call; no instance is shared.
 */
package com.lorrovia.rdtech.shared.action.exception.handler;

public class DefaultExceptionHandlerFactory implements ExceptionHandlerFactory
{
    public ExceptionHandler getHandler()
    {
        return new DefaultExceptionHandler();
    }
}
