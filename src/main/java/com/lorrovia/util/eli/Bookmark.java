/*
 * Holds one bookmark's fields as strings, along with XML-safe copies of the name, description, URL
 * and lawson-name, a children array, and per-language caches of translated name and description.
 * BookmarkManager sets the package-private fields directly when it loads records and links
 * children when it builds the tree. The padded keys are computed from the key and parent key the
 * first time they are requested and then kept.
 */
package com.lorrovia.util.eli;

import java.util.HashMap;

public class Bookmark
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/Bookmark.java,v 1.9.2.1.2.1 2007/01/10 23:31:21 devuser2 Exp $";

    /**
     * Padded keys are exactly this many characters long, so a longer key loses its leading
     * characters.
     */
    private static final int KEY_LENGTH = 15;

    String key = "";

    /**
     * Stays null until getPaddedKey is first called, so a later change to key is not reflected
     * here.
     */
    String paddedKey;

    String parentKey = "";

    String paddedParentKey;

    String seqNum = "";

    String name = "";

    String desc = "";

    String url = "";

    String dgif = "";

    String agif = "";

    String win = "";

    String width = "";

    String height = "";

    String menu = "";

    String tool = "";

    String dir = "";

    String loc = "";

    String status = "";

    String access = "";

    String level = "";

    String lawsonName = "";

    String nameXml;

    String descXml;

    String urlXml;

    String lawsonNameXml;

    /**
     * Null until BookmarkManager builds the tree; a bookmark with no children then gets an empty
     * array.
     */
    Bookmark[] children;

    /** Translated, XML-safe names keyed by language. */
    HashMap<String, String> xltNames = new HashMap<>();

    /** Translated, XML-safe descriptions keyed by language. */
    HashMap<String, String> xltDescriptions = new HashMap<>();

    public String getKey()
    {
        return key;
    }

    public String getPaddedKey()
    {
        // Computed once and cached; the getter is the only place this field is set.
        if (paddedKey == null)
        {
            paddedKey = padLeft(key);
        }
        return paddedKey;
    }

    public String getParentKey()
    {
        return parentKey;
    }

    public String getPaddedParentKey()
    {
        if (paddedParentKey == null)
        {
            paddedParentKey = padLeft(parentKey);
        }
        return paddedParentKey;
    }

    public String getSeqNbr()
    {
        return seqNum;
    }

    public String getName()
    {
        return name;
    }

    /** Returns the cached translated name for a language, or null. */
    public String getXltNameXml(String language)
    {
        if (xltNames.containsKey(language))
        {
            return xltNames.get(language).toString();
        }
        else
        {
            return null;
        }
    }

    /** Returns the cached translated description for a language, or null. */
    public String getXltDescXml(String language)
    {
        if (xltDescriptions.containsKey(language))
        {
            return xltDescriptions.get(language).toString();
        }
        else
        {
            return null;
        }
    }

    public String getNewWindow()
    {
        return win;
    }

    public String getAccess()
    {
        return access;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getUrl()
    {
        return url;
    }

    public String getNameXml()
    {
        return nameXml;
    }

    public String getDescXml()
    {
        return descXml;
    }

    public String getUrlXml()
    {
        return urlXml;
    }

    public Bookmark[] getChildren()
    {
        return children;
    }

    public Bookmark getCopy()
    {
        // The copy leaves children, the padded keys, the translation caches, width, height, access
        // and the unused display fields at their defaults, so the padded keys are recomputed from
        // the copied keys.
        Bookmark b = new Bookmark();
        b.key = this.key;
        b.parentKey = this.parentKey;
        b.seqNum = this.seqNum;
        b.name = this.name;
        b.desc = this.desc;
        b.win = this.win;
        b.url = this.url;
        b.nameXml = this.nameXml;
        b.descXml = this.descXml;
        b.urlXml = this.urlXml;
        b.lawsonName = this.lawsonName;
        b.lawsonNameXml = this.lawsonNameXml;
        return b;
    }

    public void setXltNameXml(String language, String xltName)
    {
        xltNames.put(language, xltName);
    }

    public void setXltDescXml(String language, String xltDescription)
    {
        xltDescriptions.put(language, xltDescription);
    }

    /** Pads a key with leading zeros to KEY_LENGTH characters. */
    private String padLeft(String key)
    {
        StringBuffer sb = new StringBuffer(key);
        // Inserts six zeros at the front until the buffer reaches KEY_LENGTH, which can overshoot;
        // for example "123" grows from 3 to 9 to 15 characters and becomes "000000000000123". An
        // empty key gives fifteen zeros.
        while (sb.length() < KEY_LENGTH)
        {
            sb.insert(0, "000000");
        }
        // Keeping the last KEY_LENGTH characters trims any overshoot; a 20-character key skips the
        // loop and loses its first five characters.
        return sb.substring(sb.length() - KEY_LENGTH);
    }

    @Override
    public String toString()
    {
        // Uses the raw name, description and URL rather than the XML-safe copies.
        return "<Bookmark" + " key=\"" + key + "\"" + " name=\"" + name
                + "\"" + " desc=\"" + desc + "\"" + " url=\"" + url + "\""
                + " dgif=\"" + dgif + "\"" + " agif=\"" + agif + "\""
                + " win=\"" + win + "\"" + " width=\"" + width + "\""
                + " height=\"" + height + "\"" + " menu=\"" + menu + "\""
                + " tool=\"" + tool + "\"" + " dir=\"" + dir + "\""
                + " loc=\"" + loc + "\"" + " status=\"" + status + "\"" + "/>";
    }
}
