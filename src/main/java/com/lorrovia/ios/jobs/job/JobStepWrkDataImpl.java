/*
 * Holds one job step's work-file settings (owner, job, step, codes, file names, and the header,
 * separator, quote and terminator options) and turns loosely typed input into a checked,
 * normalized form. Values usually arrive through createJobStepWrkDTO, which reads each setting
 * from an AttributeReader by its StdParm id. It passes each value to a setter that trims it,
 * upper-cases it, maps it to an enum or reduces it to a character code. Three setters pad an empty
 * string to a column width taken from m_jobStepWrkFields, which each instance loads from the
 * dictionary. equals compares the objects field by field, and toString renders the same ids back
 * as text for logging.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.AttributeReader;
import com.lorrovia.ios.common.FieldSizeUtil;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdConst.DateFormat;
import com.lorrovia.ios.util.StdConst.FieldSeperator;
import com.lorrovia.ios.util.StdConst.FileUsage;
import com.lorrovia.ios.util.StdConst.JobStepWrkType;
import com.lorrovia.ios.util.StdConst.LineTerminator;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every setting is nullable, and null means "not given". The tri-state Integer flags and the
 * character codes keep that distinction, and the Boolean and char getters then resolve it in their
 * own ways.
 */
public class JobStepWrkDataImpl implements JobStepWrkData
{

    /**
     * Character code of a space (32). The char getters return it when the matching separator or
     * quote has not been set.
     */
    private static final int DEFAULT_SEPERATOR = ' ';

    /** Regular expression that matches any of the invalid characters in a path */
    private static final  Pattern invalidPathChars = Pattern.compile(".*[\\*\\?\"\\<>\\|].*");
    /**
     * Used only in the error text of setFilePathName. Keep it listing the same characters as the
     * pattern above, so the message names exactly what is rejected.
     */
    private static final String INVALIDPATHSTR     = "*?\"<>|";

    /** Is this running on a Windows Operating System? */
    private static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("window") != -1;

    /** Provide an empty constructor */
    public JobStepWrkDataImpl()
    {
    }

    /**
     *
     * @param jobStepWrk
     */
    public JobStepWrkDataImpl(JobStepWrkData jobStepWrk)
    {
        // Copies each value straight from the source's getters without going through the setters,
        // so no trimming, case change, range check or padding is applied. A null source leaves
        // every field null.
        if (jobStepWrk != null)
        {
            m_JobOwner     = jobStepWrk.getJobOwner();
            m_jobName      = jobStepWrk.getJobName();
            m_stepKey      = jobStepWrk.getStepKey();
            m_stepNbr      = jobStepWrk.getStepNbr();
            m_productLine  = jobStepWrk.getProductLine();
            m_systemCode   = jobStepWrk.getSystemCode();
            m_programCode  = jobStepWrk.getProgramCode();
            m_fileName     = jobStepWrk.getFileName();
            m_filePathName = jobStepWrk.getFilePathName();
            m_miscOpts     = jobStepWrk.getMiscOpts();
            m_pcFileName   = jobStepWrk.getPCFileName();
            // The enum form is copied rather than the ordinal from getType, so no lookup through
            // JobStepWrkType.getValue happens here.
            m_type         = jobStepWrk.getTypeAsEnum();
            m_usage        = jobStepWrk.getUsage();
            m_hasHeader    = jobStepWrk.getHasHeader();
            m_hasXltHeader = jobStepWrk.getHasXltHeader();
            m_fldSep       = jobStepWrk.getFldSep();
            m_dateFmt      = jobStepWrk.getDateFmt();
            m_dateSep      = jobStepWrk.getDateSep();
            m_timeSep      = jobStepWrk.getTimeSep();
            m_decimalSep   = jobStepWrk.getDecimalSep();
            m_thouSep      = jobStepWrk.getThouSep();
            m_quote        = jobStepWrk.getQuote();
            m_fileTerm     = jobStepWrk.getHasFileTerm();
            m_lineTerm     = jobStepWrk.getLineTerm();
            m_autoDownLd   = jobStepWrk.getAutoDownLd();
        }
    }

    /**
     * @param _userName
     */
    public void setJobOwner(String _userName)
    {
        // Owner names are upper-cased only when os.name contains "window" in any case; elsewhere
        // they are only trimmed. For example, "abc " becomes "ABC" on Windows and "abc" otherwise,
        // and null stays null on both.
        if (IS_WINDOWS)
        {
            m_JobOwner = (_userName != null) ? _userName.toUpperCase().trim() : _userName;
        }
        else
        {
            m_JobOwner = (_userName != null) ? _userName.trim() : _userName;
        }
    }

    /**
     * @param _jobName
     */
    public void setJobName(String _jobName)
    {
        m_jobName = _jobName;
    }

    /**
     * @param _productLine
     */
    public void setProductLine(String _productLine)
    {
        // Trimmed and upper-cased so that " ab " and "AB" store the same value and compare equal
        // in equals. null is kept as null.
        m_productLine = (
            (_productLine != null) ?
            _productLine.toUpperCase().trim() :
            _productLine);
    }

    /**
     * @param _systemCode
     */
    public void setSystemCode(String _systemCode)
    {
        // Same normalization as the product line: " xy" is stored as "XY".
        m_systemCode = (
            (_systemCode != null) ?
            _systemCode.toUpperCase().trim() :
            _systemCode);
    }

