/*
 * Holds integer codes for eight comparison and match operators and turns a code into its symbol
 * text, so callers can keep an operator as an int and render it only when text is needed.
 */
package com.lorrovia.ios.dig.db;

public class FilterOperator
{
    public static final String WhatStr 
    = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/FilterOperator.java,v 1.3.2.1 2006/12/19 18:29:55 devuser1 Exp $";

    /**
     * The codes must stay distinct, because toString switches on them and two equal case labels
     * would not compile.
     */
    public static final int EQUAL         = 0;
    public static final int NOT_EQUAL     = 1;
    public static final int GREATER_EQUAL = 2;
    public static final int LESS_EQUAL    = 3;
    public static final int GREATER       = 4;
    public static final int LESS          = 5;
    public static final int LIKE          = 6;
    public static final int NOT_LIKE      = 7;
    
    /**
     * Any code outside 0 to 7, such as 8 or -1, falls to the default and yields UNKNOWN OPERATOR
     * rather than null or an exception.
     */
    public static String toString(int opCode)
    {
        String returnStr = null;
        
        switch (opCode)
        {
            case EQUAL:
                returnStr = "=";
                break;
                
            case NOT_EQUAL:
                returnStr = "!=";
                break;
                
            case GREATER_EQUAL:
                returnStr = ">=";
                break;
                
            case LESS_EQUAL:
                returnStr = "<=";
                break;
                
            case GREATER:
                returnStr = ">";
                break;
                
            case LESS:
                returnStr = "<";
                break;
                
            // LIKE and NOT_LIKE render as tilde forms, not as words.
            case LIKE:
                returnStr = "~";
                break;
                
            case NOT_LIKE:
                returnStr = "!~";
                break;
                
            default:
                returnStr = "UNKNOWN OPERATOR";
        }
        
        return returnStr;
 
    }

}
