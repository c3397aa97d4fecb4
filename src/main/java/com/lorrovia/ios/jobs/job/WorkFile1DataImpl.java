/*
 * Settable implementation of WorkFile1Data that checks values against the dictionary entries of
 * the WORKFILE1 file before storing them. String setters use FieldSizeUtil.doesStringFit and
 * numeric setters use isINT8MAX, each with the FieldInfo at that column's index constant. On a
 * failed check the value is dropped without error and the field keeps its earlier value. The two
 * flag setters map the code 1 to true and any other code to false.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.FieldSizeUtil;
import com.lorrovia.ios.dig.dict.FieldInfo;

public class WorkFile1DataImpl implements WorkFile1Data {

    public void setProductLine(String _productLine){
        if(FieldSizeUtil.doesStringFit(_productLine, m_workFile1Fields[PRODUCTLINE])){
            m_productLine = _productLine;
        }
    }
    public void setSystemCode(String _systemCode){
        if(FieldSizeUtil.doesStringFit(_systemCode, m_workFile1Fields[SYSTEMCODE])){
            m_systemCode = _systemCode;
        }
    }
    public void setProgramCode(String _programCode){
        if(FieldSizeUtil.doesStringFit(_programCode, m_workFile1Fields[PROGRAMCODE])){
            m_programCode = _programCode;
        }
    }
    public void setFileName(String _fileName){
        if(FieldSizeUtil.doesStringFit(_fileName, m_workFile1Fields[FILENAME])){
            m_fileName = _fileName;
        }
    }
    public void setPrefix(String _prefix){
        if(FieldSizeUtil.doesStringFit(_prefix, m_workFile1Fields[PREFIX])){
            m_prefix = _prefix;
        }
    }
    public void setIsSort(int _isSort){
        // Only 1 gives true; 0, 2 or a negative code all give false.
        if (_isSort == 1)
            m_isSort = true;
        else
            m_isSort = false;
    }
    public void setMedia(int _media){
        // Media, status-record and block factor values must each pass the 8-bit size check for
        // their own column.
        if(FieldSizeUtil.isINT8MAX(_media, m_workFile1Fields[MEDIA])){
            m_media = _media;
        }
    }
    public void setIdIsFld(int _idIsFld){
        if (_idIsFld == 1)
            m_idIsFld = true;
        else
            m_idIsFld = false;
    }
    public void setValueId(String _valueId){
        if(FieldSizeUtil.doesStringFit(_valueId, m_workFile1Fields[VALUEID])){
            m_valueId = _valueId;
        }
    }
    public void setStatIsRec(int _statIsRec){
        if(FieldSizeUtil.isINT8MAX(_statIsRec, m_workFile1Fields[STATISREC])){
            m_statIsRec = _statIsRec;
        }
    }
    public void setFileStatus(String _fileStatus){
        if(FieldSizeUtil.doesStringFit(_fileStatus, m_workFile1Fields[FILESTATUS])){
            m_fileStatus = _fileStatus;
        }
    }
    public void setBlockFactor(int _blockFactor){
        if(FieldSizeUtil.isINT8MAX(_blockFactor, m_workFile1Fields[BLOCKFACTOR])){
            m_blockFactor = _blockFactor;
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
    public String getFileName(){
        return m_fileName;
    }
    public String getPrefix(){
        return m_prefix;
    }
    public boolean getIsSort(){
        return m_isSort;
    }
    public int getMedia(){
        return m_media;
    }
    public boolean getIdIsFld(){
        return m_idIsFld;
    }
    public String getValueId(){
        return m_valueId;
    }
    public int getStatIsRec(){
        return m_statIsRec;
    }
    public String getFileStatus(){
        return m_fileStatus;
    }
    public int getBlockFactor(){
        return m_blockFactor;
    }

    /**
     * Package-private backing fields; until a setter succeeds they hold null, 0 or false.
     */
    String m_productLine;
    String m_systemCode;
    String m_programCode;
    String m_fileName;
    String m_prefix;
    boolean m_isSort;
    int m_media;
    boolean m_idIsFld;
    String m_valueId;
    int m_statIsRec;
    String m_fileStatus;
    int m_blockFactor;

    /**
     * Indices into m_workFile1Fields, numbered 0 to 11 in column order; each setter reads the
     * FieldInfo at its own index.
     */
    int PRODUCTLINE = 0;
    int SYSTEMCODE = 1;
    int PROGRAMCODE = 2;
    int FILENAME = 3;
    int PREFIX = 4;
    int ISSORT = 5;
    int MEDIA = 6;
    int IDISFLD = 7;
    int VALUEID = 8;
    int STATISREC = 9;
    int FILESTATUS = 10;
    int BLOCKFACTOR = 11;

    /**
     * Loaded for each instance at construction, before any setter can run; every size check in
     * this class reads its column metadata from this array.
     */
    private FieldInfo[] m_workFile1Fields = FieldSizeUtil.getFileFields("WORKFILE1");

}
