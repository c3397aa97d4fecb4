package com.lorrovia.ios.search;

/**
 * <pre>
 * Utility class for various methods used by the rest of the search framework.  All 
 * capabilities should be represented as static methods and the constructor for this
 * class should be private.
 * </pre>
 */
public class SearchUtils
{
   /**
    *  class version id.
    * 
    */
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/SearchUtils.java,v 1.1.2.3 2009/05/01 18:41:54 devuser3 Exp $"; 

   /**
    * This separator differentiates the fields in the indexed key field.
    */
   public static final String KEY_FIELD_SEPARATOR = ";";
      
   /**
    * Prevent instantiation of SearchUtils with a private constructor.
    */
   private SearchUtils()
   {
   }
   
   /**
    * Create a document ID from the String array of key fields in a table or attachment.
    *
    * @param primaryKeys The array of key fields to create the ID from.
    * @return A string representation of the key fields separated by a delimiter character.
    */
   public static String createDocumentID (final String[] primaryKeys)
   {
      StringBuilder bldr = new StringBuilder();
      
      for (int i = 0; i < primaryKeys.length; i++)
      {
         // The separator goes only between keys, e.g. {"A", "B", "C"} gives "A;B;C". An empty
         // array gives "".
         if (i != 0)
         {
            bldr.append(KEY_FIELD_SEPARATOR);
         }
         bldr.append(primaryKeys[i]);
      }
      
      return bldr.toString();
   }
   
   /**
    * Receives a key field String and splits it into a String array of key values.
    *
    * @param documentId The document ID string that was constructed with KEY_FIELD_SEPARATORs
    * @return The String array of each of the individual key fields from the string.
    */
   public static String[] makeKeyArrayFromDocumentId (final String documentId)
   {
      // split takes a regex, and ';' has no special meaning there. Trailing empty keys are
      // dropped, e.g. "A;;" gives ["A"], and a key that contains ';' comes back as two keys.
      return documentId.split(KEY_FIELD_SEPARATOR);
   }
}
