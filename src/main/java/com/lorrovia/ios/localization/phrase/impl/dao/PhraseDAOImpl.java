/*
 * Reads and writes phrase records in the "phrase" table, converting between each record's five
 * text fields and PhraseDataImpl objects. Every public method first opens the file through
 * TransactionController into m_phraseFile, and the private helpers then read that field, so a
 * helper may only run after that open. Keyed reads go through the phrset2 index, with the phrase
 * text as the single key. Update and delete lock the record, compare it with the caller's copy and
 * throw StaleDataException on a mismatch before writing. Store errors are rethrown as the common
 * DBAccessException, DBWriteException, RecordNotFoundException and StaleDataException, all but
 * DBAccessException tagged with the phrase.
 */
package com.lorrovia.ios.localization.phrase.impl.dao;

import com.lorrovia.ios.common.DBFilterComponents;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.phrase.ListPhraseData;
import com.lorrovia.ios.localization.phrase.PhraseData;
import com.lorrovia.ios.localization.phrase.PhraseDataImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdFilterParm;
import com.lorrovia.ios.util.TransactionController;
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

/**
 * 
 * <PRE>
 * Implementation to access the phrase data store.
 *    The accessor methods take or return 1 or many PhraseData objects.
 *    Refer to the PhraseDAO interface for the accessor method javadoc.
 * </PRE>
 */
public class PhraseDAOImpl implements PhraseDAO
{
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/dao/Attic/PhraseDAOImpl.java,v 1.1.2.3 2009/08/20 09:27:30 devuser2 Exp $";

    private static final Log log = LogFactory.getLog(PhraseDAOImpl.class);

    /**
     * Field positions in the record, used as indexes into the array from getFields. PHRASE also
     * serves as the slot of the single key in the phrset2 lookups. createDBRecordFromPhrase and
     * createPhraseDTOFromDBRecord both rely on this order.
     */
    private static final int PHRASE = 0;
    private static final int ACTUALSIZE = 1;
    private static final int SHORTSIZE = 2;
    private static final int LONGSIZE = 3;
    private static final int COLMHEIGHT = 4;
    /**
     * Set by each public method through openPhraseFile before use. getStrField,
     * createDBRecordFromPhrase and updateDBFields read it, so they work on whichever file the
     * current call opened.
     */
    private DBFile m_phraseFile = null; // The phrase database file

    /**
     * Constructor; the rmid is not used.
     */
    public PhraseDAOImpl(String _rmid)
    {

    }

    /**
     * No-argument form; like the other constructor it leaves m_phraseFile null until a method
     * opens the file.
     */
    public PhraseDAOImpl()
    {
    }

    /**
     * @see com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAO#getPhrases(com.lorrovia.ios.localization.phrase.ListPhraseData)
     */

    public List<PhraseData> getPhrases(ListPhraseData keyData)
    {
        // Walks the phrset2 index from firstRange with an all-null key array, applying the
        // optional filter. It stops at maxRecordCount records or when nextRange returns null, so a
        // count of 0 or less gives an empty list. The PhraseData taken from keyData is overwritten
        // in the loop and plays no part in the search.
        ArrayList<PhraseData> phraseList = null;
        PhraseData phraseDTO = keyData.getPhraseData();
        Filter filter = keyData.getFilter();
        int maxRecordCount = keyData.getMaxRecordCount();

        m_phraseFile = openPhraseFile(0);

        int phraseIndexNumber = m_phraseFile.getIndexNbr(PHRSET2); // index phrset2 - key phrase
        DBField[] dbKeyFields = m_phraseFile.getIndexFields(phraseIndexNumber); // to hold the index fields
        // Sized to the index's field count; every slot stays null, as new arrays start that way,
        // and keys[PHRASE] is set to null again explicitly.
        DBKey[] keys = new DBKey[dbKeyFields.length]; // to hold the index values
        DBRecord record = null;
        keys[PHRASE] = null;

        // The key is logged as the literal text "null", because no key value is ever set.
        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getPhrases(): keys [")
                  .append(StdLocalizationParm.Phrase.id)
                  .append("=")
                  .append("null")
                  .append("]");
            log.debug(logStr);
        }

        DBFilter dbFilter = null;
        if (filter != null)
        {
            // Only a non-null filter is converted; otherwise firstRange gets a null DBFilter.
            dbFilter = makeDBFilterString(m_phraseFile, filter);
        }

        record = m_phraseFile.firstRange(phraseIndexNumber, keys, dbFilter); // first record of the range

        phraseList = new ArrayList<PhraseData>();

        // The size is checked before each add, so the list never exceeds maxRecordCount. Example:
        // with maxRecordCount 2 and three matching records, the loop adds two; nextRange then
        // reads the third, but the loop stops before converting it.
        while ((record != null) && (phraseList.size() < maxRecordCount))
        {
            phraseDTO = createPhraseDTOFromDBRecord(record);
            phraseList.add(phraseDTO);
            record = m_phraseFile.nextRange(phraseIndexNumber);
        }
        return phraseList;
    }

