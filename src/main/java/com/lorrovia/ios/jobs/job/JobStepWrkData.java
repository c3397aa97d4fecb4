package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.util.StdConst;

/**
 * The JobStepWrkData interface describes object methods that must be implemented by a class for it
 * to be used as the content of a JobStepWrk data object.
 * 
 * The JobStepWrkData interface can be used to enforce a standard set of methods for a number of job 
 * support programs. It allows for interface consistency.
 * 
 */ 
public interface JobStepWrkData
{
	/**
	 * get the job owner field
	 * 
	 * @return job owner
	 */
	public String getJobOwner();


	/**
	 * get the job name field
	 * 
	 * @return job name
	 */
	public String getJobName();

	/**
	 * get the jobstep key field value
	 * 
	 * @return jobStepKey
	 */
	public Integer getStepKey();

	/**
	 * get the jobstep number field value
	 * 
	 * @return jobStepNbr
	 */
	public Integer getStepNbr();

	/**
	 * get the product line field value
	 * 
	 * @return productLine
	 */
	public String getProductLine();

	/**
	 * get the system code field
	 * 
	 * @return systemCode
	 */
	public String getSystemCode();

	/**
	 * get the program name field
	 * 
	 * @return program
	 */
	public String getProgramCode();

	/**
	 * get the file name field as a String
	 * 
	 * @return fileName
	 */
	public String getFileName();

	/**
	 * get the file path/name field as a String
	 * 
	 * @return filePathName
	 */
	public String getFilePathName();

	/**
	 * get the misc opts field
	 * 
	 * @return miscOpts
	 */
	public String getMiscOpts();

	/**
	 * get the filename on the Personal Computer field
	 * 
	 * @return PCFileName
	 */
	public String getPCFileName();

	/**
	 * get the field type field as an Integer
	 * 
	 * @return Integer type
	 */
	public Integer getType();

	/**
	 * get the field type field as a JobStepWrkType value
	 * 
	 * @return type
	 */
	public StdConst.JobStepWrkType getTypeAsEnum();
	
	/**
	 * get the field usage field.
	 * @return usage
	 */
	public StdConst.FileUsage getUsage();

	/**
	 * return the Header field
	 * 
	 * @return hasHeader
	 */
	public Integer getHasHeader();

	/**
	 * return the XltHeader field
	 * 
	 * @return hasXltHeader
	 */
	public Integer getHasXltHeader();

	/**
	 * get the field separator field
	 *  
	 * @return field separator
	 */
	public StdConst.FieldSeperator getFldSep();

	/**
	 * get the date format field
	 * @return date format
	 */

	public StdConst.DateFormat getDateFmt();

	/**
	 * get the date separator field as an Integer
	 * 
	 * @return Integer date separator
	 */

	public Integer getDateSep();

	/**
	 * get the date separator as a char
	 * 
	 * @return char date separator
	 */

	public char getDateSepChar();

	/**
	 * get the time separator field as an Integer
	 * 
	 * @return Integer time separator
	 */

	public Integer getTimeSep();

	/**
	 * get the time separator as a char
	 * 
	 * @return char time separator
	 */

	public char getTimeSepChar();

	/**
	 * get the decimal separator field as an Integer
	 *
	 * @return Integer decimal separator
	 */

	public Integer getDecimalSep();

	/**
	 * get the decimal separator as a char
	 * 
	 * @return char decimal separator
	 */

	public char getDecimalSepChar();

	/**
	 * get the thousands separator field as int
	 * 
	 * @return int thousands separator
	 */

	public Integer getThouSep();

	/**
	 * get the thousands separator as a char
	 * 
	 * @return char thousands separator
	 */

	public char getThouSepChar();

	/**
	 * gets the quote field as an int
	 * 
	 * @return int quote
	 */

	public Integer getQuote();

	/**
	 * get the quote field as a char
	 * 
	 * @return char quote
	 */

	public char getQuoteChar();
	
	/**
	 * get the hasFileTerm member data field as an Integer.
	 * 
	 * @return hasFileTerm (Integer)
	 */
	public Integer getHasFileTerm();

	/**
	 * get the line terminator field
	 * 
	 * @return lineTerm
	 */

	public StdConst.LineTerminator getLineTerm();

	/**
	 * get the auto download field as an Integer
	 * 
	 * @return Integer auto download
	 */

	public Integer getAutoDownLd();

	/**
	 * get the hasFileTerm member data field as a Boolean object.
	 * 
	 * @return hasFileTerm as a Boolean object
	 */
	public Boolean getHasFileTermBoolean();

	/**
	 * get the hasHeader member data field as a Boolean object.
	 * 
	 * @return hasHeader as a Boolean object
	 */
	public Boolean getHasHeaderBoolean();

	/**
	 * get the hasXLTHeader field as a Boolean object.
	 * 
	 * @return hasXltHeader as a Boolean object
	 */
	public Boolean getHasXltHeaderBoolean();
	
	/**
	 * This method tests equality of two JobStepWrkData objects.
	 * 
	 * @param jobStepWrk JobStepWrkData object to compare with
	 * @return true if all fields of the other object match
	 */
	public boolean equals( JobStepWrkData jobStepWrk );
}
