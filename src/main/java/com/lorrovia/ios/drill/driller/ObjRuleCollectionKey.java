/*
 * Builds absolute names for binary object-rule map files on top of the inherited key. The base
 * name is the file system path plus "OrMap", with the system code and a dot in front when that
 * code is not null. A language other than the default gets "OrMap.L", then a separator, then the
 * language instead.
 */
package com.lorrovia.ios.drill.driller;

import com.lorrovia.util.eli.LawsonLocale;

import java.io.File;

/**  Functional Description:
 *    Key for ObjRuleCollections
 */
public class ObjRuleCollectionKey extends RuleCollectionKey
{
   
   public ObjRuleCollectionKey(String productLine, String ruleCollectionName, String locale)
   {
      super(productLine, ruleCollectionName, locale);
   }

   public ObjRuleCollectionKey(String productLine, String locale)
   {
      super(productLine, null, locale);
   }

   @Override
   public String getBinaryFileAbsoluteName()
   {
      String language = getLanguage();
      // A null or default language falls back to the base name, so default-language files carry no
      // language part.
      if ((language != null) && !language.equals(LawsonLocale.DEFAULT.getLanguage())) {
         // Get the language specific file.
         StringBuffer binaryFileName = getFileSystemPath();
         // Example: system code "AP" and language "es" append "AP.OrMap.L", a separator, then
         // "es".
         String collectionName = getSystemCode();
         if (collectionName == null)
            binaryFileName.append("OrMap.L" + File.separator + language);
         else
            binaryFileName.append(collectionName + ".OrMap.L"
               + File.separator + language);

         return binaryFileName.toString();
      } else {
         // Get the default map file.
         return getBinaryBaseFileAbsoluteName();
      }
   }

   @Override
   public String getBinaryBaseFileAbsoluteName()
   {
      StringBuffer binaryFileName = getFileSystemPath();
      String collectionName = getSystemCode();
      if (collectionName == null)
         binaryFileName.append("OrMap");
      else
         binaryFileName.append(collectionName + ".OrMap");
      return binaryFileName.toString();
   }

} // end class ObjRuleCollectionKey
