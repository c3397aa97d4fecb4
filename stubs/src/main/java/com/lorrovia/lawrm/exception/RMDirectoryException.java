/*
 * Stand-in for the resource manager's directory error: a user, group or the directory itself
 * could not be read.
 */
package com.lorrovia.lawrm.exception;

public class RMDirectoryException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RMDirectoryException(String message)
    {
        super(message);
    }

    public RMDirectoryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
