package com.lorrovia.ios.attachments.impl.dto;

public interface AtchParentData
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dto/Attic/AtchParentData.java,v 1.1.4.3 2007/10/31 18:49:04 dev2 Exp $";

	/**
	 * @return String name of the file to use (e.g. "cpcustva" for cpint.9.cpcustva or "poitem" for ldint.9.poitem)
	 */
  public String getFileName();
  
  /**
   * @return String corresponding to the data area qualifier (e.g. "9" for .iosint.9.lidoc)
   */
  public String getDataArea();
  
  /**
   * @return index name being used to lookup the record
   */
  public String getFileIndex();
  
  /**
   * @return two character LIndex used for querying an attachment
   */
  public String getLIndex();
 
  /**
   * @return the size of the index name defined by the fileIndex
   */
  public int getIndexSize();
  
  /**
   * @return a String[] corresponding to the individual key values being used to query the index (e.g. {"000000000","000"})
   */
  public String[] getKeys();
}