    private DBFile openPhraseFile(int lockType)
    {
        // The lock type is passed through unchanged: the read paths use 0, and add, update and
        // delete use 4.
        return TransactionController.getFile(PHRASETABLE, lockType);

    }

    /**
     * Returns String from the field.
     * 
     * @param fldNumber - field number.
     * @param record - record where to get the field from.
     * @return value of the field as String.
     */
    private String getStrField(int fldNumber, DBRecord record)
    {
        // Reads the field as text from offset 0 and trims it, so leading or trailing spaces are
        // dropped from every value returned.
        return m_phraseFile.getField(fldNumber).getString(record, 0).trim();
    }

    /**
     * Returns Integer from the field.
     * 
     * @param fldNumber - field number.
     * @param record - record where to get the field from.
     * @return value of the field as Integer.
     */
    private Integer getIntField(int fldNumber, DBRecord record)
    {
        // Parses the trimmed text; for example, a stored " 12 " becomes 12. Empty or non-numeric
        // text throws NumberFormatException, and no read path here catches it.
        return new Integer(getStrField(fldNumber, record));
    }

    /**
     * @see com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAO#addPhrase(com.lorrovia.ios.localization.phrase.PhraseData)
     */
    public boolean addPhrase(PhraseData _phrase)
    {
        // Cleared first, so a failed open leaves the field null rather than holding the previous
        // call's file.
        m_phraseFile = null;
            try
            {
                // Opened with lock type 4 for writing; any IOException raised in this block
                // becomes a DBAccessException.
                m_phraseFile = openPhraseFile(4);

                // Must follow the open, because createDBRecordFromPhrase builds the record from
                // m_phraseFile.
                DBRecord d_record = createDBRecordFromPhrase(_phrase);
                m_phraseFile.insert(d_record);

                // Success always returns true; failures are reported only through exceptions.
                return true;
            }
            catch (IOException ioe)
            {
                throw new DBAccessException(PHRASETABLE, "PhraseDAOImpl:addPhrase(): unable to open file.", ioe);
            }
            catch (OPFDuplicateElementException opf)
            {
                // A duplicate insert is reported as a DBWriteException carrying the phrase text,
                // so callers can tell which phrase clashed.
                DBWriteException dbw =
                    new DBWriteException(PHRASETABLE, "PhraseDAOImpl:addPhrase(): duplicate Phrase record.", opf);
                dbw.addProperty(StdLocalizationParm.Phrase.id, _phrase.getPhrase());
                throw dbw;
            }

    }// End of addPhrase

    /**
     * Gives a DBRecord converted from the passed DTO.
     * 
     * @param _phrase dto for conversion.
     * @return DBRecord of the passed DTO.
     */
    private DBRecord createDBRecordFromPhrase(PhraseData _phrase)
    {

        // Each size is stored as its decimal text, with null written as "0". For example,
        // actualSize 15 and shortSize null store "15" and "0". The phrase text is written as
        // given.
        DBRecord d_record = m_phraseFile.newRecord(); // new record
        DBField[] fields = m_phraseFile.getFields(); // fields - to hold the
        // database fields
        fields[PHRASE].putString(d_record, 0,_phrase.getPhrase());
        fields[ACTUALSIZE].putString(d_record, 0, (_phrase.getActualSize() != null) ? _phrase.getActualSize().toString() : "0");
        fields[SHORTSIZE].putString(d_record, 0,(_phrase.getShortSize() != null) ? _phrase.getShortSize().toString() : "0");
        fields[LONGSIZE].putString(d_record, 0,(_phrase.getLongSize() != null) ? _phrase.getLongSize().toString() : "0");
        fields[COLMHEIGHT].putString(d_record, 0,(_phrase.getColmHeight() != null) ? _phrase.getColmHeight().toString() : "0");
        return d_record;
    }
    
