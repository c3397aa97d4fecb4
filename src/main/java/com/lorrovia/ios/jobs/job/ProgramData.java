package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.util.StdConst;

/**
 * Read view of a PROGRAM record. In the implementation the boolean getters come from integer
 * codes, and the int getters hold values checked against the record's field sizes.
 */
public interface ProgramData {
    /**
     * @return productLine
     */
    public String getProductLine();

    /**
     * @return systemCode
     */
    public String getSystemCode();

    /**
     * @return programCode
     */
    public String getProgramCode();

    /**
     * @return programName
     */
    public String getProgramName();

    /**
     * @return type
     */
    public StdConst.StepType getType();

    /**
     * @return isUpdate
     */
    public boolean getIsUpdate();

    /**
     * @return dateStamp
     */
    public int getDateStamp();

    /**
     * @return version
     */
    public int getVersion();

    /**
     * @return dataArea
     */
    public String getDataArea();

    /**
     * @return hasMenu
     */
    public boolean getHasMenu();

    /**
     * @return hasReport
     */
    public boolean getHasReport();

    /**
     * @return hasParam
     */
    public boolean getHasParam();

    /**
     * @return nScrs
     */
    public int getNScrs();

    /**
     * @return noGen
     */
    public int getNoGen();

    /**
     * @return noDeliv
     */
    public int getNoDeliv();

    /**
     * @return isProduction
     */
    public boolean getIsProduction();

    /**
     * @return runSecLevel
     */
    public int getRunSecLevel();

    /**
     * @return defSecLevel
     */
    public int getDefSecLevel();

    /**
     * @return author
     */
    public String getAuthor();

    /**
     * @return initPgmCode
     */
    public String getInitPgmCode();

    /**
     * @return noMultRuns
     */
    public boolean getNoMultRuns();

    /**
     * @return rootProc
     */
    public int getRootProc();

    /**
     * @return isCalled
     */
    public boolean getIsCalled();

    /**
     * @return revision
     */
    public int getRevision();

}
