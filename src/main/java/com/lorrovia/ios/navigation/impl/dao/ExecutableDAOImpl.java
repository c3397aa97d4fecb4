package com.lorrovia.ios.navigation.impl.dao;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.navigation.impl.dto.ExecutableData;
import com.lorrovia.ios.navigation.impl.dto.ExecutableDataImpl;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the executable file in two ways. getExecutableList goes through a Dme request and fills
 * only type, category and NoTokenXfer. readExecutable reads the DBFile directly and fills every
 * field.
 */
public class ExecutableDAOImpl implements ExecutableDAO {

  public static final String WhatStr =
    ("@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dao/Attic/ExecutableDAOImpl.java,v 1.1.4.1.2.5 2008/10/14 01:41:50 asmith Exp $");

  /**
   * Lists the executable records that match the product line and token on index EXESET1. Only
   * Type, Category and NoTokenXfer are set on each result; other fields are left unset. If nothing
   * matches, the list is empty. An AgentException is passed through AgentExceptionConversionUtil
   * and the result is thrown.
   */
  public List<ExecutableData> getExecutableList(ExecutableData keyExecutableData) {

    String prodLine = keyExecutableData.getProdLine();
    String token = keyExecutableData.getToken();

    try {

      DmeRequest exeReq = new DmeRequest("Navigator", "GEN", "EXECUTABLE");
      exeReq.setIndexName("EXESET1");
      // Key order must follow the EXESET1 index fields: product line first, then token.
      String[] exeKeys = { prodLine, token };
      exeReq.setKeyValues(exeKeys);
      // The order of these names fixes the positions read in the loop: 0 = Type, 1 = Category, 2 =
      // NoTokenXfer.
      String[] exeFieldNames = { "Type", "Category", "NoTokenXfer" };
      exeReq.setFieldNames(exeFieldNames);

      if (log.isDebugEnabled()) {

        StringBuffer logStr = new StringBuffer();

        logStr.append("getExecutableList(): keys: ["
                      + StdParm.ProductLine.id + "=" + prodLine + ", "
                      + StdParm.Token.id + "=" + token + "]");

        log.debug(logStr);

      }

      RecordSet exers = m_dme.executeRequest(exeReq);

      List<ExecutableData> executableDatas = new ArrayList<ExecutableData>();

      Iterator<Record> it = exers.iterator();

      while (it.hasNext()) {

        Record record = it.next();

        ExecutableDataImpl executableData = new ExecutableDataImpl();

        // These are positions into exeFieldNames, so change them together with that array.
        int type = 0;
        int category = 1;
        int notokenxfer = 2;

        // Type arrives as a numeric string; for example "2" is passed to
        // StdConst.StepType.getValue(2). A blank or non-numeric value throws
        // NumberFormatException, which the AgentException catch does not handle.
        executableData.setType(StdConst.StepType
            .getValue(Integer.valueOf(Integer
                .parseInt(record.getFieldValue(type)))));
        executableData.setCategory(record.getFieldValue(category));
        executableData.setNoTokenXfer(Integer.parseInt(record
            .getFieldValue(notokenxfer)));

        executableDatas.add(executableData);

      }

      return executableDatas;

    } catch (AgentException ae) {

      throw AgentExceptionConversionUtil.convertAgentException(ae,
          "ExecutableDAOImpl:GetExecutableList():");

    }

  }

