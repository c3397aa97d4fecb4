package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.managed.IndexableDocument;

import java.util.Iterator;

/**
 * Walks records across successive batches from the dao. A null next link marks the last batch.
 */
public class TableRowBuffer
{
 
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/TableRowBuffer.java,v 1.1.2.1 2010/02/02 17:46:17 mlee Exp $";
           
      
   private Iterator<IndexableDocument> m_recordsList = null;
   
   private final TableIndexDao m_dao;
   
   private String m_nextLink = null;   
   
   public TableRowBuffer(TableIndexDao dao)
   {
      m_dao = dao;
   }
   
   /**
    * Must be called before hasNext or next; until then the record iterator is null.
    */
   void initialize() throws RemoteClientException
   {
      readFromDao();
   }
   
   /**
    * Indicates if there are more rows available. Since range browse may be performed, this may 
    * cause a call to be made to the S3 server to read more records.  When the max has been reached
    * this will return false.
    * 
    * @return boolean indicates whether or not there are more rows
    * 
    * @throws RemoteClientException if an error occurs trying to retrieve more rows
    */
   public boolean hasNext() throws RemoteClientException
   {
      // Reads another batch only when the current one is used up and the server returned further
      // keys.
      while (!m_recordsList.hasNext() && m_nextLink != null )
      {
         readFromDao();
      }

      return m_recordsList.hasNext();
   }
   
   /**
    * Returns null instead of throwing when no rows remain.
    */
   public IndexableDocument next() throws RemoteClientException
   {
      if (!hasNext())
      {
         return null;
      }

      return m_recordsList.next();
   }
   
   private void readFromDao() throws RemoteClientException
   {
      S3IndexingResponse response = m_dao.fetchRecords(m_nextLink);

      m_recordsList = response.getRecords().iterator();

         // Overwrites the link each read, so a response without next keys ends the walk.
         m_nextLink = response.getNextRecordKeys();
   }   
}
