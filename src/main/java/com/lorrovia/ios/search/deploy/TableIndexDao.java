/*
 * Pulls indexable records from the search service for one definition and one user, either in
 * batches or one record at a time. Instances come only from Builder, which requires a user and a
 * definition. The constructor obtains the LSF client factory and the search service. fetchRecords
 * takes an optional starting key so callers such as TableRowBuffer can page through results. Every
 * request carries a security token that getSecurityToken caches and recreates once it is
 * MAX_TOKEN_AGE milliseconds old.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.ios.client.LSFClientFactory;
import com.lorrovia.ios.search.SearchService;
import com.lorrovia.ios.security.GeneralIosSecurityException;
import com.lorrovia.ios.security.IosSecurityToken;
import com.lorrovia.ios.security.IosSecurityTokenFactory;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;

import java.rmi.RemoteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableIndexDao
{
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/TableIndexDao.java,v 1.1.2.2.2.1 2010/03/25 16:56:12 jdoe Exp $";

   private static final Log s_log = LogFactory.getLog(TableIndexDao.class);

   private static final long DEFAULT_MAX_TOKEN_AGE = 90000L; // 90 seconds
 
   private static final long MAX_TOKEN_AGE;
   
   /**
    * Reads the token age limit, in milliseconds, from a system property. A value that does not
    * parse as a long, such as "90s", falls back to 90000 instead of failing class initialisation.
    */
   static
   {
      String maxAgeStr = System.getProperty("com.lorrovia.ios.search.security.maxTokenAge", Long.toString(DEFAULT_MAX_TOKEN_AGE));
      long maxAge;
      try
      {
         maxAge = Long.parseLong(maxAgeStr);
      }
      catch(NumberFormatException e)
      {
         maxAge = DEFAULT_MAX_TOKEN_AGE;
      }
      MAX_TOKEN_AGE = maxAge;
   }
   private LSFClientFactory m_clientFactory;

   private final SearchService m_searchService;

   private final UserData m_userData;

   private final IndexableDefinition m_definition;
   
   /**
    * Builder does not validate this value, so it may be null; it is passed as-is into every batch
    * request.
    */
   private final Integer m_batchSize;

   private IosSecurityToken m_securityToken;

   /**
    * Zero means no token has been created yet, and getSecurityToken treats that as expired.
    */
   private long m_securityTokenCreateMillis = 0l;

   private TableIndexDao(Builder builder) throws RemoteClientException
   {
      if (s_log.isDebugEnabled())
      {
         s_log.debug("entering <init>");
      }
    
      m_clientFactory = RemoteClientFactory.getLsfClientFactoryInstance();
     
      m_definition = builder.m_definition;

      m_userData = builder.m_user;

      if (s_log.isDebugEnabled())
      {
         s_log.debug("creating data service");
      }

      m_searchService = m_clientFactory.createSearchService();

      // A missing service fails construction at once, so the fetch methods never need to check it
      // for null.
      if(m_searchService == null)
      {
         throw new IllegalStateException("S3 service for indexing is not configured on the S3 server.  Make sure $LAWDIR/system/services.cfg is in place for the S3 environment.");
      }
      m_batchSize = builder.m_batchSize;            
   }

   private IosSecurityToken getSecurityToken()
   {
      if (s_log.isDebugEnabled())
      {
         s_log.debug("entering getSecurityToken");
      }

      try
      {
         long nowMillis = System.currentTimeMillis();
         // For example, with the default limit a token created at t=1,000,000 ms is reused until
         // t=1,090,000, when the difference reaches 90000 and a new token is made. The zero test
         // forces creation on the first call.
         if ((nowMillis - m_securityTokenCreateMillis) >= MAX_TOKEN_AGE
               || m_securityTokenCreateMillis == 0)
         {
            if (s_log.isDebugEnabled())
            {
               s_log.debug("creating security token.");
            }
            m_securityTokenCreateMillis = nowMillis;

            // The token is built for the user id held in the UserData given to the builder.
            m_securityToken = IosSecurityTokenFactory.getInstance("LES", "LES", m_userData.getId());
         }

         return m_securityToken;

      }
      catch (GeneralIosSecurityException e)
      {
         // Both catch blocks wrap the failure in a RuntimeException naming the user id. The first
         // mentions the token and the second mentions the user context.
         throw new RuntimeException("Unable to create user token for '" + m_userData.getId()
               + "' to process hits.", e);
      }
      catch (Exception e)
      {
         throw new RuntimeException("Unable to create user context from user data for '"
               + m_userData.getId() + "' to process hits.", e);
      }
   }

   S3IndexingResponse fetchRecords()
   {
      // With no starting key, the first batch of the definition's records is fetched.
      return fetchRecords(null);
   }

   S3IndexingResponse fetchRecords(String nextRecordKeys)
   {
      if (s_log.isDebugEnabled())
      {
         s_log.debug("entering fetchRecords");
      }

      S3IndexingRequest.Builder requestBuilder = S3IndexingRequest.newBuilder()
              .setDefinition(m_definition).setBatchRecordSize(m_batchSize);
      
      // A starting key is set only when one is given, so null means the first batch.
      // TableRowBuffer feeds back each response's next-record keys here.
      if(nextRecordKeys != null)
      {
         requestBuilder.setStartingRecordKeys(nextRecordKeys);
      }
      
      try
      {
         // The token is requested per call, so a long paging run renews it as it ages.
         return m_searchService.invokeIndexing(getSecurityToken(), requestBuilder.build());
      }
      catch (RemoteException e)
      {
         // A RemoteException becomes an unchecked IndexingException that carries only the message
         // text, not the cause.
         throw new IndexingException("Failure occured attempting to invoke the indexing service ("
               + e.getMessage() + ").");
      }      
   }

   IndexableDocument fetchRecord(String key)
   {
      if (s_log.isDebugEnabled())
      {
         s_log.debug("entering fetchRecords");
      }

      S3IndexingRequest.Builder requestBuilder = S3IndexingRequest.newBuilder()
              .setDefinition(m_definition);
      
      if(key != null)
      {
         // With a null key, no single-record key is set and the request goes out with only the
         // definition.
         requestBuilder.setSingleRecordKeys(key);
      }
      
      try
      {
         S3IndexingResponse response = m_searchService.invokeIndexing(getSecurityToken(), requestBuilder.build());
         
         // Only the first record of the response is returned.
         return  response.getRecords().get(0);
      }
      catch (RemoteException e)
      {
         throw new IndexingException("Failure occured attempting to invoke the indexing service ("
               + e.getMessage() + ").");
      }      
   }

   public static Builder newBuilder()
   {
      return new Builder();
   }

   /**
    * Collects the constructor inputs. The setters return the builder so calls can be chained.
    */
   public static class Builder
   {

      private IndexableDefinition m_definition;

      private UserData m_user;
      
      private Integer m_batchSize;
      

      public Builder setUser(UserData user)
      {
         m_user = user;

         return this;
      }

      public Builder setDefinition(IndexableDefinition definition)
      {
         m_definition = definition;

         return this;
      }

      /**
       * Sets the batch size for this request
       * 
       * @param batchSize the number of records to return in the batch
       * 
       * @return This builder.
       */
      public Builder setBatchRecordSize(Integer batchSize)
      {
         m_batchSize = batchSize;

         return this;
      }
      
      /**
       * This method is package-private, so only this package can create a DAO. Validation runs
       * before the constructor contacts the client factory.
       */
      final TableIndexDao build() throws RemoteClientException
      {
         validate();

         return new TableIndexDao(this);
      }

      /**
       * Only the user and the definition are required; the batch size is left unchecked.
       */
      private void validate()
      {
         validateMember(m_user, "user");
         
         validateMember(m_definition, "definition");
         
      }

      private void validateMember(Object obj, String nameOfMember)
      {
         if (obj == null)
         {
            // The exception message names the missing member, for example "user is required.".
            throw new IllegalStateException(nameOfMember + " is required.");
         }
      }
   }
}
