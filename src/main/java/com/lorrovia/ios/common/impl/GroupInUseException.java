package com.lorrovia.ios.common.impl;

/**
 * Error to throw if attempting to delete a group that is still in use
 */
public class GroupInUseException extends AttributableRuntimeException
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/Attic/GroupInUseException.java,v 1.1.4.1 2007/10/22 15:46:06 benb Exp $";

   public GroupInUseException (String _groupName, String _message)
   {
      super(_message);
      // super.addProperty calls the base method directly, so an override in a subclass would not
      // run here.
      super.addProperty(KEYNAME,_groupName);
   }


   private static final String KEYNAME = "groupName";
}
