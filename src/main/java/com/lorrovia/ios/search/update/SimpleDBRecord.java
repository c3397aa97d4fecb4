/*
 * Holds one table row as column names mapped to string values, in the order the columns were
 * added.
 */
package com.lorrovia.ios.search.update;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple container for data from a table.
 */
public class SimpleDBRecord {
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/update/Attic/SimpleDBRecord.java,v 1.1.2.1 2010/01/28 20:53:31 jdoe Exp $";

  private Map<String, String> m_fieldNameToValue;

  public SimpleDBRecord() {
    // Re-adding a name replaces its value but keeps its first position.
    m_fieldNameToValue = new LinkedHashMap<String, String>();
  }

  public Collection<String> getFieldNames() {
    // A read-only view that still reflects later addField calls.
    return Collections.unmodifiableSet(m_fieldNameToValue.keySet());
  }

  public String getFieldValue(final String name) {
    // Returns null both for an absent field and for a field stored with a null value.
    return m_fieldNameToValue.get(name);
  }

  public void addField(final String name, final String value) {
    m_fieldNameToValue.put(name, value);
  }
}