    /**
     * Creates PhraseData from the database record.
     * 
     * @param d_record containing the phrase data.
     * @return PhraseData object containing the phrase data.
     */
    private PhraseDataImpl createPhraseDTOFromDBRecord(DBRecord d_record)
    {
        // Reads the five fields back through getStrField and getIntField, which use m_phraseFile,
        // so the record must come from the file currently open. A null size that was written as
        // "0" comes back as 0, not null.
        PhraseDataImpl resultPhraseData = new PhraseDataImpl();
        resultPhraseData.setPhrase(getStrField(PHRASE, d_record));
        resultPhraseData.setActualSize(getIntField(ACTUALSIZE, d_record));
        resultPhraseData.setShortSize(getIntField(SHORTSIZE, d_record));
        resultPhraseData.setLongSize(getIntField(LONGSIZE, d_record));
        resultPhraseData.setColmHeight(getIntField(COLMHEIGHT, d_record));
        return resultPhraseData;
    }
    
    /**
     * @see com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAO#getPhrase(com.lorrovia.ios.localization.phrase.PhraseData)
     */
    public PhraseData getPhrase(PhraseData _keyData)
    {
        // Only the phrase text of the key object is used for the lookup.
        return getPhraseImpl(_keyData.getPhrase());
    }

    /**
     * @see com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAO#getPhrase(java.lang.String)
     */
    public PhraseData getPhrase(String _phrase)
    {
        return getPhraseImpl(_phrase);
    }

    /**
     * Shared by both getPhrase overloads. It looks the phrase up by exact key in phrset2. When
     * find returns null, it throws RecordNotFoundException tagged with the phrase instead of
     * returning null.
     */
    private PhraseDataImpl getPhraseImpl(String _phrase)
    {
        m_phraseFile = null;
            m_phraseFile = openPhraseFile(0);

            int indexNbr = m_phraseFile.getIndexNbr(PHRSET2);
            DBField[] indexFields = m_phraseFile.getIndexFields(indexNbr);
            // A single key slot, holding only the first index field built from the phrase text.
            DBKey[] phraseKeys = new DBKey[1];
            phraseKeys[PHRASE] = indexFields[PHRASE].makeKey(_phrase);
            if (log.isDebugEnabled())
            {
                StringBuffer logStr = new StringBuffer();
                logStr.append("getPhraseImpl(): keys: [")
                      .append(StdLocalizationParm.Phrase.id)
                      .append("=")
                      .append(_phrase)
                      .append("]");
                log.debug(logStr);
            }

            DBRecord d_record = m_phraseFile.find(indexNbr, phraseKeys);
            if (d_record == null)
            {
                RecordNotFoundException rnfe =
                    new RecordNotFoundException(PHRASETABLE, "PhraseDAOImpl:getPhrase(): find returned null.");
                rnfe.addProperty(StdLocalizationParm.Phrase.id, _phrase);
                throw rnfe;
            }

        return createPhraseDTOFromDBRecord(d_record);
    }

    /**
     * @see com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAO#phraseExists(java.lang.String)
     */
    public boolean phraseExists(String _phrase)
    {
        // Same keyed lookup as getPhraseImpl, but a missing record yields false instead of an
        // exception, and a found record is not converted.
        m_phraseFile = openPhraseFile(0);

        int indexNbr = m_phraseFile.getIndexNbr(PHRSET2);
        DBField[] indexFields = m_phraseFile.getIndexFields(indexNbr);
        DBKey[] phraseKeys = new DBKey[1];
        phraseKeys[PHRASE] = indexFields[PHRASE].makeKey(_phrase);
        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("phraseExists(): keys: [")
                  .append(StdLocalizationParm.Phrase.id)
                  .append("=")
                  .append(_phrase)
                  .append("]");
            log.debug(logStr);
        }