    /**
     * @param _programCode
     */
    public void setProgramCode(String _programCode)
    {
        m_programCode = (
            (_programCode != null) ?
            _programCode.toUpperCase().trim() :
            _programCode);
    }

    /**
     * @param _fileName
     */
    public void setFileName(String _fileName)
    {
        // Work file names are stored upper-case and trimmed, while setFilePathName keeps the
        // path's case as given.
        m_fileName = (
            (_fileName != null) ?
            _fileName.toUpperCase().trim() :
            _fileName);
    }

    /**
     * @param _filePathName
     */
    public void setFilePathName(String _filePathName)
    {
        // null clears the path. Only the exact empty string is padded, so a path of "   " passes
        // through unchanged and is not checked for width.
        if (_filePathName == null)
        {
            m_filePathName = null;
        }
        else if (_filePathName.equals(""))
        {
            // An empty path becomes blanks as wide as the FILEPATHNAME column: with a column size
            // of 5 the stored value is five spaces. This relies on m_jobStepWrkFields having an
            // entry at that offset.
            m_filePathName = replicateString(" ", m_jobStepWrkFields[FILEPATHNAME].getSize());
        }
        else 
        {
            // The pattern matches a whole string that contains any of * ? " < > |. So "a*.txt" is
            // rejected, while backslashes, slashes, colons and spaces are allowed.
            Matcher m = invalidPathChars.matcher(_filePathName);
            
            if (m.matches())
            {
               // Thrown before the assignment below, so the previously stored path is left in
               // place.
               throw new IllegalValueException(
                       StdParm.WorkFilePath.id,
                       _filePathName,
                       "JobStepWrkDataImpl:setFilePathName(): File path contains illegal characters (" + INVALIDPATHSTR + ").");   
            }
            
            m_filePathName = _filePathName;
        }
    }

    /**
     * @param _miscOpts
     */
    public void setMiscOpts(String _miscOpts)
    {
        // Same empty-to-blanks rule as the path, using the MISCOPTS column width, but with no
        // character check and no case change. null and non-empty values are stored as given.
        if (_miscOpts != null && _miscOpts.equals(""))
        {
            m_miscOpts = replicateString(" ", m_jobStepWrkFields[MISCOPTS].getSize());
        }
        else
        {
            m_miscOpts = _miscOpts;
        }
    }

    /**
     * @param _pcFileName
     */
    public void setPCFileName(String _pcFileName)
    {
        // Same rule again with the PCFILENAME column width: "" becomes blanks of that width, and
        // anything else, including null, is stored unchanged.
        if (_pcFileName != null && _pcFileName.equals(""))
        {
            m_pcFileName = replicateString(" ", m_jobStepWrkFields[PCFILENAME].getSize());
        }
        else
        {
            m_pcFileName = _pcFileName;
        }
    }

    /**
     * @param _type
     */
    public void setType(Integer _type)
    {
        // How a number maps to a type, and what happens with an unknown or null number, is decided
        // by JobStepWrkType.getValue.
        m_type = JobStepWrkType.getValue(_type);
    }

    /**
     * Name form of the type; createJobStepWrkDTO falls back to it when the numeric form throws
     * IllegalValueException.
     */
    public void setType(String _type)
    {
        m_type = JobStepWrkType.getValue(_type);
    }

    /**
     * @param _stepKey
     */
    public void setStepKey(Integer _stepKey)
    {
        // null is allowed and clears the key, and zero is accepted. Only negative values throw,
        // and they leave the previous key in place.
        if (_stepKey != null)
        {
            if (_stepKey.intValue() < 0)
            {
                String stepKey = (_stepKey != null) ? _stepKey.toString() : "";
                throw new IllegalValueException(
                        StdParm.JobStepKey.id,
                        stepKey,
                        "JobStepWrkDataImpl:setStepKey(): Step key cannot be negative.");
            }
            m_stepKey = _stepKey;
        }
        else
        {
            m_stepKey = null;
        }
    }

    /**
     * @param _stepNbr
     */
    public void setStepNbr(Integer _stepNbr)
    {
        // Same rule as setStepKey: -1 is rejected under the JobStepNumber id, while 0 and null are
        // stored.
        if (_stepNbr != null)
        {
            if (_stepNbr.intValue() < 0)
            {
                String stepNbr = (_stepNbr != null) ? _stepNbr.toString() : "";
                throw new IllegalValueException(
                        StdParm.JobStepNumber.id,
                        stepNbr,
                        "JobStepWrkDataImpl:setStepNbr(): Step number cannot be negative.");
            }
            m_stepNbr = _stepNbr;
        }
        else
        {
            m_stepNbr = null;
        }
    }

    public void setUsage(Integer _usage)
    {
        // Both usage overloads defer entirely to FileUsage.getValue; no checks are made here.
        m_usage = FileUsage.getValue(_usage);
    }

    public void setUsage(String _usage)
    {
        m_usage = FileUsage.getValue(_usage);
    }

    public void setHasHeader(int _hasHeader)
    {
        // Only 0 and 1 are accepted. Values such as 2 or -1 throw under the FileHeader id and
        // leave the flag unchanged.
        if ((_hasHeader < 0) || (_hasHeader > 1))
        {
            throw new IllegalValueException(
                    StdParm.FileHeader.id,
                    Integer.toString(_hasHeader),
                    "JobStepWrkDataImpl:setHasHeader(): Invalid value to indicate file header.");
        }
        m_hasHeader = _hasHeader;
    }

