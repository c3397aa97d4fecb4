package com.lorrovia.ios.search;

/**
 * Unchecked failure while turning repository hits into search hits: a dictionary, security or
 * data service lookup that could not be made.
 */
public class HitProcessingException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public HitProcessingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
