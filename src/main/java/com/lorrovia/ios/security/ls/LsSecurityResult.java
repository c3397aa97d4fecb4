package com.lorrovia.ios.security.ls;

import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.NoFieldSecurityException;
import com.lorrovia.ios.security.RecordSecuredException;
import com.lorrovia.lawsec.api.SecurityPredictionResult;
import com.lorrovia.lawsec.api.SecurityResult;
import com.lorrovia.lawsec.util.LocalizedException;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.repository.dictionary.DictFileField;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class for LS security decorator. This class decorates the interface
 * <code>com.lorrovia.lawsec.api.SecurityResult</code>. It functions as an
 * adapter from LSAPI to IOS. It implements the interface
 * <code>com.lorrovia.ios.security.IosSecurityResult</code>.
 *
 */
public class LsSecurityResult implements IosSecurityResult {
    /**
     * WhatStr - Identifies this class instance definition file to Ln IOS
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/ls/Attic/LsSecurityResult.java,v 1.1.4.1.2.4 2009/04/07 09:47:08 devuser Exp $;";

    /**
     * Indicates if access is allowed for all fields in the record.
     */
    private boolean m_allAccess;

    /**
     * Indicates if no access is allowed to the record.
     */
    private boolean m_noAccess;

    /**
     * The collection of secured field names represented by this object. The
     * field names are simply the registered names for the fields within the
     * data dictionary.
     *
     *
     * This is null if the object was built from a prediction result.
     */
    private Set<String> m_securedFields;


    /**
     * Constructs a LS based Security Result object by directly initializing the
     * sign access indicators.
     * <p/>
     * <p>
     * An empty secured field list is set.
     * </p>
     *
     * @param noAccess true if no access is allowed
     * @param allAccess true if full access is allowed
     */
    public LsSecurityResult(boolean noAccess, boolean allAccess) {
        m_noAccess = noAccess;
        m_allAccess = allAccess;
        m_securedFields = new HashSet<String>();
    }

    public LsSecurityResult(boolean _noAccess, boolean _allAccess, Set<String> _securedFields) {
            this(_noAccess,_allAccess);
            // Passing null here makes getSecuredFields throw NoFieldSecurityException.
            m_securedFields=_securedFields;
    }

    /**
     * Constructs a LS based Security Result object using a LS prediction result
     * object.
     * <p>
     * With prediction, no secured field list is obtained.
     * </p>
     *
     * @param result Prediction result object returned by LS API defining which
     *            record types are allowed for reading, writing, updating, or
     *            deleting.
     */
    public LsSecurityResult(SecurityPredictionResult result) {
        // Prediction leaves the secured field set null, so getSecuredFields will throw
        // NoFieldSecurityException.
        m_noAccess = result.isContainmentTreeSecured() || result.isObjectSecured();
        // All access is never true while access is denied.
        m_allAccess = !m_noAccess && result.objectHasAllAccess();
    }

    /**
     * Constructs a LS based Security Result object using a LS result object.
     * <p>
     * The access indicators and the secured field lists are initialized.
     * </p>
     *
     * @param result Result object returned by LS API defining restrictions on this
     *            object
     * @exception LocalizedException
     *                Thrown by security processor if an unrecoverable error
     *                occurs.
     */
    public LsSecurityResult(SecurityResult result) throws LocalizedException {
        m_noAccess = result.isContainmentTreeSecured() || result.isObjectSecured();
        // The keys are copied into a new set, so the fields added later do not change the result's
        // map.
        m_securedFields = new HashSet(((Map) result.getSecuredObjElms()).keySet());
        // All access depends only on the result's map. The array occurrences added by the DBFile
        // constructor do not change it.
        m_allAccess = !m_noAccess && (m_securedFields.size() == 0);
    }

    /**
     * Constructs a LS based Security Result object using a LS result object and a
     * reference to the file object.
     * <p>
     * The access indicators and the secured field lists are initialized.
     * </p>
     *
     * @param file - An IOS DBFile object used for extracting information missing in
     *            LS API.
     * @param result Result object returned by LS API defining restrictions on this
     *            object
     * @exception LocalizedException
     *                Thrown by security processor if an unrecoverable error
     *                occurs.
     */
    public LsSecurityResult(DBFile file, SecurityResult result) throws LocalizedException {
        this(result);

        // add the secured occurrences of array fields to the secured fields.
        DictFileField dictFileFld[] = file.getRawDictFile().getFields();
        DictFileField fileField = null;
        for (int fld = 0; fld < dictFileFld.length; fld++) {
            fileField = dictFileFld[fld];

            // field type 1 is an array field
            if (fileField.getFldType() == 1)
            {
                DBField f = file.getField(fileField.getFldNbr());
                boolean someSecured = false;
                boolean allSecured = true;
                // Occurrence numbers start at zero. For example, "RATE" with 3 occurrences, of
                // which 0 and 2 are secured, adds "RATE-0", "RATE-2" and "RATE". If all 3 are
                // secured, "RATE-ALL" is added as well.
                for (int j = 0; j < f.getnOccurs(); j++)
                {
                    if (result.isObjElementSecured(f.getName(), j))
                    {
                        m_securedFields.add(f.getName()+"-"+j);
                        someSecured = true;
                    }
                    else
                        allSecured =false;
                }
                // An array with zero occurrences leaves someSecured false, so nothing is added for
                // it even though allSecured is still true.
                if (someSecured){
                    m_securedFields.add(f.getName());
                    if (allSecured) {
                        m_securedFields.add(f.getName()+"-ALL");
                    }
                }
            }
            else
            {
                 // A non-array field is checked as occurrence 0 and recorded under its plain name.
                 if (result.isObjElementSecured(fileField.getName(), 0)) m_securedFields.add(fileField.getName());
            }

        }

    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.security.IosSecurityResult#isAllAccess()
     */
    public boolean isAllAccess() {
        return m_allAccess;
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.security.IosSecurityResult#isNoAccess()
     */
    public boolean isNoAccess() {
        return m_noAccess;
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.security.IosSecurityResult#getSecuredFields()
     */
    public Set<String> getSecuredFields() throws IosSecurityException {
        // The null check comes first, so a result built from a prediction throws
        // NoFieldSecurityException even when access is denied.
        if (m_securedFields == null) {
            throw new NoFieldSecurityException();
        }

        if (isNoAccess()) {
            throw new RecordSecuredException();
        }

        // The set itself is returned, so changes the caller makes show up in this object.
        return m_securedFields;
    }

}