    /**
     * Maps true to 1 and false to 0, so this overload never clears the flag to null.
     */
    public void setHasHeader(boolean _hasHeader)
    {
        if (_hasHeader)
        {
            m_hasHeader = 1;
        }
        else
        {
            m_hasHeader = 0;
        }
    }

    public void setHasHeader(String _hasHeader)
    {

        if (_hasHeader == null)  // a null is acceptable
        {
             m_hasHeader = null;
        }
        else
        {
            // The input is trimmed and lower-cased before comparing, so " TRUE " gives 1 and
            // "False" gives 0. "yes", "1" and the empty string all throw.
            if (_hasHeader.toLowerCase().trim().equals("true"))
            {
                m_hasHeader = 1;
            }
            else if (_hasHeader.toLowerCase().trim().equals("false"))
            {
                m_hasHeader = 0;
            }
            else
            {
                throw new IllegalValueException(
                    StdParm.FileHeader.id,
                    _hasHeader,
                    "JobStepWrkDataImpl:setHasHeader(): Invalid value to indicate file header.");
            }
        }
    }

    public void setHasXltHeader(int _hasXltHeader)
    {
        // Same 0/1 rule and string parsing as setHasHeader, reported under the XltHeader id.
        if ((_hasXltHeader < 0) || (_hasXltHeader > 1))
        {
            throw new IllegalValueException(
                    StdParm.XltHeader.id,
                    Integer.toString(_hasXltHeader),
                    "JobStepWrkDataImpl:setHasXltHeader(): Invalid value to indicate XLT header.");
        }
        m_hasXltHeader = _hasXltHeader;
    }

    public void setHasXltHeader(boolean _hasXltHeader)
    {
        if (_hasXltHeader)
        {
            m_hasXltHeader = 1;
        }
        else
        {
            m_hasXltHeader = 0;
        }
    }

    public void setHasXltHeader(String _hasXltHeader)
    {

        if (_hasXltHeader == null)  // a null is acceptable
        {
             m_hasXltHeader = null;
        }
        else
        {
            if (_hasXltHeader.toLowerCase().trim().equals("true"))
            {
                m_hasXltHeader = 1;
            }
            else if (_hasXltHeader.toLowerCase().trim().equals("false"))
            {
                m_hasXltHeader = 0;
            }
            else
            {
                throw new IllegalValueException(
                    StdParm.XltHeader.id,
                    _hasXltHeader,
                    "JobStepWrkDataImpl:setHasXltHeader(): Invalid value to indicate XLT header.");
            }
        }
    }

    public void setFldSep(int _fldSep)
    {
        // Lookup by number or by name is left to FieldSeperator.getValue. Unlike setDateFmt, the
        // string form is passed on without any case change.
        m_fldSep = StdConst.FieldSeperator.getValue(_fldSep);
    }

    public void setFldSep(String _fldSep)
    {

        m_fldSep = StdConst.FieldSeperator.getValue(_fldSep);
    }

    public void setDateFmt(int _dateFmt)
    {
        m_dateFmt = StdConst.DateFormat.getValue(_dateFmt);
    }

    public void setDateFmt(String _dateFmt)
    {
        // The name is lower-cased before lookup, so upper-case input is looked up in lower case;
        // null goes through unchanged.
        m_dateFmt = StdConst.DateFormat.getValue(_dateFmt != null ? _dateFmt.toLowerCase() : _dateFmt);
    }

    public void setDateSep(int _dateSep)
    {
        // Accepts any non-negative int as a character code. A value above 65535 is accepted here,
        // but getDateSepChar keeps only its low 16 bits.
        if (_dateSep < 0)
        {
            throw new IllegalValueException(
                    StdParm.DateSeparator.id,
                    Integer.toString(_dateSep),
                    "JobStepWrkDataImpl:setDateSep(): Invalid date seperator character.");
        }
        m_dateSep = _dateSep;
    }

    public void setDateSep(String _dateSep)
    {

        if (_dateSep == null)  // a null is acceptable
        {
             m_dateSep = null;
        }
        else
        {

             String dtSep = _dateSep;
             // A blank or empty string becomes a space (32), and so does a tab, since trim drops
             // it. Only null leaves the separator unset.
             if (dtSep.trim().equals(""))
             {
                 m_dateSep = (int) ' ';
             }
             else if (dtSep.length() > 1)
             {
                 throw new IllegalValueException(
                     StdParm.DateSeparator.id,
                     dtSep,
                     "JobStepWrkDataImpl:setDateSep(): Invalid length for date seperator character.");
             }
             else
             {
                 // A single character is stored as its code through the int overload, so "/"
                 // becomes 47. A char is never negative, so that overload's check always passes
                 // here.
                 int dateSepInt = (int) dtSep.charAt(0);
                 setDateSep(dateSepInt);
             }
        }
    }

    public void setTimeSep(int _timeSep)
    {
        // Same non-negative rule as setDateSep(int), reported under the TimeSeparator id.
        if (_timeSep < 0)
        {
            throw new IllegalValueException(
                    StdParm.TimeSeparator.id,
                    Integer.toString(_timeSep),
                    "JobStepWrkDataImpl:setTimeSep(): Invalid time seperator character.");
        }
        m_timeSep = _timeSep;
    }

