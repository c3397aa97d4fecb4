/*
 * Read-only view of one USER record, made of nine string values and twelve boolean flags. Only
 * getters are declared, so code holding this type can read the values but not change them;
 * UserDataImpl implements it and can copy any implementation.
 */
package com.lorrovia.ios.printer;

/**
 * The <code>UserData</code> defines the USER information data.
 */
public interface UserData {
	public String getUserName();
	public String getSecClass();
	public String getAdmClass();
	public String getPrinterName();
	public String getLocale();
	public boolean getSecOfficer();
	public boolean getClassSup();
	public String getProductLine();
	public boolean getCrtDspOpt();
	public boolean getHiLiteReqFlds();
	public boolean getmAppObjs();
	public boolean getSecOnOff();
	public boolean getDelUpdateJobs();
	public boolean getModGlobalForm();
	public boolean getModLocalForm();
	public boolean getFillD();
	public boolean getFillE();
	public boolean getFillF();
	public String getDataSecGroup();
	public String getPrinterGroup();
	public String getDfltValSep();
	}
