/*
 * Mutable holder for one USER record that implements UserData. Each string setter stores its value
 * only if FieldSizeUtil reports that it fits the matching entry of the USER field table kept in
 * m_userFields; otherwise the value is dropped without an error and the old value stays. Boolean
 * setters store their value directly. The conversion constructor copies another UserData's values
 * with no size check, and the getters return whatever is stored.
 */
package com.lorrovia.ios.printer;

import com.lorrovia.ios.common.FieldSizeUtil;
import com.lorrovia.ios.dig.dict.FieldInfo;

/**
 * UserData data bean.
 *
 */
public class UserDataImpl implements UserData {

	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/printer/Attic/UserDataImpl.java,v 1.1.4.1 2007/10/22 15:46:20 jdoe Exp $";

	/**
	 * Leaves every string null and every flag false until setters run; m_userFields is already
	 * loaded by its field initializer before this body executes.
	 */
	public UserDataImpl() {
		super();
		}

	/**
	 * This is a conversion constructor to convert objects implementing 
	 * the UserData interface to the concrete UserDataImpl class.
	 */
	public UserDataImpl(UserData _userData) {
		// Values are copied straight into the fields rather than through the setters, so a source
		// value is kept even if it would fail the size check a setter applies.
		m_userName = _userData.getUserName();
		m_secClass = _userData.getSecClass();
		m_admClass = _userData.getAdmClass();
		m_printerName = _userData.getPrinterName();
		m_locale = _userData.getLocale();
		m_secOfficer = _userData.getSecOfficer();
		m_classSup = _userData.getClassSup();
		m_productLine = _userData.getProductLine();
		m_crtDspOpt = _userData.getCrtDspOpt();
		m_hiLiteReqFlds = _userData.getHiLiteReqFlds();
		m_mAppObjs = _userData.getmAppObjs();
		m_secOnOff = _userData.getSecOnOff();
		m_delUpdateJobs = _userData.getDelUpdateJobs();
		m_modGlobalForm = _userData.getModGlobalForm();
		m_modLocalForm = _userData.getModLocalForm();
		m_fillD = _userData.getFillD();
		m_fillE = _userData.getFillE();
		m_fillF = _userData.getFillF();
		m_dataSecGroup = _userData.getDataSecGroup();
		m_printerGroup = _userData.getPrinterGroup();
		m_defaultValueSeperator = _userData.getDfltValSep();
		}
	
	public void setUserName(String _userName) {
		// When the name does not fit the USERNAME entry, nothing is assigned and nothing is
		// thrown; a caller that needs to know must compare getUserName afterward.
		if(FieldSizeUtil.doesStringFit(_userName, m_userFields[USERNAME]))
			m_userName = _userName;
		}

	public void setSecClass(String _secClass) {
		if(FieldSizeUtil.doesStringFit(_secClass, m_userFields[SECCLASS]))
			m_secClass = _secClass;
		}

	public void setAdmClass(String _admClass) {
		if(FieldSizeUtil.doesStringFit(_admClass, m_userFields[ADMCLASS]))
			m_admClass = _admClass;
		}

	public void setPrinterName(String _printerName) {
		if(FieldSizeUtil.doesStringFit(_printerName, m_userFields[PRINTERNAME]))
			m_printerName = _printerName;
		}

	public void setLocale(String _locale) {
		if(FieldSizeUtil.doesStringFit(_locale, m_userFields[LOCALE]))
			m_locale = _locale;
		}

	/**
	 * Flag setters have no size check, so the given boolean is always stored.
	 */
	public void setSecOfficer(boolean _secOfficer) {
		m_secOfficer = _secOfficer;
		}

	public void setClassSup(boolean _classSup) {
		m_classSup = _classSup;
		}

	public void setProductLine(String _productLine) {
		if(FieldSizeUtil.doesStringFit(_productLine, m_userFields[PRODUCTLINE]))
			m_productLine = _productLine;
		}

	public void setCrtDspOpt(boolean _crtDspOpt) {
		m_crtDspOpt = _crtDspOpt;
		}

	public void setHiLiteReqFlds(boolean _hiLiteReqFlds) {
		m_hiLiteReqFlds = _hiLiteReqFlds;
		}

	public void setmAppObjs(boolean _mAppObjs) {
		m_mAppObjs = _mAppObjs;
		}

	public void setSecOnOff(boolean _secOnOff) {
		m_secOnOff = _secOnOff;
		}

	public void setDelUpdateJobs(boolean _delUpdateJobs) {
		m_delUpdateJobs = _delUpdateJobs;
		}

	public void setModGlobalForm(boolean _modGlobalForm) {
		m_modGlobalForm = _modGlobalForm;
		}

	public void setModLocalForm(boolean _modLocalForm) {
		m_modLocalForm = _modLocalForm;
		}

