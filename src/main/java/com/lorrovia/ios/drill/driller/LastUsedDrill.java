package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;
import com.lorrovia.util.eli.EliEnv;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Functional Description:
 *    encapsulates the processing for the lstuseddrl table
 */
public class LastUsedDrill
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/LastUsedDrill.java,v 1.1.6.1 2006/12/19 18:29:59 jdoe Exp $";

   /**
    * INDEX_LUDSET1 - LUDSET index over
    *    RMID, PRODUCTLINE, SYSTEMCODE, CFKEYNBR
    */
   private static final int INDEX_LUDSET1 = 0;

   private static final Log log = LogFactory.getLog(LastUsedDrill.class);

   /**  Property name for configuration option */
   private static final String LASTUSED_BY_DA =
      "com.lorrovia.ios.drill.LastUsedByDataArea";

   /** used as part of the lstuseddrl key */
   private String m_rmid;
   /** used as part of the lstuseddrl key; may be blank */
   private String m_productLine;
   /** used as part of the lstuseddrl key */
   private String m_systemCode;
   /** used as part of the lstuseddrl key */
   private String m_CFKeyNbr;

   /**
    *  Constructor.
    *  @param rmid value for the rmid column in the lstuseddrl table
    *  @param productLine value for the productLine column in the
    *    lstuseddrl table
    *  @param sysCode value for the systemCode column in the lstuseddrl table
    *  @param cfKeyNbr value for the cfKeyNbr column in the lstuseddrl table
    *  @throws AgentException
    */
   public LastUsedDrill(String rmid, String productLine, String sysCode,
      String cfKeyNbr) throws AgentException
   {
      // The key fields are fixed for the object's lifetime, so every update and read on this
      // object targets the same lstuseddrl row.
      m_rmid = rmid;
      m_systemCode = sysCode;
      m_CFKeyNbr = cfKeyNbr;
      final EliEnv env = EliEnv.getInstance();
      // Only the value "true", in any case, keeps the product line. A missing property defaults to
      // "false".
      if ("true".equalsIgnoreCase(env.getProperty(LASTUSED_BY_DA, "false")))
      {
         m_productLine = productLine; // column used
      }
      else
      {
         // A blank product line makes all product lines share one row per rmid, system code and
         // key number.
         m_productLine = "";          // column not used
      }
   } // end ctor

   /**
    *  Writes the supplied ruleId to the lstuseddrl table, using the *fixed*
    *  fields used to construct this object.
    *  Working data area is ASSUMED to be gen
    *  Since the key fields are fixed for this object, an existing record
    *  will be updated if found, otherwise a new record will be inserted.
    *
    *  @param ruleId may not be null, may be blank
    *  @return true if the lstuseddrl table was updated/created.
    */
   public boolean update(String ruleId)
   {
      boolean success = false;

      // This is opened before the try, so a SystemRuntimeException from getGenDA leaves nothing
      // for the finally block to close.
      final DBDataArea gen = getGenDA();

      DBFile ludFile = null;

      try
      {
         ludFile = gen.openFile("lstuseddrl", 0, 4);

         if (ludFile == null)
         { // null output parameter means failure
            log.error("Unable to update lstuseddrl record; null handle to" +
               " lstuseddrl table returned");
            return false;
         }

         final DBKey[] keys = makeKeysForLudset1Index(ludFile);

         // The find, lock and write below run inside one transaction, and the finally block ends
         // it on every path.
         gen.beginTransaction();

         // When a row exists, only its RULEID is overwritten, because its key columns already
         // match.
         DBRecord record = ludFile.findAndLock(INDEX_LUDSET1, keys);
         if (record != null)
         {
            ludFile.getField("RULEID").putString(record, 0, ruleId);
            ludFile.update(record);
            success = true;

         } // end record found and locked
         else
         { // record not found; create one
            record = ludFile.newRecord();
            populateNewRecord(ludFile, record, ruleId);
            // A new row carries all four key columns, so the next find over the same index locates
            // it.
            ludFile.insert(record);
            success = true;

         } // end record not found; create one
      }
      catch (IOException ioe)
      {
         log.error("Database Error: Could not update LastUsedDrill", ioe);
      }
      catch (OPFDuplicateElementException e)
      {
         log.error("Duplicate Exception: Could not update LastUsedDrill", e);
      }
      catch (OPFStaleElementException e)
      {
         log
            .error("OPFStaleElementException: Could not update LastUsedDrill",
               e);
      }
      finally
      {
         gen.endTransaction();
         if (ludFile != null)
         {
            ludFile.close();
         }
         // The data area is opened on each call and closed here after the file, so no handle
         // outlives the method.
         gen.close();
      }

      // false means either nothing was written or a checked database error was logged. Unchecked
      // exceptions propagate instead of reaching this line.
      return success;
   } // end update

   /**
    *  Read and returns the RULEID column from the record in the lstuseddrl table
    *  using the keys for this object.
    *  Working data area is ASSUMED to be gen
    *
    *  @return The ruleId, possibly blank, or null if record could not be
    *    inquired upon.
    */
   public String findLastUsedRule()
   {
      DBRecord record = null;

      String ruleId = null;

      final DBDataArea gen = getGenDA();

      DBFile ludFile = null;

      try
      {
         ludFile = gen.openFile("lstuseddrl", 0, 0);

         if (ludFile == null)
         { // null output parameter means failure
            log
               .error("Unable to inquire on lstuseddrl; null handle to lstuseddrl table returned");
            return null;
         }

         final DBKey[] keys = makeKeysForLudset1Index(ludFile);

         // This is a plain find, with no lock and no transaction, since this path only reads.
         record = ludFile.find(INDEX_LUDSET1, keys);

         if (record != null)
         {
            // An all-space RULEID comes back as an empty string. null is kept for a missing row or
            // a read error.
            ruleId = ludFile.getField("RULEID").getString(record, 0).trim();
         }
      }
      catch (IOException ioe)
      {
         log.error("Database Error: Could not inquire on LastUsedDrill", ioe);
      }
      finally
      {
         if (ludFile != null)
         {
            ludFile.close();
         }
         gen.close();
      }

      return ruleId;
   }

   /**
    *  Returns the gen DBDataArea object.
    *  May print to error log.
    *  @throw SystemRuntimeException if gen could not be opened.
    */
   private DBDataArea getGenDA()
   {
      DBDataArea gen = null;

      try
      {
         // The user is built from rmid, so each call opens gen as that user.
         gen = DBDataArea.open("gen", "lastUsedDrill", DBUser
            .makeUser(m_rmid));
         return gen;
      }
      catch (FileNotFoundException e)
      {
         log.error("unable to open gen");
         // Both failures become unchecked exceptions, so callers of update and findLastUsedRule
         // get an exception here rather than false or null.
         throw new SystemRuntimeException("Lawson Database", e);
      }
      catch (IOException e)
      {
         log.error("unable to open gen, IOException");
         throw new SystemRuntimeException("Lawson Database", e);
      }
   }

   /**
    *  Returns an array of keys for the supplied file, for the INDEX_LUDSET1
    *    index.
    */
   private DBKey[] makeKeysForLudset1Index(DBFile ludFile)
   {
      DBKey[] keys = null;

      final DBField[] keyFields = ludFile.getIndexFields(INDEX_LUDSET1);

      // Values must follow the index field order RMID, PRODUCTLINE, SYSTEMCODE, CFKEYNBR. An index
      // with fewer than four fields throws ArrayIndexOutOfBoundsException.
      keys = new DBKey[4];

      keys[0] = keyFields[0].makeKey(m_rmid);
      keys[1] = keyFields[1].makeKey(m_productLine);
      keys[2] = keyFields[2].makeKey(m_systemCode);
      keys[3] = keyFields[3].makeKey(m_CFKeyNbr);

      return keys;
   }

   private void populateNewRecord(DBFile ludFile, DBRecord ludRec, String ruleId)
   {
      ludFile.getField("RMID").putString(ludRec, 0, m_rmid);
      ludFile.getField("PRODUCTLINE").putString(ludRec, 0, m_productLine);
      ludFile.getField("SYSTEMCODE").putString(ludRec, 0, m_systemCode);
      ludFile.getField("CFKEYNBR").putString(ludRec, 0, m_CFKeyNbr);
      ludFile.getField("RULEID").putString(ludRec, 0, ruleId);
   }
} // end class LastUsedDrill
