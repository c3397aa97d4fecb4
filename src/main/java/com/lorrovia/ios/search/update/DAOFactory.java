/*
 * Chooses the DAO implementation from the runtime type of the definition. Table definitions get
 * DAOImpl and comment attachment definitions get AttachmentDAOImpl; rmid is used only by the
 * latter.
 */
package com.lorrovia.ios.search.update;

import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
import com.lorrovia.ios.search.deploy.TableDefinition;
import com.lorrovia.search.client.managed.IndexableDefinition;

public class DAOFactory {

  public static DAO getInstance(IndexableDefinition definition, String rmid) throws Exception {

    if (definition instanceof TableDefinition) {
      return new DAOImpl((TableDefinition) definition);
    }
    else if (definition instanceof CmntAttachmentDefinition) {
      return new AttachmentDAOImpl((CmntAttachmentDefinition) definition, rmid);
    }
    else {
      // A null definition fails both instanceof tests and then throws a NullPointerException at
      // getClass.
      throw new IllegalStateException("unknown definition type: type="
          + definition.getClass().getName());
    }
  }
}