        DBRecord d_record = m_phraseFile.find(indexNbr, phraseKeys);
        if (d_record == null)
        {
            return false;
        }
        else
        {
            return true;        }
    }

    /**
     * @see com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAO#updatePhrase(com.lorrovia.ios.localization.phrase.PhraseData,
     *      com.lorrovia.ios.localization.phrase.PhraseData)
     */
    public void updatePhrase(PhraseData _currentPhrase, PhraseData _updatedPhrase)
    {
        // The key comes from the current copy, so the record located is the one the caller last
        // read, not the one described by the updated copy.
        String phrase = _currentPhrase.getPhrase();
        try
        {
            // Opened with lock type 4, and the record is then fetched with findAndLock before it
            // is checked and rewritten.
            m_phraseFile = openPhraseFile(4);
            int indexNbr = m_phraseFile.getIndexNbr(PHRSET2);
            DBField[] indexFields = m_phraseFile.getIndexFields(indexNbr);
            DBKey[] phraseKeys = new DBKey[1];
            phraseKeys[PHRASE] = indexFields[PHRASE].makeKey(phrase);
            if (log.isDebugEnabled())
            {
                StringBuffer logStr = new StringBuffer();
                logStr.append("updatePhrase(): keys: [")
                      .append(StdLocalizationParm.Phrase.id)
                      .append("=")
                      .append(phrase)
                      .append("]");
                log.debug(logStr);
            }

            DBRecord d_record = m_phraseFile.findAndLock(indexNbr, phraseKeys);

            if (d_record == null)
            {
                RecordNotFoundException rnfe =
                    new RecordNotFoundException(PHRASETABLE,
                        "PhraseDAOImpl:updatePhrase(): Phrase not found: find returned null.");
                rnfe.addProperty(StdLocalizationParm.Phrase.id, phrase);
                throw rnfe;
            }

            if (log.isDebugEnabled())
            {
                log.debug("updatePhrase(): checking for stale data");
            }
            // check for stale data
            PhraseData dbPhrase = createPhraseDTOFromDBRecord(d_record);
            // If the caller's current copy and the stored record differ by PhraseData.equals,
            // nothing is written. Example: the caller read shortSize 10 but the store now holds
            // 11, so the update is refused and the caller must re-read.
            if (!_currentPhrase.equals(dbPhrase))
            {
                StaleDataException sde =
                    new StaleDataException(PHRASETABLE,
                        "PhraseDAOImpl:updatePhrase(): Phrase does not match database, refresh data and resubmit request.");
                sde.addProperty(StdLocalizationParm.Phrase.id, phrase);
                throw sde;
            }

            // Only the size fields that changed are written into the locked record before update;
            // this step never writes the phrase field.
            updateDBFields(d_record, _updatedPhrase, _currentPhrase);
            m_phraseFile.update(d_record);
        }
        catch (OPFStaleElementException osee)
        {
            // A stale-element failure from the store is also mapped to StaleDataException, tagged
            // with the current phrase.
            StaleDataException sde =
                new StaleDataException(PHRASETABLE,
                    "PhraseDAOImpl:updatePhrase(): Refresh data and resubmit request.", osee);
            sde.addProperty(StdLocalizationParm.Phrase.id, phrase);
            throw sde;

        }
        catch (OPFDuplicateElementException odee)
        {
            // Duplicate errors are tagged with the updated phrase text rather than the current
            // one.
            DBWriteException dbw =
                new DBWriteException("PHRASE", "PhraseDAOImpl:updatePhrase(): duplicate phrase record.", odee);
            dbw.addProperty(StdLocalizationParm.Phrase.id, _updatedPhrase.getPhrase());
            throw dbw;
        }
    } // end of update phrase

    /**
     * Writes the size fields of the updated phrase that differ from the current phrase into the record.
     */
    private void updateDBFields(DBRecord d_record, PhraseData update, PhraseData current)
    {
            // Compares each size through sizeText, so null and 0 count as equal and are not
            // rewritten. For example, current longSize 20 and updated 25 writes "25", while
            // current null and updated 0 writes nothing. Fields not written keep the values
            // already in the record.
            DBField[] fields = m_phraseFile.getFields();
            if (!sizeText(update.getActualSize()).equals(sizeText(current.getActualSize())))
                fields[ACTUALSIZE].putString(d_record,0,sizeText(update.getActualSize()));
            if (!sizeText(update.getShortSize()).equals(sizeText(current.getShortSize())))
                fields[SHORTSIZE].putString(d_record,0,sizeText(update.getShortSize()));
            if (!sizeText(update.getLongSize()).equals(sizeText(current.getLongSize())))
                fields[LONGSIZE].putString(d_record,0,sizeText(update.getLongSize()));
            if (!sizeText(update.getColmHeight()).equals(sizeText(current.getColmHeight())))
                fields[COLMHEIGHT].putString(d_record,0,sizeText(update.getColmHeight()));

    }

    /**
     * Gives the stored text of a size, with null written as "0" as in the add path.
     */
    private static String sizeText(Integer size)
    {
        return (size != null) ? size.toString() : "0";
    }

    /**
     * @see com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAO#deletePhrase(com.lorrovia.ios.localization.phrase.PhraseData)
     */
    public void deletePhrase(PhraseData _phrase)
    {
        // Follows the same steps as updatePhrase: lock type 4, findAndLock by phrase,
        // RecordNotFoundException when the record is absent, and a full equals check against the
        // stored record before deleting.
        String phrase = _phrase.getPhrase();

        m_phraseFile = openPhraseFile(4);

        int indexNbr = m_phraseFile.getIndexNbr(PHRSET2);
        DBField[] indexFields = m_phraseFile.getIndexFields(indexNbr);
        DBKey[] phraseKeys = new DBKey[1];
        phraseKeys[PHRASE] = indexFields[PHRASE].makeKey(phrase);
        // Logs the PhraseData object itself, through its toString, rather than the phrase text.
        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("deletePhrase(): keys: [")
                  .append(StdLocalizationParm.Phrase.id)
                  .append("=")
                  .append(_phrase)
                  .append("]");
            log.debug(logStr);
        }

        DBRecord d_record = m_phraseFile.findAndLock(indexNbr, phraseKeys);

        if (d_record == null)
        {
            RecordNotFoundException rnfe =
                new RecordNotFoundException(PHRASETABLE,
                    "PhraseDAOImpl:deletePhrase(): Phrase not found: find returned null.");
            rnfe.addProperty(StdLocalizationParm.Phrase.id, phrase);
            throw rnfe;
        }

        if (log.isDebugEnabled())
        {
            log.debug("deletePhrase(): checking for stale data");
        }
        // check for stale data
        PhraseData dbPhrase = createPhraseDTOFromDBRecord(d_record);
        // This method catches nothing, so any exception from the file calls reaches the caller as
        // thrown.
        if (!_phrase.equals(dbPhrase))
        {
            StaleDataException sde =
                new StaleDataException(PHRASETABLE,
                    "PhraseDAOImpl:deletePhrase(): Refresh data and resubmit request.");
            sde.addProperty(StdLocalizationParm.Phrase.id, phrase);
            throw sde;
        }

        m_phraseFile.delete(d_record);

    }

    /**
     * Convert a filter object into a filter that the db can use to search for
     * data.
     * 
     * @param dbFile - the db file the filter will be applied to.
     * @param filter - a Filter containing the filter to convert.
     * @return DBFilter containing the filter passed in to the method.
     */
    private DBFilter makeDBFilterString(DBFile dbFile, Filter filter)
    {
        // Checked here as well, although getPhrases only calls this with a non-null filter.
        if (filter == null)
        {
            return null;
        }

        // The filter is turned into a filter string and a value array using the phrase filter
        // parameters; the DBFile then builds the DBFilter from both.
        DBFilterComponents filterComponents = filter.getDBFilterComponents(StdFilterParm.getPhraseFilterParms());

        // Log the filter parts.
        String filterString = filterComponents.getFilterString();
        String[] filterValues = filterComponents.getFilterValues();

        DBFilter result = dbFile.getFilter(filterString, filterValues);
        // The values are printed with Arrays.toString, so each element shows in the log.
        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("makeDBFilterString(): ").append(LoggingHelper.NEWLINE);
            logStr.append("     filterString=").append(filterString);
            logStr.append(LoggingHelper.NEWLINE);
            logStr.append("     filterValues=").append(Arrays.toString(filterValues));
            log.debug(logStr);
        }
        return result;
    }

    /**
     * Table name passed to TransactionController.getFile and to the exceptions raised in this
     * class.
     */
    private final String PHRASETABLE = "phrase";
    /**
     * Index name used by every lookup here; getIndexNbr turns it into the number that the DBFile
     * calls take.
     */
    private final String PHRSET2 = "phrset2";// the latest record index
  // variable in the phrase file.

}
