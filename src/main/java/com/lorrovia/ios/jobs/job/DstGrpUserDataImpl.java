/*
 * Holds one distribution-group user entry: group, user, printer, copy count and three 0/1 flags
 * for auto print, save and filler. Each flag has Integer, Boolean and String setters that all
 * reduce the input to Integer 1, 0 or null, throwing IllegalValueException for anything else. The
 * string fields and copy count are stored unchecked. toString renders every field through
 * LoggingHelper, keyed by StdParm ids.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;

public class DstGrpUserDataImpl implements DstGrpUserData {

  public DstGrpUserDataImpl() {
    
  }
  
  /*
   *  Copy Constructor
   *  
   *  @param copyUser DstGrpUserData to be copied. 
   */
  public DstGrpUserDataImpl(DstGrpUserData copyUser) {
    // Values go straight into the fields rather than through the flag setters, so no range check
    // runs on the copied flags.
    m_dstGrp = copyUser.getDstGrp();
    m_userName = copyUser.getUserName();
    m_printerName = copyUser.getPrinterName();
    m_nCopies = copyUser.getNCopies();
    m_autoPrint = copyUser.getAutoPrint();
    m_save = copyUser.getSave();
    m_filler = copyUser.getFiller();
  }
                              
  private String m_dstGrp;
  private String m_userName;
  private String m_printerName;
  private Integer m_nCopies;
  private Integer m_autoPrint;
  private Integer m_save;
  private Integer m_filler;
  
  public String getDstGrp(){
    return m_dstGrp;
  }

  public String getUserName(){
    return m_userName;
  }
  
  public String getPrinterName(){
    return m_printerName;
  }
  
  
  public Integer getNCopies() {
    return m_nCopies;
  }
  
  public Integer getAutoPrint() {
    return m_autoPrint;
  }
  
  public Integer getSave() {
    return m_save;
  }
  
  public Integer getFiller() {
    return m_filler;
  }

  
  public void setDstGrp( String _distGroup ){
    this.m_dstGrp = _distGroup;
  }

  public void setUserName( String _userName ){
    this.m_userName = _userName;
  }

  public void setPrinterName( String _printerName ){
    this.m_printerName = _printerName;
  }
  
  /**
   * No range check here: null, zero or negative counts are stored as given.
   */
  public void setNCopies( Integer _numCopies ){
    this.m_nCopies = _numCopies;
  }      
                                 
  /**
   * Only 1 and 0 are kept and null clears the flag; any other number, such as 2, throws
   * IllegalValueException naming StdParm.AutoPrint and leaves the old value in place.
   */
  public void setAutoPrint( Integer _isAutoPrint) {
    if (_isAutoPrint != null) {
      if ( (_isAutoPrint.intValue() == 1) || (_isAutoPrint.intValue() == 0)) {
        m_autoPrint = _isAutoPrint;
      } else {
        throw new IllegalValueException(StdParm.AutoPrint.id, _isAutoPrint.toString(), 
          "DistGroupUserData:setAutoPrint(): AutoPrint must be 0 or 1.");
      }
    } else {
      m_autoPrint = null;
    }
  }
   
  public void setAutoPrint( Boolean _isAutoPrint) {
    if (_isAutoPrint == null) {
      m_autoPrint = null;
    } else {
      // True becomes 1 and false becomes 0; this overload never throws.
      m_autoPrint = (_isAutoPrint.booleanValue()) ? 1 : 0;
    }
  }
  
  public void setAutoPrint( String _isAutoPrint) {
    // Input is trimmed and lower-cased first, so " Yes " gives 1 and "FALSE" gives 0; null or
    // blank clears the flag, and any other word, such as "maybe", throws.
    if ( (_isAutoPrint != null) && (!_isAutoPrint.trim().equals("")) ) {
      String autoPrt = _isAutoPrint.trim().toLowerCase();
      if ( (autoPrt.equals("true") ) || ( autoPrt.equals("yes")) ) {
        m_autoPrint = 1;
      } else if ( (autoPrt.equals("false") ) || ( autoPrt.equals("no")) ) {
        m_autoPrint = 0;
      } else {
        throw new IllegalValueException(StdParm.AutoPrint.id, _isAutoPrint.toString(), 
          "DistGroupUserData:setAutoPrint(): " + StdParm.AutoPrint.id + " must be true|false or yes|no.");
      }
    } else {
      m_autoPrint = null;
    }
  }
                                   
  /**
   * Same rule as the Integer auto-print setter: 0 or 1 is kept, null clears, and other values
   * throw and keep the old value.
   */
  public void setSave( Integer _hasSave) {
    if (_hasSave != null) {
      if ( (_hasSave.intValue() == 1) || (_hasSave.intValue() == 0)) {
        m_save = _hasSave;
      } else {
        throw new IllegalValueException(StdParm.Save.id, _hasSave.toString(), 
          "DistGroupUserData:setSave(): " + StdParm.Save.id + " must be 0 or 1.");
      }
    } else {
      m_save = null;
    }
  }
   
  public void setSave( Boolean _hasSave) {
    if (_hasSave == null) {
      m_save = null;
    } else {
      m_save = (_hasSave.booleanValue()) ? 1 : 0;
    }
  }
  
  /**
   * Accepts true, yes, false or no in any case and with surrounding spaces; blank clears.
   */
  public void setSave( String _hasSave) {
    if ( (_hasSave != null) && (!_hasSave.trim().equals("")) ) {
      String hasSave = _hasSave.trim().toLowerCase();
      if ( (hasSave.equals("true") ) || ( hasSave.equals("yes")) ) {
        m_save = 1;
      } else if ( (hasSave.equals("false") ) || ( hasSave.equals("no")) ) {
        m_save = 0;
      } else {
        throw new IllegalValueException(StdParm.Save.id, _hasSave.toString(), 
          "DistGroupUserData:setSave(): " + StdParm.Save.id + " must be true|false or yes|no.");
      }
    } else {
      m_save = null;
    }
  }
  
  /**
   * Filler follows the same 0/1/null rule; for example, 5 throws with the StdParm.Filler id in the
   * message.
   */
  public void setFiller( Integer _hasFiller) {
    if (_hasFiller != null) {
      if ( (_hasFiller.intValue() == 1) || (_hasFiller.intValue() == 0)) {
        m_filler = _hasFiller;
      } else {
        throw new IllegalValueException(StdParm.Filler.id, _hasFiller.toString(), 
          "DistGroupUserData:setFiller(): " + StdParm.Filler.id + " must be 0 or 1.");
      }
    } else {
      m_filler = null;
    }
  }
   
  public void setFiller( Boolean _hasFiller) {
    if (_hasFiller == null) {
      m_filler = null;
    } else {
      m_filler = (_hasFiller.booleanValue()) ? 1 : 0;
    }
  }
  
  /**
   * Same word mapping as the other string setters: yes or true gives 1, no or false gives 0.
   */
  public void setFiller( String _hasFiller) {
    if ( (_hasFiller != null) && (!_hasFiller.trim().equals("")) ) {
      String hasFiller = _hasFiller.trim().toLowerCase();
      if ( (hasFiller.equals("true") ) || ( hasFiller.equals("yes")) ) {
        m_filler = 1;
      } else if ( (hasFiller.equals("false") ) || ( hasFiller.equals("no")) ) {
        m_filler = 0;
      } else {
        throw new IllegalValueException(StdParm.Filler.id, _hasFiller.toString(), 
          "DistGroupUserData:setFiller(): " + StdParm.Filler.id + " must be true|false or yes|no.");
      }
    } else {
      m_filler = null;
    }
  }

  public String toString() {
	// Null fields are put in as null values, so every key is present; how they print is left to
	// LoggingHelper.formatParameterMap.
	HashMap<String,String> members = new HashMap<String,String>();
	members.put(StdParm.DistListName.id, m_dstGrp);
	members.put(StdParm.UserName.id, m_userName);
	members.put(StdParm.Printer.id, m_printerName);
	members.put(StdParm.NumCopies.id, m_nCopies!=null ? m_nCopies.toString() : null);
	members.put(StdParm.AutoPrint.id, m_autoPrint!=null ? m_autoPrint.toString() : null);
	members.put(StdParm.Save.id, m_save!=null ? m_save.toString() : null);
	members.put(StdParm.Filler.id, m_filler!=null ? m_filler.toString() : null);
	return LoggingHelper.formatParameterMap(members);
  }
  
}