	public void setFillD(boolean _fillD) {
		m_fillD = _fillD;
		}

	public void setFillE(boolean _fillE) {
		m_fillE = _fillE;
		}

	public void setFillF(boolean _fillF) {
		m_fillF = _fillF;
		}

	public void setDataSecGroup(String _dataSecGroup) {
		if(FieldSizeUtil.doesStringFit(_dataSecGroup, m_userFields[DATASECGROUP]))
			m_dataSecGroup = _dataSecGroup;
		}

	public void setPrinterGroup(String _printerGroup) {
		if(FieldSizeUtil.doesStringFit(_printerGroup, m_userFields[PRINTERGROUP]))
			m_printerGroup = _printerGroup;
		}

	public void setDfltValSep(String _dfltValSep) {
		// The limit comes from entry DEFAULTVALSEP, index 20, and the value goes into
		// m_defaultValueSeperator, the field that getDfltValSep returns.
		if(FieldSizeUtil.doesStringFit(_dfltValSep, m_userFields[DEFAULTVALSEP]))
			m_defaultValueSeperator = _dfltValSep;
		}

	/**
	 * May return null when the value was never set or when every attempt to set it failed the size
	 * check.
	 */
	public String getUserName() {
		return m_userName;
		}

	public String getSecClass() {
		return m_secClass;
		}

	public String getAdmClass() {
		return m_admClass;
		}

	public String getPrinterName() {
		return m_printerName;
		}

	public String getLocale() {
		return m_locale;
		}

	public boolean getSecOfficer(){
		return m_secOfficer;
		}

	public boolean getClassSup(){
		return m_classSup;
		}

	public String getProductLine() {
		return m_productLine;
		}

	public boolean getCrtDspOpt(){
		return m_crtDspOpt;
		}

	public boolean getHiLiteReqFlds(){
		return m_hiLiteReqFlds;
		}

	public boolean getmAppObjs(){
		return m_mAppObjs;
		}

	public boolean getSecOnOff(){
		return m_secOnOff;
		}

	public boolean getDelUpdateJobs(){
		return m_delUpdateJobs;
		}

	public boolean getModGlobalForm(){
		return m_modGlobalForm;
		}

	public boolean getModLocalForm(){
		return m_modLocalForm;
		}

	public boolean getFillD(){
		return m_fillD;
		}

	public boolean getFillE(){
		return m_fillE;
		}

	public boolean getFillF(){
		return m_fillF;
		}

	public String getDataSecGroup() {
		return m_dataSecGroup;
		}

	public String getPrinterGroup() {
		return m_printerGroup;
		}

	public String getDfltValSep() {
		return m_defaultValueSeperator;
		}

	/**
	 * One field per UserData getter: strings start null and flags start false.
	 */
	private String m_userName;
	private String m_secClass;
	private String m_admClass;
	private String m_printerName;
	private String m_locale;
	private boolean m_secOfficer;
	private boolean m_classSup;
	private String m_productLine;
	private boolean m_crtDspOpt;
	private boolean m_hiLiteReqFlds;
	private boolean m_mAppObjs;
	private boolean m_secOnOff;
	private boolean m_delUpdateJobs;
	private boolean m_modGlobalForm;
	private boolean m_modLocalForm;
	private boolean m_fillD;
	private boolean m_fillE;
	private boolean m_fillF;
	private String m_dataSecGroup;
	private String m_printerGroup;
	private String m_defaultValueSeperator;
	
	/**
	 * Field definitions for the USER file, fetched once per instance as it is created. Each string
	 * setter reads the entry at its own index below, so the array must hold at least 21 entries
	 * for setDfltValSep, which uses index 20, to work.
	 */
	private FieldInfo [] m_userFields = FieldSizeUtil.getFileFields("USER");
	/**
	 * Each constant is the position in m_userFields of the value with the same name, following the
	 * order of the UserData getters; for example setLocale checks against m_userFields[4].
	 */
	final int USERNAME = 0;
	final int SECCLASS = 1;
	final int ADMCLASS = 2;
	final int PRINTERNAME = 3;
	final int LOCALE = 4;
	final int SECOFFICER = 5;
	final int CLASSSUP = 6;
	final int PRODUCTLINE = 7;
	final int CRTDSPOPT = 8;
	final int HILITEREQFLDS = 9;
	final int MAPPOBJS = 10;
	final int SECONOFF = 11;
	final int DELUPDATEJOBS = 12;
	final int MODGLOBALFORM = 13;
	final int MODLOCALFORM = 14;
	final int FILLD = 15;
	final int FILLE = 16;
	final int FILLF = 17;
	final int DATASECGROUP = 18;
	final int PRINTERGROUP = 19;
	final int DEFAULTVALSEP= 20;
	}
