package com.lorrovia.ios.jobs.job;

/**
 * Read view of a WORKFILE1 record. isSort and idIsFld are booleans built from integer codes.
 * Media, statIsRec and blockFactor are checked against 8-bit field limits.
 */
public interface WorkFile1Data {
    /**
     * getProductLine
     * @return the productLine
     */
    public String getProductLine();

    /**
     * getSystemCode
     * @return the systemCode
     */
    public String getSystemCode();

    /**
     * getProgramCode
     * @return the programCode
     */
    public String getProgramCode();

    /**
     * getFileName
     * @return the fileName
     */
    public String getFileName();

    /**
     * getPrefix
     * @return the prefix
     */
    public String getPrefix();

    /**
     * getIsSort
     * @return the isSort 
     */
    public boolean getIsSort();

    /**
     * getMedia
     * @return the media
     */
    public int getMedia();

    /**
     * getIdIsFld
     * @return the idIsFld 
     */
    public boolean getIdIsFld();

    /**
     * getValueId
     * @return the valueId
     */
    public String getValueId();

    /**
     * getStatIsRec
     * @return the statIsRec
     */
    public int getStatIsRec();

    /**
     * getFileStatus
     * @return the fileStatus
     */
    public String getFileStatus();

    /**
     * getBlockFactor
     * @return the blockFactor
     */
    public int getBlockFactor(); 

}
