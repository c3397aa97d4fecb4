package com.lorrovia.ios.jobs.report;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Streams the contents of a report file to an output stream
 */
public class ReportStreamer {

  private static final Log log = LogFactory.getLog(ReportStreamer.class);
  
  /**
   * Block size in bytes for every read and write: 10240 bytes, or 10K.
   */
  private static final int MAXBYTES = 10240;

  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/Attic/ReportStreamer.java,v 1.1.2.8 2009/04/03 02:34:49 devtwo Exp $";
  /**
   * Data members
   */
  private FileChannel m_channel; 

  /**
   * Wraps the caller's stream, so close() also closes the caller's stream.
   */
  protected BufferedOutputStream m_bos;
  protected BufferedInputStream m_bis;
 



  /**
   * Constructor
   * @param _out OutputStream in which the report will be streamed
   * @param _rptFile File containing report contents
   */
  public ReportStreamer(OutputStream _out, File _rptFile) {
      
      RandomAccessFile raFile = null;
      try {
         // The file is opened read-only. Its channel stays open until close().
         raFile = new RandomAccessFile(_rptFile, "r");
      } catch (FileNotFoundException fne) {
        if (log.isErrorEnabled()) {
          log.error("constructor: report file not found", fne);
        }  
      }
    m_channel = raFile.getChannel();
    m_bos = new BufferedOutputStream(_out);
  }
  
  
  
  
  
  
  /**
   * Reads the report from the file and streams it to the output stream
   * specified in the constructor
   */
  public void streamReport() throws IOException {
    
    //Read the report file and write it out in blocks of up to 10K
    ByteBuffer byteBuff = ByteBuffer.allocate(MAXBYTES);
    
    int amtRead = 0;
    while (true) {
      
      // This read advances the channel position. A second call after reaching the end therefore
      // writes nothing.
      amtRead = m_channel.read(byteBuff);
      
      //Did we reach the end of the file?
      if (amtRead <= 0) {
        break;
      }
      
      //Get the bytes from the buffer
      byte[] data = byteBuff.array();
      
      m_bos.write(data, 0, amtRead);
      // Flushing after each block sends data on as it is read instead of holding it in the buffer.
      m_bos.flush();
      
      // Resets the position so the next read refills the array from index 0, which the write above
      // relies on.
      byteBuff.clear();
    }
  }
    
  
    
    
  
  
  
  /**
   * Stream the array contents to the output stream
   */
  public void stream(byte[] data) throws IOException {
    // Writes in slices of at most MAXBYTES, flushing after each. For example, 25000 bytes go out
    // as 10240, 10240 and 4520. An empty array writes nothing.
    int length = data.length;
    int offset = 0;
    
    while (length > 0) {
      if (length > MAXBYTES) {
        m_bos.write(data, offset, MAXBYTES);
        offset = offset+MAXBYTES;
        length = length-MAXBYTES;
      } else {
        m_bos.write(data, offset, length);
        offset = offset+length;
        length=0;
      }
      m_bos.flush();
    }
  }
  
  
  
  
  
  
  
  /**
   * Stream the byte range of the report file specified.
   * @param _validator ByteArrayValidator - if null, then do nothing.
   */
  public void streamPage(int _offset, int _length, ByteArrayValidator _validator) 
      throws IOException {
    //Read the requested range of the report file and write it out in
    //blocks of up to 10K
    ByteBuffer byteBuff = null;
    // When the request is smaller than a block, the buffer is sized to it so no bytes past the
    // range are read. For example, offset 100 and length 3000 read bytes 100 to 3099.
    if (_length < MAXBYTES) {
      byteBuff = ByteBuffer.allocate(_length);
    } else {
      byteBuff = ByteBuffer.allocate(MAXBYTES);
    }
    int amtRead = 0;
    int currOffset = _offset;
    int currLength = _length;
    
    while (true) {
      
      // Positional read that leaves the channel position unchanged, so streamReport is not
      // affected.
      amtRead = m_channel.read(byteBuff, currOffset);
      
      //Did we reach the end of the file?
      if (amtRead <= 0) {
        // Also ends the loop once the remaining length is zero, because a zero-capacity buffer
        // reads 0 bytes.
        break;
      }
      
      //Get the bytes from the buffer
      byte[] data = byteBuff.array();
      
      if (_validator != null) {
        
        //Validate the data
        _validator.validate(data);
        
      }
      
      m_bos.write(data, 0, amtRead);
      m_bos.flush();
      
      currLength = currLength-amtRead;
      currOffset = currOffset+amtRead;
      
      // The last partial block gets a buffer of exactly the remaining size. For example, length
      // 25000 reads 10240, 10240, then 4520.
      if (currLength < MAXBYTES) {
        byteBuff = ByteBuffer.allocate(currLength);
      } else {
        byteBuff.clear();
      }
    }
  }
  
  
  
  
  /**
   * Closes the output, then the input, then the channel. The first IOException is rethrown
   * unchecked after the channel is closed, and the remaining closes are skipped.
   */
  public void close() {
 
    try {
      if (m_bos != null ) {
        m_bos.close();
      }
      // Nulled so that a repeated close() skips this stream.
      m_bos=null;
    } catch (IOException ioe) {
      if (log.isErrorEnabled()) {
        log.error("ReportStreamer:close(): IOException occurred while closing output buffer.");
      }
      closeChannelQuietly();
      throw new RuntimeException("ReportStreamer:close(): IOException occurred.", ioe);
    }
    
    try {
      if (m_bis != null) {
        m_bis.close();
      }
      m_bis=null;
    } catch (IOException ioe) {
      if (log.isErrorEnabled()) {
        log.error("ReportStreamer:close(): IOException occurred while closing input buffer.");
      }
      closeChannelQuietly();
      throw new RuntimeException("ReportStreamer:close(): IOException occurred.", ioe);
    }
    
    
    try {
      if (m_channel != null) {
        m_channel.close();
      }
    } catch (IOException ioe) {
      if (log.isErrorEnabled()) {
        log.error("ReportStreamer:close(): IOException occurred while closing File channel.");
      }
      throw new RuntimeException("ReportStreamer:close(): IOException occurred.", ioe);
    }
    
  }
  
  
  
  
  
  
  /**
   * Closes the channel, logging any IOException instead of throwing it.
   */
  private void closeChannelQuietly() {
    try {
      if (m_channel != null) {
        m_channel.close();
      }
    } catch (IOException ioe) {
      if (log.isErrorEnabled()) {
        log.error("ReportStreamer:close(): IOException occurred while closing File channel.", ioe);
      }
    }
  }

  /**
   * streamPage passes each block's backing array here before that block is written.
   */
  public interface ByteArrayValidator {
    
    /**
     * Validates the data read from the report file
     */
    public void validate(byte[] data);
  }
}