    public void setTimeSep(String _timeSep)
    {

        if (_timeSep == null)  // a null is acceptable
        {
             m_timeSep = null;
        }
        else
        {

             String tmSep = _timeSep;
             // Same rules as setDateSep: ":" becomes 58, blank input becomes a space, and two or
             // more characters that are not all blank throw.
             if (tmSep.trim().equals(""))
             {
                 m_timeSep = (int) ' ';
             }
             else if (tmSep.length() > 1)
             {
                 throw new IllegalValueException(
                     StdParm.TimeSeparator.id,
                     tmSep,
                     "JobStepWrkDataImpl:setTimeSep(): Invalid length for time seperator character.");
             }
             else
             {
                 int timeSepInt = (int) tmSep.charAt(0);
                 setTimeSep(timeSepInt);
             }
        }
    }

    public void setDecimalSep(int _decimalSep)
    {
        // Same non-negative rule, reported under the DecimalSeparator id.
        if (_decimalSep < 0)
        {
            throw new IllegalValueException(
                    StdParm.DecimalSeparator.id,
                    Integer.toString(_decimalSep),
                    "JobStepWrkDataImpl:setDecimalSep(): Invalid decimal seperator character.");
        }
        m_decimalSep = _decimalSep;
    }

    public void setDecimalSep(String _decimalSep)
    {

        if (_decimalSep == null)  // a null is acceptable
        {
             m_decimalSep = null;
        }
        else
        {

             String decSep = _decimalSep;
             // Same rules as setDateSep, so "," becomes 44 and "." becomes 46.
             if (decSep.trim().equals(""))
             {
                 m_decimalSep = (int) ' ';
             }
             else if (decSep.length() > 1)
             {
                 throw new IllegalValueException(
                     StdParm.DecimalSeparator.id,
                     decSep,
                     "JobStepWrkDataImpl:setDecimalSep(): Invalid length for decimal seperator character.");
             }
             else
             {
                 int decimalSepInt = (int) decSep.charAt(0);
                 setDecimalSep(decimalSepInt);
             }
        }
    }

    public void setThouSep(int _thouSep)
    {
        // Same non-negative rule, reported under the ThousandSeparator id.
        if (_thouSep < 0)
        {
            throw new IllegalValueException(
                    StdParm.ThousandSeparator.id,
                    Integer.toString(_thouSep),
                    "JobStepWrkDataImpl:setThouSep(): Invalid thousand seperator character.");
        }
        m_thouSep = _thouSep;
    }

    public void setThouSep(String _thouSep)
    {

        if (_thouSep == null)  // a null is acceptable
        {
             m_thouSep = null;
        }
        else
        {

             String thSep = _thouSep;
             // Same rules as setDateSep. A blank string stores a space code rather than null,
             // which is distinct from leaving the value unset when equals compares objects.
             if (thSep.trim().equals(""))
             {
                 m_thouSep = (int) ' ';
             }
             else if (thSep.length() > 1)
             {
                 throw new IllegalValueException(
                     StdParm.ThousandSeparator.id,
                     thSep,
                     "JobStepWrkDataImpl:setThouSep(): Invalid length for thousand seperator character.");
             }
             else
             {
                 int thouSepInt = (int) thSep.charAt(0);
                 setThouSep(thouSepInt);
             }
        }
    }

    public void setQuote(int _quote)
    {
        // Same non-negative rule, reported under the QuoteCharacter id.
        if (_quote < 0)
        {
            throw new IllegalValueException(
                    StdParm.QuoteCharacter.id,
                    Integer.toString(_quote),
                    "JobStepWrkDataImpl:setQuote(): Invalid quote character.");
        }
        m_quote = _quote;
    }

    public void setQuote(String _quote)
    {

        if (_quote == null)  // a null is acceptable
        {
             m_quote = null;
        }
        else
        {

             String qt = _quote;
             // Same rules as the separators: blank input gives a space code, and "\"" becomes 34.
             if (qt.trim().equals(""))
             {
                 m_quote = (int) ' ';
             }
             else if (qt.length() > 1)
             {
                 throw new IllegalValueException(
                     StdParm.QuoteCharacter.id,
                     qt,
                     "JobStepWrkDataImpl:setQuote(): Invalid length for quote character.");
             }
             else
             {
                 int quoteInt = (int) qt.charAt(0);
                 setQuote(quoteInt);
             }
        }
    }

    public void setHasFileTerm(int _hasFileTerm)
    {
        // Same 0/1 rule as setHasHeader, reported under the FileTerminator id.
        if ((_hasFileTerm < 0) || (_hasFileTerm > 1))
        {
            throw new IllegalValueException(
                    StdParm.FileTerminator.id,
                    Integer.toString(_hasFileTerm),
                    "JobStepWrkDataImpl:setHasFileTerm(): Invalid value to indicate file terminator.");
        }
        m_fileTerm = _hasFileTerm;
    }

    public void setHasFileTerm(boolean _hasFileTerm)
    {
        if (_hasFileTerm)
        {
            m_fileTerm = 1;
        }
        else
        {
            m_fileTerm = 0;
        }
    }

    public void setHasFileTerm(String _hasFileTerm)
    {

        if (_hasFileTerm == null)  // a null is acceptable
        {
             m_fileTerm = null;
        }
        else
        {
            // Same trimmed, case-insensitive "true"/"false" parsing as setHasHeader; any other
            // text throws.
            if (_hasFileTerm.toLowerCase().trim().equals("true"))
            {
                m_fileTerm = 1;
            }
            else if (_hasFileTerm.toLowerCase().trim().equals("false"))
            {
                m_fileTerm = 0;
            }
            else
            {
                throw new IllegalValueException(
                    StdParm.FileTerminator.id,
                    _hasFileTerm,
                    "JobStepWrkDataImpl:setHasFileTerm(): Invalid value to indicate file terminator.");
            }
        }
    }

