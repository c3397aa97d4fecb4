package com.lorrovia.ios.search;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A hit description without a pattern: the values of its properties, in their order, joined by
 * a space; empty values are skipped.
 */
public class ConcatPropertyHitDescription implements SearchHitDescription {

   private static final long serialVersionUID = 1;

   private Map<String, String> m_properties;

   public ConcatPropertyHitDescription(Map<String, String> properties) {
      m_properties = properties;
   }

   public String getDescription() {
      StringBuilder description = new StringBuilder();
      for (String value : m_properties.values()) {
         if (StringUtils.isBlank(value))
            continue;
         if (description.length() > 0)
            description.append(' ');
         description.append(value.trim());
      }
      return description.toString();
   }

   public Map<String, String> getProperties() {
      return m_properties;
   }
}
