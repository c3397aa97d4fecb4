package com.lorrovia.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides new functionality for String objects.
 * This file provides utility (static) methods for String objects.
 * 
 */
public class StringUtil
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/Attic/StringUtil.java,v 1.3.2.1.2.1 2008/12/02 05:30:57 devuser1 Exp $";
    
    private static Log log = LogFactory.getLog(StringUtil.class);

    /**
     * Removes whitespace characters from the right side of a string.
     *
     * @param s     the string to trim
     * @return      a string without any whitespace characters on its right side
     */
    public static String trimRight (String s)
    {
        // Any character at or below the space character counts as whitespace, control characters
        // included. An all-whitespace string yields "". A null s throws NullPointerException.
        int length = s.length();
        while (length > 0 && s.charAt(length - 1) <= ' ') length--;
        return s.substring(0, length);
    }

    /**
     * Removes whitespace characters from the left side of a string.
     *
     * @param s     the string to trim
     * @return      a string without any whitespace characters on its left side
     */
    public static String trimLeft (String s)
    {
        // Uses the same whitespace rule as trimRight, but only leading characters are dropped, so
        // "  a b " becomes "a b ".
        int length = s.length();
        int ix = 0;
        while (ix < length && s.charAt(ix) <= ' ') ix++;
        return s.substring(ix);
    }

    /**
     * Capitalizes a string, replacing all dashes with spaces and
     * the first letter of each word with an uppercase letter,
     * all others are lowercase.
     *
     * @param phrase    the string to capitalize
     * @return          a string with capitalized words
     */
    public static String capitalizePhrase (String phrase)
    {
        char c[] = phrase.toCharArray();
        // Starts true so the first character that is not a space or dash is uppercased. Only space
        // and dash start a new word; tabs and other characters count as letters. Example:
        // "hello-WORLD x" becomes "Hello World X".
        boolean theRest = true;
        for (int ix = 0; ix < c.length; ++ix)
        {
            if (c[ix] == '-')
            {
                c[ix] = ' ';
                theRest = true;
            }
            else if (c[ix] == ' ')
            {
                theRest = true;
            }
            else if (theRest)
            {
                c[ix] = Character.toUpperCase(c[ix]);
                theRest = false;
            }
            else
            {
                c[ix] = Character.toLowerCase(c[ix]);
            }
        }
        phrase = new String(c);
        return phrase;
    }

    /**
     * Formats a header name to improve readability.
     * Replaces dashes and spaces with underscores and keeps the character
     * following each of them as is. The first character is kept as is,
     * all others are lowercase.
     *
     * @param name  the header name
     * @return      the formatted header name
     */
    public static String formatHeaderName (String name)
    {
        final char chars[] = name.toCharArray();
        final StringBuffer sb = new StringBuffer(name.length());
        // An empty name returns "" without reading chars[0].
        if (chars.length > 0)
        {
            // The first character is appended unchanged, not lowercased.
            sb.append(chars[0]);
            for (int ix = 1; ix < chars.length; ++ix)
            {
                switch (chars[ix])
                {
                case ' ':
                case '-':
                    sb.append('_');
                    // The character after a space or dash is copied as is and skipped by the loop,
                    // even if it is another separator. "X-FORWARDED-FOR" becomes
                    // "X_Forwarded_For", and "a--b" becomes "a_-b". A trailing separator leaves a
                    // trailing underscore.
                    if (ix + 1 < chars.length)
                    {
                        sb.append(chars[++ix]);
                    }
                    break;
                default:
                    sb.append(Character.toLowerCase(chars[ix]));
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Formats a display name to improve readability.
     * Replaces spaces and underscores with hyphens and periods with spaces.
     * The first character is uppercase, all others are lowercase.
     *
     * @param  name  a display name
     * @return       the formatted display name
     */
    public static String formatDisplayName (String name)
    {
        final char chars[] = name.toCharArray();
        final StringBuffer sb = new StringBuffer(name.length());
        if (chars.length > 0)
        {
            // Unlike formatHeaderName, the character after a separator is lowercased too, so
            // "FIRST_NAME.X" becomes "First-name x".
            sb.append(Character.toUpperCase(chars[0]));
            for (int ix = 1; ix < chars.length; ++ix)
            {
                switch (chars[ix])
                {
                case ' ':
                case '_':
                    sb.append('-');
                    break;
                case '.':
                    sb.append(' ');
                    break;
                default:
                    sb.append(Character.toLowerCase(chars[ix]));
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Corrects a string to ends in a directory separator.
     * A leading "/" is kept.
     * Any multiple directory separators are processed as one separator.
     * If the last separator is missing, then a separator is added.
     * (ex: /////home/user becomes /home/user/, and //foo//dir/ becomes /foo/dir/)
     *
     * @param rawPath the path to process
     * @return        the corrected path
     */
    public static String fixPath (String rawPath)
    {
        String retString = "";
        // Only a leading forward slash is kept; a leading backslash is dropped like the other
        // separators.
        if (rawPath.startsWith("/") == true)
        {
            retString = "/";
        }

        // Backslash and forward slash both split tokens, and runs of them yield no empty tokens.
        // Each token is followed by File.separator, so the output separator depends on the
        // platform. On a "/" platform, "//foo\\dir" becomes "/foo/dir/". An empty input yields ""
        // and a separator-only input starting with "/" yields "/".
        StringTokenizer strToks = new StringTokenizer(rawPath, "\\/");
        while (strToks.hasMoreTokens())
        {
            String curTkn = strToks.nextToken();
            if (curTkn.equals("") == false)
            {
                retString += (curTkn + File.separator);
            }
        }
        return(retString);
    }

    /**
     * URL encodes a String using the given character set.
     *
     * @param  value   a String representing a name or value.
     * @param  charset the character set to encode with
     * @return         the String encoded
     */
    public static String encodeValue (String value, String charset)
    {
        try
        {
            value = URLEncoder.encode(value, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            log.error ("Error encoding value.", e);
            // This fallback runs only when the charset name is unsupported. It changes spaces to
            // '+' and leaves every other reserved character unencoded.
            value = value.replace(' ','+');
        }
        return value;
    }

    /**
     * URL decodes a String using the given character set.
     *
     * @param  value   a String representing a name or value.
     * @param  charset the character set to decode with
     * @return         the String decoded
     */
    public static String decodeValue (String value, String charset)
    {
        try
        {
            // URLDecoder throws IllegalArgumentException on a malformed escape such as "%zz", and
            // this method does not catch it.
            value = URLDecoder.decode(value, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            log.error ("Error decoding value.", e);
            // Mirrors the encodeValue fallback: only '+' becomes a space, and percent escapes stay
            // as they are.
            value = value.replace('+',' ');
        }
        return value;
    }
}