    public void setLineTerm(Integer _lineTerm)
    {
        // Both line terminator overloads defer to LineTerminator.getValue with no checks here.
        m_lineTerm = LineTerminator.getValue(_lineTerm);
    }

    public void setLineTerm(String _lineTerm)
    {

        m_lineTerm = LineTerminator.getValue(_lineTerm);
    }

    public void setAutoDownLd(Integer _autoDownLd)
    {
        // Stored as given, with no range check, so any Integer, including a negative one, is kept.
        m_autoDownLd = _autoDownLd;
    }


    /**
     * @return String
     */
    public String getJobOwner()
    {
        return m_JobOwner;
    }

    /**
     * @return String
     */
    public String getJobName()
    {
        return m_jobName;
    }

    /**
     * @return Integer
     */
    public Integer getStepKey()
    {
        return m_stepKey;
    }

    /**
     * @return Integer
     */
    public Integer getStepNbr()
    {
        return m_stepNbr;
    }

    /**
     * @return String
     */
    public String getProductLine()
    {
        return m_productLine;
    }

    /**
     * @return String
     */
    public String getSystemCode()
    {
        return m_systemCode;
    }

    /**
     * @return String
     */
    public String getProgramCode()
    {
        return m_programCode;
    }

    /**
     * @return String
     */
    public String getFileName()
    {
        return m_fileName;
    }

    /**
     * @return String
     */
    public String getFilePathName()
    {
        return m_filePathName;
    }

    /**
     * @return String
     */
    public String getMiscOpts()
    {
        return m_miscOpts;
    }

    /**
     * @return String
     */
    public String getPCFileName()
    {
        return m_pcFileName;
    }

    /**
     * @return Integer
     */
    public Integer getType()
    {
        // Returns the enum's ordinal, so the number depends on declaration order in
        // JobStepWrkType. equals compares types through this value.
        if (m_type == null)
        {
            return null;
        }

        return m_type.ordinal();
    }

    public JobStepWrkType getTypeAsEnum()
    {
        return m_type;
    }

    public FileUsage getUsage()
    {
        return m_usage;
    }

    public Integer getHasHeader()
    {
        return m_hasHeader;
    }

    public Integer getHasXltHeader()
    {
        return m_hasXltHeader;
    }

    public FieldSeperator getFldSep()
    {
        return m_fldSep;
    }

    public DateFormat getDateFmt()
    {
        return m_dateFmt;
    }

    public Integer getDateSep()
    {
        return m_dateSep;
    }

    public char getDateSepChar()
    {
        // An unset separator reads as a space; a stored code is cast to char, keeping its low 16
        // bits, so 47 gives '/'.
        return (char) ((m_dateSep != null ? m_dateSep.intValue() : DEFAULT_SEPERATOR));
    }

    public Integer getTimeSep()
    {
        return m_timeSep;
    }

    public char getTimeSepChar()
    {
        return (char) ((m_timeSep != null ? m_timeSep.intValue() : DEFAULT_SEPERATOR));
    }

    public Integer getDecimalSep()
    {
        return m_decimalSep;
    }

    public char getDecimalSepChar()
    {
        return (char) ((m_decimalSep != null ? m_decimalSep.intValue() : DEFAULT_SEPERATOR));
    }

    public Integer getThouSep()
    {
        return m_thouSep;
    }

    public char getThouSepChar()
    {
        return (char) ((m_thouSep != null ? m_thouSep.intValue() : DEFAULT_SEPERATOR));
    }

    public Integer getQuote()
    {
        return m_quote;
    }

    public char getQuoteChar()
    {
        // An unset quote also reads as a space, the same default the separators use.
        return (char) ((m_quote != null ? m_quote.intValue() : DEFAULT_SEPERATOR));
    }

    public Integer getHasFileTerm()
    {
        return m_fileTerm;
    }

    public LineTerminator getLineTerm()
    {
        return m_lineTerm;
    }

    public Integer getAutoDownLd()
    {
        return m_autoDownLd;
    }

    /**
     * OUTPUT: boolean
     * Return true if m_fileTerm is not 0,
     * return false if = 0 and
     * return null if undefined.
     */
    public Boolean getHasFileTermBoolean()
    {
        // Any non-zero value counts as true. Values other than 0 or 1 can arrive only through the
        // copy constructor, because every setter here limits the flag to 0, 1 or null.
        return m_fileTerm == null ? null : (m_fileTerm != 0);
    }

    public Boolean getHasHeaderBoolean()
    {
        // Same three-way result for the header flag: null stays null, 0 is false, anything else is
        // true.
        return m_hasHeader == null ? null : (m_hasHeader != 0);
    }


    public Boolean getHasXltHeaderBoolean()
    {
        return m_hasXltHeader == null ? null : (m_hasXltHeader != 0);
    }


    /**
     * @param _attributes
     * @return JobStepWrkData
     */
    public static JobStepWrkData createJobStepWrkDTO(AttributeReader _attributes)
    {
        // Returns a new object even when _attributes is null, in which case every field stays
        // null. If any setter throws, the exception propagates and no object is returned.
        JobStepWrkDataImpl jobStepWrk = new JobStepWrkDataImpl();

        createJobStepWrkDTO(jobStepWrk, _attributes);

        return jobStepWrk;
    }

