package com.lorrovia.ios.search.common;

import com.lorrovia.grid.node.Node;

import java.util.Properties;

/**
 * Builds the keys used to look up grid proxies from connection properties, and fetches proxies
 * from the node registry.
 */
public final class ProxyUtils {
   
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/common/Attic/ProxyUtils.java,v 1.1.2.4 2009/02/09 03:38:39 jdoe Exp $";

   public static final String LSF_HOST_PROP = "com.lorrovia.ios.web.host";
   public static final String LSF_PORT_PROP = "com.lorrovia.ios.web.port";
   
   private ProxyUtils() {}
   
   /**
    * The cast to K is unchecked, so a proxy of the wrong type fails with ClassCastException at the
    * caller's use site, not here.
    */
   public static <K> K getProxy(Class<K> type) {      
      return (K) Node.getRegistry().getProxy(type);
   }
   
   public static <K> K getProxy(Class<K> type, String key) {
      return (K) Node.getRegistry().getProxy(type, key);                
   }
   
   /**
    * @param properties must contain host, port and dataArea properties
    * @return string composed of host:port:dataArea
    */
   public static String toDataAreaProxyKey(Properties properties) {
      
      StringBuilder keyBldr = new StringBuilder(toLSFNodeProxyKey(properties));
      keyBldr.append(":");
      keyBldr.append(getNonEmpty(properties, "com.lorrovia.ios.dataArea"));
      // The whole key is upper-cased, e.g. host "myhost", port "8080", dataArea "prod" gives
      // "MYHOST:8080:PROD".
      return keyBldr.toString().toUpperCase(); 
   }
   
   /**
    * This variant takes an explicit data area.
    * @param dataAreaProperties must contain host and port properties
    * @return string composed of host:port:dataArea
    */
   public static String toDataAreaProxyKey(Properties dataAreaProperties, String dataAreaName) {
      // The caller's properties become defaults, so the caller's object is left unchanged while
      // getProperty still finds host and port through it.
      Properties props = new Properties(dataAreaProperties);
      props.setProperty("com.lorrovia.ios.dataArea", dataAreaName);
      return toDataAreaProxyKey(props);
   }

   /**
    * @param properties must contain host and port properties
    * @return string composed of host:port
    */
   public static String toLSFNodeProxyKey(Properties properties) {
      
      StringBuilder keyBldr = new StringBuilder();
      keyBldr.append(getNonEmpty(properties, LSF_HOST_PROP));
      keyBldr.append(":");
      keyBldr.append(getNonEmpty(properties, LSF_PORT_PROP));      
      return keyBldr.toString().toUpperCase(); 
   }

   private static String getNonEmpty(Properties props, String key) {
      String prop = props.getProperty(key);      
      // Both absent and empty values are rejected, so no key ever holds an empty segment.
      if (prop == null || "".equals(prop)) {
         throw new IllegalArgumentException("Required property is missing: " + key);
      }

      return prop;
   }
}
