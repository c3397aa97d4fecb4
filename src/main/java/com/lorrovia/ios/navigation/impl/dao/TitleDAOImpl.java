/*
 * Looks up menu titles in the Navigator title data by the TTLSET2 key: token, product line,
 * sequence number and language. getTitleList sends a DmeRequest through a Dme and turns each
 * returned record into a TitleDataImpl that holds only the title. getTitle reads one record
 * directly from the DBFile that TransactionController supplies and stores that file in
 * m_titleFile. The private helpers getTitleFromRecord and getStrField read fields through
 * m_titleFile, so they may only run after getTitle has set it.
 */
package com.lorrovia.ios.navigation.impl.dao;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.navigation.impl.dto.MenuOptData;
import com.lorrovia.ios.navigation.impl.dto.TitleData;
import com.lorrovia.ios.navigation.impl.dto.TitleDataImpl;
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

public class TitleDAOImpl implements TitleDAO {

  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/navigation/impl/dao/Attic/TitleDAOImpl.java,v 1.1.4.1.2.4 2008/04/23 08:51:01 jdoe Exp $";

  private static final Log log = LogFactory.getLog(TitleDAOImpl.class);
  
  public TitleDAOImpl() {
    // leave empty
  }
  
  /**
   * Return the titles matching the key data, using an empty language.
   */
  @Override
  public List<TitleData> getTitleList(TitleData keyTitleData, MenuOptData parentMenuData) {
    return getTitleList(keyTitleData, parentMenuData, "");
  }
  
  /**
   * Return the titles matching the key data for the specified language.
   */
  @Override
  public List<TitleData> getTitleList(
      TitleData keyTitleData, MenuOptData parentMenuData, String menuLanguage) {

      String token = keyTitleData.getToken();
      String prodLine = keyTitleData.getProdLine();
      String seqNbr = keyTitleData.getSequenceNumber();

      try {
        // The request reads the TITLE file of the Navigator database through the GEN agent, using
        // index TTLSET2, whose four key values are filled below.
        DmeRequest ttlReq = new DmeRequest( DBNAME, GENAGENT, "TITLE" );
        ttlReq.setIndexName("TTLSET2");
        // Keys go in TTLSET2 order: token, product line, sequence number, language. If
        // parentMenuData is non-null and getHasUserTitle() equals "1", token and sequence number
        // come from the parent menu; the constant-first equals also copes with a null indicator.
        // Product line always comes from keyTitleData. Example: a parent with token "MNU1" and
        // sequence "2" gives [MNU1, prodLine, 2, menuLanguage].
        String [] ttlKeys = new String[4];
        // Check to see if parent menu has user defined title ?        
        if ((parentMenuData != null) && ("1".equals(parentMenuData.getHasUserTitle()))) {
          // USER TITLE
          ttlKeys[ 0 ] = parentMenuData.getToken();
          ttlKeys[ 1 ] = prodLine;
          ttlKeys[ 2 ] = parentMenuData.getSequenceNumber();
          ttlKeys[ 3 ] = menuLanguage;
      } else {
          // Key token
          ttlKeys[ 0 ] = token;
          ttlKeys[ 1 ] = prodLine;
          ttlKeys[ 2 ] = seqNbr;
          ttlKeys[ 3 ] = menuLanguage;
        }
        
        // The key text is built only when debug logging is on, and it shows the first three keys.
        if(log.isDebugEnabled()) {
          StringBuffer logStr = new StringBuffer();
          logStr.append("getTitleList(): keys: [").append(
                  StdParm.Token.id).append("=").append(ttlKeys[0]).append(
                  ", ").append(StdParm.ProductLine.id).append("=").append(
                  ttlKeys[1]).append(", ").append(StdParm.SequenceNumber.id).append("=").append(
                  ttlKeys[2]).append("]");        
          
          log.debug(logStr);
        }

        ttlReq.setKeyValues( ttlKeys );     
                
        String [] ttlFieldNames = {
            "Title"
        };
        ttlReq.setFieldNames( ttlFieldNames );

        // Each record in the result set becomes one TitleDataImpl, so an empty set gives an empty
        // list.
        RecordSet titles = m_dme.executeRequest( ttlReq );
        List<TitleData> titleDatas = new ArrayList<TitleData>();
        Iterator<Record> it = titles.iterator();
        while ( it.hasNext() ) {
          Record record = it.next();
          TitleDataImpl titleData = new TitleDataImpl();
          // Index 0 is the position of "Title" in the one-element field-name list set on the
          // request. Only the title is filled, and the other TitleData values stay null.
          int title = 0;
          titleData.setTitle ( record.getFieldValue( title ));
          // Add the data to the result array:
          titleDatas.add( titleData );
        }
        return titleDatas;
      } catch ( AgentException ae ) {
        // AgentConversion happens through AgentExceptionConversionUtil, which converts any
        // AgentException raised in the try block, tags it with this method's name and throws the
        // result.
        throw AgentExceptionConversionUtil.convertAgentException(ae, 
                      "TitleDAOImpl:getTitleList():");
      }
  } 

