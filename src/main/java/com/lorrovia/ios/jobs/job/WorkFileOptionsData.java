package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.util.StdConst;

/**
 * An Interface declaring the methods available for retrieving
 * all the work file options data.
 * 
 */
public interface WorkFileOptionsData
{
    /** @return the product line attribute value
     */
    String getProductLine();
    /** @return the system code attribute value
     */
    String getSystemCode();
    /** @return the program code attribute value
     */
    String getProgramCode();
    /** @return the file name attribute value
     */
    String getFileName();
    /** @return the file path name attribute value
     */
    String getFilePathName();
    /** @return the work file type attribute value
     */
    Integer getWorkFileType();
    /** @return the file usage attribute value
     */
    StdConst.FileUsage getFileUsage();
    /** @return the has header attribute value
     */
    Boolean hasHeader();
    /** @return the has xlt header attribute value
     */
    Boolean hasXltHeader();
    /** @return the field seperator attribute value
     */
    StdConst.FieldSeperator getFieldSeparator();
    /** @return the date format attribute value
     */
    StdConst.DateFormat getDateFormat();
    /** @return the date separator attribute value
     */
    Character getDateSeparator();
    /** @return the time separator attribute value
     */
    Character getTimeSeparator();
    /** @return the decimal separator attribute value
     */
    Character getDecimalSeparator();
    /** @return the thousand separator attribute value
     */
    Character getThousandSeparator();
    /** @return the quote attribute value
     */
    Character getQuote();
    /** @return the has file terminator attribute value
     */
    Boolean hasFileTerminator();
    /** @return the line terminator attribute value
     */
    StdConst.LineTerminator getLineTerminator();
    /** @return the miscellaneous options attribute value
     */
    String getMiscOpts();
    /** @return the auto download attribute value
     */
    Integer getAutoDownload();
    /** @return the PC file name attribute value
     */
    String getPCFileName();
    /** @return the time format attribute value
     */
    Integer getTimeFormat();
    
}