    /**
     * Populate the object from the attributes
     *
     * @param _jobStepWrk
     * @param _attributes
     */
    public static void createJobStepWrkDTO(JobStepWrkDataImpl _jobStepWrk, AttributeReader _attributes)
    {

        // validate input
        if (_attributes == null || _jobStepWrk == null)
        {
            // When either argument is null, nothing is read or set. This assignment changes only
            // the local parameter, so the caller's object keeps its previous values.
            _jobStepWrk = null;
            return;
        }

        // Job owner
        _jobStepWrk.setJobOwner(
            _attributes.getString(StdParm.JobOwner.id) != null ?
            UserNameUtil.getEnvOSIdFromDomainId(_attributes.getString(StdParm.JobOwner.id)) : null);

        // Job Name
        _jobStepWrk.setJobName(_attributes.getString(StdParm.JobName.id));

        // Step key
        _jobStepWrk.setStepKey(_attributes.getInteger(StdParm.JobStepKey.id));

        // Step number
        _jobStepWrk.setStepNbr(_attributes.getInteger(StdParm.JobStepNumber.id));

        // Product line
        _jobStepWrk.setProductLine(_attributes.getString(StdParm.ProductLine.id));

        // System code
        _jobStepWrk.setSystemCode(_attributes.getString(StdParm.SystemCode.id));

        // Program code
        _jobStepWrk.setProgramCode(_attributes.getString(StdParm.ProgramCode.id));

        // Work File Name
        _jobStepWrk.setFileName(_attributes.getString(StdParm.WorkFileName.id));

        // Work file path
        _jobStepWrk.setFilePathName(_attributes.getString(StdParm.WorkFilePath.id));

        // Misc Options
        _jobStepWrk.setMiscOpts(_attributes.getString(StdParm.MiscOpts.id));

        // PC File Name
        _jobStepWrk.setPCFileName(_attributes.getString(StdParm.PCFileName.id));

        // Usage
        _jobStepWrk.setUsage(_attributes.getString(StdParm.FileUsage.id));

        // Header
        _jobStepWrk.setHasHeader(_attributes.getString(StdParm.FileHeader.id));

        // Xlt Header
        _jobStepWrk.setHasXltHeader(_attributes.getString(StdParm.XltHeader.id));

        // Field separator
        _jobStepWrk.setFldSep(_attributes.getString(StdParm.FieldSeparator.id));

        // Date format
        _jobStepWrk.setDateFmt(_attributes.getString(StdParm.DateFormat.id));

        // Date separator
        _jobStepWrk.setDateSep(_attributes.getString(StdParm.DateSeparator.id));

        // Time separator
        _jobStepWrk.setTimeSep(_attributes.getString(StdParm.TimeSeparator.id));

        // Decimal separator
        _jobStepWrk.setDecimalSep(_attributes.getString(StdParm.DecimalSeparator.id));

        // Thousand separator
        _jobStepWrk.setThouSep(_attributes.getString(StdParm.ThousandSeparator.id));

        // Quote character
        _jobStepWrk.setQuote(_attributes.getString(StdParm.QuoteCharacter.id));

        // File terminator
        _jobStepWrk.setHasFileTerm(_attributes.getString(StdParm.FileTerminator.id));

        // Line terminator
        _jobStepWrk.setLineTerm(_attributes.getString(StdParm.LineTerminator.id));

        // AutoDownload
        _jobStepWrk.setAutoDownLd(_attributes.getInteger(StdParm.AutoDownload.id));

        // Type: try as an Integer first, fall back to the name
        try
        {
            // If reading the numeric form, or mapping it, throws IllegalValueException, the type
            // is looked up by name instead. An exception from that second attempt propagates to
            // the caller.
            _jobStepWrk.setType(_attributes.getInteger(StdParm.JobStepWrkType.id));
        }
        catch (IllegalValueException iv)
        {
            _jobStepWrk.setType(_attributes.getString(StdParm.JobStepWrkType.id));
        }

        // The setters ran in the order above, and the first to throw IllegalValueException (for
        // example a FileHeader of "yes" or a path containing '*') leaves the earlier fields set
        // and the later ones untouched. The owner was first passed through
        // UserNameUtil.getEnvOSIdFromDomainId, then trimmed and, on Windows, upper-cased.
        return;
    }