  /**
   * Retrieves the Executable record corresponding to the product line
   * and token given in the provided keyExecutableData.
   * 
   * If the record is not found, a RecordNotFoundException is thrown.
   *
   * @param keyExecutableData An ExecutableData object that has the
   *                search keys set to specify which record to
   *                retrieve.
   * @return An ExecutableData object with all relevant fields filled. 
   */
  public ExecutableData readExecutable(ExecutableData keyExecutableData) {

    // open executable file
    m_executableFile = null;
    // The field helpers read through m_executableFile, so the file has to be opened here before
    // getExecutableFromRecord runs. Lock type 0 is passed through to
    // TransactionController.getFile.
    m_executableFile = this.openExecutableFile(0);
    
    // collect the keys
    int indexNbr = m_executableFile.getIndexNbr("EXESET1");
    // Keys are built from the EXESET1 index fields, so each value gets that field's key format.
    // Position 0 is product line and 1 is token.
    DBField[] exeset1Fields = m_executableFile.getIndexFields(indexNbr);
    DBKey[] executableKeys = new DBKey[2];
    executableKeys[0] = exeset1Fields[0].makeKey(keyExecutableData.getProdLine());
    executableKeys[1] = exeset1Fields[1].makeKey(keyExecutableData.getToken());

    if (log.isDebugEnabled()) {

      StringBuffer logStr = new StringBuffer();

      logStr.append("readExecutable(): keys: ["
                    + StdParm.ProductLine.id + "=" + keyExecutableData.getProdLine() + ", "
                    + StdParm.Token.id + "=" + keyExecutableData.getToken() + "]");

      log.debug(logStr);

    }

    // execute query
    DBRecord record = m_executableFile.find(indexNbr, executableKeys);

    // no record found for the job step
    if (record == null) {

      // The exception properties carry the product line and token that were searched for, so the
      // caller can report which job step had no executable.
      RecordNotFoundException rnfe =
        new RecordNotFoundException("executable", "ExecutableDAOImpl:getExecutable(): find returned null");
      rnfe.addProperty(StdParm.ProductLine.id, keyExecutableData.getProdLine());
      rnfe.addProperty(StdParm.Token.id, keyExecutableData.getToken());

      throw rnfe;
      
    }

    return this.getExecutableFromRecord(record);

  }

  /**
   * Opens the "executable" DBFile through the TransactionController
   * with the given lock type.
   *
   * @param lockType The lock type. 
   * @return The opened DBFile.
   */
  private DBFile openExecutableFile(int lockType) {

    String fileName = "executable";
    return TransactionController.getFile(fileName, lockType);

  }

  /**
   * Returns the string value of the field identified by fldNumber in
   * the given DBRecord.  Extraneous whitespace is trimmed off the 
   * beginning and end of this string value.
   *
   * @param fldNumber The field's number within the file.
   * @param record The DBRecord containing the field data.
   * @return The string value of the field.
   */
  private String getStrField(int fldNumber, DBRecord record) {

    return (m_executableFile.getField(fldNumber)).getString(record, 0).trim();
    
  }

  /**
   * Returns the String value of the field identified by fldNumber in
   * the given DBRecord promoted to an Integer.  Extraneous whitespace 
   * is trimmed off the beginning and end of this string value.
   *
   * @param fldNumber The field's number within the file.
   * @param record The DBRecord containing the field data.
   * @return The Integer value of the field.
   */
  private Integer getIntField(int fldNumber, DBRecord record) {

    // A blank or non-numeric field throws NumberFormatException. For example, " 3 " is trimmed to
    // "3" and gives 3.
    return new Integer((m_executableFile.getField(fldNumber)).getString(record, 0).trim());
    
  }

  /**
   * Places values from the DBRecord into a new ExecutableDataImpl 
   * object and returns the object.
   *
   * @param record The raw database record data.
   * @return The database record data in an ExecutableDataImpl
   *         data transfer object.
   */
  private ExecutableDataImpl getExecutableFromRecord(DBRecord record) {

    ExecutableDataImpl resultExecutableData = new ExecutableDataImpl();

    // The field numbers are the constants at the foot of the class. They are positions in the
    // executable file's field list and are shared with getRecordFromExecutableData, so both must
    // match the file layout.
    resultExecutableData.setToken(this.getStrField(TOKEN, record));
    resultExecutableData.setProdLine(this.getStrField(PRODLINE, record));
    // Type and run type are stored as numbers and mapped to enums. getRecordFromExecutableData
    // writes them back with ordinal(), so a round trip holds only where getValue(n) returns the
    // constant whose ordinal is n.
    resultExecutableData.setType(StdConst.StepType.getValue(this.getIntField(TYPE, record)));
    resultExecutableData.setMachineName(this.getStrField(MACHINENAME, record));
    resultExecutableData.setProgramCode(this.getStrField(PROGRAMCODE, record));
    resultExecutableData.setScrNbr(this.getIntField(SCRNBR, record));
    resultExecutableData.setRunType(StdConst.JobType.getValue(this.getIntField(RUNTYPE, record)));
    resultExecutableData.setCategory(this.getStrField(CATEGORY, record));
    resultExecutableData.setCommand(this.getStrField(COMMAND, record));
    resultExecutableData.setPauseOnExit(this.getIntField(PAUSEONEXIT, record));
    resultExecutableData.setIsBatch(this.getIntField(ISBATCH, record));
    resultExecutableData.setHasPrmScr(this.getIntField(HASPRMSCR, record));
    resultExecutableData.setPrtStdout(this.getIntField(PRTSTDOUT, record));
    resultExecutableData.setMenuType(this.getIntField(MENUTYPE, record));
    resultExecutableData.setIntRptServer(this.getIntField(INTRPTSERVER, record));
    resultExecutableData.setNUsers(this.getIntField(NUSERS, record));
    resultExecutableData.setNoTokenXfer(this.getIntField(NOTOKENXFER, record));
    
    return resultExecutableData;
    
  }

