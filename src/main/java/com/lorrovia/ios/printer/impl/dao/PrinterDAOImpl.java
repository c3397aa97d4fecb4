/*
 * Stores and retrieves Printer objects as records of the "printer" DB file, each record holding a
 * name, a description and a command string. Every public method first gets the file from
 * TransactionController and keeps it in m_printerFile. The private helpers then read that field to
 * map between Printer and DBRecord, so they work only after that assignment in the same call.
 * Lookups build a one-field key from the printer name on the prtset1 index, and reads trim each
 * field into a new PrinterImpl. Library failures surface as DBAccessException, DBWriteException or
 * RecordNotFoundException, some carrying the printer's values as properties.
 */
package com.lorrovia.ios.printer.impl.dao;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.printer.PrinterImpl;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The printer file is used by IOS to hold information about
 * printer objects
 */

public class PrinterDAOImpl implements PrinterDAO
{
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/impl/dao/Attic/PrinterDAOImpl.java,v 1.1.4.1 2007/10/22 15:46:23 jdoe Exp $";
   
   private static final Log log = LogFactory.getLog(PrinterDAOImpl.class);   

   /**
    * Positions of the name, description and command fields in the file's field list; the writers
    * index getFields() and the reader calls getField() with these same numbers, so both sides must
    * stay in step with the file layout.
    */
   private static final int PRINTER = 0;
   private static final int DESCRIPTION = 1;
   private static final int COMMAND = 2;
   
   /**
    * Replaced at the start of every public method and shared with the private helpers for the rest
    * of that call.
    */
   private DBFile m_printerFile;   

   /**
    * Inserts a new record built from all three Printer values; the file must be fetched first
    * because createDBRecordFromPrinter asks m_printerFile for a new record and its fields.
    */
   @Override
   public void addPrinter(Printer _printerData)
   {
	   try
		{
		   m_printerFile = TransactionController.getFile("printer", 4);
			// create a db record
			DBRecord d_record = createDBRecordFromPrinter(_printerData);
		    // The key string is built only when debug logging is on, so normal calls pay nothing
		    // for it.
		    if (log.isDebugEnabled())
	    	{
	    		StringBuffer logStr = new StringBuffer();
		    	logStr.append("addPrinter(): keys: [")
	                  .append(StdParm.Printer.id)
	                  .append("=")
			          .append(_printerData.getName())
	                  .append(", ")
	                  .append(StdParm.PrinterDescription.id)
		              .append("=")
		              .append(_printerData.getDescription())
	                  .append(", "
	                		  + StdParm.PrinterCommand.id
	                		  + "="
	                		  + _printerData.getCommand()
	                		  + "]");
		    	log.debug(logStr);
	    	}
			m_printerFile.insert(d_record);
		}
	    catch(IOException ie)
		{
	       // An IOException from insert is rethrown without any printer properties attached.
	       throw new DBAccessException("PRINTER",
	                                   "PrinterDAOImpl:addPrinter():unable to insert record.");
		}
		catch (OPFDuplicateElementException opf)
		{
	       // Inserting a second record that clashes with an existing one ends here, and only the
	       // printer name is attached to the exception.
	       DBWriteException dbw = new DBWriteException("PRINTER",
	                                                   "PrinterDAOImpl:addPrinter():duplicate printer record.");
	       dbw.addProperty(StdParm.Printer.id, 
		                   _printerData.getName());
	       throw dbw;
		}
   }

   /**
    * Get an existing printer from the database.
    */
   @Override
   public Printer getPrinter(Printer _printer)
   {
	  Printer resultPrinterData = null;
	
	  m_printerFile = null;
		m_printerFile = TransactionController.getFile("printer", 0);
		
	  // The lookup key is made from the first field of the prtset1 index using the printer name
	  // alone, so description and command in the argument play no part in finding the record.
	  int indexNbr = m_printerFile.getIndexNbr("prtset1");
		
	  DBField[] prtset1Fields = m_printerFile.getIndexFields(indexNbr);
		
	  DBKey[] printerKey = new DBKey[1];
		
	  printerKey[0] = (prtset1Fields[0]).makeKey(_printer.getName());
		
	  if (log.isDebugEnabled())
	  {
		  StringBuffer logStr = new StringBuffer();
		  logStr.append("getPrinter(): keys: [")
		        .append(StdParm.Printer.id)
		        .append("=")
		        .append(_printer.getName())
		        .append("]");
          log.debug(logStr);		       		          
	  }

	  DBRecord record = m_printerFile.find(indexNbr, printerKey);

	  // A missing printer is reported as RecordNotFoundException with the name attached, never as
	  // a null return.
	  if (record == null )
      {
		RecordNotFoundException rnfe = new RecordNotFoundException("printer",
														 "PrinterDAOImpl:getPrinter: find returned null");
		rnfe.addProperty(StdParm.Printer.id, _printer.getName());
		throw rnfe;
	   }

	  resultPrinterData = createPrinterFromDBRecord(record);
	
	  return resultPrinterData;
    }


	/**
	 * Builds a fresh list, so callers get an empty list rather than null when firstRange finds no
	 * record.
	 */
	@Override
	public List<Printer> getPrinterList()
	{
		List<Printer> printers = new ArrayList<Printer>();
		
    	m_printerFile = null;
		m_printerFile = TransactionController.getFile("printer", 0);
	
	    int indexNbr = m_printerFile.getIndexNbr("prtset1");
	    
	    DBRecord record = m_printerFile.firstRange(indexNbr, null);
	    
	    // Steps the range cursor on prtset1 with nextRange until it returns null, converting each
	    // record as it goes.
	    while (record != null)
	    {
	        Printer printer = createPrinterFromDBRecord(record);
	        printers.add(printer);
            record = m_printerFile.nextRange(indexNbr);
	    }
		
		return printers;
	}
	