    /**
     * Takes a JobStepWrkData rather than an Object, so it overloads Object.equals; code that holds
     * the other object as an Object, such as a hash-based collection, reaches Object.equals
     * instead. The argument must not be null, since its getters are called directly.
     */
    public boolean equals(JobStepWrkData aJobStepWrk)
    {
        // JobOwner
        if (!fieldsEqual(getJobOwner(), aJobStepWrk.getJobOwner()))
        {
            // Fields are checked in declaration order, and the first mismatch returns false
            // without looking further.
            return false;
        }

        // JobName
        if (!fieldsEqual(getJobName(), aJobStepWrk.getJobName()))
        {
            return false;
        }

        // Step Key
        if (!fieldsEqual(getStepKey(), aJobStepWrk.getStepKey()))
        {
            return false;
        }

        // Step Number
        if (!fieldsEqual(getStepNbr(), aJobStepWrk.getStepNbr()))
        {
            return false;
        }

        // Product Line
        if (!fieldsEqual(getProductLine(), aJobStepWrk.getProductLine()))
        {
            return false;
        }

        // System Code
        if (!fieldsEqual(getSystemCode(), aJobStepWrk.getSystemCode()))
        {
            return false;
        }

        // Program Code
        if (!fieldsEqual(getProgramCode(), aJobStepWrk.getProgramCode()))
        {
            return false;
        }

        // Work File Name
        if (!fieldsEqual(getFileName(), aJobStepWrk.getFileName()))
        {
            return false;
        }

        // Work File Path
        if (!fieldsEqual(getFilePathName(), aJobStepWrk.getFilePathName()))
        {
            return false;
        }

        // Misc Opts
        if (!fieldsEqual(getMiscOpts(), aJobStepWrk.getMiscOpts()))
        {
            return false;
        }

        // PC File Name
        if (!fieldsEqual(getPCFileName(), aJobStepWrk.getPCFileName()))
        {
            return false;
        }

        // Type
        if (!fieldsEqual(getType(), aJobStepWrk.getType()))
        {
            // Types are compared by ordinal through getType, so two unset types match, and an
            // unset type never matches a set one.
            return false;
        }

        // Usage
        if (!fieldsEqual(getUsage() != null ? getUsage().toString() : null,
                aJobStepWrk.getUsage() != null ? aJobStepWrk.getUsage().toString() : null))
        {
            // Enum-valued fields are compared through toString, with each side treated as null
            // when unset, so two values with the same text count as equal.
            return false;
        }

        // Has Header
        if (!fieldsEqual(getHasHeader(), aJobStepWrk.getHasHeader()))
        {
            // Flags are compared as stored Integers, so 1 and 2 differ even though
            // getHasHeaderBoolean reads both as true.
            return false;
        }

        // Has Xlt Header
        if (!fieldsEqual(getHasXltHeader(), aJobStepWrk.getHasXltHeader()))
        {
            return false;
        }

        // Field Seperator
        if (!fieldsEqual(getFldSep() != null ? getFldSep().toString() : null,
                aJobStepWrk.getFldSep() != null ? aJobStepWrk.getFldSep().toString() : null))
        {
            return false;
        }

        // Date Format
        if (!fieldsEqual(getDateFmt() != null ? getDateFmt().toString() : null,
                aJobStepWrk.getDateFmt() != null ? aJobStepWrk.getDateFmt().toString() : null))
        {
            return false;
        }

        // Date Seperator
        if (!fieldsEqual(getDateSep(), aJobStepWrk.getDateSep()))
        {
            // Separators are compared as stored codes, so an unset separator (null) differs from a
            // space (32) even though getDateSepChar returns ' ' for both.
            return false;
        }

        // Time Seperator
        if (!fieldsEqual(getTimeSep(), aJobStepWrk.getTimeSep()))
        {
            return false;
        }

        // Decimal Seperator
        if (!fieldsEqual(getDecimalSep(), aJobStepWrk.getDecimalSep()))
        {
            return false;
        }

        // Thousand Seperator
        if (!fieldsEqual(getThouSep(), aJobStepWrk.getThouSep()))
        {
            return false;
        }

        // Quote Character
        if (!fieldsEqual(getQuote(), aJobStepWrk.getQuote()))
        {
            return false;
        }

        // Has File Terminator
        if (!fieldsEqual(getHasFileTerm(), aJobStepWrk.getHasFileTerm()))
        {
            return false;
        }

        // Line Terminator
        if (!fieldsEqual(getLineTerm() != null ? getLineTerm().toString() : null,
                aJobStepWrk.getLineTerm() != null ? aJobStepWrk.getLineTerm().toString() : null))
        {
            return false;
        }

        // Auto Download
        if (!fieldsEqual(getAutoDownLd(), aJobStepWrk.getAutoDownLd()))
        {
            return false;
        }

        // Reached only when all compared fields matched.
        return true;
    }

    /**
     * Two nulls count as equal, and null against non-null as unequal; otherwise
     * first.equals(second) decides. Integers therefore compare by value, so two separately boxed
     * 47s are equal.
     */
    private boolean fieldsEqual(Object first, Object second)
    {
        if (first != null)
        {
            if (!first.equals(second))
            {
                return false;
            }
        }
        else if (second != null)
        {
            return false;
        }
        return true;
    }


    /**
     * Builds num copies of str by repeated concatenation: (" ", 4) gives four spaces and 0 gives
     * the empty string. num must not be null, because intValue is called on it.
     */
    private String replicateString(String str, Integer num)
    {
        String repStr = "";  // Replicated string
        for (int i = 0; i < num.intValue(); i++)
        {
            repStr += str;
        }
        return repStr;
    }


