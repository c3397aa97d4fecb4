/*
 * Turns database change notifications into search index updates for one data area. The constructor
 * fetches the deployment's S3TABLE definitions through the DefinitionProxy and indexes them in
 * IndexDefinitions. For each update, onUpdate reads the changed row once for every definition on
 * that table inside its own transaction. It then either builds a document from the row and sends
 * it through DocumentUpdaterProxy, or sends a delete when the DAO reports the row deleted. The
 * document id joins the update's primary keys, and the boolean result reports whether every
 * definition was handled.
 */
package com.lorrovia.ios.search.update;

import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.grid.registry.Registry;
import com.lorrovia.ios.db.notify.DBUpdate;
import com.lorrovia.ios.db.notify.DBUpdateListener;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.DefinitionProxy;
import com.lorrovia.ios.search.deploy.DocumentUpdaterProxy;
import com.lorrovia.ios.search.deploy.IndexableTypeEnum;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocumentImpl;
import com.lorrovia.search.client.managed.IndexableElementDefinition;
import com.lorrovia.search.client.managed.IndexableElementImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the processing of updates.
 *
 */
public class UpdateProcessor implements DBUpdateListener {
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/update/Attic/UpdateProcessor.java,v 1.1.2.2 2010/02/01 21:24:28 jdoe Exp $";

  private static final Log s_log = LogFactory.getLog(UpdateProcessor.class);
  private static final String CONCAT_FIELD_SEPARATOR = ":";
  private static final String DOC_ID_KEY_SEPARATOR = ";";

  private IndexDefinitions m_definitions;
  private String m_dataArea;
  private String m_rmid;
  private String m_proxyKey;
  private Registry m_registry;


  /**
   * @param dataArea
   * @param rmid
   * @param proxyKey
   */
  public UpdateProcessor(final String dataArea, final String rmid, final String proxyKey, final Registry registry) {
    m_dataArea = dataArea;
    m_rmid = rmid;
    m_proxyKey = proxyKey;
    m_registry = registry;

    // Definitions are loaded once; a proxy failure surfaces as a RuntimeException from the
    // constructor.
    Collection<IndexableDefinition> definitions = getDefinitions(m_proxyKey);
    m_definitions = new IndexDefinitions(definitions);
  }

  private Collection<IndexableDefinition> getDefinitions(final String proxyKey) {
    if (s_log.isDebugEnabled()) {
      s_log.debug("getDefinitions: key=" + proxyKey);
    }
    try {
      DefinitionProxy defProxy = (DefinitionProxy) m_registry.getProxy(DefinitionProxy.class, proxyKey);
      return defProxy.getDefinitions(IndexableTypeEnum.S3TABLE);
    } catch (ProxyException e) {
      // ProxyException is wrapped unchecked.
      throw new RuntimeException(e);
    }
  }

  /* (non-Javadoc)
   * @see com.lorrovia.ios.db.notify.DBUpdateListener#onUpdate(com.lorrovia.ios.db.notify.DBUpdate)
   */
  public boolean onUpdate(final DBUpdate update) {
    boolean allWereSuccessful = true;
    final String table = update.getTableName();

    // An unknown table yields an empty list, so the method returns true without doing anything.
    final List<IndexableDefinition> defs = m_definitions.getDefinitionsForTable(table);
    for (IndexableDefinition def : defs) {
      boolean wasSuccessful = true;
      DAO.FindResult result = null;
      // Each definition gets its own transaction, which covers only the DAO read; the index calls
      // come after the commit.
      TransactionController.begin(m_rmid, m_dataArea);
      try {
        final DAO dao = DAOFactory.getInstance(def, m_rmid);
        final List<String> fieldNames = m_definitions.getTableFieldsForDefinition(def.getId());
        // Reads only the columns this definition needs, looked up by the update's primary keys.
        result = dao.findRecord(update.getPrimaryKeys(), fieldNames.toArray(new String[fieldNames.size()]));
        TransactionController.commit();
      } catch (Exception e) {
        s_log.error("update failed: table=" + update.getTableName() + ", keys="
            + Arrays.toString(update.getPrimaryKeys()), e);
        // Rolls back and marks only this definition as failed; the loop goes on with the rest.
        TransactionController.rollback();
        wasSuccessful = false;
      }

      if (wasSuccessful) {
        // update was successful, so we can do our own thing..
        try {
          // A result that is neither found nor deleted leaves wasSuccessful true and sends
          // nothing.
          if (result.wasFound()) {
            wasSuccessful = processUpdate(def, update, result.getRecord());
          } else if (result.wasDeleted()) {
            wasSuccessful = processDelete(def, update);
          }
        } catch (Exception e) {
          s_log.error("update failed: table=" + update.getTableName() + ", keys="
              + Arrays.toString(update.getPrimaryKeys()), e);
          wasSuccessful = false;
        }
      }

      // One failure makes the overall result false, but later definitions are still processed.
      allWereSuccessful = allWereSuccessful && wasSuccessful;
    }
    
    return allWereSuccessful;
  }