  /**
   * Transforms the Executable DTO into a raw DBRecord data.  This is
   * the inverse transformation when compared to getExecutableFromRecord().
   *
   * @param executable The Executable DTO.
   * @return The data from the DTO in raw database record form.
   */
  private DBRecord getRecordFromExecutableData(ExecutableData executable) {

    // Needs m_executableFile already open. Every field is written as a string at offset 0, and
    // numbers go through Integer.toString; for example, scrNbr 12 is stored as "12".
    DBRecord record = m_executableFile.newRecord();
    DBField[] fields = m_executableFile.getFields();

    fields[TOKEN].putString(record, 0, (executable.getToken()));
    fields[PRODLINE].putString(record, 0, (executable.getProdLine()));
    // Enums are stored by ordinal, so reordering the StepType or JobType constants changes the
    // values written here.
    fields[TYPE].putString(record, 0, (Integer.toString(executable.getType().ordinal())));
    fields[MACHINENAME].putString(record, 0, (executable.getMachineName()));
    fields[PROGRAMCODE].putString(record, 0, (executable.getProgramCode()));
    fields[SCRNBR].putString(record, 0, (Integer.toString(executable.getScrNbr())));
    fields[RUNTYPE].putString(record, 0, (Integer.toString(executable.getRunType().ordinal())));
    fields[CATEGORY].putString(record, 0, (executable.getCategory()));
    fields[COMMAND].putString(record, 0, (executable.getCommand()));
    fields[PAUSEONEXIT].putString(record, 0, (Integer.toString(executable.getPauseOnExit())));
    fields[ISBATCH].putString(record, 0, (Integer.toString(executable.getIsBatch())));
    fields[HASPRMSCR].putString(record, 0, (Integer.toString(executable.getHasPrmScr())));
    fields[PRTSTDOUT].putString(record, 0, (Integer.toString(executable.getPrtStdout())));
    fields[MENUTYPE].putString(record, 0, (Integer.toString(executable.getMenuType())));
    fields[INTRPTSERVER].putString(record, 0, (Integer.toString(executable.getIntRptServer())));
    fields[NUSERS].putString(record, 0, (Integer.toString(executable.getNUsers())));
    fields[NOTOKENXFER].putString(record, 0, (Integer.toString(executable.getNoTokenXfer())));

    return record;

  }

  // local constants
  int TOKEN       = 0;
  int PRODLINE    = 1;
  int TYPE        = 2;
  int MACHINENAME = 3;
  int PROGRAMCODE = 4;
  int SCRNBR      = 5;
  int RUNTYPE     = 6;
  int CATEGORY    = 7;
  int COMMAND     = 8;
  int PAUSEONEXIT = 9;
  int ISBATCH     = 10;
  int HASPRMSCR   = 11;
  int PRTSTDOUT   = 12;
  int MENUTYPE    = 13;
  int INTRPTSERVER = 14;
  int NUSERS      = 15;
  int NOTOKENXFER = 16;

  private String m_rmid;

  // The file opened for this DAO. 
  private DBFile m_executableFile;

  private static final Log log = LogFactory
      .getLog(ExecutableDAOImpl.class);

  // A dme object to use for record access
  private Dme m_dme = new Dme();

}