    /**
     * Generate a printable string from this object's public interface
     */
    public String toString()
    {
        // A HashMap keeps no fixed key order, so the order of entries in the output depends on how
        // LoggingHelper.formatParameterMap handles the map.
        HashMap<String, String> members = new HashMap<String, String>();

        members.put(StdParm.JobOwner.id,           m_JobOwner);
        members.put(StdParm.JobName.id,            m_jobName);
        members.put(StdParm.JobStepKey.id,         m_stepKey != null ? m_stepKey.toString() : null);
        members.put(StdParm.JobStepNumber.id,      m_stepNbr != null ? m_stepNbr.toString() : null);
        members.put(StdParm.ProductLine.id,        m_productLine);
        members.put(StdParm.SystemCode.id,         m_systemCode);
        members.put(StdParm.ProgramCode.id,        m_programCode);
        members.put(StdParm.WorkFileName.id,       m_fileName);
        members.put(StdParm.WorkFilePath.id,       m_filePathName);
        members.put(StdParm.MiscOpts.id,           m_miscOpts);
        members.put(StdParm.PCFileName.id,         m_pcFileName);
        // The type is printed by its enum name here, while equals compares it by ordinal.
        members.put(StdParm.JobStepWrkType.id,     m_type != null ? m_type.toString() : null);
        members.put(StdParm.FileUsage.id,          m_usage != null ? m_usage.toString() : null);
        // Flags print "false" for 0 and "true" for any other value, the same words the string
        // setters accept, so these entries can be read back through them.
        members.put(StdParm.FileHeader.id,         m_hasHeader != null ? ((m_hasHeader == 0 ? "false" : "true")): null);
        members.put(StdParm.XltHeader.id,          m_hasXltHeader != null ? ((m_hasXltHeader == 0 ? "false" : "true")): null);
        members.put(StdParm.FileTerminator.id,     m_fileTerm != null ? ((m_fileTerm == 0 ? "false" : "true")): null);
        members.put(StdParm.FieldSeparator.id,     m_fldSep != null ? m_fldSep.toString() : null);
        members.put(StdParm.DateFormat.id,         m_dateFmt != null ? m_dateFmt.toString() : null);
        // Separator and quote codes print as the character itself, so 47 prints as "/", matching
        // the one-character input the string setters accept. A space code prints as " ", which
        // those setters read back as a space.
        members.put(StdParm.DateSeparator.id,      m_dateSep != null ? String.valueOf((char)m_dateSep.intValue()) : null);
        members.put(StdParm.TimeSeparator.id,      m_timeSep != null ? String.valueOf((char)m_timeSep.intValue()) : null);
        members.put(StdParm.DecimalSeparator.id,   m_decimalSep != null ? String.valueOf((char)m_decimalSep.intValue()) : null);
        members.put(StdParm.ThousandSeparator.id,  m_thouSep != null ? String.valueOf((char)m_thouSep.intValue()) : null);
        members.put(StdParm.QuoteCharacter.id,     m_quote != null ? String.valueOf((char)m_quote.intValue()) : null);
        members.put(StdParm.LineTerminator.id,     m_lineTerm != null ? m_lineTerm.toString() : null);
        members.put(StdParm.AutoDownload.id,       m_autoDownLd != null ? m_autoDownLd.toString() : null);

        // Formatting of the key/value text is left to LoggingHelper.
        return LoggingHelper.formatParameterMap(members);
    }

    /** INTERNAL DATA MEMBERS **/

    private String m_JobOwner;
    private String m_jobName;
    /**
     * When set through the setters, the step key and step number are either null or non-negative.
     */
    private Integer m_stepKey;
    private Integer m_stepNbr;
    private String m_productLine;
    private String m_systemCode;
    private String m_programCode;
    private String m_fileName;
    private String m_filePathName;
    private String m_miscOpts;
    private String m_pcFileName;
    private JobStepWrkType m_type;
    private FileUsage m_usage;
    /**
     * The setters keep these flags to 0, 1 or null; only the copy constructor can bring in other
     * values.
     */
    private Integer m_hasHeader;
    private Integer m_hasXltHeader;
    private FieldSeperator m_fldSep;
    private DateFormat m_dateFmt;
    /**
     * Each holds the code of one character, or null. The string setters store a single character's
     * code, and the int setters accept any non-negative value.
     */
    private Integer m_dateSep;
    private Integer m_timeSep;
    private Integer m_decimalSep;
    private Integer m_thouSep;
    private Integer m_quote;
    private Integer m_fileTerm;
    private LineTerminator  m_lineTerm;
    private Integer m_autoDownLd;


   /**
    * Loaded for each instance as it is created, before any constructor body runs, by looking up
    * the dictionary entry "JOBSTEPWRK". setFilePathName, setMiscOpts and setPCFileName read column
    * sizes from it.
    */
   private FieldInfo[] m_jobStepWrkFields = FieldSizeUtil.getFileFields("JOBSTEPWRK");

   /** Field Attribute offset for field access */
   private static final int  JOBOWNER        = 0;
   /**
    * Offsets into m_jobStepWrkFields. The setters read column widths at FILEPATHNAME, MISCOPTS and
    * PCFILENAME, so these numbers must match the order in which FieldSizeUtil returns the
    * JOBSTEPWRK columns.
    */
   private static final int  JOBNAME         = 1;
   private static final int  STEPKEY         = 2;
   private static final int  STEPNBR         = 3;
   private static final int  PRODUCTLINE     = 4;
   private static final int  SYSTEMCODE      = 5;
   private static final int  PROGRAMCODE     = 6;
   private static final int  FILENAME        = 7;
   private static final int  FILEPATHNAME    = 8;
   private static final int  MISCOPTS        = 9;
   private static final int  PCFILENAME      = 10;
   private static final int  TYPE            = 11;
   private static final int  USAGE           = 12;
   private static final int  HASHEADER       = 13;
   private static final int  XLTHEADER       = 14;
   private static final int  FLDSEP          = 15;
   private static final int  DATEFMT         = 16;
   private static final int  DATESEP         = 17;
   private static final int  TIMESEP         = 18;
   private static final int  DECIMALSEP      = 19;
   private static final int  THOUSEP         = 20;
   private static final int  QUOTE           = 21;
   private static final int  FILETERM        = 22;
   private static final int  LINETERM        = 23;
   private static final int  AUTODOWNLD      = 24;

}