  /**
   * @param def
   * @param rec
   */
  @SuppressWarnings("unchecked")
  private boolean processUpdate(final IndexableDefinition def, final DBUpdate update, final SimpleDBRecord rec) throws Exception {
    // The same document id is used for update and delete, so a delete removes what an update
    // indexed.
    final String docId = createDocumentId(update);
    final IndexableDocumentImpl doc = new IndexableDocumentImpl(docId);

    for (final IndexableElementDefinition elementDef : def.getElementDefinitions()) {

      // assemble the field
      final List<DefinitionField> fields = ((TableElementDefinition) elementDef).getFields();
      final StringBuilder content = new StringBuilder();
      for (final DefinitionField field : fields) {

        final String name = field.getName();
        // Values are appended with no separator; for a field "A:B" with A="ab" and B="12" the
        // content is "ab12". A missing value adds nothing.
        if (!name.contains(CONCAT_FIELD_SEPARATOR)) {
          final String fieldValue = rec.getFieldValue(name);
          content.append(fieldValue == null ? "" : fieldValue);
        } else {
          // TODO make simple/fast impl for contactinated fields
          // split
          String[] names = name.split(CONCAT_FIELD_SEPARATOR);
          for (String n : names) {
            String fieldValue = rec.getFieldValue(n);
            content.append(fieldValue == null ? "" : fieldValue);
          }
        }
      }

      // One element is added per element definition, even when all of its values were empty.
      doc.addElement(new IndexableElementImpl(elementDef, content.toString()));
    }

    if (s_log.isDebugEnabled()) {
      s_log.debug("geting proxy with key " + m_proxyKey);
    }
    try {
      // The updater proxy is looked up on every call, so a deployment that has gone away produces
      // false rather than an exception.
      DocumentUpdaterProxy updaterProxy = (DocumentUpdaterProxy) m_registry.getProxy(
          DocumentUpdaterProxy.class, m_proxyKey);
      if (updaterProxy == null) {
        // proxy unavaible, try later
        if (s_log.isDebugEnabled()) {
          s_log.debug("proxy was null, aborting: key=" + m_proxyKey);
        }
        // false tells onUpdate that this definition was not indexed.
        return false;
      }
      updaterProxy.updateDocument(def.getId(), doc);
    } catch (ProxyException e) {
      // ProxyException is wrapped unchecked, and onUpdate catches it as a failure.
      throw new RuntimeException(e);
    }
    return true;
  }

  private boolean processDelete(final IndexableDefinition def, final DBUpdate update) {
    if (s_log.isDebugEnabled()) {
      s_log.debug("geting proxy with key " + m_proxyKey);
    }

    final String docId = createDocumentId(update);
    try {
      DocumentUpdaterProxy updaterProxy = (DocumentUpdaterProxy) m_registry.getProxy(
          DocumentUpdaterProxy.class, m_proxyKey);
      if (updaterProxy == null) {
        // proxy unavaible, try later
        if (s_log.isDebugEnabled()) {
          s_log.debug("proxy was null, aborting: key=" + m_proxyKey);
        }
        return false;
      }
      // Deletion is addressed by definition id plus the key-derived document id; no row data is
      // needed.
      updaterProxy.deleteDocument(def.getId(), docId);
    } catch (ProxyException e) {
      throw new RuntimeException(e);
    }
    return true;
  }

  /**
   * Joins the primary keys with ';' and no trailing separator: keys ["7","A"] give "7;A", and a
   * single key gives just that key.
   */
  private String createDocumentId(final DBUpdate update) {
    StringBuilder b = new StringBuilder();
    String[] keys = update.getPrimaryKeys();
    for (int i = 0; i < keys.length; i++) {
      b.append(keys[i]);
      if (i + 1 < keys.length) {
        b.append(DOC_ID_KEY_SEPARATOR );
      }
    }
    return b.toString();
  }
}
