/*
 * Holds the token, product line, print file name and print file path of an EXERPT record. Each
 * value is accepted only if FieldSizeUtil reports that it fits the matching field of the EXERPT
 * layout.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.FieldSizeUtil;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;

public class ExeRptDataImpl implements ExeRptData {
  
  private String m_token;
  private String m_productLine;
  private String m_printFileName;
  private String m_printFilePath;

  public String getToken(){
    return m_token;
  }

  public String getProductLine(){
    return m_productLine;
  }
  
  public String getPrintFileName() {
    return m_printFileName;
  }
  
  public String getPrintFilePath() {
    return m_printFilePath;
  }
  
  public void setToken( String _token ){
    // When the value does not fit, the setter returns without error and the previous token stays;
    // the other three setters behave the same way.
    if (FieldSizeUtil.doesStringFit(_token,m_exeRptFields[TOKEN] ) ) {
      this.m_token = _token;
    }
  }

  public void setProductLine( String _productLine ){
    if (FieldSizeUtil.doesStringFit(_productLine,m_exeRptFields[PRODUCTLINE] ) ) {
      this.m_productLine = _productLine;
    }
  }
  
  public void setPrintFileName( String _printFileName ) {
    if (FieldSizeUtil.doesStringFit(_printFileName,m_exeRptFields[PRINTFILENAME]) ) {
      this.m_printFileName = _printFileName;
    }
  }
  
  public void setPrintFilePath( String _printFilePath ) {
    if (FieldSizeUtil.doesStringFit(_printFilePath,m_exeRptFields[PRINTFILEPATH]) ) {
      this.m_printFilePath = _printFilePath;
    }
  }

  /**
   * toString method for the ExeRpt data object.
   * 
   * @return String representation of the ExeRpt data object
   */
  public String toString() {
	HashMap<String,String> members = new HashMap<String,String>();
	members.put(StdParm.Token.id, m_token);
	members.put(StdParm.ProductLine.id, m_productLine);
	members.put(StdParm.PrintFileName.id, m_printFileName);
	members.put(StdParm.PrintFilePath.id, m_printFilePath);
	return LoggingHelper.formatParameterMap(members);
  }
  
  /**
   * Loaded per instance before any setter can run. The constants below index it, so the layout
   * must list token, product line, print file name and print file path in that order.
   */
  private FieldInfo[] m_exeRptFields = FieldSizeUtil.getFileFields("EXERPT");
  final int TOKEN = 0;
  final int PRODUCTLINE = 1;
  final int PRINTFILENAME = 2;
  final int PRINTFILEPATH = 3;
  
}
