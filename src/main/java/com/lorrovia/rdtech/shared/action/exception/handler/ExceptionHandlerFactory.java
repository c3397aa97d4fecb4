/*
 * Supplies the ExceptionHandler to use; DefaultExceptionHandlerFactory returns a new default one.
 */
package com.lorrovia.rdtech.shared.action.exception.handler;

public interface ExceptionHandlerFactory
{
    ExceptionHandler getHandler();
}