  /**
   * Find the title for a specified menu record identifier.
   * @throws RecordNotFoundException if the title is not found.
   */
  public String getTitle( TitleData _keyTitleData) {
    m_titleFile = null;
    // Replaces the shared m_titleFile on every call; getStrField later reads fields through it.
    m_titleFile = TransactionController.getFile( "title", 0 );
    int indexNbr = m_titleFile.getIndexNbr("TTLSET2");
    // ttlset2Fields holds the index's key fields in key order. Each makeKey below turns one value
    // into a DBKey for that field.
    DBField ttlset2Fields[] = m_titleFile.getIndexFields(indexNbr);
    
    // Unlike getTitleList, the key comes only from _keyTitleData, language included. No parent
    // substitution happens.
    DBKey[] titleKeys = new DBKey[4];
    titleKeys[0] = ttlset2Fields[0].makeKey( _keyTitleData.getToken());
    titleKeys[1] = ttlset2Fields[1].makeKey( _keyTitleData.getProdLine());
    titleKeys[2] = ttlset2Fields[2].makeKey( _keyTitleData.getSequenceNumber());
    titleKeys[3] = ttlset2Fields[3].makeKey( _keyTitleData.getLanguage());
    
    if(log.isDebugEnabled()) {
        StringBuffer logStr = new StringBuffer();
        logStr.append("getTitle(): keys: [").append(
                StdParm.Token.id).append("=").append(_keyTitleData.getToken()).append(
                ", ").append(StdParm.ProductLine.id).append("=").append(
                _keyTitleData.getProdLine()).append(", " + StdParm.SequenceNumber.id).append(
                "=").append(_keyTitleData.getSequenceNumber()).append(
                ", language").append("=").append(_keyTitleData.getLanguage()).append(
                "]");        
        
        log.debug(logStr);
      }
    
    // When find returns null, RecordNotFoundException is thrown with token and product line
    // attached as properties.
    DBRecord record =  m_titleFile.find( indexNbr, titleKeys );
    if(record == null) {
        RecordNotFoundException rnfe = 
          new RecordNotFoundException("title", "TitleDAOImpl:getTitle(): find returned null"); 
        rnfe.addProperty( StdParm.Token.id, _keyTitleData.getToken());
        rnfe.addProperty( StdParm.ProductLine.id, _keyTitleData.getProdLine());
        
        throw rnfe;
      }
    TitleData titleData = getTitleFromRecord(record);
    return titleData.getTitle();
  }


  
  /**
   * Return a data structure that has the field values of
   * the argument record.
   */
  private TitleDataImpl  getTitleFromRecord( DBRecord record ) {
    TitleDataImpl resultTitleData = new TitleDataImpl();
    
    // Each value is read by field number through m_titleFile and trimmed.
    resultTitleData.setLanguage(getStrField(LANGUAGE, record));
    resultTitleData.setToken(getStrField(TOKEN, record));
    resultTitleData.setProdLine(getStrField(PRODUCTLINE, record));
    resultTitleData.setSequenceNumber(getStrField(SEQNUMBER, record));
    resultTitleData.setTitle(getStrField(TITLE, record));
    resultTitleData.setFiller(getStrField(FILLER, record));

    return resultTitleData;
  }
  
  /**
   * Return the String value of a specified field.
   */
  private String getStrField( int fldNumber,  DBRecord record ) {
    // The value from getString is trimmed, so a stored " Orders  " becomes "Orders". This needs
    // m_titleFile to be set by getTitle first.
    return m_titleFile.getField(fldNumber).getString(record, 0).trim();
  }
  
  /**
   * Database name and agent passed to each DmeRequest built in getTitleList.
   */
  private final static String DBNAME = "Navigator";
  private final static String GENAGENT = "GEN";
  
  /**
   * Field numbers in the title file read by getTitleFromRecord, from LANGUAGE at 0 to FILLER at 5.
   */
  int LANGUAGE = 0;
  int TOKEN = 1;
  int PRODUCTLINE = 2;
  int SEQNUMBER = 3;
  int TITLE = 4;
  int FILLER = 5;
  
  private DBFile m_titleFile;
  /**
   * One Dme per DAO instance, created with the object and used by every getTitleList call.
   */
  private Dme m_dme = new Dme();
}