    /**
     * Finds the record by name with a lock, overwrites its fields from the argument, then writes
     * it back.
     */
    @Override
    public void updatePrinter(Printer _printerData)
    {
	  try
	   {
		m_printerFile = TransactionController.getFile("printer", 4);
	    int indexNbr = m_printerFile.getIndexNbr("prtset1");
		
		DBField[] prtset1Fields = m_printerFile.getIndexFields(indexNbr);
		
		DBKey[] printerKey = new DBKey[1];
		
		printerKey[0] = (prtset1Fields[0]).makeKey(_printerData.getName());
		
	    if (log.isDebugEnabled())
	    {
	       StringBuffer logStr = new StringBuffer();
		   logStr.append("updatePrinter(): key: [")
	             .append(StdParm.Printer.id)
	             .append("=")
			     .append(_printerData.getName())
	             .append(", ")
	             .append(StdParm.PrinterDescription.id)
		         .append("=")
		         .append(_printerData.getDescription())
	             .append(", "
	            		 + StdParm.PrinterCommand.id
	            		 + "="
	            		 + _printerData.getCommand()
	            		 + "]");
		   log.debug(logStr);
	    }

		// The same name-only key as in getPrinter, but findAndLock is used so the record is locked
		// before it is changed.
		DBRecord printerRecord = m_printerFile.findAndLock(indexNbr, printerKey);
		// This RecordNotFoundException is not one of the caught types, so it leaves the method
		// unchanged.
		if (printerRecord == null)
		{
			RecordNotFoundException rnfe = new RecordNotFoundException("printer",
															 "PrinterDAOImpl:updatePrinter: findAndLock returned null");
			rnfe.addProperty(StdParm.Printer.id, _printerData.getName());
			throw rnfe;
		}
		// All three fields are rewritten, including the name that was just used as the key.
		printerRecord = updateDBRecordFromPrinter(printerRecord, _printerData);
		
		m_printerFile.update(printerRecord);
		}
	    catch (OPFStaleElementException e)
		{
		   // A stale element from update becomes a DBAccessException without printer properties.
		   throw new DBAccessException("PRINTER",
										"PrinterDAOImpl:updatePrinter():unable to update printer in file.");
		}
		catch (OPFDuplicateElementException opf)
		{
		   // Unlike the duplicate case in addPrinter, this one carries name, description and
		   // command.
		   DBWriteException dbw = new DBWriteException("PRINTER",
		 	                                           "PrinterDAOImpl:updatePrinter():duplicate printer record.");
		   dbw.addProperty(StdParm.Printer.id, 
				           _printerData.getName());
		   dbw.addProperty(StdParm.PrinterDescription.id, 
		           _printerData.getDescription());
		   dbw.addProperty(StdParm.PrinterCommand.id, 
		           _printerData.getCommand());
		   throw dbw;
	    }
   }
   
    /**
     * Deletes without looking the record up first; the record handed to delete is built afresh
     * from the argument's three values, and any failure from delete is not caught here.
     */
    @Override
    public void deletePrinter(Printer _printerData)
    {
	   m_printerFile = TransactionController.getFile("printer", 20);
		
	    if (log.isDebugEnabled())
	    {
	       StringBuffer logStr = new StringBuffer();
		   logStr.append("deletePrinter(): keys: [")
	             .append(StdParm.Printer.id)
	             .append("=")
			     .append(_printerData.getName())
	             .append(", ")
	             .append(StdParm.PrinterDescription.id)
		         .append("=")
		         .append(_printerData.getDescription())
	             .append(", "
	            		 + StdParm.PrinterCommand.id
	            		 + "="
	            		 + _printerData.getCommand()
		                 + "]");
		   log.debug(logStr.toString());
	    }

		DBRecord printerRecord = createDBRecordFromPrinter(_printerData);
		m_printerFile.delete(printerRecord);
   }


	/**
	 * Writes the three Printer values into an existing record in place and returns that same
	 * record object.
	 */
	private DBRecord updateDBRecordFromPrinter(DBRecord record, Printer printer)
	{
		DBField[] fields = m_printerFile.getFields();
		fields[PRINTER].putString(record, 0, printer.getName());
       	fields[DESCRIPTION].putString(record, 0, printer.getDescription());
       	fields[COMMAND].putString(record, 0, printer.getCommand());
        return record;
	}

	/**
	 * Same field writes as updateDBRecordFromPrinter, but into a blank record obtained from
	 * m_printerFile.
	 */
	private DBRecord createDBRecordFromPrinter(Printer printer)
	{
        DBRecord d_record = m_printerFile.newRecord();
		DBField[] fields = m_printerFile.getFields();
        fields[PRINTER].putString(d_record, 0, printer.getName());
       	fields[DESCRIPTION].putString(d_record, 0, printer.getDescription());
       	fields[COMMAND].putString(d_record, 0, printer.getCommand());
        return d_record;
	}

	/**
	 * Each value is trimmed by getStrField, so a stored name read back as "lp1   " comes back as
	 * "lp1".
	 */
	private Printer createPrinterFromDBRecord(DBRecord record)
	{
		PrinterImpl printer = new PrinterImpl();
	    printer.setName(getStrField(PRINTER, record));
	    printer.setDescription(getStrField(DESCRIPTION, record));
	    printer.setCommand(getStrField(COMMAND, record));
		return printer;
	}

    /**
     * Reads one field by its position and strips leading and trailing whitespace before returning
     * it.
     */
    private String getStrField(int fldNumber, 
                               DBRecord record)
    {
        return m_printerFile.getField(fldNumber).getString(record, 0).trim();
    }
}
