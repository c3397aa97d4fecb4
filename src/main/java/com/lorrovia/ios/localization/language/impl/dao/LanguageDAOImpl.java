package com.lorrovia.ios.localization.language.impl.dao;

import com.lorrovia.ios.common.DBFilterComponents;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.language.LanguageData;
import com.lorrovia.ios.localization.language.LanguageDataImpl;
import com.lorrovia.ios.localization.language.ListLanguageData;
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
 * Data Access Object for getting and setting the Language data within the
 * repository layer.
 * 
 */

public class LanguageDAOImpl implements LanguageDAO {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/dao/Attic/LanguageDAOImpl.java,v 1.1.2.6 2009/08/20 09:27:07 devuser2 Exp $";

	/**
	 * The commons logger for this class
	 */
	private static final Log log = LogFactory.getLog(LanguageDAOImpl.class);

	/**
	 * Positions in the language file's field array, used for both reading and writing. They must
	 * match the file layout. Position 0 is never read or written here.
	 */
	private static final int LANGUAGE = 1;
	private static final int BASELANGUAGE = 2;
	private static final int ISINSTALLED = 3;
	private static final int ISDIALECT = 4;

	private String m_rmid;

	/**
	 * Every public method reopens the file and replaces this handle. The private helpers read
	 * fields through it, so they work only after the calling method has opened the file.
	 */
	private DBFile m_languageFile;

	/**
	 * @param _rmid
	 */
	public LanguageDAOImpl(String _rmid) {
		super();
		m_rmid = _rmid;
	};

	/**
	 * no-parameter default constructor
	 */
	public LanguageDAOImpl() {
	}

	/**
	 * Retrieves all matching LanguageData(s)
	 * 
	 * @param keyData
	 *            ListLanguageData containing language criteria
	 * @return List of LanguageData(s)
	 */
	public List<LanguageData> getLanguages(ListLanguageData keyData) {

		ArrayList<LanguageData> languageList = null;
		LanguageData lngDTO = keyData.getLanguageData();
		Filter filter = keyData.getFilter();
		int maxRecordCount = keyData.getMaxRecordCount();

		// Lock type 0 is used on every read path here, and 4 on add, update and delete.
		m_languageFile = openLanguageFile(0);
		int languageIndexNumber = m_languageFile.getIndexNbr("lngset1");
		DBField[] dbKeyFields = m_languageFile.getIndexFields(languageIndexNumber);
		DBKey[] keys = new DBKey[dbKeyFields.length];
		DBRecord record = null;

		// With no key value the range is not narrowed, so the whole file is read in lngset1 order.
		// Only the filter, if any, limits it.
		keys[0] = null;

		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("getLanguages(): keys [").append(StdLocalizationParm.Language.id).append("=").append("null")
					.append("]");
			log.debug(logStr);
		}

		DBFilter dbFilter = null;
		if (filter != null) {
			dbFilter = makeDBFilterString(m_languageFile, filter);
		}
		record = m_languageFile.firstRange(languageIndexNumber, keys, dbFilter);

		languageList = new ArrayList<LanguageData>();
		// Stops after maxRecordCount records. A count of zero or less returns an empty list.
		while ((record != null) && (languageList.size() < maxRecordCount)) {
			// Pull data elements from the extended LanguageData; populate the
			// LanguageData DTO
			lngDTO = createLanguageDTOFromDBRecord(record);
			languageList.add(lngDTO);
			record = m_languageFile.nextRange(languageIndexNumber);
		}

