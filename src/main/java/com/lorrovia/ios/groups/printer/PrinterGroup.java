package com.lorrovia.ios.groups.printer;

import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.groups.Group;
import com.lorrovia.ios.groups.Item;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrinterGroup implements Group 
{
   private static final long serialVersionUID = 1L;

   private static Log log = LogFactory.getLog(PrinterGroup.class);

   // Constants for files, fields, and indexes.
   private static final String FILE_PRINTER = "PRINTER";
   private static final String FILE_PRTGRP = "PRTGRP";
   private static final String FILE_PRTGRPDTL = "PRTGRPDTL";

   private static final String FIELD_COMMAND = "COMMAND";
   private static final String FIELD_DESCRIPTION = "DESCRIPTION";
   private static final String FIELD_PRINTERGROUP = "PRINTERGROUP";
   private static final String FIELD_PRINTERNAME = "PRINTERNAME";
   private static final String FIELD_TYPE = "TYPE";

   private static final String INDEX_PGDSET1 = "PGDSET1";
   private static final String INDEX_PGPSET1 = "PGPSET1";
   private static final String INDEX_PRTSET1 = "PRTSET1";

   /**
    * Byte.toString gives the decimal code, not the letter: 'P' becomes "80" and 'G' becomes "71",
    * so TYPE values are compared against these digit strings.
    */
   private static final String PRINTER_TYPE = Byte.toString((byte)'P');
   private static final String PRINTER_GROUP_TYPE = Byte.toString((byte)'G');

   private static final String GROUP_NAME = "PrinterGroup";
   private static final String ITEM_NAME = "Printer";

   private String m_name;
   private String m_description;
   private List<Item> m_items;

   /**
    * Creates <code>PrinterGroup</code> object by initializing object properties
    * with the values specified.  This creation of this class is
    * limited to the getPrinterGroup method of this class. 
    *
    * @param _name the name of this <code>PrinterGroup</code> object.
    * @param _description the description of this <code>PrinterGroup</code> object.
    * @param _items the printers currently associated with this printer group.
    */
   private PrinterGroup(String _name, String _description, List<Item> _items)
   {
      m_name = _name;
      m_description = _description;
      m_items = _items;
   }

   public String getName() 
   { 
      return m_name; 
   }

   public String getDescription() 
   {
       return m_description;
   }

   public List<Item> getItemsInGroup() 
   {
      return m_items;
   }

   public List<Item> getItemsInGroup(int _offset, int _size) 
   {
      // An offset below zero, or at or past the end, yields -1 and forces an empty result. With 5
      // items, offset 3 and size 10 give items 3 and 4, and offset 5 gives an empty list.
      int fromIndex = (_offset > -1 && _offset < m_items.size() ? _offset : -1);
      int toIndex = (_size < m_items.size() - _offset ? _offset + _size : m_items.size());
      List<Item> tmp;

      // A negative size also gives an empty list. A non-empty result is a subList view backed by
      // the group's shared list, not a copy.
      if(fromIndex != -1 && _size >= 0)
         tmp = m_items.subList(fromIndex, toIndex);
      else
         tmp = new ArrayList<Item>();

      return tmp;
   }

   public Integer getSize() 
   {
       return m_items.size();
   }

   public Boolean isEmpty() 
   {
      return m_items.isEmpty();
   }

   public Boolean isItemInGroup(Item _item) 
   {
      return m_items.contains(_item);
   }

   public Boolean isItemInGroup(String _item) 
   {
      // The item name(s) may have trailing spaces.
      for(Item item : m_items)
      {
         // Only the argument needs trimming; stored names were trimmed when read from the data
         // store.
         if(item != null && item instanceof Printer 
            && item.getName().equals(StringUtils.trim(_item)))
               return true;
      }

      return false;
   }

   /**
    * Obtains a <code>PrinterGroup</code> from the data store.
    *
    * @param _rmid the current workspace identifier.
    * @param _groupName printer group to be displayed.
    *
    * @return a <code>PrinterGroup</code> object.
    *
    * @throws <code>RecordNotFoundException</code> if the requested printer group is not found. 
    */
   public static synchronized PrinterGroup getPrinterGroup(String _rmid, String _groupName)
   {
      // The method is static synchronized, so two callers missing on the same group are served one
      // after the other rather than building it side by side.
      LawsonCache<String, PrinterGroup> printerGroupCache = new LawsonCache<String, PrinterGroup>(
         LawsonCacheManager.getInstance().getCache("printerGroupCache"));

      // The cache key is the caller's string as given, untrimmed, while the group's own name is
      // read trimmed from the record.
      PrinterGroup printerGroup = printerGroupCache.getEntry(_groupName);

      if(printerGroup == null)
      {
         // A transaction is opened only on a cache miss; the try either commits or, on a
         // RuntimeException, rolls back.
         TransactionController.begin(_rmid);

         try
         {
            List<String> groupNames = new ArrayList<String>(1);
            List<Item> printers = new ArrayList<Item>();

            // Add the initial group.
            groupNames.add(_groupName);

            // Obtain the printers associated with the requested printer group as well
            // as any printer groups associated with it. 
            DBFile printerGroupDetailFile = TransactionController.getFile(FILE_PRTGRPDTL, 0);
            int printerGroupDetailFileIndex = printerGroupDetailFile.getIndexNbr(INDEX_PGDSET1);
            DBField[] printerGroupDetailFields = printerGroupDetailFile.getIndexFields(printerGroupDetailFileIndex);
            DBKey[] printerGroupDetailKeys = new DBKey[printerGroupDetailFields.length];

            // groupNames grows while it is walked, so the size is re-read each pass. Nested groups
            // are expanded breadth-first, and the contains check below reads each group once, so
            // cycles between groups end.
            for(int i = 0; i < groupNames.size(); i++)
            {
               // The key array is reused for every group; only its first slot is set.
               printerGroupDetailKeys[0] = printerGroupDetailFields[0].makeKey(groupNames.get(i));

               DBRecord record = printerGroupDetailFile.firstRange(printerGroupDetailFileIndex,
                  printerGroupDetailKeys);
     
               // Obtain all the printers associated with a printer group and recurse any
               // printer groups associated with newly added printer group.
               while(record != null)
               {
                  String itemName = StringUtils.trim(printerGroupDetailFile.getField(
                     FIELD_PRINTERNAME).getString(record, 0));

                  String type = StringUtils.trim(printerGroupDetailFile.getField(FIELD_TYPE).getString(
                     record, 0));

                  // Rows whose type is neither the printer code nor the group code are skipped.
                  if(PRINTER_TYPE.equals(type))
                  {
                     Printer printer = createPrinter(itemName);

                     // A detail row naming a printer missing from PRINTER is logged and dropped;
                     // the group is still built.
                     if(printer == null)
                     {
                        // Log a non-existant printer warning.
                        String groupName = StringUtils.trim(groupNames.get(i));
                        log.warn(groupName + " Group - " + ITEM_NAME + " " + itemName + " does not exist.");
                     }
                     else if(!printers.contains(printer))
                     {
                        // Printers are kept once by name through Printer.equals, in first-found
                        // order, even when reached through several nested groups.
                        printers.add(printer);
                     }
                  }
                  else if(PRINTER_GROUP_TYPE.equals(type))
                  {
                     if(!groupNames.contains(itemName))
                        groupNames.add(itemName);
                  }

                  record = printerGroupDetailFile.nextRange(printerGroupDetailFileIndex);
               }
            }

            // Create the printer group object with the pertinent data obtained from the data store.
            printerGroup = createPrinterGroup(_groupName, printers);

            // Add the printer group to cache to be used for future requests.
            printerGroupCache.putEntry(_groupName, printerGroup);

            TransactionController.commit();
         }
         catch(RuntimeException re)
         {
            TransactionController.rollback();
            throw re;
         }
      }

      // A printer group was not found.
      if(printerGroup == null)
      {
         // Reached when PRTGRP has no header row for the name, even if detail rows were found.
         String methodSignature = GROUP_NAME + ":" + "getPrinterGroup(): ";
         RecordNotFoundException rnfe = new RecordNotFoundException(GROUP_NAME,
            methodSignature + "Printer group not found.");
         rnfe.addProperty(GROUP_NAME, _groupName);
         throw rnfe;
      }

      return printerGroup;
   }

   /**
    * Creates a <code>Printer</code> with the values associated with the specified record.  This method
    * will return null if the specified record does not exist.
    *
    * @param _printerName the printer to be created.
    *
    * @return the <code>Printer</code> object; null if it is not found.
    */
   private static Printer createPrinter(String _printerName)
   {
      DBFile printerFile = TransactionController.getFile(FILE_PRINTER, 0);
      int printerFileIndex = printerFile.getIndexNbr(INDEX_PRTSET1);
      DBField[] printerFields = printerFile.getIndexFields(printerFileIndex);
      DBKey[] printerKeys = new DBKey[printerFields.length];
      printerKeys[0] = printerFields[0].makeKey(_printerName);
      // Only the first record of the range is used.
      DBRecord record = printerFile.firstRange(printerFileIndex, printerKeys);
      Printer printer = null; // return null if the record not found

      // Create the printer object.
      if(record != null)
      {
         String printerName = StringUtils.trim(printerFile.getField(FIELD_PRINTERNAME).getString(
            record, 0));
         String  description = StringUtils.trim(printerFile.getField(FIELD_DESCRIPTION).getString(
            record, 0));
         String command = StringUtils.trim(printerFile.getField(FIELD_COMMAND).getString(
            record, 0));
         // All three values are trimmed, so equals and name lookups compare unpadded text.
         printer = new Printer(printerName, description, command);
      }

      return printer;
   }

   /**
    * Creates a <code>PrinterGroup</code> with the values associated with the specified record.  This method
    * will return null if the specified record does not exist.
    *
    * @param _printerGroupName the printer group to be created.
    *
    * @return the <code>PrinterGroup</code> object; null if it is not found.
    */
   private static PrinterGroup createPrinterGroup(String _printerGroupName, List<Item> _printers)
   {
      DBFile printerGroupFile = TransactionController.getFile(FILE_PRTGRP, 0);
      int printerGroupFileIndex = printerGroupFile.getIndexNbr(INDEX_PGPSET1);
      DBField[] printerGroupFields = printerGroupFile.getIndexFields(printerGroupFileIndex);
      DBKey[] printerGroupKeys = new DBKey[printerGroupFields.length];
      printerGroupKeys[0] = printerGroupFields[0].makeKey(_printerGroupName);
      DBRecord record = printerGroupFile.firstRange(printerGroupFileIndex, printerGroupKeys);
      PrinterGroup printerGroup = null; // return null if the record not found

      // Create the printer group object.
      if(record != null)
      {
         String printerGroupName = StringUtils.trim(printerGroupFile.getField(FIELD_PRINTERGROUP).getString(
            record, 0));
         String  description = StringUtils.trim(printerGroupFile.getField(FIELD_DESCRIPTION).getString(
            record, 0));

         // The group keeps the caller's list itself, so the list built in getPrinterGroup becomes
         // the cached group's items.
         printerGroup = new PrinterGroup(printerGroupName, description, _printers);
      }

      return printerGroup;
   }

   /**
    * Compares two printer groups based on their name.  
    *
    * @param _item the item to be compared for equality.
    * @return true if the specified object is equal to this object; else false.
    */
   @Override
   public boolean equals(Object _item) 
   {
      // Only the name is compared; description and members are ignored.
      return (_item != null && _item instanceof PrinterGroup
         && ((PrinterGroup)_item).getName().equals(m_name));
   }

   @Override
   public int hashCode()
   {
      return m_name == null ? 0 : m_name.hashCode();
   }

}
