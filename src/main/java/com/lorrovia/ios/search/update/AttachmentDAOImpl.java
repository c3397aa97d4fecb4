/*
 * Looks up a single attachment record for the data area, table and attachment type taken from a
 * CmntAttachmentDefinition. It returns the requested fields as a SimpleDBRecord inside a
 * FindResult, which distinguishes found, deleted and type mismatch.
 */
package com.lorrovia.ios.search.update;

import com.lorrovia.ios.attachments.impl.dao.AttachmentDAO;
import com.lorrovia.ios.attachments.impl.dao.DBTAttachmentDAOImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachSpecImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.attachments.impl.dto.AttachmentDataImpl;
import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;

public class AttachmentDAOImpl
    implements DAO {
  private String m_dataArea;

  private String m_tableName;

  private String m_type;

  private String m_rmid;

  /**
   * The definition's values are copied here, so later changes to the definition are not seen by
   * this DAO.
   */
  AttachmentDAOImpl(CmntAttachmentDefinition definition, String rmid) {
    m_dataArea = definition.getDataArea();
    m_tableName = definition.getTableName();
    m_type = definition.getAttachmentType();
    m_rmid = rmid;
  }

  public FindResult findRecord(String[] keys, String[] returnFields) {
    AttachSpecImpl spec = new AttachSpecImpl();

    spec.setDataArea(m_dataArea);
    spec.setFileName(m_tableName);
    // keys[0] goes to setLIndex and keys[1] goes to setAtchNbr, so fewer than two keys throws
    // ArrayIndexOutOfBoundsException.
    spec.setLIndex(keys[0]);
    spec.setAtchNbr(keys[1]);
    // A new attachment DAO is built on every lookup from the spec and the rmid.
    AttachmentDAO dao = new DBTAttachmentDAOImpl(spec, m_rmid);

    AttachmentDataImpl keyAttach = new AttachmentDataImpl();
    keyAttach.setSpec(spec);
    AttachmentData attach = dao.readAttachment(keyAttach);

    boolean wasDeleted = false;
    SimpleDBRecord record = null;
    if (attach != null) {

      // The type is compared ignoring case. On a mismatch the record stays null and wasDeleted
      // stays false, so the result is neither found nor deleted.
      if (m_type.equalsIgnoreCase(attach.getSpec().getType())) {
        record = new SimpleDBRecord();

        for (String returnField : returnFields) {
          record.addField(returnField, attach.getField(returnField));
        }
      }
    }
    else {
      // There is no attachment record.
      wasDeleted = true;
    }

    // A null attachment gives wasDeleted true with a null record.
    return new FindResult(record, wasDeleted);
  }
}
