package com.lorrovia.ios.common.impl;

/**
 * Encapsulates low level data write failures
 * into a set of tags:
 * <p/>
 * fileName (string) : The file or table that was being written.
 * </p>
 * <p/>
 * dataArea  (string) :  The data area the file belongs to; always "gen" here.
 * </p>
 */
public class DBWriteException extends AttributableRuntimeException
{
   /**
    * Unlike DBAccessException there is no dataArea parameter, so it is always "gen". A null
    * fileName becomes an empty string.
    */
   public DBWriteException (String fileName, String message)
   {
      super(message);
      addProperty("fileName", fileName);
      addProperty("dataArea", "gen");
   }

   public DBWriteException (String fileName, String message, Throwable cause)
   {
      super(message, cause);
      addProperty("fileName", fileName);
      addProperty("dataArea", "gen");
   }
}
