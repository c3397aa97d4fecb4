package com.lorrovia.ios.agent;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

import java.util.Locale;

/**
 * Checked exception thrown by the IOS code to signal various erroneous conditions
 */
public class AgentException extends ActionException {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/Attic/AgentException.java,v 1.3.2.1 2006/12/19 18:29:38 userA Exp $;";

    /**
     * A warning level for this exception
     */
    public static final int WARNING = 0;
    /**
     * An error level for this exception
     */
    public static final int ERROR = 1;

    /**
     * Resource bundle key. It is also passed to the superclass, and ExceptionXmlFormat uses it to
     * look up the text.
     */
    private String m_key;

    /**
     * Values for the {n} placeholders in the bundle text. May be null, which leaves every
     * placeholder as written.
     */
    private String[] m_params;

    /**
     * Holds WARNING or ERROR and is written as the level attribute of the XML error. setLevel
     * stores any int as given.
     */
    private int m_level;

    /**
     * Constructs a AgentException exception without a detailed message.
     *
     * @param key The resource bundle key for this exception
     */
    public AgentException(String key) {
        this(key, null, null);
    }

    /**
     * Constructs a AgentException exception with a detailed message.
     *
     * @param key    resource bundle key
     * @param params resource bundle arguments
     */
    public AgentException(String key, String[] params) {
        this(key, params, null);
    }

    /**
     * Constructs a AgentException exception without a detailed message, wrapping
     * the specified cause exception
     *
     * @param key The resource bundle key for this exception
     */
    public AgentException(String key, Throwable cause) {
        this(key, null, cause);
    }

    /**
     * Constructs a AgentException exception with a detailed message, wrapping
     * the specified cause exception
     *
     * @param key    resource bundle key
     * @param params resource bundle arguments
     */
    public AgentException(String key, String[] params, Throwable cause) {
        super(key, cause);
        setMessageArguments(params);
        m_key = key;
        m_params = params;
        // Every new instance starts at ERROR; a caller lowers it with setLevel(WARNING).
        m_level = ERROR;
    }

    /**
     * Return the fully populated error message Uses the resourcebundle and the current locale
     */
    public String getXmlMessage() {
        // The text is looked up again on each call, so it comes from the bundle, not from the
        // superclass message.
        return ExceptionXmlFormat.getMessage(m_key, m_params);
    }

    /**
     * Return the fully populated error message by using the input locale
     */
    public String getXmlMessage(Locale locale) {
        return ExceptionXmlFormat.getMessage(m_key, m_params, locale);
    }

    /**
     * Return the key associated with this exception
     */
    public String getKey() {
        return m_key;
    }

    /**
     * Return the level
     */
    public int getLevel() {
        return m_level;
    }

    /**
     * Set the level
     *
     * @param level
     */
    public void setLevel(int level) {
        m_level = level;
    }

    /**
     * Returns the parameters used for this message.
     */
    public String[] getParameters() {
        // Returns the stored array itself, so a caller's changes to it show up in later formatted
        // messages.
        return m_params;
    }
}
