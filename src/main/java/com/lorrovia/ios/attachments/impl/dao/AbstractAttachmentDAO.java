package com.lorrovia.ios.attachments.impl.dao;

import com.lorrovia.ios.attachments.ListAttachmentsData;
import com.lorrovia.ios.attachments.action.AttachmentTooBigException;
import com.lorrovia.ios.attachments.impl.dto.AtchParentData;
import com.lorrovia.ios.attachments.impl.dto.AtchParentDataImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachSpecImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.attachments.impl.dto.AttachmentDataImpl;
import com.lorrovia.ios.common.DBFilterComponents;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.FileNotAttachEnabledException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdFilterParm;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBFilter;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractAttachmentDAO implements AttachmentDAO {
    static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dao/Attic/AbstractAttachmentDAO.java,v 1.1.2.3 2009/08/20 09:15:09 devuser Exp $";

    protected static final Log log = LogFactory.getLog(AbstractAttachmentDAO.class);

    // Determine whether we are running on an AS/400
    // Used for selecting different logic for AS400s
    public static final boolean IS_OS400 = System.getProperty("os.name").equals("OS/400");

    // We will be calculating the next available index based on
    // DB keyed in ascending order.  So a new index will be filled with
    // the highest possible characters.  Then we will be decrementing them
    // by one character as needed.  The highest character allowed in the
    // unix character set is z.  We don't use anything greater as that
    // can cause key sorting issues.  There is also a problem with the
    // ASCII chars between 9 and A , but this problem only exists with
    // AS400s.  We will decrement the index by one character until we
    // find either a digit or a char.  This is consistent with our decisions
    // of only allowing digits and chars as valid for indexes.
    public static final char HIGHCHAR = IS_OS400 ? '9' : 'z';
    public static final char LOWCHAR  = IS_OS400 ? 'a' : '0';

    // Maximum size of attachment in bytes.
    public static final char MAX_ATTACH_SIZE = 32000;

    // Max number of times we will try to find a unique index for
    // an attachment.
    protected static final int MAX_RETRY_ATTEMPTS = 100;

    // Lengths and tags used to build the object field string for attachments
    protected static final int OBJ_USERNAME_LENGTH       = 30;
    protected static final int OBJ_SCHEME_LENGTH         = 50;
    /**
     * The header object field holds 512 characters and each detail record 1024; changing either
     * value moves where stored text is split.
     */
    protected static final int OBJ_HEADER_FIELD_LENGTH   = 512;
    protected static final int OBJ_DETAIL_FIELD_LENGTH   = 1024;

    protected static final String OBJ_TYPE_STR           = "TYPE=";
    protected static final String OBJ_CREATE_USER_STR    = "CREATE USER=";
    protected static final String OBJ_MODIFIED_USER_STR  = "MODIFIED USER=";
    protected static final String OBJ_SCHEME_STR         = "SCHEME=";

    //  Field ID's for the header file for ease of retrieving field values
    protected static final int FILENAME     = 0;
    protected static final int LINDEX       = 1;
    protected static final int ATCHNBR      = 2;
    protected static final int NAME         = 3;
    protected static final int ATCHCATEGORY = 4;
    protected static final int CRTDATE      = 5;
    protected static final int CRTTIME      = 6;
    protected static final int MODDATE      = 7;
    protected static final int MODTIME      = 8;
    protected static final int SIZE         = 9;
    protected static final int HEADSIZE     = 10;
    protected static final int OBJECT       = 11;

    //  Field ID's for the detail file for ease of retrieving field values
    protected static final int DTLFILENAME = 0;
    protected static final int DTLLINDEX   = 1;
    protected static final int DTLATCHNBR  = 2;
    protected static final int DTLSEQNBR   = 3;
    protected static final int DTLOBJECT   = 4;

    protected DBFile m_atchFile;
    protected DBFile m_atchDtlFile;
    protected AttachSpecImpl m_attachSpec;
    protected FileInfo m_fileInfo;
    /**
     * The index that a running range read uses. The nextRange calls in getNextAttachment and
     * getAttachments depend on it being unchanged between calls.
     */
    protected int m_currentIndexNumber;
    protected int m_currentDtlIndexNumber;

    /**
     * Reads in this class use mode 0; inserts, updates and deletes use mode 4.
     */
    abstract protected DBFile getFile(String FileName, int mode);

    /**
     * Constructor for AbstractAttachmentDAO
     * @param attachSpec
     * @param _rmid unused
     */
    public AbstractAttachmentDAO(AttachSpec attachSpec, String _rmid) {
        this(attachSpec);
    }

    /**
     * default constructor for AbstractAttachmentDAO
     * @param attachSpec attachment spec reference to the object where all of the info about
     * the attachment is stored.  It must be an AttachSpecImpl.
     */
    public AbstractAttachmentDAO(AttachSpec attachSpec) {
        // A spec of any other AttachSpec type makes this cast throw ClassCastException.
        m_attachSpec = (AttachSpecImpl)attachSpec;
    }
    /**
     * This method reads the database and returns the DTO representation of the attachment
     * @param keyData AttachSpec
     * @return AttachmentData representation of the attachment
     */
    protected AttachmentDataImpl getAttachmentImpl(AttachSpec keyData) {
        // Requires validateFileName to have set m_fileInfo. keyData must carry both the L_INDEX
        // and the attachment number, because index 0 of the header file is keyed on those two
        // fields. Throws RecordNotFoundException when no header record matches.
        AttachmentDataImpl attachment = null;
        AttachmentDataImpl resultAtchData = null;
        m_atchFile = null;

        String l_index = keyData.getLIndex();
        String atchNbr = keyData.getAtchNbr();
        //   if it made it this far, determine the attachment header file name
        String prefix = m_fileInfo.getPrefix();
        String atchHdrFile  = "L_H"+prefix;
        String atchDtlFile  = "L_D"+prefix;
        //get the opf file reference
        m_atchFile = getFile(atchHdrFile, 0);
        // get the detail file for the Long Text field object
        m_atchDtlFile = getFile(atchDtlFile, 0);
        //use the first index
        m_currentIndexNumber = 0;

        // build the parent table index number
        DBField[] keyFields = m_atchFile.getIndexFields(m_currentIndexNumber);
        DBKey[] atchKeys = new DBKey[2];
        atchKeys[0] = keyFields[0].makeKey(l_index);
        atchKeys[1] = keyFields[1].makeKey(atchNbr);

       if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr
                .append("getAttachmentImpl(): keys: [")
                .append(StdParm.LIndex.id)
                .append("=")
                .append(l_index)
                .append(", ")
                .append(StdParm.AttachmentNbr.id)
                .append("=")
                .append(atchNbr)
                .append("]");
            log.debug(logStr);
        }

        DBRecord record = (DBRecord) m_atchFile.find(m_currentIndexNumber, atchKeys);

        if (record == null) {
            RecordNotFoundException rnfe = new RecordNotFoundException("attachment", "AttachmentDAOImpl:getAttachmentImpl: find returned null");
            rnfe.addProperty(StdParm.LIndex.id, l_index);
            rnfe.addProperty(StdParm.AttachmentNbr.id, atchNbr);
            throw rnfe;
        }
// create the attachment header and get the long text
        attachment = createAttachmentFromDBRecord(record);
        if (attachment != null) {
            // now get the long text object from the details file
            resultAtchData = fillTextField(attachment);

        }
        return resultAtchData;
    }

    protected AttachmentDataImpl fillTextField(AttachmentData attachment)
    {
            AttachmentDataImpl resultAtchData = new AttachmentDataImpl(attachment);
            AttachSpec attachSpec =  attachment.getSpec();
            String l_index = attachSpec.getLIndex();
            String atchNbr = attachSpec.getAtchNbr();
            // Opens the detail file on first use and keeps it in m_atchDtlFile. Requires
            // m_fileInfo from validateFileName.
            if (m_atchDtlFile == null )
            {
                String prefix = m_fileInfo.getPrefix();
                String atchDtlFile = "L_D" + prefix;
                m_atchDtlFile = getFile(atchDtlFile, 0);
                // use the first index
                m_currentDtlIndexNumber =  0;
            }
            // A size above 512 means the object did not fit the header field and the rest is in
            // detail records. At 512 or less, the text taken from the header is complete.
            if ( attachment.getSize().intValue() > OBJ_HEADER_FIELD_LENGTH )
            {
                // get the first index fields for selection criteria
                DBField[] dtlKeyFields = m_atchDtlFile.getIndexFields(m_currentDtlIndexNumber);
                // Only the L_INDEX and attachment number keys are set, so the range covers every
                // sequence record of this attachment. Their text is joined in the order nextRange
                // returns them.
                DBKey[] dtlAtchKeys = new DBKey[3];
                dtlAtchKeys[0] = dtlKeyFields[0].makeKey(l_index);
                dtlAtchKeys[1] = dtlKeyFields[1].makeKey(atchNbr);
                StringBuffer atchText = new StringBuffer();
                DBRecord dtlRecord = m_atchDtlFile.firstRange(m_currentDtlIndexNumber, dtlAtchKeys);
                while  ( dtlRecord != null )
                {
                    if (log.isDebugEnabled()) {
                         StringBuffer logStr = new StringBuffer();
                         logStr
                             .append("getAttachmentImpl(): L_Dxxx object=[")
                             .append(((String)m_atchDtlFile.getField(DTLOBJECT).getValue(dtlRecord, 0).toString().trim()))
                             .append("]");
                         log.debug(logStr);
                     }
                    atchText.append(m_atchDtlFile.getField(DTLOBJECT).getValue(dtlRecord, 0).toString());
                    dtlRecord = m_atchDtlFile.nextRange(m_currentDtlIndexNumber);

                }
                resultAtchData.appendText(atchText.toString().trim());

            }
            return resultAtchData;
    }
    /**
     * This method reads the database to find the next attachment record based on the category.
     * The first call starts a range read on the header file; each later call continues
     * from the current position in that range. Null is returned when no further matching
     * record is found.
     * @param keyData AttachSpec - contains the keys for selecting the record
     * @return AttachmentData representation of the attachment
     */
    // set to false once the first range read has been started
    protected boolean m_isFirstRecord = true;
    /**
     * The position is kept across calls in m_isFirstRecord, m_atchFile and m_currentIndexNumber.
     * Other methods of this instance reassign m_atchFile and m_currentIndexNumber, and this
     * position depends on them. The first range uses no L_INDEX and no filter; category and type
     * are then matched record by record here.
     */
    public AttachmentData getNextAttachment(AttachSpec keyData ) {

        AttachmentDataImpl resultAtchData = null;
        AttachmentDataImpl currentAttachment = null;

        DBRecord record = null;
        Filter filter = null;
        validateFileName(keyData.getDataArea(), keyData.getFileName());
       StdConst.AttachmentCategory category = keyData.getAtchCategory();
        String type = keyData.getType();
        String LIndex = null;
        boolean done = false;
        if (m_isFirstRecord)
        {
            record = firstRangeAttachmentRec(LIndex, category, type, filter);
            m_isFirstRecord = false;
        }
        else
        {
            record = m_atchFile.nextRange(m_currentIndexNumber);
        }
        while (done == false)
        {
            if (record == null)
            {
                currentAttachment = null;
                done = true;
            }
            else
            {
                currentAttachment = createAttachmentFromDBRecord(record);
                AttachSpec attachSpec = currentAttachment.getSpec();
                // Enum constants are compared by identity. With a category, a null type accepts
                // any type; with no category, every record matches whatever its type.
                if ( category != null && category == attachSpec.getAtchCategory() )
                {
                    if ( type == null || type.equals(attachSpec.getType()))
                    {
                        done = true;
                    }
                }
                else if ( category == null )
                {
                    done = true;
                }
                if (done == false)
                {
                    record = m_atchFile.nextRange(m_currentIndexNumber);
                }
            }// end if record != null
        }// end while (done = false)
          if (currentAttachment != null)  //only fill the text field if there is an attachment, (not null)
          {
              resultAtchData = fillTextField(currentAttachment);
          }
          else //no attachment found
          {
              resultAtchData = null;
          }
          return resultAtchData;

    }

    /**
     * This method Strips  leading and trailing blanks from the field string
     * @param fldNumber
     * @param record DBRecord - contains the attachment information
     * @return String
     */
    protected String getStrField(int fldNumber, DBRecord record) {
        return (String) m_atchFile.getField(fldNumber).getString(record,0).trim();
    }
    /**
     * This method converts the field string to an Int in the record
     * @param fldNumber
     * @param record DBRecord - contains the attachment information
     * @return Integer
     */
    protected Integer getIntField(int fldNumber, DBRecord record) {
        // The trimmed field is parsed as a decimal number; blank or non-numeric text throws
        // NumberFormatException.
        return new Integer(getStrField(fldNumber, record));
    }

    /**
     * This method pulls out the attachment information from the record and populates the attachment spec
     * @param record DBRecord - contains the attachment information
     * @return AttachSpecImpl - contains the subset of fields associated with the specification of an
     * attachment.
     */
    protected AttachSpecImpl createAttachSpecFromDBRecord(DBRecord record) {
        AttachSpecImpl attachSpec = new AttachSpecImpl();
        attachSpec.setDataArea(m_attachSpec.getDataArea());
        attachSpec.setFileIndex(m_attachSpec.getFileIndex());
        attachSpec.setKeys(m_attachSpec.getKeys());
        attachSpec.setFileName(getStrField(FILENAME, record));
        attachSpec.setLIndex(getStrField(LINDEX, record));
        attachSpec.setAtchNbr(getStrField(ATCHNBR, record));
        attachSpec.setName(getStrField(NAME, record));
        // Reads back the ordinal text written by createDBRecordFromAttachment.
        attachSpec.setAtchCategory(StdConst.AttachmentCategory.getValue(getIntField(ATCHCATEGORY, record)));

        // substring(5, 6) reads the single character after "TYPE=" as the type.
        String type = (String)m_atchFile.getField(OBJECT).getString(record, 0).substring(OBJ_TYPE_STR.length(), 6);
        attachSpec.setType(type);
        return attachSpec;
    }

    /**
     * This method pulls out the attachment information from the record and populates the attachment DTO
     * @param record DBRecord - contains the attachment information
     * @return AttachmnetDataImpl - representation of the attachment information
     */
    protected AttachmentDataImpl createAttachmentFromDBRecord(DBRecord record) {
        AttachmentDataImpl atch = new AttachmentDataImpl();
        AttachSpecImpl attachSpec = createAttachSpecFromDBRecord(record);
        atch.setSpec(attachSpec);
        atch.setHeaderRecord(record);
        atch.setCrtDate(getStrField(CRTDATE, record));
        atch.setCrtTime(getStrField(CRTTIME, record));
        atch.setModDate(getStrField(MODDATE, record));
        atch.setModTime(getStrField(MODTIME, record));
        atch.setSize(getIntField(SIZE, record));
        Integer headSize = getIntField(HEADSIZE, record);
        atch.setHeadSize(headSize);

        String object = (String)m_atchFile.getField(OBJECT).getString(record, 0);
        // if text is greater than header record, it will be continued in the
        // detail records.
        atch.appendText(object.substring(headSize.intValue()).trim());

        switch (attachSpec.getAtchCategory()) {        // Set any values specific to the attachment type
        case commentAtch:
            atch.setCreateUser(getObjectValue(OBJ_CREATE_USER_STR, object, atch.getHeadSize()));
            atch.setModifiedUser(getObjectValue(OBJ_MODIFIED_USER_STR, object, atch.getHeadSize()));
            break;
        case urlAtch:
            atch.setScheme(getObjectValue(OBJ_SCHEME_STR, object, atch.getHeadSize()));
            break;
        default:
            // do nothing
            break;
        }
        return atch;
    }
    /**
     * This method takes an attachment DTO and creates an DBRecord to associate with the OPF File
     * @param atch AttachmentDataImpl DTO that contains all the information about an attachment
     * @return DBRecord - representation of the attachment information
     */
    protected DBRecord createDBRecordFromAttachment(AttachmentDataImpl atch) {
        DBRecord record = m_atchFile.newRecord();
        DBField fields[] = m_atchFile.getFields();
        AttachSpec spec = atch.getSpec();
        fields[FILENAME].putString(record, 0, spec.getFileName());
        fields[LINDEX].putString(record, 0, spec.getLIndex());
        fields[ATCHNBR].putString(record, 0, spec.getAtchNbr());
        fields[NAME].putString(record, 0, spec.getName());
        // The category is stored as its enum ordinal in text, and createAttachSpecFromDBRecord
        // maps it back the same way. Reordering the AttachmentCategory constants changes the
        // meaning of stored records.
        fields[ATCHCATEGORY].putString(record, 0, Integer.toString(spec.getAtchCategory().ordinal()));
        fields[CRTDATE].putString(record, 0, atch.getCrtDate());
        fields[CRTTIME].putString(record, 0, atch.getCrtTime());
        fields[MODDATE].putString(record, 0, atch.getModDate());
        fields[MODTIME].putString(record, 0, atch.getModTime());

        String objectStr = createObjectField(atch);
        //  The Object File field is only 512 bytes long in OPF.
        // Need to store as much as possible in this field and
        // any overage go into the detail file.
        int objHdrSize = (objectStr.length() < OBJ_HEADER_FIELD_LENGTH) ?
                                    objectStr.length() : OBJ_HEADER_FIELD_LENGTH;

        fields[OBJECT].putString(record, 0, objectStr.substring(0, objHdrSize));

        // SIZE is the full object length, and HEADSIZE is the length of the prefix before the
        // text. A comment attachment with a one-character type and user names of up to 30
        // characters has a 95-character prefix. With 500 characters of text, SIZE is 595 and
        // HEADSIZE is 95; OBJECT holds the first 512 characters and one detail record holds the
        // last 83.
        fields[SIZE].putValue(record, 0, objectStr.length());
        fields[HEADSIZE].putValue(record, 0, (objectStr.length() - (atch.getText().length())));
        // Also set on the DTO so it matches the record without reading it back.
        atch.setHeadSize(objectStr.length() - (atch.getText().length()));
        atch.setSize(objectStr.length());

        return record;
    }

    /**
     * This method helps with the update mechanism of OPF
     * @param record DBRecord - contains the to be updated DTO
     * @param atch AttachmentDataImpl DTO that contains all the (to be) updated information about an attachment
     * @return DBRecord - representation of the attachment information
     */
    protected DBRecord updateDBRecordFromAttachment(DBRecord record, AttachmentDataImpl atch) {
        // When the text is null, the object, size and head size stay as stored. Key fields are
        // never touched here.
        DBField fields[] = m_atchFile.getFields();
        AttachSpec spec = atch.getSpec();

        if (spec.getName() != null) {
            fields[NAME].putString(record, 0, spec.getName());
        }

        fields[MODDATE].putString(record, 0, atch.getModDate());
        fields[MODTIME].putString(record, 0, atch.getModTime());

        if (atch.getText() != null) {
            String objectStr = createObjectField(atch);
            int objHdrSize = (objectStr.length() < OBJ_HEADER_FIELD_LENGTH) ? objectStr.length() : OBJ_HEADER_FIELD_LENGTH;

            fields[OBJECT].putString(record, 0, objectStr.substring(0, objHdrSize));
            fields[SIZE].putValue(record, 0, objectStr.length());
            fields[HEADSIZE].putValue(record, 0, (objectStr.length() - (atch.getText().length())));
        }
        return record;
    }

    /**
     * This method creates an attachment object string that will be stored in OPF
     * @param atch AttachmentDataImpl DTO that contains all the (to be) updated information about an attachment
     * @return String - representation of the attachment information
     */
    protected String createObjectField(AttachmentDataImpl atch) {
        // Comment layout is TYPE=<type>,CREATE USER=<30 chars>,MODIFIED USER=<30 chars>,<text>;
        // URL layout is TYPE=<type>,SCHEME=<50 chars>,<text>. getObjectValue, HEADSIZE and the
        // type read in createAttachSpecFromDBRecord all depend on this order and format.
        String object = null;
        AttachSpec spec = atch.getSpec();
        switch (spec.getAtchCategory()) {
        case commentAtch: {
            StringBuffer newObj = new StringBuffer();

            newObj.append(OBJ_TYPE_STR).append(spec.getType()).append(",");
            newObj.append(OBJ_CREATE_USER_STR).append(getFixedLengthString(atch.getCreateUser(), OBJ_USERNAME_LENGTH, ' ')).append(",");
            newObj.append(OBJ_MODIFIED_USER_STR).append(getFixedLengthString(atch.getModifiedUser(), OBJ_USERNAME_LENGTH, ' ')).append(",");
            newObj.append(atch.getText());
            object = newObj.toString();
            break;
        }
        case urlAtch: {
            StringBuffer newObj = new StringBuffer();

            newObj.append(OBJ_TYPE_STR).append(spec.getType()).append(",");
            newObj.append(OBJ_SCHEME_STR).append(getFixedLengthString(atch.getScheme(), OBJ_SCHEME_LENGTH, ' ')).append(",");
            newObj.append(atch.getText());
            object = newObj.toString();
            break;
        }
        default:
            // do nothing
            break;
        }
        // check the size.
        if (object.length() > MAX_ATTACH_SIZE) {
            throw new AttachmentTooBigException(
                Integer.toString(object.length())
                , "Attachment exceeds maximum size allowed of " + Integer.toString(MAX_ATTACH_SIZE)
            );
        }
        return object;
    }

    /**
     * Looks for name only within the first hdrSize characters, so the same text inside the
     * attachment body is never picked up. The value runs up to the next comma and is trimmed,
     * which removes the padding added by getFixedLengthString: "SCHEME=http   ," gives "http".
     */
    protected String getObjectValue(String name, String obj, Integer hdrSize) {
        int commaIdx = -1;
        int valueIdx = obj.indexOf(name);
        if ((valueIdx != -1) && valueIdx < hdrSize.intValue()) {
            commaIdx = obj.indexOf(",",valueIdx);
            return obj.substring(valueIdx + name.length(), commaIdx).trim();
        } else {
            return null;
        }
    }

    /**
     * Pads with paddingChar up to length: "abc" to 5 gives "abc  ". A null string, or one already
     * at least length long, is returned unchanged, so nothing is ever truncated.
     */
    protected String getFixedLengthString(String origStr, int length, char paddingChar) {
        if (origStr != null && origStr.length() < length) {
            StringBuffer buff = new StringBuffer(origStr);

            for (int i = origStr.length(); i < length; i++) {
                buff.append(paddingChar);
            }
            return buff.toString();
        }
        return origStr;
    }

    protected String getFilledString(char fillChar, int length) {
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < length; i++) {
            buff.append(fillChar);
        }
        return buff.toString();
    }

    // Decrement an index one character at a time.  The ASCII sequence of
    // characters differs between the offerings so we may have to modify the
    // hi-bit looking for either an alpha or a digit, depending on the order
    // of the dict-key fields.
    protected String decrementIndex(String indexFld, int position) {
        // Decrements the character at position, borrowing from the left when it drops below
        // LOWCHAR; characters right of position keep their values. Off the AS/400, "a0" at
        // position 1 gives "Zz": '0' has nothing below it, so position 0 falls from 'a' past the
        // punctuation to 'Z' and position 1 wraps to HIGHCHAR. An all-LOWCHAR value has nothing
        // left to borrow from, so the recursive call gets position -1 and charAt throws
        // StringIndexOutOfBoundsException.
        boolean modPosition = false;
        StringBuffer buff = new StringBuffer(indexFld);

        char ch = buff.charAt(position);
        ch--;
        if (ch < LOWCHAR) {
            modPosition = true;
        } else {
            if (!IS_OS400) {
                // Skips the punctuation between '9' and 'A' and between 'Z' and 'a', so only
                // digits and letters are produced; 'A' steps down to '9'.
                while (!(Character.isDigit(ch) || Character.isLetter(ch)) ) {
                    ch--;
                }
            } else {
                while (!(Character.isDigit(ch) || Character.isLetter(ch)) ) {
                    ch = decrementAS400(ch);
                }
            }
            buff.setCharAt(position, ch);
        }
        if (modPosition) {
            // borrow from the previous position, then wrap this one around
            buff = new StringBuffer(decrementIndex(indexFld, (position - 1)));
            buff.setCharAt(position, HIGHCHAR);
        }
        if (log.isDebugEnabled()) {
            log.debug("decrementIndex(): before=" + indexFld + ", after=" + buff);
        }
        return buff.toString();
    }

    // Decrement a character to find the next valid character.
    // Only digits and letters are allowed characters
    protected char decrementAS400(char ch) {
        // Gives the descending sequence '9' down to '0', then 'Z' down to 'A', then 'z' downward;
        // any other character steps down by one.
        if (ch == '0') {
            ch = 'Z';
        } else if (ch == 'A') {
            ch = 'z';
        } else {
            ch--;
        }
        return ch;
    }

    // look at highest index record and decrement by one
    protected String getNewIndex(int indexSize) {
        // Allocates an L_INDEX just below the lowest one in use. firstNlt with an all-LOWCHAR key
        // finds the lowest existing index, and its last position is decremented. With size 3 and
        // lowest "zzx" the result is "zzw"; with no header records it is all HIGHCHAR, such as
        // "zzz". Two callers can get the same value, so addFirstAttachment retries its insert on a
        // duplicate.
        m_atchFile = null;
        String prefix = m_fileInfo.getPrefix();
        String atchHdrFile  = "L_H"+prefix;
        m_atchFile = getFile(atchHdrFile, 0);
        m_currentIndexNumber = 0;
        DBField[] keyFields = m_atchFile.getIndexFields(m_currentIndexNumber);
        DBKey[] atchKeys = new DBKey[2];
        String lowKey = getFilledString(LOWCHAR, indexSize);
        atchKeys[0] = keyFields[0].makeKey(lowKey);   //l_index
        DBRecord record = (DBRecord)m_atchFile.firstNlt(m_currentIndexNumber, atchKeys);
        String newIndex;
        if (record == null) // There aren't any so create one
        {
            newIndex = getFilledString(HIGHCHAR, indexSize);
        }
        else
        {
            newIndex = getStrField(LINDEX, record);
            newIndex = decrementIndex(newIndex, indexSize-1);
        }
        return newIndex;
    }
    /**
     * The AbstractAttachmentDAO.getNextAttachmentNbr method will return the next available
     * two character attachment number for an attachment header records index.
     * Starts at the highest characters and works in descending order
     * @return String
     */
    protected String getNextAttachmentNbr() {
        // Requires m_attachSpec to hold the parent L_INDEX. The first record of the range for that
        // L_INDEX has the lowest number in use, and the result is one below it: "zz" off the
        // AS/400 when none exist, then "zy"; "z0" becomes "yz".
        m_atchFile = null;
        String l_index = m_attachSpec.getLIndex();

        String prefix = m_fileInfo.getPrefix();
        String atchHdrFile  = "L_H"+prefix;

        m_atchFile = getFile(atchHdrFile, 0);
        m_currentIndexNumber = 0;
        DBField[] keyFields = m_atchFile.getIndexFields(m_currentIndexNumber);
        DBKey[] atchKeys = new DBKey[2];
        atchKeys[0] = keyFields[0].makeKey(l_index);   //l_index

        DBRecord record = (DBRecord)m_atchFile.firstRange(m_currentIndexNumber, atchKeys);
        String attachmentNbr;
        if (record == null)  //there aren't any attachments, create one
        {
            attachmentNbr = getFilledString(HIGHCHAR, 2);
        }
        else
        {
            attachmentNbr = getStrField(ATCHNBR, record);
            attachmentNbr = decrementIndex(attachmentNbr, 1);
        }
        return attachmentNbr;
    }
    /**
     * Must run before any other work in a public method. It sets m_fileInfo, whose prefix names
     * the header file ("L_H" + prefix) and the detail file ("L_D" + prefix). Throws
     * FileNotAttachEnabledException when the file is not enabled for attachments, and
     * ComponentNotFoundException when the dictionary or file info is missing.
     */
    protected void validateFileName(String dataArea, String fileName)
    {
        //get out if the file name they gave us isn't good
        Dictionary dictionary = null;

        try {
            dictionary = Dictionary.getDictionary(dataArea);
            m_fileInfo = dictionary.getFileInfo(fileName);
            if (!m_fileInfo.hasAttach())
            {
                throw new FileNotAttachEnabledException(fileName, "AttachmentDAOImpl:validFileName():File not enabled for attachments");
            }
        } catch (DictionaryNotFoundException e) {
            throw new ComponentNotFoundException("Dictionary", "AttachmentDAOImpl:getAttachmentImpl():could not find dictionary for " + dataArea);
        } catch(FileInfoNotFoundException e) {
            throw new ComponentNotFoundException("FileInfo", "AttachmentDAOImpl:getAttachmentImpl():could not find file info for " + fileName);
        }
    }

    /**
    * This method reads the database and returns the DTO
    * representation of the attachment based on the attachmentData input object.
    * @see AttachmentDAO#readAttachment(AttachmentData)
    * @throws FileNotAttachEnabledException if the specified fileName does not have attachments enabled
    */
    public AttachmentData readAttachment(AttachmentData _keyAttachment) throws FileNotAttachEnabledException{
        // The L_INDEX comes from the parent record, not from the caller. It is set on the spec
        // returned by getSpec before the header lookup.
        AttachmentData       resultAttachmentData = null;
        AttachSpecImpl       keyAttachSpec = (AttachSpecImpl)_keyAttachment.getSpec();
        validateFileName(keyAttachSpec.getDataArea(), keyAttachSpec.getFileName());
        //perform a read on the parent file to get the parent index (L_Index)
        AtchParentDAO apDAO = new AtchParentDAOImpl();
        AtchParentDataImpl apd = new AtchParentDataImpl();
        apd.setDataArea(keyAttachSpec.getDataArea());
        apd.setFileName(keyAttachSpec.getFileName());
        apd.setFileIndex(keyAttachSpec.getFileIndex());
        apd.setKeys(keyAttachSpec.getKeys());
        String LIndex = apDAO.getAttachmentIndex(apd);
        apd.setLIndex(LIndex);
        if (log.isDebugEnabled()) {
            log.debug("readAttachment: parent L_Index is " + LIndex );
        }
        keyAttachSpec.setLIndex(LIndex);
        resultAttachmentData = getAttachmentImpl(keyAttachSpec);
        return resultAttachmentData;
    }
    /**
    * This method reads the database and returns a list of DTO
     * representations of attachments based on the attachmentlistData input object.
     * @see AttachmentDAO#getAttachments(ListAttachmentsData, boolean)
     * @throws FileNotAttachEnabledException if the specified fileName does not have attachments enabled
     */
    public List<AttachmentData> getAttachments(ListAttachmentsData keyData, boolean firstCall)
            throws FileNotAttachEnabledException {
        // Returns one page of at most maxRecs matches. On firstCall a new range is started;
        // otherwise reading continues with nextRange on m_currentIndexNumber. Category and type
        // are matched here, and non-matching records do not count toward the page.
        List<AttachmentData> AttachmentList = new ArrayList<AttachmentData>();
        AttachSpec attachSpec = null;
        AttachmentDataImpl currentAttachment = null;
        AttachmentDataImpl resultAtchData = null;
        m_atchFile = null;

        AttachSpecImpl keyAtchSpec = (AttachSpecImpl)keyData.getAttachSpec();
        Filter filter = keyData.getFilter();

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr
                .append("getAttachments(): ")
                .append(StdParm.LIndex.id).append("=").append(keyAtchSpec.getLIndex())
                .append(", firstCall=").append(Boolean.toString(firstCall))
                ;
            log.debug(logStr);
        }

        validateFileName(keyAtchSpec.getDataArea(), keyAtchSpec.getFileName());
        //   if it made it this far, determine the attachment header file name
        String prefix = m_fileInfo.getPrefix();
        String atchHdrFile  = "L_H"+prefix;
        Integer maxRecs = keyData.getMaxRecordCount();
        // A null or negative count means 500. Zero is kept as is; because the limit is checked
        // after each record, a zero limit still reads one record and returns it if it matches.
        if ((maxRecs == null) || (maxRecs.intValue() < 0))
        {
            maxRecs = StdConst.defaultMaxRecords ;// default is 500 records to page through
        }
        // get the opf file reference
        m_atchFile = getFile(atchHdrFile, 0);
        // perform a read on the parent file to get the parent index (L_Index)
        AtchParentDAO apDAO = new AtchParentDAOImpl();
        AtchParentDataImpl apd = new AtchParentDataImpl();
        apd.setDataArea(keyAtchSpec.getDataArea());
        apd.setFileName(keyAtchSpec.getFileName());
        apd.setFileIndex(keyAtchSpec.getFileIndex());
        apd.setKeys(keyAtchSpec.getKeys());
        String LIndex = apDAO.getAttachmentIndex(apd);
        keyAtchSpec.setLIndex(LIndex);

        StdConst.AttachmentCategory category = keyAtchSpec.getAtchCategory();
        String type = keyAtchSpec.getType();
        DBRecord record = null;
        if (firstCall)
        {
            record = firstRangeAttachmentRec(LIndex, category, type, filter);
        }
        else
        {
            record = m_atchFile.nextRange(m_currentIndexNumber);
        }
        while( record != null )
        {
            currentAttachment = createAttachmentFromDBRecord(record);
            if (currentAttachment != null)
            {
                // now get the long text object from the details file
                resultAtchData = fillTextField(currentAttachment);
                attachSpec = currentAttachment.getSpec();

                if ( category != null && category == attachSpec.getAtchCategory() )
                {
                    if (type != null && type.equals(attachSpec.getType()))
                    {
                        AttachmentList.add(resultAtchData);
                    }
                    else if (type == null)
                    {
                        AttachmentList.add(resultAtchData);
                    }
                }
                else if ( category == null )
                {
                        AttachmentList.add(resultAtchData);
                }
            } // end if currentAttachment != null
            // Breaking before nextRange leaves the range on the last record read. The next page's
            // nextRange then starts with the following record, so nothing is repeated or skipped.
            if (AttachmentList.size() >= maxRecs)
            {
                break;
            }
            record = (DBRecord)m_atchFile.nextRange(m_currentIndexNumber);
        }
     return AttachmentList;
    }

    /**
     * Return a DBFilter for the given file built from the attachment filter parameters.
     *
     * @param dbFile the DBFile for which a DBFilter needs to be returned
     * @param filter the ios Filter to be used to create the DBFilter
     *
     * @return a DBFilter object built from 'filter', or null if 'filter' is null
     */
    protected DBFilter makeDBFilterString( DBFile dbFile, Filter filter )
    {

        // A null filter gives null, so firstRange runs without one.
        if (filter == null)
        {
            return null;
        }

        DBFilterComponents filterComponents = filter.getDBFilterComponents(StdFilterParm.getAttachmentFilterParms());
        String filterString = filterComponents.getFilterString();
        String[] filterValues = filterComponents.getFilterValues();
               DBFilter result = dbFile.getFilter(filterString, filterValues);

        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr
                .append("makeDBFilterString(): ")
                .append(LoggingHelper.NEWLINE)
                .append("     filterString=").append(filterString)
                .append(LoggingHelper.NEWLINE)
                .append("     filterValues=").append(Arrays.toString(filterValues))
                ;
            log.debug(logStr);
        }

        return result;
    }

    protected DBRecord firstRangeAttachmentRec
    (  String LIndex
            , StdConst.AttachmentCategory category
            , String type, Filter filter)
    {
        String prefix = m_fileInfo.getPrefix();
        String atchHdrFile  = "L_H"+prefix;

        // get the opf file reference

        m_atchFile = getFile(atchHdrFile, 0);
         //get the appriopriate index reference
        // the AttachMentSearchCriteria can contain either all nulls,
        // the parent index (L_INDEX) or an attachment category
        DBKey[] keys;
        DBField[] dbKeyFields;
        // Index SET3 is used when an L_INDEX is given or there is no category, with keys in the
        // order (L_INDEX, category). Otherwise SET4 is used, with keys in the order (category,
        // L_INDEX).
        if (LIndex != null || (category == null || category.equals("")))
        {  //either the parent index is specified or the category is not

            // use SET3 of the index for (L_INDEX, category)
            m_currentIndexNumber = m_atchFile.getIndexNbr(atchHdrFile+"SET3");
            dbKeyFields = m_atchFile.getIndexFields(m_currentIndexNumber);
            keys = new DBKey[dbKeyFields.length];
            if (LIndex != null && !LIndex.equals(""))
            {
                keys[0] = dbKeyFields[0].makeKey(LIndex);
            }
            else
            {
                keys[0] = null;
            }
            if (category != null && !category.equals(""))
            {
                // Category keys use the same ordinal text as the stored ATCHCATEGORY field.
                String categoryStr = Integer.toString(category.ordinal());
                keys[1] = dbKeyFields[1].makeKey(categoryStr);
            }
            else
            {
                keys[1] = null;
            }
        }
        else // get all attachments for a specific category
        {  //  no parent index is included
            m_currentIndexNumber = m_atchFile.getIndexNbr(atchHdrFile+"SET4");
            dbKeyFields = m_atchFile.getIndexFields(m_currentIndexNumber);
            keys = new DBKey[dbKeyFields.length];
            String categoryStr = Integer.toString(category.ordinal());
            keys[0] = dbKeyFields[0].makeKey(categoryStr);
            if (LIndex != null && !LIndex.equals(""))
            {
                keys[1] = dbKeyFields[1].makeKey(LIndex);
            }
            else
            {
                keys[1] = null;
            }
        }
        DBFilter dbFilter = null;
        // The filter goes only to firstRange; later nextRange calls continue the range it started.
        if (filter != null)
        {
            dbFilter = makeDBFilterString(m_atchFile, filter);
        }

        // perform a first range on the next index after setting up the keys
        return (DBRecord)m_atchFile.firstRange(m_currentIndexNumber,keys, dbFilter);
    }
    /**
     * This method adds the attachmentData record to the database
     * @see AttachmentDAO#addAttachment(AttachmentData)
     */
    public AttachmentData addAttachment(AttachmentData _attachment) {
        // The parent is read through getAndLockAtchParent first, so its L_INDEX is current. A
        // blank L_INDEX takes the addFirstAttachment path, and the new index is then written back
        // to the parent. Otherwise the header is inserted under a new attachment number, followed
        // by the detail records.
        AttachSpec keyAttachSpec = _attachment.getSpec();
        validateFileName(keyAttachSpec.getDataArea(), keyAttachSpec.getFileName());

        //perform a read on the parent file to get the parent index (L_Index)
        AtchParentDAO apDAO = new AtchParentDAOImpl();
        AtchParentDataImpl apd = new AtchParentDataImpl();
        apd.setDataArea(keyAttachSpec.getDataArea());
        apd.setFileName(keyAttachSpec.getFileName());
        apd.setFileIndex(keyAttachSpec.getFileIndex());
        apd.setKeys(keyAttachSpec.getKeys());
        apd = (AtchParentDataImpl)apDAO.getAndLockAtchParent(apd);
        String LIndex = apd.getLIndex();

        if (log.isDebugEnabled()) {
            log.debug("addAttachment: parent L_Index is " + LIndex );
        }

        AttachmentDataImpl resultAttachmentData;
        AttachSpecImpl newSpec;
        DBRecord d_record;
        // A blank L_INDEX in the parent means it has no attachments yet.
        if ("".equals(LIndex.trim())) //the first attachment for this parent is treated differently
        {
            resultAttachmentData= addFirstAttachment(_attachment, (AtchParentData)apd);
            apd.setLIndex(resultAttachmentData.getSpec().getLIndex());
            apDAO.updateAtchParent((AtchParentData)apd);
            return resultAttachmentData;
        }
        resultAttachmentData = new  AttachmentDataImpl(_attachment);
        // getNextAttachmentNbr reads the L_INDEX from m_attachSpec, so it has to be set before
        // that call.
        m_attachSpec.setLIndex(LIndex);
        newSpec = new AttachSpecImpl(keyAttachSpec);
        // set the attachment number
        newSpec.setAtchNbr(getNextAttachmentNbr());

        // set the parent index
        newSpec.setLIndex(apd.getLIndex());

        resultAttachmentData.setSpec(newSpec);
        String prefix = m_fileInfo.getPrefix();
        String atchHdrFile  = "L_H"+prefix;
        String atchDtlFile  = "L_D"+prefix;

        //get the opf file reference
        m_atchFile = getFile(atchHdrFile, 4);
        d_record = createDBRecordFromAttachment(resultAttachmentData);

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr
                .append("addAttachment(): keys: [")
                .append(StdParm.FileName.id).append("=").append(newSpec.getFileName())
                .append(", ")
                .append(StdParm.LIndex.id).append("=").append(newSpec.getLIndex())
                .append("]");
            log.debug(logStr);
        }

        DBField atchNbrFld = m_atchFile.getField(ATCHNBR);

        int attempts = 0;
        while (true) {
            try {
                // Another writer can take the same number between getNextAttachmentNbr and the
                // insert, so a duplicate gets a new number and another try. The counter is checked
                // before it is raised, so up to 101 inserts are tried before DBWriteException.
                m_atchFile.insert(d_record);
            } catch (IOException ie) {
                throw new DBAccessException("ATTACHMENT", "AttachmentDAOImpl:addAttachment():unable to insert record.", ie);
            } catch (OPFDuplicateElementException opf) {
                if (attempts == MAX_RETRY_ATTEMPTS) {
                    log.error("addAttachment(): Maximum number of retries to add the attachment reached: " + MAX_RETRY_ATTEMPTS);
                    DBWriteException dbw = new DBWriteException("ATTACHMENT", "AttachmentDAOImpl:addAttachment():duplicate attachment record.", opf);
                    dbw.addProperty(StdParm.LIndex.id, newSpec.getLIndex());
                    dbw.addProperty(StdParm.AttachmentNbr.id, newSpec.getAtchNbr());
                    throw dbw;
                }
                // Create a new attachment number and try writing the record again.
                String atchNbr = getNextAttachmentNbr();
                m_atchFile = getFile(atchHdrFile, 4);
                atchNbrFld.putString(d_record, 0, atchNbr);
                // Keeps newSpec in step with the record being inserted.
                newSpec.setAtchNbr(atchNbr);
                attempts++;
                continue;
            }
            break;
        }

        // get the attachment detail file reference
        m_atchDtlFile = getFile(atchDtlFile, 4);

        // Detail records are inserted only after the header insert has succeeded, under the final
        // attachment number.
        List<DBRecord> detailRecs = createDetailRecords(resultAttachmentData, m_atchDtlFile);
        try {
            for (DBRecord rec : detailRecs) {
                m_atchDtlFile.insert(rec);
            }
        } catch (IOException ie) {
            throw new DBAccessException(atchDtlFile, "AttachmentDAOImpl:addAttachment():unable to insert detail record.", ie);
        } catch (OPFDuplicateElementException opf) {
            DBWriteException dbw = new DBWriteException(atchDtlFile, "AttachmentDAOImpl:addAttachment():duplicate detail record.", opf);
            dbw.addProperty(StdParm.LIndex.id, newSpec.getLIndex());
            dbw.addProperty(StdParm.AttachmentNbr.id, newSpec.getAtchNbr());
            throw dbw;
        }

        return resultAttachmentData;
    }


    /**
     * This method is called when the LINDEX has not been set in the associated parent record.
     * A new index is generated and the insert is retried with a new index on duplicates,
     * up to MAX_RETRY_ATTEMPTS times.
     * @param _attachment AttachmentData
     * @param apd AtchParentData
     * @return AttachmentDataImpl
     */
    protected AttachmentDataImpl addFirstAttachment(AttachmentData _attachment, AtchParentData apd)
    {
        // Used when the parent has no L_INDEX yet. getNewIndex makes a new index, and the first
        // attachment number is all HIGHCHAR ("zz" off the AS/400). On a duplicate only the index
        // is replaced, with the same retry limit as addAttachment.
        AttachmentDataImpl resultData = new AttachmentDataImpl(_attachment);
        String prefix = m_fileInfo.getPrefix();
        String atchHdrFile  = "L_H"+prefix;
        String atchDtlFile  = "L_D"+prefix;
        String lIndex = getNewIndex(apd.getIndexSize());
        String atchNbr = getFilledString(HIGHCHAR, 2);
        AttachSpecImpl spec = new AttachSpecImpl(_attachment.getSpec());
        spec.setAtchNbr(atchNbr);
        spec.setLIndex(lIndex);
        resultData.setSpec(spec);

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr
                .append("addFirstAttachment(): keys: [")
                .append(StdParm.FileName.id).append("=").append(spec.getFileName())
                .append(", ")
                .append(StdParm.LIndex.id).append("=").append(lIndex)
                .append("]");
            log.debug(logStr);
        }

        // get the opf file reference
        m_atchFile = getFile(atchHdrFile, 4);
        DBField lIndexFld = m_atchFile.getField(LINDEX);

        DBRecord d_record = createDBRecordFromAttachment(resultData);
        int attempts = 0;
        while (true) {
            try {
                m_atchFile.insert(d_record);
            } catch (IOException ie) {
                throw new DBAccessException("ATTACHMENT", "AttachmentDAOImpl:addFirstAttachment():unable to insert record.", ie);
            } catch (OPFDuplicateElementException opf) {
                if (attempts == MAX_RETRY_ATTEMPTS) {
                    log.error("addFirstAttachment(): Maximum number of retries to add the attachment reached: " + MAX_RETRY_ATTEMPTS);
                    DBWriteException dbw = new DBWriteException("ATTACHMENT", "AttachmentDAOImpl:addAttachment():duplicate attachment record.", opf);
                    dbw.addProperty(StdParm.LIndex.id, spec.getLIndex());
                    dbw.addProperty(StdParm.AttachmentNbr.id, spec.getAtchNbr());
                    throw dbw;
                }
                // Create a new index and try writing the record again.
                lIndex = getNewIndex(apd.getIndexSize());
                m_atchFile = getFile(atchHdrFile, 4);
                lIndexFld.putString(d_record, 0, lIndex);
                attempts++;
                continue;
            }
            break;
        }

        // The retries change only the L_INDEX field of the record. The final index is copied to
        // the spec here, before the detail records are built from it and before addAttachment
        // writes it to the parent.
        resultData.getSpec().setLIndex(lIndex);

        try {
            // get the attachment detail file reference
            m_atchDtlFile = getFile(atchDtlFile, 4);
            List<DBRecord> detailRecs = createDetailRecords(resultData, m_atchDtlFile);
            for (DBRecord rec : detailRecs) {
                m_atchDtlFile.insert(rec);
            }
        } catch (IOException ie) {
            throw new DBAccessException("ATTACHMENT", "AttachmentDAOImpl:addFirstAttachment():unable to insert record.", ie);
        } catch (OPFDuplicateElementException opf) {
            DBWriteException dbw = new DBWriteException("ATTACHMENT", "AttachmentDAOImpl:addFirstAttachment():duplicate detail record.", opf);
            dbw.addProperty(StdParm.LIndex.id, m_attachSpec.getLIndex());
            dbw.addProperty(StdParm.AttachmentNbr.id, m_attachSpec.getAtchNbr());
            throw dbw;
        }

        return resultData;
    }

    /**
     * Update the attachment record.
     *
     * @param _attachment The attachmentData to be updated.
     *
     * @see AttachmentDAO#updateAttachment(AttachmentData)
    */
    public void updateAttachment(AttachmentData _attachment)  {
        // Loads the stored attachment first. Only the modification date, time and user, the name
        // and, when given, the text come from _attachment; everything else keeps its stored value.
        // The spec must carry both the L_INDEX and the attachment number.
        AttachmentDataImpl changedAttachment = null;
        AttachSpecImpl keyAttachSpec = (AttachSpecImpl)_attachment.getSpec();

        //get the parent index (L_Index) from the attachment spec
        String LIndex = keyAttachSpec.getLIndex();
        validateFileName(keyAttachSpec.getDataArea(), keyAttachSpec.getFileName());
        if (log.isDebugEnabled()) {
            log.debug("updateAttachment: parent L_Index is " + LIndex );
        }

        changedAttachment = getAttachmentImpl(keyAttachSpec);

        // copy the modification properties from the given attachment.
        // Don't update any others
        changedAttachment.setModDate(_attachment.getModDate());
        changedAttachment.setModTime(_attachment.getModTime());
        changedAttachment.setModifiedUser(_attachment.getModifiedUser());

       String text = _attachment.getText();
       if (text != null)
       {
             changedAttachment.setText(new StringBuffer(_attachment.getText()));
       }
        AttachSpecImpl changedSpec = new AttachSpecImpl(changedAttachment.getSpec());
        // A null name leaves the stored name unchanged, because updateDBRecordFromAttachment skips
        // a null name.
        changedSpec.setName(keyAttachSpec.getName());
        changedAttachment.setSpec(changedSpec);
        try{

            String prefix = m_fileInfo.getPrefix();
            String atchHdrFile  = "L_H"+prefix;
            String atchDtlFile  = "L_D"+prefix;
            //get the opf file reference
            m_atchFile = getFile(atchHdrFile, 4);
            //get the appriopriate index reference
            m_currentIndexNumber = 0;

            // build the parent table index number
            DBField[] keyFields = m_atchFile.getIndexFields(m_currentIndexNumber);
            DBKey[] atchKeys = new DBKey[2];
            String attachmentNbr = changedSpec.getAtchNbr();
            atchKeys[0] = keyFields[0].makeKey(LIndex);   //l_index
            atchKeys[1] = keyFields[1].makeKey(attachmentNbr);   //attachmentNbr
            //Lock the header record
            DBRecord hdrRecord = (DBRecord)m_atchFile.findAndLock(m_currentIndexNumber, atchKeys);

            if (hdrRecord != null) //there is an attachment in the parent table
            {
                // delete the old version of the detail records
                m_atchDtlFile = getFile(atchDtlFile, 4);
                int dtlIndexNbr = m_atchDtlFile.getIndexNbr(atchDtlFile+"SET1");

                // build the parent table index number
                DBField[] dtlKeyFields = m_atchDtlFile.getIndexFields(dtlIndexNbr);
                DBKey[] dtlAtchKeys = new DBKey[2];
                dtlAtchKeys[0] = dtlKeyFields[0].makeKey(LIndex);   //l_index
                dtlAtchKeys[1] = dtlKeyFields[1].makeKey(attachmentNbr);
                m_atchDtlFile.delete(dtlIndexNbr, dtlAtchKeys);

                hdrRecord = updateDBRecordFromAttachment(hdrRecord, changedAttachment);

                m_atchFile.update(hdrRecord);

                DBFile dtlFile = getFile(atchDtlFile, 4);
                List<DBRecord> detailRecs = createDetailRecords(changedAttachment, dtlFile);

                for (DBRecord rec : detailRecs) {
                    dtlFile.insert(rec);
                }
            }
            else   // attachment header record not found
            {
                RecordNotFoundException rnfe = new RecordNotFoundException("attachment", "AttachmentDAOImpl:udpateAttachment: find returned null");
                rnfe.addProperty(StdParm.LIndex.id, LIndex);
                rnfe.addProperty(StdParm.AttachmentNbr.id, attachmentNbr);
                throw rnfe;
            }
        } catch(IOException ioe) {
            throw new DBAccessException("ATTACHMENT", "AttachmentDAOImpl:updateAttachment(): unable to open file.", ioe);
        } catch(OPFStaleElementException e) {
            throw new DBAccessException("ATTACHMENT", "AttachmentDAOImpl:updateAttachment():unable to update attachment in file.", e);
        } catch(OPFDuplicateElementException opf) {
            DBWriteException dbw = new DBWriteException("ATTACHMENT", "AttachmentDAOImpl:updateAttachment():duplicate attachment record.", opf);
            dbw.addProperty(StdParm.LIndex.id, LIndex);
            dbw.addProperty(StdParm.AttachmentNbr.id, changedSpec.getAtchNbr());
            throw dbw;
        }
    }
    /**
     * This method deletes the attachment record and its associated text
     * @see AttachmentDAO#deleteAttachment(AttachSpec)
     */
    public void deleteAttachment(AttachSpec _attachSpec) {
        // m_attachSpec is replaced first, because lastAttachmentDeleted and clearAtchParentIndex
        // read the L_INDEX, data area and file name from it.
        DBRecord record = null;
        m_attachSpec = (AttachSpecImpl)_attachSpec;
        m_atchFile = null;

        validateFileName(m_attachSpec.getDataArea(), m_attachSpec.getFileName());
        String prefix = m_fileInfo.getPrefix();
        String atchHdrFile  = "L_H"+prefix;
        String atchDtlFile  = "L_D"+prefix;

        //get the opf file reference
        m_atchFile = getFile(atchHdrFile, 4);
        m_atchDtlFile = getFile(atchDtlFile, 4);
        //get the appriopriate index reference
        m_currentIndexNumber = m_atchFile.getIndexNbr(atchHdrFile+"SET1");
        String attachmentIndex = m_attachSpec.getLIndex();
        String attachmentNbr = m_attachSpec.getAtchNbr();

        // build the parent table index number
        DBField[] keyFields = m_atchFile.getIndexFields(m_currentIndexNumber);
        DBKey[] atchKeys = new DBKey[2];
        atchKeys[0] = keyFields[0].makeKey(attachmentIndex);   //attachmentIndex
        atchKeys[1] = keyFields[1].makeKey(attachmentNbr);   //attachmentNbr

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr
                .append("deleteAttachment(): keys: [")
                .append(StdParm.LIndex.id).append("=").append(attachmentIndex)
                .append(", ")
                .append(StdParm.AttachmentNbr.id).append("=").append(attachmentNbr)
                .append("]");
            log.debug(logStr);
        }

        try {
            record = (DBRecord)m_atchFile.findAndLock(m_currentIndexNumber,atchKeys);
            if (record == null)
            {
                RecordNotFoundException rnfe = new RecordNotFoundException("attachment", "AttachmentDAOImpl:deleteAttachment: find returned null");
                rnfe.addProperty(StdParm.LIndex.id, attachmentIndex);
                rnfe.addProperty(StdParm.AttachmentNbr.id, attachmentNbr);
                throw rnfe;
            }
            m_atchFile.delete();

            // now need deal with the detail records
            // get the first index fields for selection criteria

            int dtlIndexNbr = m_atchDtlFile.getIndexNbr(atchDtlFile+"SET1");
            DBField[] dtlKeyFields = m_atchDtlFile.getIndexFields(dtlIndexNbr);
            DBKey[] dtlAtchKeys = new DBKey[2];
            dtlAtchKeys[0] = dtlKeyFields[0].makeKey(attachmentIndex);   //attachmentIndex
            dtlAtchKeys[1] = dtlKeyFields[1].makeKey(attachmentNbr);   //attachmentNbr
            // Since we delete the detail records, we have to get the lock first
            record = (DBRecord)m_atchDtlFile.firstRange(dtlIndexNbr, dtlAtchKeys);

            if (record != null) {
                m_atchDtlFile.lock(record);     //throws an OPFStaleElementException if locked by another
            }
            //get the detail record(s) and delete them from the index range sought
            while (record != null) {
                m_atchDtlFile.delete(record);       //throws an OPFStaleElementException if locked by another
                //Retrieve the next detail record
                record = (DBRecord)m_atchDtlFile.nextRange(dtlIndexNbr);
            }

            // check to see if this is an empty attachment parent
            if (lastAttachmentDeleted())
            {
                // if so, clear the attachment index in the attachment parent
                clearAtchParentIndex();
            }
        } catch(OPFStaleElementException e) {
            throw new DBAccessException("ATTACHMENT", "AttachmentDAOImpl:deleteAttachment():unable to update attachment in file.", e);
        }
    }

    /**
     * Build the object field string and create the detail records for the part
     * that does not fit in the header record.
     */
    protected List<DBRecord> createDetailRecords(AttachmentDataImpl atch, DBFile dtlFile) {
        // Detail records hold what the object string has beyond its first 512 characters, in
        // 1024-character pieces; an object of 512 characters or fewer yields an empty list. A
        // 2000-character object gives pieces 512-1535 (sequence "00") and 1536-1999 (sequence
        // "01").
        List<DBRecord> recList = new ArrayList<DBRecord>();
        // The object is rebuilt from the same data as the header record, so the split at 512 lines
        // up with the part the header holds. The size check in createObjectField runs again here.
        String objectFld = createObjectField(atch);

        if (objectFld.length() <= OBJ_HEADER_FIELD_LENGTH) {
            return recList;
        }

        AttachSpec spec = atch.getSpec();
        DBField fields[] = dtlFile.getFields();

        int beginOffset = OBJ_HEADER_FIELD_LENGTH;
        int seqNbr = 0;

        while (beginOffset < objectFld.length()) {
            int endOffset = beginOffset + OBJ_DETAIL_FIELD_LENGTH;

            DBRecord record = dtlFile.newRecord();
            fields[DTLFILENAME].putString(record, 0, spec.getFileName());
            fields[DTLLINDEX].putString(record, 0, spec.getLIndex());
            fields[DTLATCHNBR].putString(record, 0, spec.getAtchNbr());
            String seqNbrStr;
            // Sequence numbers are zero-padded to two digits. The 32000-character limit allows at
            // most 31 detail records, so the sequence never passes "30".
            if (seqNbr > 9) {
                seqNbrStr = Integer.toString(seqNbr);
            } else {
                seqNbrStr = "0" + Integer.toString(seqNbr);
            }
            fields[DTLSEQNBR].putString(record, 0, seqNbrStr);
            // The last piece ends at the end of the object rather than at endOffset.
            String dtlObject = objectFld.substring(beginOffset,endOffset > objectFld.length() ? objectFld.length() : endOffset);
            fields[DTLOBJECT].putString(record, 0, dtlObject);
            recList.add(record);

            beginOffset = endOffset;
            seqNbr++;
        }
        return recList;
    }

    // Check whether any header records still use our LINDEX
    // after an attachment has been deleted
    protected boolean lastAttachmentDeleted() {
            // find any header records using our LINDEX.
            String prefix = m_fileInfo.getPrefix();
            // Returns true when no header record under this L_INDEX remains. Only the L_INDEX key
            // is set, so any attachment number matches. It must run after the header delete, or it
            // finds the record being deleted.
            int indexNumber = (int)m_atchFile.getIndexNbr("L_H"+prefix+"SET1");
            String attachmentIndex = m_attachSpec.getLIndex();

            DBField[] keyFields = m_atchFile.getIndexFields(indexNumber);
            DBKey atchKeys[] = new DBKey[2];
            atchKeys[0] = keyFields[0].makeKey(attachmentIndex);

            DBRecord record = (DBRecord)m_atchFile.firstRange(indexNumber, atchKeys);
            if (record == null) {
                return true;
            }
            return false;
    }

    // We need to clear the attachment index in our parent if we
    // just deleted the last attachment for that parent
    protected void clearAtchParentIndex() {
        // Clears the parent's index, keyed by data area, file name and the L_INDEX of the deleted
        // attachment.
        AtchParentDAO apDAO = new AtchParentDAOImpl();
        AtchParentDataImpl apd = new AtchParentDataImpl();
        apd.setDataArea(m_attachSpec.getDataArea());
        apd.setFileName(m_attachSpec.getFileName());
        apd.setLIndex(m_attachSpec.getLIndex());

        apDAO.clearAtchParentIndex(apd);
    }
}
