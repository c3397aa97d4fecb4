package com.lorrovia.ios.search.dao;

import com.lorrovia.ios.search.deploy.TableDefinition;

/**
 * Factory class that provides DAO instances.
 */
public class DAOFactory {
   
   public static final String VERSION_INFO =
      "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/dao/Attic/DAOFactory.java,v 1.1.2.1 2009/01/21 16:50:53 rroe Exp $";

   
   private DAOFactory() {
   }
   
   /**
    * @param rmid the current user
    * @param def table definition
    * @return the DAO instance for the supplied table definition
    */
   public static GenericDAO getDAO(String rmid, TableDefinition def) {
      // Each call creates a new instance that the caller owns and must close.
      return new GenericDAOImpl(rmid, def);
   }

}
