/*
 * Holds one file view result with the exception and message recorded while producing it, as public
 * fields.
 */
package com.lorrovia.ios.fileview;

public class FileViewInstanceWrapper
{
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/fileview/Attic/FileViewInstanceWrapper.java,v 1.1.4.1 2006/12/19 18:30:16 devuser Exp $";

  public FileViewData fileViewData;
  public Exception exception;
  public String message;
}
