/*
 * Indexes a deployment's definitions so UpdateProcessor can look them up in two ways: by table
 * name, and by definition id to the flat list of column names that definition's elements read. The
 * constructor builds both maps once. Only TableDefinition entries are indexed: attachment
 * definitions are skipped, other types are logged, and an exception on one definition is logged so
 * the rest still load. Both getters never return null and give a new empty list for an unknown
 * key.
 */
package com.lorrovia.ios.search.update;

import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.TableDefinition;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Information needed to interpret the deployment definitions.
 *
 */
public class IndexDefinitions {
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/update/Attic/IndexDefinitions.java,v 1.1.2.1 2010/02/01 21:24:28 jdoe Exp $";

  private static final Log s_log = LogFactory.getLog(IndexDefinitions.class);

  /**
   * Several definitions may target one table; they are kept in input order.
   */
  private Map<String, List<IndexableDefinition>> m_definitionsByTable;
  private Map<String, List<String>> m_fieldNamesByDefinitionId;

  /**
   * @param definitions
   *          for current deployment.
   */
  IndexDefinitions(final Collection<IndexableDefinition> definitions) {
    m_definitionsByTable = new HashMap<String, List<IndexableDefinition>>();
    m_fieldNamesByDefinitionId = new HashMap<String, List<String>>();
    // A failure inside one definition is caught per iteration, so later definitions are still
    // indexed.
    for (final IndexableDefinition def : definitions) {
      try {
        if (def instanceof TableDefinition) {
          final TableDefinition tableDef = (TableDefinition) def;
          final String tableName = tableDef.getTableName();
          if (s_log.isDebugEnabled()) {
            s_log.debug("<init>: dataArea=" + tableDef.getDataArea() + ", table=" +
                tableDef.getTableName() + ", repositoryId=" + tableDef.getId());
          }

          List<IndexableDefinition> defList = m_definitionsByTable.get(tableName);
          if (defList == null) {
            defList = new ArrayList<IndexableDefinition>();
            m_definitionsByTable.put(tableName, defList);
          }
          defList.add(tableDef);

          // A repeated definition id replaces the earlier field list. Names holding ":" are stored
          // split into the fields they join.
          m_fieldNamesByDefinitionId.put(tableDef.getId(),
              new ArrayList<String>(tableDef.getElementDefinitions().length));

          for (final IndexableElementDefinition elemDef : tableDef.getElementDefinitions()) {
            // A failed cast here is caught below; by then the table entry is already recorded and
            // the field list keeps any names added before the failure.
            final TableElementDefinition tableElemDef = (TableElementDefinition) elemDef;
            for (final DefinitionField field : tableElemDef.getFields()) {
              // A field named "FIRST:LAST" adds FIRST and LAST, and a plain name adds one entry;
              // names repeated across fields are kept twice.
              m_fieldNamesByDefinitionId.get(tableDef.getId()).addAll(Arrays.asList(field.getName().split(":")));
            }
          }

        } else if (def instanceof CmntAttachmentDefinition) {
          // attachment definitions are not processed here
        } else {
          if (s_log.isWarnEnabled()) {
            s_log.warn("unknown definition type: id=" + def.getId() + ", type=" + def.getClass().getName());
          }
        }

      } catch (final Exception e) {
        if (s_log.isWarnEnabled()) {
          s_log.warn("error processing definition: id=" + def.getId(), e);
        }
      }
    }
  }

  /**
   * Returns the stored list itself, not a copy; an unknown table gets a new empty list.
   */
  List<IndexableDefinition> getDefinitionsForTable(final String tableName) {
    List<IndexableDefinition> definitions = m_definitionsByTable.get(tableName);
    if (definitions == null) {
      definitions = new ArrayList<IndexableDefinition>();
    }

    return definitions;
  }

  /**
   * Returns the stored list itself, not a copy; an unknown id gets a new empty list.
   */
  List<String> getTableFieldsForDefinition(final String definitionId) {
    List<String> fields = m_fieldNamesByDefinitionId.get(definitionId);
    if (fields == null) {
      fields = new ArrayList<String>();
    }

    return fields;
  }


}
