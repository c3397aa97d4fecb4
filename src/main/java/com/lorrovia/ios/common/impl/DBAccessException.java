package com.lorrovia.ios.common.impl;

/**
 * Encapsulates low level data access failures
 * into a set of tags:
 * <p>
 *  fileName (string) : The file or table that was
 *                      being accessed.
 * </p>
 * <p>
 * dataArea  (string) :  The data area the file belongs to;
 *                       "gen" when not given by the caller.
 * </p>
 */
public class DBAccessException extends AttributableRuntimeException
{
   /**
    * Forms without a dataArea argument fill it with "gen", so the dataArea property is always
    * present.
    */
   public DBAccessException (String fileName, String message)
   {
      super(message);
      addProperty("fileName", fileName);
      addProperty("dataArea", "gen");
   }

   public DBAccessException (String fileName, String message, Throwable cause)
   {
      super(message, cause);
      addProperty("fileName", fileName);
      addProperty("dataArea", "gen");
   }



   /**
    * An explicit null dataArea is stored as an empty string, not as "gen".
    */
   public DBAccessException (String fileName, String dataArea, String message)
   {
      super(message);
      addProperty("fileName", fileName);
      addProperty("dataArea", dataArea);
   }

   /**
    * Same rule as above: the dataArea is stored as given.
    */
   public DBAccessException (String fileName, String dataArea, String message, Throwable cause)
   {
      super(message, cause);
      addProperty("fileName", fileName);
      addProperty("dataArea", dataArea);
   }
}
