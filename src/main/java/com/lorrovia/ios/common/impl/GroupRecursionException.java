/*
 * Unchecked exception naming both groups of a parent/child relation as two properties,
 * parentGroupName and childGroupName, after passing the message up.
 */
package com.lorrovia.ios.common.impl;

/**
 * Error to throw when a parent/child group relation would be recursive
 */
public class GroupRecursionException extends AttributableRuntimeException
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/GroupRecursionException.java,v 1.1.4.1 2007/10/22 15:46:06 benb Exp $";

   public GroupRecursionException (String _parent, String _child,
                                   String _message)
   {
      super(_message);
      super.addProperty(PARENTGROUP,_parent);
      super.addProperty(CHILDGROUP,_child);
   }

   /**
    * Public so callers can read the two values back with getProperty(PARENTGROUP) and
    * getProperty(CHILDGROUP).
    */
   public static final String PARENTGROUP = "parentGroupName";
   public static final String CHILDGROUP  =  "childGroupName" ;
}
