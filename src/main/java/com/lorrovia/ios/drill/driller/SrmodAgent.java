package com.lorrovia.ios.drill.driller;

import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.ios.drill.DrillException;
import com.lorrovia.ios.drill.rule.DrillField;
import com.lorrovia.ios.drill.rule.DrillFieldHolder;
import com.lorrovia.ios.drill.srmod.SrmodDAOImpl;
import com.lorrovia.ios.drill.srmod.SrmodData;
import com.lorrovia.ios.drill.srmod.SrmodDataImpl;
import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.util.eli.EliEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SrmodAgent obtains a list of SrmodData for the given prodline and rule ID
 * and then applies the information back to the appointed rule.
 */
public class SrmodAgent {

  /**
   * Construct an instance of the object from the given Dataarea, rmid and ruleid
   * Will use the Dataarea to obtain the Product Line
   *
   * @throws ActionException if there is a problem finding or loading the Dictionary
   *            for the given dataArea
   */
  public SrmodAgent(String _dataArea, String _userId, String _ruleId)
         throws ActionException {

    // The user id serves as the rmid, both in the lookup key and for the DAO.
    m_rmid = _userId;
    m_ruleId = _ruleId;
    // Dictionary lookup failures are rethrown as DrillException with the data area in the message.
    try {
      m_dictionary = Dictionary.getDictionary(_dataArea);
    } catch (DictionaryNotFoundException e) {
      throw new DrillException("error reading dictionary for " + _dataArea, e);
    }

    // normally this will be product line so the given dataarea may be the product line
    if ("true".equalsIgnoreCase(EliEnv.getInstance().getProperty(SRMOD_BY_DATAAREA, "false")))
      m_productLine = _dataArea;
    else
      m_productLine = Dictionary.getProductLineName(_dataArea);
  }

  /**
   * Must run before applySrMods, because it loads the list that applySrMods reads. Returns true
   * only when at least one row was found.
   */
  public boolean modsExist() throws ActionException {
    SrmodDataImpl srmodKeyData = new SrmodDataImpl();
    srmodKeyData.setRMId(m_rmid);
    srmodKeyData.setProdLine(m_productLine);
    srmodKeyData.setRuleId(m_ruleId);

    SrmodDAOImpl dao = new SrmodDAOImpl(m_rmid);
    m_srmodList = dao.getSrmodData(srmodKeyData);
    if (m_srmodList.size() > 0)
      return true;

    return false;
  }

  /**
   * Apply the srmod column information to the display fields
   *
   * @param _rule the rule we are updating
   * @param _fileName the file name of the rule
   *
   * @throws ActionException if there is a problem finding or loading the Dictionary
   *         for the given dataArea
   */
  public void applySrMods(DrillFieldHolder _rule, String _fileName)
         throws ActionException {

    // This guard only catches a missing modsExist call. An empty list goes on and replaces the
    // display fields with none.
    if (m_srmodList == null) {
      s_log.error("SrmodAgent:applySrMods: srmod list is empty");
      return;
    }

    // Stored on the instance because createDrillField resolves names against it.
    m_fileInfo = m_dictionary.getFileInfo(_fileName);

    // have to add to the find fields if needed
    DrillField[] findFields = _rule.getFindFields();

    // Keyed by dbName so srmod columns already present as find fields are not added again.
    Map<String,DrillField> findFldMap = new HashMap<String,DrillField>();
    for (int iFind = 0; iFind < findFields.length; ++iFind) {
      findFldMap.put(findFields[iFind].dbName, findFields[iFind]);
    }

    ArrayList<DrillField> findFieldList = new ArrayList<DrillField>(Arrays.asList(findFields));
    ArrayList<DrillField> displayFieldList = new ArrayList<DrillField>();

    // Srmod rows give the display order. Rows that cannot be resolved are skipped.
    for (SrmodData srmod : m_srmodList) {
      DrillField df = createDrillField(srmod.getColumnName(),srmod.getLabel());
      if (df == null)
        continue;
      displayFieldList.add(df);
      if (!findFldMap.containsKey(df.dbName))
        findFieldList.add(df);
    }

    // Display fields are replaced entirely. Find fields keep the originals and gain the new
    // columns.
    _rule.setDisplayFieldsFromList(displayFieldList);
    _rule.setFindFieldsFromList(findFieldList);
  }

  /**
   * Create a DrillField to correspond the given field name and label
   * will add the information from the current Dictionary and fileinfo
   * @return null if the given parameters cannot be resolved
   */
  private DrillField createDrillField(String _name, String label) {
    FileInfo localFileInfo = null;
    String dbName = null;

    if (_name == null) {
      s_log.error("srmod data returned null field name");
      return null;
    }

    _name = _name.toUpperCase();

    // check for a relation column
    String [] names = _name.split("\\.");
    // A name of the form RELATION.FIELD is resolved in the related file. Names with more than one
    // dot are looked up whole.
    if (names.length == 2) {
      Relation relation = m_fileInfo.getRelation(names[0]);
      if (relation == null) {
        s_log.error("no relation definition found for " + names[0]);
        return null;
      }

      localFileInfo = relation.getFileInfo();
      dbName = names[1];
    } else {
      localFileInfo = m_fileInfo;
      dbName = _name;
    }

    if (s_log.isDebugEnabled())
      s_log.debug("srmod: creating drill field " + _name + " for " + m_ruleId);

    // The field keeps the full dotted name, while only the field part is used for the dictionary
    // lookup.
    DrillField drillField = new DrillField(_name, label);
    FieldInfo fieldInfo = localFileInfo.getFieldInfo(dbName);
    if (fieldInfo == null) {
      s_log.error("no definition found for " + localFileInfo.getName() + "." + dbName + " by srmod");
      return null;
    }

    drillField.size = fieldInfo.getSize();
    drillField.type = fieldInfo.getElementTypeName();
    return drillField;
  }

  private String m_productLine;
  private String m_rmid;
  private String m_ruleId;
  private Dictionary m_dictionary;
  private FileInfo m_fileInfo;
  private List<SrmodData> m_srmodList;
  private static Log s_log = LogFactory.getLog(SrmodAgent.class);

  /**
   * When this property is "true", the data area itself is used as the product line key.
   */
  private final static String SRMOD_BY_DATAAREA = "com.lorrovia.ios.drill.srmodByDataArea";

  public static final String WhatStr =
      "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/driller/Attic/SrmodAgent.java,v 1.1.6.1.2.1 2007/01/22 21:41:18 dev_a Exp $";
}
