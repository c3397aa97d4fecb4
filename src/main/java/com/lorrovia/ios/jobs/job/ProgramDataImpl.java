/*
 * Settable implementation of ProgramData whose setters check most values against the dictionary
 * entries of the PROGRAM file before storing them. String setters use FieldSizeUtil.doesStringFit
 * and numeric setters use isINT8MAX or isINT16MAX, each with the FieldInfo at the matching index
 * constant. A value that fails its check is dropped without error, and the field keeps its earlier
 * value, which is the Java default until the field is first set. Flag setters turn an integer code
 * into a boolean by comparing it with one fixed value.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.FieldSizeUtil;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.util.StdConst;

public class ProgramDataImpl implements ProgramData {

    public void setProductLine(String _prodLine){
        if(FieldSizeUtil.doesStringFit(_prodLine, m_programFields[PRODUCTLINE])){
            m_productLine = _prodLine;
        }
    }
    public void setSystemCode(String _sysCode){
        if(FieldSizeUtil.doesStringFit(_sysCode, m_programFields[SYSTEMCODE])){
            m_systemCode = _sysCode;
        }
    }
    public void setProgramCode(String _programCode){
        if(FieldSizeUtil.doesStringFit(_programCode, m_programFields[PROGRAMCODE])){
            m_programCode = _programCode;
        }
    }
    public void setProgramName(String _programName){
        if(FieldSizeUtil.doesStringFit(_programName, m_programFields[PROGRAMNAME])){
            m_programName = _programName;
        }
    }
    /**
     * Type and date stamp are stored without any size check.
     */
    public void setType(StdConst.StepType _type){
        m_type = _type;
    }
    public void setIsUpdate(int _isUpdate){
        // Only 1 gives true; every other code, including 0 and 2, gives false.
        if (_isUpdate == 1)
            m_isUpdate = true;
        else
            m_isUpdate = false;
    }
    public void setDateStamp(int _dateStamp){
        m_dateStamp = _dateStamp;
    }
    public void setVersion(int _version){
        // The version uses the 16-bit check, while the other checked numeric fields use the 8-bit
        // one.
        if(FieldSizeUtil.isINT16MAX(_version, m_programFields[VERSION])){
            m_version = _version;
        }
    }
    public void setDataArea(String _dataArea){
        // The data area is checked against the PROJECT entry at index 8.
        if(FieldSizeUtil.doesStringFit(_dataArea, m_programFields[PROJECT])){
            m_dataArea = _dataArea;
        }
    }
    public void setHasMenu(int _hasMenu){
        if(_hasMenu == 1)
            m_hasMenu = true;
        else
            m_hasMenu = false;
    }
    public void setHasReport(int _hasReport){
        // Here the true code is 2, so a code of 1 gives false.
        if(_hasReport == 2)
            m_hasReport = true;
        else
            m_hasReport = false;
    }
    public void setHasParam(int _hasParam){
        // Inverted compared with the other flags: 0 gives true and any nonzero code gives false.
        if(_hasParam == 0)
            m_hasParam = true;
        else
            m_hasParam = false;
    }
    public void setNScrs(int _nScrs){
        // Screen counts, generation and delivery counts, security levels, root proc and revision
        // all go through the 8-bit size check for their column.
        if(FieldSizeUtil.isINT8MAX(_nScrs, m_programFields[NSCRS])){
            m_nScrs = _nScrs;
        }
    }
    public void setNoGen(int _noGen){
        if(FieldSizeUtil.isINT8MAX(_noGen, m_programFields[NOGEN])){
            m_noGen = _noGen;
        }
    }
    public void setNoDeliv(int _noDeliv){
        if(FieldSizeUtil.isINT8MAX(_noDeliv, m_programFields[NODELIV])){
            m_noDeliv = _noDeliv;
        }
    }
    public void setIsProduction(int _isProduction){
        // Only the exact code 16 gives true.
        if(_isProduction == 16)
            m_isProduction = true;
        else
            m_isProduction = false;
    }
    public void setRunSecLevel(int _runSecLevel){
        if(FieldSizeUtil.isINT8MAX(_runSecLevel, m_programFields[RUNSECLEVEL])){
            m_runSecLevel = _runSecLevel;
        }
    }
    public void setDefSecLevel(int _defSecLevel){
        if(FieldSizeUtil.isINT8MAX(_defSecLevel, m_programFields[DEFSECLEVEL])){
            m_defSecLevel = _defSecLevel;
        }
    }
    public void setAuthor(String _author){
        if(FieldSizeUtil.doesStringFit(_author, m_programFields[AUTHOR])){
            m_author = _author;
        }
    }
    public void setInitPgmCode(String _initPgmCode){
        if(FieldSizeUtil.doesStringFit(_initPgmCode, m_programFields[INITPGMCODE])){
            m_initPgmCode = _initPgmCode;
        }
    }
    public void setNoMultRuns(int _noMultRuns){
        if(_noMultRuns == 1)
            m_noMultRuns = true;
        else
            m_noMultRuns = false;
    }
    public void setRootProc(int _rootProc){
        if(FieldSizeUtil.isINT8MAX(_rootProc, m_programFields[ROOTPROC])){
            m_rootProc = _rootProc;
        }
    }
    public void setIsCalled(int _isCalled){
        if(_isCalled == 1)
            m_isCalled = true;
        else
            m_isCalled = false;
    }
    public void setRevision(int _revision){
        if(FieldSizeUtil.isINT8MAX(_revision, m_programFields[REVISION])){
            m_revision = _revision;
        }
    }

    public String getProductLine(){
        return m_productLine;
    }
    public String getSystemCode(){
        return m_systemCode;
    }
    public String getProgramCode(){
        return m_programCode;
    }
    public String getProgramName(){
        return m_programName;
    }
    public StdConst.StepType getType(){
        return m_type;
    }
    public boolean getIsUpdate() {
        return m_isUpdate;
    }
    public int getDateStamp() {
        return m_dateStamp;
    }
    public int getVersion() {
        return m_version;
    }
    public String getDataArea(){
        return m_dataArea;
    }
    public boolean getHasMenu() {
        return m_hasMenu;
    }
    public boolean getHasReport() {
        return m_hasReport;
    }
    public boolean getHasParam() {
        return m_hasParam;
    }
    public int getNScrs() {
        return m_nScrs;
    }
    public int getNoGen() {
        return m_noGen;
    }
    public int getNoDeliv() {
        return m_noDeliv;
    }
    public boolean getIsProduction() {
        return m_isProduction;
    }
    public int getRunSecLevel() {
        return m_runSecLevel;
    }
    public int getDefSecLevel() {
        return m_defSecLevel;
    }
    public String getAuthor(){
        return m_author;
    }
    public String getInitPgmCode(){
        return m_initPgmCode;
    }
    public boolean getNoMultRuns() {
        return m_noMultRuns;
    }
    public int getRootProc() {
        return m_rootProc;
    }
    public boolean getIsCalled() {
        return m_isCalled;
    }
    public int getRevision() {
        return m_revision;
    }

    /**
     * Package-private fields behind the getters; a setter that rejects its input leaves its field
     * at the earlier value.
     */
    String m_productLine;
    String m_systemCode;
    String m_programCode;
    String m_programName;
    StdConst.StepType m_type;
    boolean m_isUpdate;
    int m_dateStamp;
    int m_version;
    String m_dataArea;
    boolean m_hasMenu;
    boolean m_hasReport;
    boolean m_hasParam;
    int m_nScrs;
    int m_noGen;
    int m_noDeliv;
    boolean m_isProduction;
    int m_runSecLevel;
    int m_defSecLevel;
    String m_author;
    String m_initPgmCode;
    boolean m_noMultRuns;
    int m_rootProc;
    boolean m_isCalled;
    int m_revision;

    /**
     * Fetched for each instance when the object is created, before any setter can run; every size
     * check reads from this array.
     */
    private FieldInfo[] m_programFields = FieldSizeUtil.getFileFields("PROGRAM");

    /**
     * Positions of each column within m_programFields, so each setter picks its own FieldInfo.
     */
    final int PRODUCTLINE = 0;
    final int SYSTEMCODE = 1;
    final int PROGRAMCODE = 2;
    final int PROGRAMNAME = 3;
    final int TYPE = 4;
    final int ISUPDATE = 5;
    final int DATESTAMP = 6;
    final int VERSION = 7;
    final int PROJECT = 8;
    final int HASMENU = 9;
    final int HASREPORT = 10;
    final int HASPARAM = 11;
    final int NSCRS = 12;
    final int NOGEN = 13;
    final int NODELIV = 14;
    final int ISPRODUCTION = 15;
    final int RUNSECLEVEL = 16;
    final int DEFSECLEVEL = 17;
    final int AUTHOR = 18;
    final int INITPGMCODE = 19;
    final int NOMULTRUNS = 20;
    final int ROOTPROC = 21;
    /**
     * The numbering jumps from 21 to 27 here; these indices address m_programFields directly, so
     * they have to stay aligned with the order getFileFields returns.
     */
    final int ISCALLED = 27;
    final int REVISION = 28;
}
