/*
 * Resolves a help XML file under the configured help directory and returns it either as its raw
 * text or transformed through the directory's formhelp.xsl stylesheet. getHelp reads the directory
 * from EliEnv once into the static _HELPDIR and builds the file path from it. It rejects any path
 * that resolves outside that directory with isWithin, then picks the raw or transformed branch
 * from the output argument.
 */
package com.lorrovia.ios.help;

import com.lorrovia.util.eli.EliEnv;
import com.lorrovia.util.eli.xslt.LawTransform;
import com.lorrovia.util.eli.xslt.LawXsltException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.CharBuffer;
import java.util.Hashtable;

import javax.xml.transform.Source;

public class LawHelp {
  // ************* Class Constants ********************
  
  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/help/Attic/LawHelp.java,v 1.1.4.1.2.3 2008/04/03 02:33:45 devone Exp $";
  
  /**
   * Empty until the first getHelp call fills it; after that it holds the directory with a trailing
   * slash and is shared by every caller.
   */
  public static String _HELPDIR = "";        // Eli help directory
  private static EliEnv env = null;
  
  // ************** Methods *************************
  
  
  public static String getHelp(String language, String filePath, Hashtable parms, String output)
    throws IOException, LawXsltException {
    
    InputStream xmlContent = null;
    InputStream xslContent = null;
    
    // ****** Effort to set the Help Dir should only run once
    if ("".equals(_HELPDIR)) {
      env = EliEnv.getInstance();
      _HELPDIR = env.getProperty("helpdir");
      if ("NOTFOUND".equals(_HELPDIR)) {
        throw new IOException("HELP Directory Not Defined");
      }
    }
    
    if (!_HELPDIR.endsWith("/")) {
      _HELPDIR += "/";
    }
    
    // A slash follows the language only when filePath lacks a leading one, so with help dir /h/
    // and language en, forms/a.xml gives /h/en/forms/a.xml and /a.xml gives /h/en/a.xml.
    if (!filePath.startsWith("/")) {
      language += "/";
    }
    
    String xmlFileName = _HELPDIR + language + filePath;
    
    File xmlFile = new File(xmlFileName);
    // Paths whose canonical form falls outside the help directory, for example through ..
    // segments, end the call here before any file is opened.
    if (!isWithin(new File(_HELPDIR), xmlFile)) {
      throw new IOException("Help file not found: " + language + filePath);
    }
    xmlContent = new FileInputStream(xmlFile);
    try {
      
      if ("XML".equals(output.toUpperCase())) {
        FileReader reader = new FileReader(xmlFile);
        try {
          // The buffer is sized from the file's byte length; the loop reads until read returns
          // zero or -1, and flip limits toString to the characters actually read.
          CharBuffer xmlBuffer = CharBuffer.allocate((int)xmlFile.length());
          while (reader.read(xmlBuffer) > 0) {
          }
          xmlBuffer.flip();
          return xmlBuffer.toString();
        } finally {
          reader.close();
        }
      }
      
      String xslFile = _HELPDIR + "formhelp.xsl";
      xslContent = new FileInputStream(new File(xslFile));
      
      String ret = null;
      Source xmlSrc = LawTransform.getSource(xmlContent);
      Source xslSrc = LawTransform.getSource(xslContent);
      if (parms == null) {
        ret = LawTransform.transform(xmlSrc, xslSrc);
      } else {
        ret = LawTransform.transform(xmlSrc, xslSrc, parms);
      }
      if (ret == null) {
        throw new IOException("Transform output is null.");
      }
      return ret;
    } finally {
      xmlContent.close();
      if (xslContent != null) {
        xslContent.close();
      }
    }
  }
  
  /**
   * Walks from the file's canonical path up through each parent and returns true once one equals
   * the canonical base, so the base directory itself also counts as within.
   */
  private static boolean isWithin(File baseDir, File file) throws IOException {
    File base = baseDir.getCanonicalFile();
    for (File f = file.getCanonicalFile(); f != null; f = f.getParentFile()) {
      if (f.equals(base)) {
        return true;
      }
    }
    return false;
  }
}
