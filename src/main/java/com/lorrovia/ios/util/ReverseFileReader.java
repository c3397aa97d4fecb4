/*
 * Reads a file's lines from the end backwards, keeping a byte position that moves toward the start
 * as lines are taken. The constructor sets that position to the last byte, readLine scans back to
 * the previous line break and returns the bytes after it, and getNLines puts several lines back
 * into file order.
 */
package com.lorrovia.ios.util;

import com.lorrovia.rdtech.util.Translate;

import java.io.RandomAccessFile;

public class ReverseFileReader {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/ReverseFileReader.java,v 1.1.16.5 2010/04/06 01:10:07 devtwo Exp $" ;
  private RandomAccessFile randomfile;
  private long position;
  private StringBuffer returnLog;
  // OS400 line-feeds are 0x25 (EBCDIC)
  private static final int LINEFEED = Translate.OS400 ? 0x25 : 0x0a;
  private static final int CARRIAGE_RETURN = 0x0d;

  public ReverseFileReader(String filename) throws Exception {
    randomfile = new RandomAccessFile(filename, "r" );
    try {
      position = randomfile.length();
      randomfile.seek(position);
      // At the file length readLine returns null, so the loop moves the position back to the last
      // byte, or to -1 for an empty file.
      String thisLine = randomfile.readLine();
      while(thisLine == null) {
        position--;
        if (position < 0) break;
        randomfile.seek(position);
        thisLine = randomfile.readLine();
        randomfile.seek(position);
      }
    } catch (Exception e) {
      randomfile.close();
      throw e;
    }
  }

  public void close() throws Exception {
    randomfile.close();
  }

  public String getNLines(int lineCount) throws Exception {
    returnLog = new StringBuffer();
    for( int lineCtr=0; lineCtr<lineCount; lineCtr++ ) {
      String line = this.readLine();
      if(line == null) break;
      // Lines arrive last-first and each is inserted at the front, so every line except the file's
      // final one gets a trailing separator.
      if(lineCtr > 0) {
        returnLog.insert(0, line + "\n");
      } else {
        returnLog.insert(0, line);
      }
    }
    return returnLog.toString();
  }

  private String readLine() throws Exception {
    long lineEnd = position;
    long lineStart = 0;

    if ( position < 0 ) return null;

    while ( position >= 0 ) {
      randomfile.seek(position);
      int thisCode = randomfile.readByte();

      if ( thisCode == CARRIAGE_RETURN || thisCode == LINEFEED) {
        lineStart = position + 1;
        // a line break at the start of the file has no preceding byte
        int nextCode = -1;
        if ( position > 0 ) {
          randomfile.seek(position-1);
          nextCode = randomfile.readByte();
        }

        // A CR/LF pair in either order counts as one break, while two lone line feeds give an
        // empty line between them.
        if( ( thisCode == LINEFEED && nextCode == CARRIAGE_RETURN ) || 
            ( thisCode == CARRIAGE_RETURN && nextCode == LINEFEED ) ) {
          position--;
        }
        
        position--;
        break;
      }
      position--;
    }

    // Bytes run from just after the break up to the old position inclusive, so a file that ends in
    // a line break first yields an empty line.
    byte[] lineBytes = new byte[(int) (lineEnd - lineStart + 1)];
    randomfile.seek(lineStart);
    randomfile.readFully(lineBytes);
    return new String(lineBytes);
  }

}