		return languageList;
	}

	/**
	 * Retrieves all matching LanguageData(s)
	 * 
	 * @param keyData
	 *            ListLanguageData containing language criteria
	 * @return List of LanguageData(s)
	 */
	public List<LanguageData> getDialects(ListLanguageData keyData) {

		ArrayList<LanguageData> languageList = null;
		LanguageData lngDTO = keyData.getLanguageData();
		Filter filter = keyData.getFilter();

		m_languageFile = openLanguageFile(0);
		int languageIndexNumber = m_languageFile.getIndexNbr("lngset3");
		DBField[] dbKeyFields = m_languageFile.getIndexFields(languageIndexNumber);
		DBKey[] keys = new DBKey[dbKeyFields.length];
		DBRecord record = null;

		// key on the base language when one is given, otherwise read the whole range
		if ((lngDTO.getBaseLanguage() != null) && !"".equals(lngDTO.getBaseLanguage())) {
			keys[0] = dbKeyFields[0].makeKey(lngDTO.getBaseLanguage());
			// A null second key leaves that part open, so every record with this base language is
			// returned. lngset3 must have at least two key fields for this slot to exist.
			keys[1] = null;
		} else {
			keys[0] = null;
		}

		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("getDialects(): keys [").append(StdLocalizationParm.BaseLanguage.id).append("=").append(
					lngDTO.getBaseLanguage()).append("]");
			log.debug(logStr);
		}

		DBFilter dbFilter = null;
		if (filter != null) {
			dbFilter = makeDBFilterString(m_languageFile, filter);
		}
		record = m_languageFile.firstRange(languageIndexNumber, keys, dbFilter);

		languageList = new ArrayList<LanguageData>();
		// Unlike getLanguages, there is no record cap: every match is returned.
		while (record != null) {
			// Pull data elements from the extended LanguageData, and create a
			// DTO
			// to return
			lngDTO = createLanguageDTOFromDBRecord(record);
			languageList.add(lngDTO);
			record = m_languageFile.nextRange(languageIndexNumber);
		}

		return languageList;
	}

	/**
	 * open the LanguageData file.
	 * 
	 * @param lockType
	 *            the lock type
	 * @return a DBFile of the LanguageData file opened
	 */
	private DBFile openLanguageFile(int lockType) {
		return TransactionController.getFile(LANGUAGETABLE, lockType);
	}

	/**
	 * retrieve a LanguageData DBField by field nbr, for the current LanguageData
	 * record as a string.
	 * 
	 * @param fldNumber
	 *            the field number
	 * @return the value of the field
	 */
	private String getStrField(int fldNumber, DBRecord record) {

		// The value is trimmed at both ends, so a stored " 1 " comes back as "1".
		return m_languageFile.getField(fldNumber).getString(record, 0).trim();
	}

	/**
	 * retrieve a LanguageData DBField by field nbr, for the current LanguageData
	 * record as an Integer.
	 * 
	 * @param fldNumber
	 *            the field number
	 * @return the integer value of the field number
	 */
	private Integer getIntField(int fldNumber, DBRecord record) {

		// Throws NumberFormatException when the trimmed field is empty or not a decimal integer.
		// For example, " 1 " gives 1.
		return new Integer(getStrField(fldNumber, record));
	}

	/**
	 * Add a new Language Record
	 * 
	 * @param _language
	 *            LanguageData The Language to add to the Language table.
	 */
	public boolean addLanguage(LanguageData _language) {
		this.m_languageFile = null;
		try {
			// The record below is built from this handle, so the file has to be opened first.
			this.m_languageFile = openLanguageFile(4);
			DBRecord d_record = createDBRecordFromLanguage(_language);
			this.m_languageFile.insert(d_record);
		} catch (IOException ioe) {
			// Both failures become runtime exceptions. A duplicate key also carries the language
			// id so the caller can report which record clashed.
			throw new DBAccessException(LANGUAGETABLE, "LanguageDAOImpl:addLanguage(): unable to open file.", ioe);

		} catch (OPFDuplicateElementException opf) {
			DBWriteException dbw = new DBWriteException(LANGUAGETABLE,
					"LanguageDAOImpl:addLanguage(): duplicate Language record.", opf);
			dbw.addProperty(StdLocalizationParm.Language.id, _language.getLanguage());
			throw dbw;
		}
		// Returns true on every path that does not throw.
		return true;
	}

	/**
	 * insert the fields of the LanguageData into a DBRecord
	 * 
	 * @param _language
	 *            the source LanguageData
	 * @return a database record of the fully-initialized LanguageData
	 */
	private DBRecord createDBRecordFromLanguage(LanguageData _language) {

		DBRecord d_record = m_languageFile.newRecord();
		DBField[] fields = m_languageFile.getFields();

		fields[LANGUAGE].putString(d_record, 0, _language.getLanguage());
		fields[BASELANGUAGE].putString(d_record, 0, _language.getBaseLanguage());
		// A null flag is stored as "0"; otherwise the Integer's text is stored, so 1 becomes "1".
		// Reading back uses getIntField, so the flags must stay numeric text.
		fields[ISINSTALLED]
				.putString(d_record, 0, _language.getIsInstalled() != null ? _language
						.getIsInstalled().toString() : "0");
		fields[ISDIALECT]
				.putString(d_record, 0, _language.getIsDialect() != null ? _language
						.getIsDialect().toString() : "0");

		return d_record;
	}

	/**
	 * Fill in a LanguageDataImpl based on the values in d_record, which has been read
	 * from the Language DB.
	 * 
	 * @param d_record
	 *            DBRecord of Language data.
	 * @return the completed LanguageData.
	 */
	private LanguageDataImpl createLanguageDTOFromDBRecord(DBRecord d_record) {

		LanguageDataImpl resultLanguageData = new LanguageDataImpl();

		resultLanguageData.setLanguage(getStrField(LANGUAGE, d_record));
		resultLanguageData.setBaseLanguage(getStrField(BASELANGUAGE, d_record));
		resultLanguageData.setIsInstalled(getIntField(ISINSTALLED, d_record));
		resultLanguageData.setIsDialect(getIntField(ISDIALECT, d_record));

		return resultLanguageData;
	}

	/**
	 * getLanguage implementation
	 * 
	 * @param _keyLanguageData
	 *            the LanguageData holding the language ID for which to get the LanguageData
	 * @return the LanguageData
	 */
	public LanguageData getLanguage(LanguageData _keyLanguageData) {
		// Only the language id of the key object is used.
		return getLanguageImpl(_keyLanguageData.getLanguage());
	}

	/**
	 * getLanguage implementation
	 * 
	 * @param _language
	 *            the language ID for which to get the Language
	 * @return the Language
	 */
	public LanguageData getLanguage(String _language) {
		return getLanguageImpl(_language);
	}

	/**
	 * Reads the single Language record identified by language
	 * 
	 * @param _language
	 *            the language for which to get data
	 * @return LanguageDataImpl
	 */
	private LanguageDataImpl getLanguageImpl(String _language) {

		this.m_languageFile = null;

		this.m_languageFile = openLanguageFile(0);
		int indexNbr = m_languageFile.getIndexNbr(LNGSET1);
		DBField[] indexFields = m_languageFile.getIndexFields(indexNbr);
		DBKey[] languageKeys = new DBKey[1];
		// A one-element key on lngset1 gives an exact lookup by language id.
		languageKeys[0] = indexFields[0].makeKey(_language);

		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("getLanguageImpl(): keys: [").append(StdLocalizationParm.Language.id).append("=").append(
					_language).append("]");
			log.debug(logStr);
		}
		DBRecord d_record = this.m_languageFile.find(indexNbr, languageKeys);
		// A missing record always raises RecordNotFoundException carrying the language id, so this
		// method never returns null.
		if (d_record == null) {
			RecordNotFoundException rnfe = new RecordNotFoundException(LANGUAGETABLE,
					"LanguageDAOImpl:getLanguage(): find returned null.");
			rnfe.addProperty(StdLocalizationParm.Language.id, _language);
			throw rnfe;

		}
		return createLanguageDTOFromDBRecord(d_record);
	}

	/**
	 * Checks whether a particular Language record exists
	 * 
	 * @param _language
	 *            the Language
	 * @return true if a LanguageData record with key value _language exists. false
	 *         otherwise.
	 */
	public boolean languageExists(String _language) {

		// Same lookup as getLanguageImpl, but absence is reported as false instead of throwing.
		this.m_languageFile = openLanguageFile(0);
		int indexNbr = m_languageFile.getIndexNbr(LNGSET1);
		DBField[] indexFields = m_languageFile.getIndexFields(indexNbr);
		DBKey[] languageKeys = new DBKey[1];
		languageKeys[0] = indexFields[0].makeKey(_language);

		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("languageExists(): keys: [").append(StdLocalizationParm.Language.id).append("=").append(
					_language).append("]");
			log.debug(logStr);
		}
		DBRecord d_record = this.m_languageFile.find(indexNbr, languageKeys);
		if (d_record == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks whether a Language record names _language as its base language
	 * 
	 * @param _language
	 *            the Language
	 * @return true if a Language record with base language _language exists. false
	 *         otherwise.
	 */
	public boolean hasDialects(String _language) {

		this.m_languageFile = openLanguageFile(0);
		int indexNbr = m_languageFile.getIndexNbr(LNGSET3);
		DBField[] indexFields = m_languageFile.getIndexFields(indexNbr);
		DBKey[] languageKeys = new DBKey[1];
		languageKeys[0] = indexFields[0].makeKey(_language);

		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("hasDialects(): keys: [").append(StdLocalizationParm.Language.id).append("=").append(_language)
					.append("]");
			log.debug(logStr);
		}
		DBRecord d_record = this.m_languageFile.find(indexNbr, languageKeys);
		if (d_record == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Storage.updateLanguage implementation. replaces language data in a Language with
	 * the updatedLanguage's data. the Language must exist for this method to be
	 * called. exceptions are thrown when
	 * <ul>
	 * <li>the record for the Language cannot be found,</li>
	 * <li>underlying records have changed since Language was fetched</li>
	 * </ul>
	 * 
	 * @param _currentLanguage
	 *            the LanguageData that is being replaced
	 * @param _updatedLanguage
	 *            the LanguageData being put in place of currentLanguage
	 */
	public void updateLanguage(LanguageData _currentLanguage, LanguageData _updatedLanguage) {

		// The key comes from the current record, and updateDBFields never writes the language
		// field. The language id therefore cannot change here; only the base language and the two
		// flags can.
		String language = _currentLanguage.getLanguage();

		try {
			this.m_languageFile = openLanguageFile(4);
			int indexNbr = this.m_languageFile.getIndexNbr(LNGSET1);
			DBField[] indexFields = this.m_languageFile.getIndexFields(indexNbr);
			DBKey[] languageKeys = new DBKey[1];
			languageKeys[0] = indexFields[0].makeKey(language);

			if (log.isDebugEnabled()) {
				StringBuffer logStr = new StringBuffer();
				logStr.append("updateLanguage(): keys: [").append(StdLocalizationParm.Language.id).append("=").append(
						language).append("]");
				log.debug(logStr);
			}
			// Read through findAndLock under write lock type 4. The record compared below is the
			// one that is then updated.
			DBRecord d_record = this.m_languageFile.findAndLock(indexNbr, languageKeys);
			if (d_record == null) {
				RecordNotFoundException rnfe = new RecordNotFoundException(LANGUAGETABLE,
						"LanguageDAOImpl:updateLanguage(): Language not found: find returned null.");
				rnfe.addProperty(StdLocalizationParm.Language.id, language);
				throw rnfe;
			}

			// Retrieve the extended Language for this criteria
			if (log.isDebugEnabled()) {
				log.debug("updateLanguage(): checking for stale data");
			}
			LanguageData dbLanguage = createLanguageDTOFromDBRecord(d_record);

			// If they're not the same, throw a StaleDataException
			if (!_currentLanguage.equals(dbLanguage)) {
				// The whole caller copy must equal the stored record. An update based on an
				// outdated read is refused before anything is written.
				StaleDataException sde = new StaleDataException(LANGUAGETABLE,
						"LanguageDAOImpl:updateLanguage(): Language does not match database, refresh data and resubmit request.");
				sde.addProperty(StdLocalizationParm.Language.id, language);
				throw sde;
			}

			// update the fields
			updateDBFields(d_record, _updatedLanguage, _currentLanguage);
			this.m_languageFile.update(d_record);
		} catch (OPFStaleElementException osee) {
			StaleDataException sde = new StaleDataException(LANGUAGETABLE,
					"LanguageDAOImpl:updateLanguage(): Refresh data and resubmit request.", osee);
			sde.addProperty(StdLocalizationParm.Language.id, language);
			throw sde;
		} catch (OPFDuplicateElementException odee) {
			DBWriteException dbw = new DBWriteException("LANGUAGE",
					"LanguageDAOImpl:updateLanguage(): duplicate language record.", odee);
			dbw.addProperty(StdLocalizationParm.Language.id, _updatedLanguage.getLanguage());
			throw dbw;
		}

		return;
	}

	/**
	 * updateDBFields will update appropriate DBFields in the record from the DTO
	 * fields that are different
	 * 
	 * @param d_record
	 *            DBRecord
	 * @param update
	 *            the LanguageData holding the new values
	 * @param current
	 *            the LanguageData holding the current values
	 */
	private void updateDBFields(DBRecord d_record, LanguageData update, LanguageData current) {
		DBField[] fields = m_languageFile.getFields();

		// Only values that differ from current are put into the record. Values that are equal
		// leave the stored field as read.
		if (update.getBaseLanguage() != current.getBaseLanguage())
			fields[BASELANGUAGE].putString(d_record, 0, update.getBaseLanguage());

		if (update.getIsDialect() != null ? !update.getIsDialect().equals(current.getIsDialect()) : current.getIsDialect() != null)
			fields[ISDIALECT].putString(d_record, 0, update.getIsDialect() != null ? update.getIsDialect().toString() : "0");

		if (update.getIsInstalled() != null ? !update.getIsInstalled().equals(current.getIsInstalled()) : current.getIsInstalled() != null)
			fields[ISINSTALLED].putString(d_record, 0, update.getIsInstalled() != null ? update.getIsInstalled().toString() : "0");

	}

	/**
	 * deletes a single Language record.
	 * 
	 * @param _language
	 */
	public void deleteLanguage(LanguageData _language) {

		String language = _language.getLanguage();

		// Opened with write lock type 4. As in updateLanguage, the whole passed record must match
		// the stored one, not just its id, before the delete happens.
		m_languageFile = openLanguageFile(4);

		int primaryIndexNo = m_languageFile.getIndexNbr(LNGSET1);
		DBField[] primaryFields = m_languageFile.getIndexFields(primaryIndexNo);
		DBKey[] fullk = new DBKey[1];
		fullk[0] = primaryFields[0].makeKey(language);
		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("deleteLanguage(): keys: [").append(StdLocalizationParm.Language.id).append("=").append(
					language).append("]");
			log.debug(logStr);
		}
		DBRecord record = m_languageFile.findAndLock(primaryIndexNo, fullk);
		if (record == null) {
			RecordNotFoundException rnfe = new RecordNotFoundException(LANGUAGETABLE,
					"LanguageDAOImpl:deleteLanguage(): Language not found: find returned null.");
			rnfe.addProperty(StdLocalizationParm.Language.id, language);
			throw rnfe;
		}

		// Retrieve the extended Language for this criteria
		if (log.isDebugEnabled()) {
			log.debug("deleteLanguage(): checking for stale data");
		}
		// The stored record is converted the same way as on reads, so equality is checked against
		// trimmed values and Integer flags.
		LanguageData dbLanguage = createLanguageDTOFromDBRecord(record);

		// If they're not the same, throw a StaleDataException
		if (!_language.equals(dbLanguage)) {
			StaleDataException sde = new StaleDataException(LANGUAGETABLE,
					"LanguageDAOImpl:deleteLanguage(): Refresh data and resubmit request.");
			sde.addProperty(StdLocalizationParm.Language.id, language);
			throw sde;
		}

		// finally, delete the record
		m_languageFile.delete(record);

		return;
	}

	private DBFilter makeDBFilterString(DBFile dbFile, Filter filter) {
		// Callers in this class already skip null filters; this guard returns null for them as
		// well.
		if (filter == null) {
			return null;
		}

		// The filter is turned into a filter string plus a separate array of values, using the
		// language-specific parameter set. Both are passed together to getFilter.
		DBFilterComponents filterComponents = filter.getDBFilterComponents(StdFilterParm.getLanguageFilterParms());
		String filterString = filterComponents.getFilterString();
		String[] filterValues = filterComponents.getFilterValues();

		DBFilter result = dbFile.getFilter(filterString, filterValues);

		if (log.isDebugEnabled()) {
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
	 * Instance fields are initialized before any constructor body runs, so these names are set
	 * before any method uses them, even though they are declared last.
	 */
	private final String LANGUAGETABLE = "language";
	private final String LNGSET1 = "lngset1";
	private final String LNGSET3 = "lngset3";
}
