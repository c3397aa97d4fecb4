/*
 * Runs one data query against a pooled data area and turns the matching rows into a RecordSet.
 * executeRequest stores the per-request settings. executeInternalRequest checks a DBDataArea out
 * of a static pool and opens the file, then builds field, relation, key, filter and optional total
 * managers. It walks an EvalSet forward or backward and builds a ValueRecord, including
 * related-record values, for each record that passes conditions, filters and security.
 * buildRecordSet or buildTotalRecordSet then formats those values and attaches metadata read back
 * from the managers, so they must run after the internal request. Status and progress are
 * synchronized so another thread can poll or cancel a running request.
 */
package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.AgentRuntimeException;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.ios.dig.dict.RelationField;
import com.lorrovia.ios.drill.driller.DrillRuleCache;
import com.lorrovia.ios.drill.driller.ObjRuleCollection;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBDataAreaFactory;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBFilter;
import com.lorrovia.rdtech.db.api.DBIllegalOverflowException;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.db.api.DBUtil;
import com.lorrovia.rdtech.db.api.EvalRecord;
import com.lorrovia.rdtech.db.api.EvalSet;
import com.lorrovia.rdtech.db.api.EvaluatorException;
import com.lorrovia.rdtech.opf.OPFRuntimeException;
import com.lorrovia.rdtech.shared.action.async.AsyncActionStatus;
import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.util.eli.EliEnv;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Executes a IOS data stream request and returns a RecordSet.
 */
public class DigObject
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/DigObject.java,v 1.1.4.1.2.30.2.1 2010/03/30 08:08:40 devuser Exp $";

    /** special value for no data entry used for totaled records. */
    public final static Object NO_DATA = new Object();

    /** the value for a zero entry. */
    public final static Integer ZERO[] = { new Integer (0)};

    /** value meaning all records or all occurrences. */
    public final static int ALL = -1;

    /** Product Line for DBDataArea. */
    private String dataArea;

    /** Requested Language. */
    private String language;

    /** Field Name Manger. */
    private FieldManager fieldMgr;

    /** Key Field Manger. */
    private KeyManager keyMgr;

    /** Filter Field Manger. */
    private FilterManager filterMgr;

    /** Related Record Manger. */
    private RelationManager relMgr;

    /** Total Record Manager. */
    private TotalManager totalMgr;

    /** <code>SecurityManager</code> do all the security things for DIG. */
    private SecurityManager secMgr = SecurityManager.getInstance();

    /** The Lawson Formatter used to format the values. */
    private LawsonFormatter formatter;

    /** List of valid conditions for the file. */
    private String[] conditions;

    /** Name of the index to query. */
    private String indexName;

    /** Indicates the previous operation. */
    private boolean isPrevious;

    /** Indicates if the output format is XML. */
    private boolean isXml;

    /** Indicates the records in the record set. */
    private int xRecordCount = -1;

    /** Indicates if data is secured. */
    private boolean secured;

    /** System code for access control. */
    private String systemCode;

    /**
     * Priviledged DB Module Debugging Indicator
     */
    private String dbDebug;

    /** Product Line locale. */
    private String locale;

    /** Indicates the reverse operation. */
    private boolean isDoReverse;

    /**
     * Set by executeRequest; while it is null, every security check here is bypassed, because they
     * all test secured together with a non-null profile.
     */
    private UserProfile userProfile;

    /**
     * Fetched lazily by hasObjRulesForFile on first need and reused for the rest of this
     * instance's life.
     */
    private DrillRuleCache drillRuleCache;

    /**
     * Loaded once per instance for the current data area and locale; if loading throws, it stays
     * null and hasObjRulesForFile tries again on its next call.
     */
    private ObjRuleCollection objRuleCollection;

    /** log used to log exceptions. */
    private static Log log = LogFactory.getLog( DigObject.class );

    /** Status log prefix. */
    private static final String STATUS = "[STATUS] ";

    /** Error log prefix. */
    private static final String ERROR = "[ERROR] ";

    /**
     * Source of the configuration properties read by the static initializer below.
     */
    private static EliEnv eliEnv = EliEnv.getInstance();

    /**
     * Pool shared by every instance: getDbDataArea checks an area out per request and the finally
     * block of executeInternalRequest checks it back in.
     */
    private static DBDataAreaFactory dbDataAreaFactory;
    /**
     * Pool sizing and timing values, read once at class load and passed unchanged to the
     * DBDataAreaFactory constructor.
     */
    private static int minObjects;
    private static int softMaxObjects;
    private static int hardMaxObjects;
    private static long holdTimeOverMin;
    private static long holdTimeOverSoftMax;
    private static long maxWaitTime;
    private static int reuseLimit;
    /**
     * Hard ceiling on records returned by one query; the read loop throws MAX_EXCEEDED once the
     * count passes it, so with 10000 the 10001st qualifying record raises the error.
     */
    private static int maxRecsQuery;
    /**
     * A value of zero or below, the default being -1, means no DBReadCounter is ever registered on
     * the data area.
     */
    private static int largeQueryWarningSize;

    /**
     * Runs once when the class loads, before any request, so every instance sees the same pool.
     */
    static
    {
        // All nine values are parsed in one try, so a single bad property, for example
        // softMaxObjects set to "abc", throws NumberFormatException and sends every value,
        // including ones already parsed, back to its default in the catch.
        try
        {
            // set configuration from environment
            minObjects = Integer.parseInt( eliEnv.getProperty("com.lorrovia.ios.dig.db.minObjects", "0") );
            softMaxObjects = Integer.parseInt( eliEnv.getProperty("com.lorrovia.ios.dig.db.softMaxObjects", "20") );
            hardMaxObjects = Integer.parseInt( eliEnv.getProperty("com.lorrovia.ios.dig.db.hardMaxObjects", "80") );
            holdTimeOverMin = Long.parseLong( eliEnv.getProperty("com.lorrovia.ios.dig.db.holdTimeOverMin", "60000") );
            holdTimeOverSoftMax = Long.parseLong( eliEnv.getProperty("com.lorrovia.ios.dig.db.holdTimeOverSoftMax", "600000") );
            maxWaitTime = Long.parseLong( eliEnv.getProperty("com.lorrovia.ios.dig.db.maxWaitTime", "10000") );
            reuseLimit = Integer.parseInt( eliEnv.getProperty("com.lorrovia.ios.dig.db.reuseLimit", "1000") );
            maxRecsQuery = Integer.parseInt( eliEnv.getProperty("com.lorrovia.ios.dig.db.maxRecsQuery", "10000") ); // maximum number of records on a query
            // The -1 default keeps the read-counter branch in executeInternalRequest switched off
            // unless a positive size is configured.
            largeQueryWarningSize = Integer.parseInt( eliEnv.getProperty("com.lorrovia.ios.dig.db.largeQueryWarningSize", "-1") );
        }
        catch (Exception e)
        {
            // fall back to the default pool settings
            minObjects = 0;
            softMaxObjects = 20;
            hardMaxObjects = 80;
            holdTimeOverMin = 60000;
            holdTimeOverSoftMax = 600000;
            maxWaitTime = 10000;
            reuseLimit = 1000;
            maxRecsQuery = 10000;
            largeQueryWarningSize = -1; // a query is never considered 'large'

            if (log.isDebugEnabled()) log.debug(STATUS +  "Error configuring dig object pools from configuration file" ,e);
        }

        // make the pool that will manage the DBDataArea instances
        dbDataAreaFactory = new DBDataAreaFactory(minObjects, softMaxObjects, hardMaxObjects, holdTimeOverMin, holdTimeOverSoftMax, maxWaitTime, reuseLimit);
        // The pool name is set after construction; the factory is fully built before any instance
        // can call checkOut.
        dbDataAreaFactory.setPoolName("IOS_DigObject_DBDataArea");
    }

    /** How many records have been processed so far */
    private int recordCount = 0;

    /** Current status of request.
     * 1 - The request is initialized.
     * 2 - The request is in progress.
     * 3 - The request was cancelled.
     * 4 - The request has completed.
     */
    private int status;

    /**
     * Executes a IOS data stream dme request.
     *
     * @param dmeRequest The dme request.
     *
     * @return a RecordSet.
     *
     * @exception AgentException thrown if RecordSet cannot be retrieved.
     */
    RecordSet executeRequest( DmeRequest dmeRequest, UserProfile userProfile ) throws AgentException
    {
        // Holds ValueRecords from the internal request; the branch below decides whether they are
        // formatted one per row or folded into totals.
        List valueRecords;

        // Both fields must be set before executeInternalRequest, because getNextRecord, the
        // relation builders and the filter setup all read them to decide whether security checks
        // run.
        this.secured = dmeRequest.isSecured();
        this.userProfile = userProfile;

        // A DBUser is built from the profile id for the pool checkout; with no profile a null user
        // is passed and security is skipped throughout.
        valueRecords = executeInternalRequest( dmeRequest, userProfile != null ? DBUser.makeUser( userProfile.getId() ) : null );
        // totalMgr is set inside executeInternalRequest by initTotalManager when PERIODEND and
        // DATEFIELD were both supplied; in that case the rows are collapsed by the total manager
        // instead of formatted individually.
        if ( totalMgr == null )
            return buildRecordSet( dmeRequest, valueRecords );
        else
            return buildTotalRecordSet( dmeRequest, valueRecords );
    }

    /**
     * Performs the request processing and returns a list of ValueRecord objects.
     *
     * @param dmeRequest The dme request.
     *
     * @return a list of ValueRecord objects.
     *
     * @exception AgentException thrown if RecordSet cannot be retrieved.
     */
    private List executeInternalRequest( DmeRequest dmeRequest, DBUser dbUser ) throws AgentException
    {
        // Filled in read order by the record loop and then reordered by handleOrdering before it
        // is returned.
        List<ValueRecord> valueSet = new ArrayList<ValueRecord>();    // list of ValueRecords

        DBDataArea dbDataArea = null;
        this.dataArea = dmeRequest.getProductLine();
        this.language = dmeRequest.getLanguage();
        // A null request locale becomes "DEFAULT", which is what the formatter lookup and the
        // object rule cache receive.
        this.locale = dmeRequest.getLocale() == null ? "DEFAULT" : dmeRequest.getLocale();
        this.systemCode = dmeRequest.getSystemCode();

        // Both the previous and the inc-previous call set isPrevious, which makes getFirstRecord
        // and getNextRecord walk the index backward.
        this.isPrevious = dmeRequest.isPreviousCall() || dmeRequest.isIncPreviousCall();
        this.isDoReverse = dmeRequest.isDoReverse();
        this.indexName = dmeRequest.getIndexName();
        this.dbDebug = dmeRequest.getDbDebug();
        int maxRecords = dmeRequest.getMaxRecords();
        // Any output type other than CSV in any letter case, including a null type, is treated as
        // XML; this flag then picks how formatted and secured values are rendered.
        this.isXml = !("CSV".equalsIgnoreCase(dmeRequest.getOutputType()));

        dbDataArea = null;
        DBFile dbFile = null;
        EvalSet evalSet = null;
        String fileName = dmeRequest.getFileName();

        // READY is set before any resource is taken, so a status poll during setup reports the
        // request as not yet running.
        setStatus( AsyncActionStatus.READY );

        try
        {
            // The formatter must exist before the KeyManager and FilterManager are built, since
            // both receive it.
            formatter = LawsonFormatter.getFormatter( locale );
            // The checked-out area is owned by this call until the finally block returns it to the
            // pool, including on every exception path.
            dbDataArea = getDbDataArea( dmeRequest, dbUser );

            if ( (log.isInfoEnabled()) && (DBDataArea.isDebugOn()) )
            {
                log.info( "data area connection handle = " + dbDataArea.getConnectHandle() );
            }

            /*
             * We only want to initialize the DBReadCounter
             * when a large query warning size is configured.
             */
            if (largeQueryWarningSize > 0)
            {
                // The counter is created per request with the raw query string and the configured
                // size, and it is attached to this checked-out area.
                DBReadCounter dbReadCounter = new DBReadCounter( dmeRequest.getQueryString(),
                                                                 largeQueryWarningSize );
                dbDataArea.registerReadCounter( dbReadCounter);
            }

            // dbDebug switches a static DBDataArea setting, so ON or OFF affects every area, not
            // just this request; any other value leaves the setting as it was.
            if (dbDebug != null)
            {
                if (dbDebug.equalsIgnoreCase("ON"))
                {
                    DBDataArea.enableDebug();
                }
                else if (dbDebug.equalsIgnoreCase("OFF"))
                {
                    DBDataArea.disableDebug();
                }
            }

            // Any IOException from opening is turned by getDbFile into a VALUE_NOT_VALID_FOR error
            // naming the file and data area.
            dbFile = getDbFile( dbDataArea, fileName );
            if ( log.isDebugEnabled() )
                log.debug( "[STATUS] dbDataArea.getDBFilePoolStats(): " + dbDataArea.getDBFilePoolStats() );

            // Now we have our data area, our db file
            // Get file info from dictionary
            Dictionary dictionary = Dictionary.getDictionary( dataArea );
            // The dictionary's file info, not the open DBFile, supplies conditions, the primary
            // index name and the index field infos used below.
            FileInfo fileInfo = dictionary.getFileInfo( fileName );

            // Invalid conditions throw here, before any record is read; the validated array is
            // kept in conditions for isValidForConditions.
            conditions = getValidConditions( dmeRequest, fileInfo );

            // do security access on the main business object/file
            if ( secured && userProfile != null )
                secMgr.preCheckSecurity( dataArea, fileInfo.getName(), userProfile );

            // use the fields requested by user to build the field helpers (list of field info)
            fieldMgr = new FieldManager( fileInfo, dmeRequest.getFieldNames() );

            // build the related record manager using the field manager and the request
            relMgr = new RelationManager( fieldMgr, dmeRequest );

            // do security access on the related objects/files
            if ( secured && userProfile != null )
                secMgr.setRelatedFileSecurity( relMgr, userProfile, dataArea, false );

            // get the name of the index to query from the Dme Request, default to primary index of file
            if ( indexName == null )
                indexName = fileInfo.getPrimaryIndex().getName();

            // use this dbFile's index to get
            int indexNbr = dbFile.getIndexNbr( indexName );
            // The length of this array fixes how many key values getRecordKeyValues reads per
            // record, so the key field helpers built next must cover at least that many fields.
            DBField[] indexFields = dbFile.getIndexFields( indexNbr );

            // now build the field helpers and the key helpers that will be used to retrieve data from db
            fieldMgr.buildKeyFieldHelpers( indexName );
            // Built from the same index name as indexFields, so the two arrays are read in
            // parallel position by position.
            final FieldHelper[] keyFieldHelpers = fieldMgr.getKeyFieldHelpers();

            // we need to build a key manager using the index and the key values in the request and filter manager
            keyMgr = new KeyManager( indexFields, dmeRequest.getKeyValues(), dmeRequest.getBeginKeyValues(),
                                     fileInfo.getIndex( indexName ).getIndexFieldInfos(), formatter );

            // Return empty List if Meta Only option was specified for non-xml (csv) request.
            if (!isXml && "ONLY".equalsIgnoreCase(dmeRequest.getMetaDataOption()))
            {
                // For a CSV request with a meta-data option of ONLY, the finally block still
                // closes the file and returns the area, but handleOrdering is skipped and the
                // caller builds a record set with no records.
                return new ArrayList(0);
            }
            // get the totaling manager and if there is totaling, with no specified max records, accumulate all records
            initTotalManager( dmeRequest );
            // With totals but no explicit maximum, maxRecords becomes ALL (-1); the record count
            // never equals -1, so only the end of data, cancellation or the maxRecsQuery limit
            // stops the loop.
            if ( totalMgr != null && ! dmeRequest.wasMaxSet() )
                maxRecords = ALL;

            // build the dbkeys we are going to use on the database call
            DBKey[] keys = keyMgr.getDbKeys();

            // foreign key relation processing and dbfilter build
            DBFilter dbFilter = initFilterComponents( dbFile, dmeRequest );

            // now we're ready to build the range keys
            DBKey startRangeKey = null;
            DBKey endRangeKey = null;
            // The number of range columns is passed to EvalSet whether or not range keys are used.
            int rangeCols = keyMgr.getRangeCols();
            // getRangeKeys returns the start key at index 0 and the end key at index 1; when range
            // keys are not used both stay null.
            if ( keyMgr.useRangeKeys() )
            {
                DBKey rangeKeys[] = keyMgr.getRangeKeys();
                startRangeKey =  rangeKeys[0];
                endRangeKey =  rangeKeys[1];
            }

            // Logs only; the keys and filter are not changed.
            if ( log.isDebugEnabled() )
                debugKeyFilterInfo( indexNbr, keys, startRangeKey, endRangeKey, dbFilter );

            // now create the evalSet, including the related records of the requested relations
            String[] relHints = relMgr.getRelationNames();
            // The relation names are passed as hints so the EvalSet can serve the related records
            // that buildRelatedRecordSet later requests per record.
            evalSet = new EvalSet( dbFile, indexNbr, keys, rangeCols, startRangeKey, endRangeKey, dbFilter, relHints );

            // Kept as a debug trace of the constructed set.
            if( evalSet == null && log.isDebugEnabled() )
                log.debug( STATUS + "NULL evalSet: " + fileName );

            // Positions the set at its first record in the current direction and skips ahead past
            // records rejected by conditions, filters or security.
            SecRecord record = getFirstRecord( evalSet );

            // Debug only; a null first record simply means the read loop below never runs.
            if( record == null && log.isDebugEnabled() )
            {
                log.debug( STATUS + "Initial SecRecord is null" );
                log.debug( STATUS + "isPrevious? " + isPrevious);
                log.debug( STATUS + "isIncPrevious? " + dmeRequest.isIncPreviousCall() );
            }

            // On a previous call the first qualifying record is dropped and reading resumes one
            // step further back; on an inc-previous call the first record is kept, and a further
            // read happens only when none was found.
            if (dmeRequest.isPreviousCall())
            {
                record = getNextRecord(evalSet);
                if( record == null && log.isDebugEnabled() )
                    log.debug( STATUS + "Previous Call: Second SecRecord is null" );
            }
            else if (dmeRequest.isIncPreviousCall() && record == null)
            {
                record = getNextRecord(evalSet);
                if( record == null && log.isDebugEnabled() )
                    log.debug( STATUS + "Inc Previous Call: Second SecRecord is null" );
            }

            // The order of these helpers fixes the column order of every values array built in the
            // loop.
            final FieldHelper fieldHelpers[] = fieldMgr.getFieldHelpers();

            // RUNNING is set just before reading, so getProgress then reports the number of rows
            // added so far.
            setStatus( AsyncActionStatus.RUNNING );
            // cancel() from another thread sets CANCELLED, and this test stops the loop before the
            // next record is processed.
            while( record != null && getStatus() != AsyncActionStatus.CANCELLED )
            {
                // The secured field names for this row decide, field by field, whether the real
                // value or a secured marker is stored.
                Set secFields = SecurityManager.getSecuredFields( record.secResult );

                // set values per field
                ValueRecord valueRecord = new ValueRecord();
                // One row per field helper, each holding that field's occurrence values.
                Object values[][] = new Object[fieldHelpers.length][];
                for( int i=0; i < values.length; i++ )
                {
                    FieldHelper fh = fieldHelpers[i];

                    // Related Set processing
                    if( fh.isRelated() )
                    {
                        // A secured relation comes back as the SECURED_FIELD marker itself and is
                        // replaced by an array with one marker per occurrence, so the formatter
                        // marks every occurrence instead of just the first.
                        final Object relVals[] = buildRelatedRecordSet( fh, valueRecord, record.evalRecord );
                        values[i] = relVals == SecurityManager.SECURED_FIELD ? getSecuredValues( fh ) : relVals;

                    }
                    else
                    {
                        // Insert into set the Current Record value for this field (field#)
                        if ( secFields.contains( fh.getFieldName() ) )
                        {
                            // Secured fields get SECURED_FIELD markers either for the whole field
                            // or for single occurrences, according to the names in secFields.
                            values[i] = getSecuredValues( fh, secFields, record );
                        }
                        else
                        {
                            // The raw value array for every occurrence is taken first and then
                            // narrowed if a single occurrence was requested.
                            values[i] = record.evalRecord.getFieldValue( fh.getNumber() );
                            if ( fh.getRequestedOccurrence() != ALL)
                            {
                                // Requested occurrences are 1-based: asking for occurrence 3 keeps
                                // element 2, wrapped in a one-element array.
                                values[i] = new Object[] {values[i] [ fh.getRequestedOccurrence() - 1]};
                            }

                            if ( fh.isXlt() )
                            {
                                // The values are copied first, so the translated strings below are
                                // written into a new array rather than the one getFieldValue
                                // returned.
                                copyArray( values, i );
                                for ( int j=0; j < values[i].length; j++ )
                                {
                                    // With no requested language the one-argument translation is
                                    // used; otherwise the language is passed through.
                                    if( language == null )
                                        values[i][j] = fh.getXltValue( DBUtil.getLawString( values[i][j] ) );
                                    else
                                        values[i][j] = fh.getXltValue( DBUtil.getLawString( values[i][j] ) , language);
                                }
                            }
                        }
                    }
                }

                // Uses the first occurrence of each key field, formatted, so the key values can
                // later be handed to the KeyManager as reload, next or previous keys.
                String[] recordKeyValues = getRecordKeyValues( indexFields.length, record.evalRecord, keyFieldHelpers );
                valueRecord.setValues( values );
                valueRecord.setKeyValues( recordKeyValues );

                valueSet.add( valueRecord );
                // recordCount feeds both getProgress and the page-limit tests below.
                recordCount++;
                setProgress(recordCount);

                // The limit is checked after the row is added, so the error arises while the row
                // that exceeded the limit is already in the list.
                if ( recordCount > maxRecsQuery )
                {
                    throw new DmeException( "MAX_EXCEEDED",
                                            new String[]{ Integer.toString( maxRecsQuery ) } );
                }
                else if ( recordCount == maxRecords )
                {
                    // On reaching the page size, setPagingKeyValues reads one record past the page
                    // to set the paging keys; when it finds one and a count was requested,
                    // xRecordCount is set to 1 to flag that an extra record was consumed.
                    if ( setPagingKeyValues( evalSet, indexFields, record ) && dmeRequest.isXCount() )
                        xRecordCount = 1;
                    // Leaving with record still non-null tells the count block below that more
                    // records may remain.
                    break;
                }

                record = getNextRecord( evalSet );
            }

            // COMPLETE is set after the loop ends, whether it ended at the end of data, at the
            // page limit or after a cancel.
            setStatus( AsyncActionStatus.COMPLETE );

            if ( log.isDebugEnabled() )
            {
                log.debug( STATUS + status );
                log.debug( STATUS + "isXCount? " + dmeRequest.isXCount() );
                log.debug( STATUS + "recordCount = " + recordCount );
                log.debug( STATUS + "maxRecords = " + maxRecords );
            }

            // The count continues from where the page ended, so the total includes rows beyond the
            // page without building them.
            if ( dmeRequest.isXCount() )
            {
                // Example: page size 10 with 25 qualifying records going forward: the loop stops
                // at 10, paging reads the 11th and sets the flag, giving 11, and the 14 remaining
                // reads bring xRecordCount to 25.
                xRecordCount = (xRecordCount == 1) ? recordCount + 1 : recordCount ;
                if ( record != null )
                    while( getNextRecord( evalSet ) != null )
                        xRecordCount++;
                if ( log.isDebugEnabled() ) log.debug( STATUS + "xRecordCount = " + xRecordCount );
            }

            // This runs after the count may have moved the set to its end; the called method
            // repositions with getFirstRecord before reading keys.
            setPagingKeyValues( evalSet, indexFields, dmeRequest.isIncPreviousCall() );

        }
        catch( AgentException ae )
        {
            // AgentExceptions are passed on unchanged
            throw ae;
        }
        catch( Exception e )
        {
            // Instanceof routine for handling runtime exceptions.
            if ( e instanceof OPFRuntimeException ||
                 e instanceof EvaluatorException ||
                 e instanceof DBIllegalOverflowException )
            {
                // Database runtime errors are wrapped as SystemRuntimeException, keeping the cause
                // and, when there is one, its message.
                if ( e.getMessage() == null )
                    throw new SystemRuntimeException( "Lawson Database", e );
                else
                    throw new SystemRuntimeException( "Lawson Database", e.getMessage(), e );
            }
            else
            {
                // Treat 'everything else' (most likely coding error) as a general agent runtime error.
                if ( log.isDebugEnabled() ) log.debug(ERROR + "Error retrieving database records.");
                // Any other exception, checked or runtime, becomes an AgentRuntimeException
                // carrying the cause.
                throw new AgentRuntimeException("Error retrieving database records.",e);
            }
        }
        finally
        {
            // Each release step sits in its own try so a failing close still lets the later steps
            // run; the set is closed before its file, and the file before the area goes back to
            // the pool.
            try
            {
                if( evalSet!=null )
                    evalSet.close();
            }
            catch( Exception e )
            {
                if (log.isDebugEnabled())
                {
                    log.debug(ERROR + "Call to evalSet.close() throws an exception: ",e);
                }
            }
            try
            {
                if( dbFile != null )
                    dbFile.close();
            }
            catch( Exception e )
            {
                if (log.isDebugEnabled())
                {
                    log.debug(ERROR + "Call to dbFile.close() throws an exception: ",e);
                }
            }
            try
            {
                // Returns the area to the shared pool; skipping this on any path would leave it
                // checked out.
                if ( dbDataArea != null )
                    dbDataAreaFactory.checkIn( dbDataArea );
            }
            catch ( Exception e )
            {
                if (log.isDebugEnabled())
                {
                    log.debug(ERROR + "Call to dbDataAreaFactory.checkIn() throws an exception: ",e);
                }
            }
        }

        // Reached only when the try completed normally; the meta-only early return and thrown
        // errors bypass it.
        return handleOrdering(valueSet, dmeRequest);
    }

    /**
     * Reorders the rows and records reload keys from the first row in read order; an empty list
     * leaves both the order and the reload keys untouched.
     */
    private List handleOrdering(List valueSet, DmeRequest dr) throws DmeException
    {

        String[] sortFieldNames = dr.getSortFieldNames();

        if (valueSet.size() > 0)
        {
            if( sortFieldNames != null )
            {
                // Reload keys are taken before sorting, so they still refer to the first record in
                // index order, not to the first record after the sort.
                keyMgr.setReloadKeyValues(
                            (String[]) ((ValueRecord)valueSet.get( 0 )).getKeyValues());

                int[][] sortFieldIndexes = fieldMgr.getSortFieldIndexes( sortFieldNames );
                // getSortFieldIndexes maps the requested names to value positions, which
                // RecordComparator compares in ascending or descending order.
                Collections.sort( valueSet, new RecordComparator( sortFieldIndexes, dr.isSortAsc() ) );
            }
            else if( isPrevious )
            {
                // Records read backward are reversed into index order before the reload keys are
                // taken from the new first row.
                Collections.reverse( valueSet );

                keyMgr.setReloadKeyValues(
                            (String[]) ((ValueRecord)valueSet.get( 0 )).getKeyValues());

            }
            else
            {
                // For a plain forward read, the first row read supplies the reload keys.
                keyMgr.setReloadKeyValues(
                        (String[]) ((ValueRecord)valueSet.get( 0 )).getKeyValues());
            }
        }
        return valueSet;
    }


    /**
     * Returns true when a record beyond the page was found and used for paging keys; the read
     * advances the EvalSet, which the extra-record count in executeInternalRequest relies on.
     */
    private boolean setPagingKeyValues( EvalSet evalSet, DBField[] indexFields, SecRecord record )
        throws IosSecurityException
    {
        boolean fetchedRecord = false;

        if( isPrevious )
        {
            // Going backward, the page's last record becomes the previous-key anchor, but only if
            // another qualifying record lies beyond it.
            fetchedRecord = setPrevKeyValues( evalSet, indexFields, record );
        }
        else
        {
            // Going forward, the record after the last one on the page supplies the next keys; if
            // none qualifies, the next keys are not set.
            record = getNextRecord( evalSet );

            if( record != null )
            {
                keyMgr.setNextKeyValues( getRecordKeyValues( indexFields.length, record.evalRecord,
                                                             fieldMgr.getKeyFieldHelpers() ) );
                fetchedRecord = true;
            }
        }
        return fetchedRecord;
    }


    /**
     * Runs after the read loop to set the remaining paging direction: next keys for a backward
     * read, previous keys for a forward read that started from begin keys.
     */
    private void setPagingKeyValues( EvalSet evalSet, DBField[] indexFields, final boolean isIncPrevious )
        throws IosSecurityException
    {
        if ( isPrevious )
        {
            // getFirstRecord restarts from the set's first position and searches backward, because
            // isPrevious is true on this branch.
            SecRecord record = getFirstRecord( evalSet );

            if ( isIncPrevious )
                record = getNextRecord( evalSet, ! isPrevious );

            if ( record != null )
                keyMgr.setNextKeyValues( getRecordKeyValues( indexFields.length, record.evalRecord,
                                                             fieldMgr.getKeyFieldHelpers() ) );
        }
        else if ( keyMgr.getBeginKeyValues().length != 0 )
        {
            SecRecord record = getFirstRecord( evalSet );
            setPrevKeyValues( evalSet, indexFields, record );
        }
    }


    /**
     * The keys are captured before the backward read; they are stored as previous keys only when
     * that read finds another qualifying record, and true is returned in that case.
     */
    private boolean setPrevKeyValues( EvalSet evalSet, DBField[] indexFields, final SecRecord record )
            throws IosSecurityException
    {
        if( record != null )
        {
            String[] prevKeyValues = getRecordKeyValues( indexFields.length, record.evalRecord,
                                                         fieldMgr.getKeyFieldHelpers() );
            // Moves the set one qualifying step backward; the record it finds is used only as a
            // test.
            if( getNextRecord(evalSet, true) != null )
            {
                keyMgr.setPrevKeyValues( prevKeyValues );
                return true;
            }
        }
        return false;
    }

    /**
     * Checks out a DBDataArea for the request.
     * A requester ID longer than 20 characters is shortened to the part
     * after its last '.'; if it has no '.', its last 20 characters are used.
     */
    private DBDataArea getDbDataArea( DmeRequest dr, DBUser dbUser ) throws DmeException
    {
        // Example: a 28-character requester "app.tools.QueryRunnerServlet" becomes
        // "QueryRunnerServlet", then "QUERYRUNNERSERVLET". After the last '.' the result may be
        // any length, even empty, while IDs of 20 characters or fewer pass through unchanged apart
        // from upper-casing.
        try
        {
            // have to MOD the requester value before we use in on the call
            // to get the db area.
            String requester = dr.getRequester ();

            if ( requester.length () > 20 )
            {
                if ( log.isDebugEnabled() )
                    log.debug( STATUS + "Requester: " + requester );

                if ( requester.indexOf( "." ) != -1 )
                    requester = requester.substring( (requester.lastIndexOf (".") + 1) );
                else
                    requester = requester.substring( (requester.length () - 20) );

                if ( log.isDebugEnabled() )
                    log.debug( STATUS + "Modded Requester: " + requester );
            }

            // Now we can make the call, with the requester ID uppercased
            return dbDataAreaFactory.checkOut( dataArea, requester.toUpperCase(), dbUser );
        }
        catch( FileNotFoundException e )
        {
            // FileNotFoundException is a subclass of IOException, so this handler must stay before
            // the next one; this case is reported as VALUE_NOT_FOUND for the product line.
            if( log.isErrorEnabled() ) log.error( "Data area not found: " + dataArea, e );
            if( log.isDebugEnabled() ) log.debug( ERROR + "Data area not found: " + dataArea );
            throw new DmeException("VALUE_NOT_FOUND", new String[] {"Product line", dataArea} );
        }
        catch( IOException e )
        {
            if( log.isErrorEnabled() ) log.error( "IOS Error: An unanticipated error occured while processing the request.", e );
            if( log.isDebugEnabled() ) log.debug( ERROR + "IOS Error: An unanticipated error occured while processing the request." );
            // Any other I/O failure during checkout is reported only as a generic
            // PROCESSING_ERROR; the cause is written to the error log above.
            throw new DmeException("PROCESSING_ERROR");
        }
    }


    private DBFile getDbFile( DBDataArea dbDataArea, String fileName ) throws DmeException
    {
        DBFile dbFile;

        try
        {
            // The file opened here is closed by executeInternalRequest's finally block, not by
            // this method.
            dbFile = dbDataArea.openFile( fileName, 0 );
        }
        catch( IOException e )
        {
            if ( log.isErrorEnabled() ) log.error( "File not found: " + fileName, e );
            if ( log.isDebugEnabled() ) log.debug( ERROR + "File not found: " + fileName );
            throw new DmeException("VALUE_NOT_VALID_FOR", new String[] {"File", fileName, "data area", dataArea});
        }

        return dbFile;
    }


    /**
     * PERIODEND and DATEFIELD must be supplied together: either one alone throws
     * TOTALLING_REQUIRED_FIELD naming the other, and neither leaves totalMgr as it is.
     */
    private void initTotalManager( DmeRequest dmeRequest ) throws DmeException
    {
        final String totalPeriodEnd = dmeRequest.getTotalPeriodEnd();
        final String totalDateFieldName = dmeRequest.getTotalDateFieldName();
        if ( totalPeriodEnd != null )
        {
            if ( totalDateFieldName == null )
            {
                if ( log.isDebugEnabled() )
                    log.debug( ERROR + "Period totals option requires DATEFIELD parameter." );
                throw new DmeException( "TOTALLING_REQUIRED_FIELD", new String[] { "DATEFIELD" } );
            }
            // The date field is added to the field manager before TotalManager is built, so it is
            // read for each record even when the caller did not request it.
            fieldMgr.addTotalDateHelper(totalDateFieldName);
            totalMgr = new TotalManager( dmeRequest, totalPeriodEnd, totalDateFieldName );
        }
        else if ( totalDateFieldName != null )
        {
            if ( log.isDebugEnabled() )
                log.debug( ERROR + "Period totals option requires PERIODEND parameter." );
            throw new DmeException( "TOTALLING_REQUIRED_FIELD", new String[] { "PERIODEND" } );
        }
    }

    /**
     * Builds the DBFilter for the query and sets filterMgr, which getNextRecord then uses for
     * per-record matching and secured-filter checks.
     */
    private DBFilter initFilterComponents(DBFile dbFile, DmeRequest dmeRequest)
            throws DmeException, IosSecurityException, AgentException
    {

        DBFilter dbFilter = null;

        if ( dmeRequest.getConstructedFilterString() != null)
        {
            // A pre-built filter string with bound values takes precedence, and no FilterManager
            // is created on this path.
            dbFilter = dbFile.getFilter(dmeRequest.getConstructedFilterString()
                    , dmeRequest.getConstructedFilterStringValues());

        }
        else
        {
            FilterManager keyFilterMgr = null;
            String filter = dmeRequest.getFilterString();
            // Totals narrow the user filter: user "A=1" with total filter "T" gives "(A=1)&(T)",
            // and with no user filter just "T".
            if ( totalMgr != null )
                filter =  filter != null ? '(' + filter + ")&(" + totalMgr.getTotalFilter() + ')'
                        : totalMgr.getTotalFilter();
            String keyFilter = keyMgr.getKeyFilter();
            // The key filter is appended unbracketed: continuing the example with key filter K
            // gives "((A=1)&(T))&K".
            if ( keyFilter != null )
                filter =  filter != null ? '(' + filter + ")&" + keyFilter
                        : keyFilter;

            // A combined filter that is null or only whitespace builds no FilterManager, so no
            // database filter is set on this path.
            if (  (filter != null) && (filter.trim().length() > 0) )
            {
                filterMgr = new FilterManager( fieldMgr, relMgr, userProfile,
                        dataArea, systemCode, dbFile, filter, formatter, dmeRequest.useTree(), dmeRequest.isDoStartsWith ());

                // Related-file security runs again, this time with the last argument true, after
                // the filter manager has been built from the same relation manager.
                if ( secured && userProfile != null )
                    secMgr.setRelatedFileSecurity( relMgr, userProfile, dataArea, true );

                dbFilter = filterMgr.getDbFilter();
            }
            // When the full filter cannot be pushed down as a database filter and tree mode is
            // off, a second manager built from the key filter alone supplies the DBFilter;
            // filterMgr still checks the full filter per record in getNextRecord.
            if ( (keyFilter != null) && ( ! filterMgr.useDbFilter()) && ( ! dmeRequest.useTree() ) )
            {
                keyFilterMgr = new FilterManager(fieldMgr, relMgr, userProfile,
                        dataArea, systemCode, dbFile, keyFilter, formatter, dmeRequest.useTree(), dmeRequest.isDoStartsWith());

                dbFilter = keyFilterMgr.getDbFilter();
            }
        }

        return dbFilter;
    }


    /**
     * Each requested condition must equal one of the file's conditions, ignoring case, and the
     * first unmatched one throws INVALID_CONDITION; a null request returns null, which disables
     * condition checks.
     */
    private static String[] getValidConditions( DmeRequest dmeRequest, FileInfo fileInfo ) throws DmeException
    {
        String[] condArray = dmeRequest.getConditions();

        if ( condArray != null )
        {
            Collection conds = fileInfo.getConditions();

            for ( int i = 0; i < condArray.length; i++ )
            {
                boolean isValid = false;
                // The inner scan stops at the first match, so duplicate requested names are each
                // checked independently and simply pass.
                for ( Iterator iter = conds.iterator(); iter.hasNext() && !isValid; )
                {
                    isValid = condArray[i].equalsIgnoreCase( (String)iter.next() );
                }
                if ( !isValid )
                {
                    if ( log.isDebugEnabled() ) log.debug( ERROR + "Condition is NOT valid." );
                    throw new DmeException( "INVALID_CONDITION", new String[] { condArray[i] } );
                }
            }
        }
        return condArray;
    }


    /**
     * The search continues in the direction set by isPrevious, starting from the set's first
     * position.
     */
    private SecRecord getFirstRecord( final EvalSet evalSet ) throws IosSecurityException
    {
        return getNextRecord( evalSet, evalSet.firstEval(), isPrevious );
    }

    private SecRecord getNextRecord( final EvalSet evalSet) throws IosSecurityException
    {
        // Steps once in the request's direction and then searches for the next acceptable record.
        return getNextRecord( evalSet, ( isPrevious ? evalSet.previousEval() : evalSet.nextEval() ), isPrevious );
    }

    private SecRecord getNextRecord( final EvalSet evalSet, final boolean previous ) throws IosSecurityException
    {
        // Same as above, with the direction given by the caller rather than taken from isPrevious,
        // which the paging methods need.
        return getNextRecord( evalSet, ( previous ? evalSet.previousEval() : evalSet.nextEval() ), previous );
    }

    /**
     * Starting at evalRecord, each candidate is rejected if it fails the conditions or the filter,
     * has no read access, has secured key fields or has secured filter fields; each rejection
     * steps in the doPrevious direction. The first record that passes is returned with its
     * security result, and null is returned at the end of the set.
     */
    private SecRecord getNextRecord( final EvalSet evalSet, EvalRecord evalRecord, final boolean doPrevious )
            throws IosSecurityException
    {
        SecRecord record = null;
        while( evalRecord != null  && record == null)
        {
            //  If an invalid record is returned try again until we reach the end
            if ( ! isValidForConditions( evalRecord ) )
            {
                if (log.isDebugEnabled())
                    log.debug( STATUS + "Record is NOT VALID for Conditions." );

                evalRecord = doPrevious ? evalSet.previousEval() : evalSet.nextEval();
                continue;
            }

            //  Check for primary filter matches && secured value filter
            if ( filterMgr != null && ! filterMgr.primaryRecMatches( evalRecord ) )
            {
                if (log.isDebugEnabled())
                    log.debug( STATUS + "Record does not match filter." );

                evalRecord = doPrevious ? evalSet.previousEval() : evalSet.nextEval();
                continue;
            }

            // Security Result
            IosSecurityResult secResult = null;
            // Without a secure request and a profile, secResult stays null and the record is
            // accepted after the filter test.
            if ( secured && userProfile != null )
            {
                // Dervive DIG Security Access
                secResult = secMgr.isTableDataSecured( dataArea, systemCode,  evalSet.getDBFile(),
                        fieldMgr.getFieldNameSet(), evalRecord, userProfile );

                //  If record has restricted read access don't include in return set.
                if( secResult.isNoAccess() )
                {
                    if ( log.isDebugEnabled() )
                    {
                        try
                        {
                            log.debug( STATUS + " <secResult:No Access> User (" +
                                    userProfile.getId() + ") has no access on " +
                                    dataArea + "/" + systemCode );
                        }
                        catch( AgentException e)
                        {
                            log.debug( ERROR + "Exception occured while getting Id of User." );
                        }
                    }

                    evalRecord = doPrevious ? evalSet.previousEval() : evalSet.nextEval();
                    continue;
                }
                // Skip records whose key fields are secured.
                else if ( ! secResult.isAllAccess()
                        && secMgr.isKeyFieldSecured( secResult.getSecuredFields(), fieldMgr.getKeyFieldNameSet() ) )
                {
                    if ( log.isDebugEnabled() ) log.debug( STATUS + "KeyField secured: NO Access" );
                    evalRecord = doPrevious ? evalSet.previousEval() : evalSet.nextEval();
                    continue;
                }

                // Secured Values filter
                SecRecord secRecord = new SecRecord();
                // This SecRecord is handed to setRelatedRecordSecurity together with the relation
                // manager; the record returned to the caller is built separately at the end of the
                // loop.
                secRecord.evalRecord = evalRecord;
                secRecord.secResult = secResult;
                secMgr.setRelatedRecordSecurity( relMgr, userProfile, dataArea, systemCode, secRecord );

                if (filterMgr != null)
                {
                    Set secFields = SecurityManager.getSecuredFields( secResult );

                    // Skip records whose filter fields are secured.
                    if ( filterMgr.isPrimaryRecSecured( secMgr, evalRecord, secFields ) )
                    {
                        if ( log.isDebugEnabled() )
                            log.debug( STATUS + "Filter does not match or is secured: NO Access" );

                        evalRecord = doPrevious ? evalSet.previousEval() : evalSet.nextEval();
                        continue;
                    }
                }
            }
            // Setting record ends the while loop; it carries the security result the read loop
            // uses to pick secured fields.
            record = new SecRecord();
            record.evalRecord = evalRecord;
            record.secResult = secResult;
        }
        return record;
    }

    /**
     * All conditions must hold, for example a record passing the first of two conditions but
     * failing the second is rejected; a null list accepts every record.
     */
    private boolean isValidForConditions( final EvalRecord evalRecord )
    {
        if ( conditions != null )
        {
            for ( int i = 0; i < conditions.length; i++ )
            {
                if ( ! evalRecord.evaluateCondition( conditions[i] ) )
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Key value i comes from the first occurrence of keyFieldHelpers[i], so that array must have
     * at least indexFieldCount entries.
     */
    private String[] getRecordKeyValues( final int indexFieldCount,  EvalRecord evalRecord,
                                         final FieldHelper[] keyFieldHelpers )
    {
        String recordKeyValues[] = new String[indexFieldCount];

        for( int i=0; i < recordKeyValues.length; i++ )
        {
            FieldInfo fieldInfo = keyFieldHelpers[i].getFieldInfo();

            Object o = evalRecord.getFieldValue( keyFieldHelpers[i].getNumber() )[0];
            recordKeyValues[i] = DBUtil.getLawString( o );

            // The normalization check only runs with debug logging on and only for alpha or
            // right-aligned alpha fields.
            if( log.isDebugEnabled()
             && ( fieldInfo.isAlpha() || fieldInfo.isAlphaRight() ) )
                keyMgr.checkNormalizedKeys( fieldInfo, recordKeyValues[i] );

            // date and time key values are left unformatted
            if( (!fieldInfo.isDate() && !fieldInfo.isTime() ) )
                recordKeyValues[i] = formatter.format(
                        fieldInfo.getElementType(),
                        fieldInfo.getFormatSize(),
                        fieldInfo.getDecimalSize(),
                        recordKeyValues[i], isXml );
        }
        // The array is used for the row's own key values and for the next, previous and reload
        // keys passed to the KeyManager.
        return recordKeyValues;
    }

    /**
     * Sets the empty values since there are no-related records
     */
    private void setRelRecListNoData( RelatedRecordList rrs, RelationHelper rh ) throws DmeException
    {
        // setup false record values
        final FieldHelper fhs[] = rh.getFieldHelpers();
        // Builds a placeholder row when no related record is usable. Multi-occurrence fields fill
        // each occurrence: counts get Integer 0, numerics "0" (translated when xlt), xlt fields
        // the translated empty value, and others "". Single-occurrence fields get ZERO, a
        // translated "0" or empty value, or NO_DATA, which formats as "".
        Object values[][] = new Object[fhs.length][];
        if ( log.isDebugEnabled() )
            log.debug( STATUS + "No related records for relation: " + rh.getRelation().getName() );

        for( int i=0; i < fhs.length; i++ )
        {
            FieldInfo fieldInfo = fhs[i].getFieldInfo();
            if ( fieldInfo.getOccurrences() > 1 )
            {
                int fhsOccurences = fieldInfo.getOccurrences();
                values[i] = new Object[fhsOccurences];
                for( int j = 0; j < fhsOccurences ; j++ )
                {
                    if ( fhs[i].isCnt() )
                    {
                        // The shared Integer in ZERO is reused for every count placeholder.
                        values[i][j] = ZERO[0];
                    }
                    else if ( fhs[i].isNumeric() )
                    {
                        if ( fhs[i].isXlt() )
                            values[i][j] = fhs[i].getXltValue( "0" );
                        else
                            values[i][j] = "0";
                    }
                    else if ( fhs[i].isXlt() )
                    {
                        // The empty string is parsed to the field type's base value first, so the
                        // translation is looked up for that value rather than for a raw empty
                        // string.
                        final String baseValue = formatter.parse( fhs[i].getFieldInfo(), "" );

                        if( log.isDebugEnabled() )
                        {
                            log.debug( STATUS + "xlt field = " + fhs[i].getFieldInfo().getName() );
                            log.debug( STATUS + "base value = '" + baseValue + '\'' );
                        }

                        values[i][j] = fhs[i].getXltValue( baseValue );
                    }
                    else
                    {
                        values[i][j] = "";
                    }
                }
            }
            else
            {
                if ( fhs[i].isNumeric() || fhs[i].isCnt() )
                {
                    if ( fhs[i].isXlt() )
                        values[i] = new Object[]{ fhs[i].getXltValue( "0" ) };
                    else
                        values[i] = ZERO;
                }
                else if ( fhs[i].isXlt() )
                {
                    final String baseValue = formatter.parse( fhs[i].getFieldInfo(), "" );
                    if( log.isDebugEnabled() )
                    {
                        log.debug( STATUS + "xlt field = " + fhs[i].getFieldInfo().getName() );
                        log.debug( STATUS + "base value = '" + baseValue + '\'' );
                    }

                    values[i] = new Object[]{ fhs[i].getXltValue( baseValue ) };
                }
                else
                {
                    // NO_DATA is told apart by identity in the formatters and rendered as an empty
                    // string.
                    values[i] = new Object[]{ NO_DATA };
                }
            }
        }

        // Set related call information before adding values if we choose to
        // store values in the future to use at runtime.
        final RelatedCallInformation relCallInfo = getBaseRelatedCallInfo( rh, null );

        // Appended rather than set, so in an occurring relation each empty occurrence adds its
        // placeholders after those of earlier occurrences.
        addRecordValueToRRS(rrs, values);
        rrs.setRelCallInfo( relCallInfo );

    }

    /**
     * Returns one field's values from a related record. The related list is built once per primary
     * row and relation and cached on the ValueRecord, so later fields of the same relation reuse
     * it and read their own column, fh.thisRelIndex.
     */
    private Object[] buildRelatedRecordSet( final FieldHelper fh,final ValueRecord valueRecord, final EvalRecord evalRecord)
        throws DmeException, IosSecurityException
    {
        Object[] relValues = null;
        String relationName = fh.getRelationName();
        RelationHelper rh = relMgr.getRelationHelper( relationName );

        // A relation already marked secured returns the marker without reading any related
        // records.
        if ( rh.isSecured() )
        {
            if (log.isDebugEnabled()) log.debug( STATUS +  "Related file is secured: " + rh.getRelation().getFileName() );
            return SecurityManager.SECURED_FIELD;
        }

        if ( ! valueRecord.hasRelatedRecordSet( relationName ) )
        {
            if (log.isDebugEnabled()) log.debug( STATUS +  "valueRecord has no RelatedRecordSet" );
            RelatedRecordList rrs = null;

            // Determine if the relation is 1:1 or 1:M
            final Relation relation = rh.getRelation();
            // Occurring relations are read one occurrence at a time; the others are read with a
            // single lookup that may still be one-to-many.
            if( relation.occurs() ) // zero or more record
            {
                rrs = buildOccuringRelation( fh, evalRecord, rh );
            }
            else // 1:0 <-> 1:1
            {
                rrs = buildNonOccuringRelation( fh, evalRecord, rh );
            }

            // A null list means the related records were secured; nothing is cached, so each
            // further field of that relation repeats the lookup and also gets the marker.
            if( rrs == null )
                return SecurityManager.SECURED_FIELD;

            // Add the related record to the value record before returning values.
            valueRecord.addRelRecSet( relationName, rrs );
        }

        final RelatedRecordList relRecSet = valueRecord.getRelatedRecordSet( relationName );
        // Only the first-record values are returned, column by column; further one-to-many rows
        // travel as RelatedRecords in the list.
        relValues = relRecSet.getFirstRecordValues()[ fh.thisRelIndex ];
        return relValues;
    }

    /**
     * A RelatedRecordList that has been initialized for 1:M relation.
     * If user is secured for all related records the return is null.
     * @throws DmeException
     */
    private RelatedRecordList buildOccuringRelation(final FieldHelper fh, final EvalRecord evalRecord, RelationHelper rh)
        throws DmeException, IosSecurityException
    {
        final RelatedRecordList rrs = new RelatedRecordList();
        EvalSet eSet = null;
        int occ;
        int occurrence;
        final String relationName = rh.getRelation().getName();
        // ALL means every occurrence the relation defines.
        if( fh.getRequestedOccurrence() == ALL )
        {
            occ = 0;
            occurrence = rh.getRelation().getnOccurs();
        }
        else
        {
            occ = fh.getRequestedOccurrence() - 1;
            occurrence = fh.getRequestedOccurrence();
        }

        while ( occ < occurrence )
        {
            Object[][] firstRecordValues = null;
            try
            {
                // occ is advanced before any continue, so an empty occurrence still moves the loop
                // forward.
                eSet = evalRecord.getRelatedRecords( relationName, occ++ );
                if ( eSet == null )
                {
                    setRelRecListNoData( rrs, rh );
                    // The continue passes through the finally block, which closes nothing here
                    // because eSet is null.
                    continue;
                }

                SecRecord relRecord = getFirstRelRecord( eSet, rh );

                if ( relRecord == null )
                {
                    // No usable related record for this occurrence; placeholders keep the columns
                    // aligned with the occurrence count.
                    setRelRecListNoData( rrs, rh );
                    continue;
                }

                // We cannot operate on secured relations that are
                // (1) non-occurring or (2) the occurrence is a specified
                // single occurring field.
                if ( userProfile != null && relRecord.areRelRecsSecured )
                {
                    // Returning null drops values already gathered from earlier occurrences; the
                    // caller turns this into a secured marker for the whole field.
                    return null;
                }

                // Get the current values
                firstRecordValues = getValues( rh, relRecord );

                // Set related call information before adding values if we choose to
                // store values in the future to use at runtime.
                final RelatedCallInformation relCallInfo = getBaseRelatedCallInfo( rh,  relRecord.evalRecord);

                // Each found occurrence replaces the call information, so the last occurrence that
                // had a record supplies it.
                rrs.setRelCallInfo( relCallInfo );
            }
            finally
            {
                if( eSet!=null )
                    eSet.close();
            }
            // Add values to array.
            addRecordValueToRRS(rrs, firstRecordValues);
        }
        return rrs;
    }

    /**
     * Appends the values of each field to the values already stored in the
     * related record list.
     */
    private void addRecordValueToRRS(RelatedRecordList rrs, Object[][] valueRecord)
    {
        if( valueRecord != null )
        {
            Object[][] rrsRecordValues = rrs.getFirstRecordValues();
            if ( rrsRecordValues == null )
            {
                rrs.setFirstRecordValues(valueRecord);
            }
            else
            {
                for( int a = 0; a < valueRecord.length; a++ )
                {
                    if( rrsRecordValues[a] != null )
                    {
                        Object[] row = new Object[rrsRecordValues[a].length +
                                                  valueRecord[a].length];

                        for( int b = 0; b < rrsRecordValues[a].length; b++ )
                        {
                            row[b] = rrsRecordValues[a][b];
                        }
                        for( int c = 0; c < valueRecord[a].length; c++ )
                        {
                            row[c + rrsRecordValues[a].length] = valueRecord[a][c];
                        }
                        rrsRecordValues[a] = row;
                    }
                    else
                        rrsRecordValues[a] = valueRecord[a];
                }
                rrs.setFirstRecordValues(rrsRecordValues);
            }
        }
    }


    /**
     * Builds the RelatedRecordList for a non-occurring relation.
     * If the related records are secured the return is null.
     */
    private RelatedRecordList buildNonOccuringRelation(final FieldHelper fh,
                                                       final EvalRecord evalRecord,
                                                       final RelationHelper rh)
        throws DmeException, IosSecurityException
    {
        // Filled with either a placeholder row or the first related record plus any one-to-many
        // extras, then returned for caching by the caller.
        final RelatedRecordList rrs = new RelatedRecordList();

        EvalSet eSet = null;
        final String relationName = rh.getRelation().getName();
        try
        {
            // Fetched without an occurrence index; the set is closed in the finally block on every
            // path.
            eSet = evalRecord.getRelatedRecords( relationName);

            if( eSet == null )
            {
                setRelRecListNoData( rrs, rh );
                return rrs;
            }

            SecRecord relRecord = getFirstRelRecord( eSet, rh );

            if( relRecord == null )
            {
                setRelRecListNoData( rrs, rh );
                return rrs;
            }

            // We cannot operate on secured relations that are
            // (1) non-occurring or (2) the occurrence is a specified
            // single occurring field.
            if ( userProfile != null && relRecord.areRelRecsSecured  )
            {
                // Returned from inside the try, so the set is still closed before the caller
                // receives null.
                return null;
            }

            Object[][] firstRecordValues = getValues( rh, relRecord );

            // Set related call information before adding values if we choose to
            // store values in the future to use at runtime.
            final RelatedCallInformation relCallInfo = getBaseRelatedCallInfo( rh,  relRecord.evalRecord );

            rrs.setRelCallInfo( relCallInfo );

            // We are dealing with the case of a one to many relation.
            // Build the multi valued fields and store in the value object.
            final Object[][] modifiedValues = buildOneToManyRecordValues( fh, rh, rrs, eSet, firstRecordValues );

            // Replaces the stored values outright, which is safe because this list was created
            // fresh in this method.
            rrs.setFirstRecordValues( modifiedValues );
        }
        finally
        {
            if( eSet!=null )
                eSet.close();
        }
        return rrs;
    }

    /**
     * For one-to-many relations, stores up to otmMax related records as formatted rows. It then
     * reads the rest only to count them and to total numeric fields, and puts the count and total
     * results into the first-record value columns.
     */
    private Object[][] buildOneToManyRecordValues( FieldHelper fh, RelationHelper rh,
                                                   RelatedRecordList rrs, EvalSet eSet,
                                                   Object[][] recordValues )
        throws IosSecurityException
    {
        Object[][] firstRecordValues = recordValues;
        SecRecord relRecord = null;

        // Build the values of one to many relations.
        if ( rh.isOneToMany() && relMgr.otmMax > 0 )
        {
            if ( log.isDebugEnabled() )
                log.debug( STATUS + fh.getRequestedName() + " is OTM" );

            // Setup related record access
            FieldHelper[] cntHelpers = rh.getCntHelpers();
            FieldHelper[] totHelpers = rh.getTotHelpers();
            BigInteger[][] totalValues = null;

            if ( totHelpers.length > 0 )
            {
                // Each total helper gets one BigInteger per occurrence, starting at zero and then
                // seeded with the first related record's values.
                totalValues = new BigInteger[totHelpers.length][];
                for ( int i = 0; i < totHelpers.length; i++ )
                {
                    FieldHelper totHelper = totHelpers[i];
                    totalValues[i] = new BigInteger[totHelper.getOccurrences()];
                    Arrays.fill(totalValues[i], BigInteger.ZERO);
                    totalFieldValues(totHelper, firstRecordValues[totHelper.thisRelIndex], totalValues[i]);
                }
            }

            // Whether the related records themselves are kept.
            boolean saveRelatedRecords = true;

            // If cntHelpers + totHelpers equals the total field helpers
            // don't keep the actual record value, just track the counts.
            if ( rh.getFieldHelpers().length ==
                 ( cntHelpers.length + totHelpers.length ))
            {
                saveRelatedRecords = false;
            }

            // We are saving all the related records into the RelatedRecordList
            if ( saveRelatedRecords )
            {
                // The first related record is stored as a formatted row before any further records
                // are read.
                final String  formattedValues[][] = getRelFormattedValues( rh, firstRecordValues );
                // Store the justified values for one to many record values.
                final RelatedRecord relatedRecord = new RelatedRecord( formattedValues );
                rrs.addRelatedRecord( relatedRecord );
            }

            // Starts the walk at the next related record; getNextRelRecord returns a SecRecord
            // with a null evalRecord at the end.
            relRecord = getNextRelRecord( eSet, eSet.nextEval(), rh );
            int relRecCnt = 1;
            // relRecCnt starts at 1 for the first related record, which is already stored. The
            // loop runs while a usable record was found. Without security checks, any remaining
            // record counts; otherwise the record needs a security result and must not have been
            // skipped as secured. Example with otmMax 3: records two and three are stored, then
            // the fourth is fetched. relRecCnt reaches 3, so the loop stops with the fourth record
            // held in relRecord but not stored.
            for ( ;
                  ((userProfile == null || ! secured) && relRecord.evalRecord !=null) ||
                  ( relRecord.secResult != null && ! relRecord.areRelRecsSecured );
                  relRecCnt++, relRecord = getNextRelRecord( eSet, eSet.nextEval(), rh ) )
            {
                if ( log.isDebugEnabled() ) log.debug( STATUS + String.valueOf(relRecCnt) + "/" + relMgr.otmMax );

                // At the limit the loop ends with the next usable record still in relRecord; it is
                // neither stored nor totaled here.
                if ( relRecCnt == relMgr.otmMax )
                    break;

                // Values for records after the first go through the same security and occurrence
                // rules as the first one.
                Object[][] values = getValues( rh, relRecord );

                if ( totHelpers.length > 0 )
                {
                    for ( int i = 0; i < totHelpers.length; i++ )
                    {
                        FieldHelper totHelper = totHelpers[i];
                        totalFieldValues( totHelper, values[totHelper.thisRelIndex], totalValues[i]);
                    }
                }

                if ( saveRelatedRecords )
                {
                    String formattedValues[][] = getRelFormattedValues( rh, values );
                    final RelatedRecord relatedRecord = new RelatedRecord( formattedValues );
                    rrs.addRelatedRecord( relatedRecord );
                }
            }

            // Set 'Next' attributes
            if ( ((userProfile == null || ! secured) && relRecord.evalRecord !=null) ||
                 ( relRecord.secResult != null && ! relRecord.areRelRecsSecured ) )
            {
                RelatedCallInformation relCallInfo = rrs.getRelatedCallInformation();
                relCallInfo = addNextCallInfo( relCallInfo, rh, relRecord.evalRecord);
                rrs.setRelCallInfo( relCallInfo );
            }

            // Replace field helpers with counts or totals
            if ( cntHelpers.length > 0 || totHelpers.length > 0 )
            {
                // Continues past the stored page, so counts and totals cover every usable related
                // record, not just those kept. Example: otmMax 3 with 7 records stores 3 and ends
                // with relRecCnt 7.
                for ( ; ((userProfile == null || ! secured) && relRecord.evalRecord !=null) ||
                        ( relRecord.secResult != null && ! relRecord.areRelRecsSecured );
                        relRecord = getNextRelRecord( eSet, eSet.nextEval(), rh ) )
                {
                    // Security is checked per record here, so one related record can contribute
                    // zero for a field that another contributes in full.
                    final Set secFields = SecurityManager.getSecuredFields( relRecord.secResult );
                    if( secFields != SecurityManager.EMPTY_SET &&
                        log.isDebugEnabled() )
                    {
                        log.debug( STATUS +  "Related Secured Fields = " +
                                   Arrays.asList( secFields.toArray( new String[0] ) ) );
                    }

                    if ( totHelpers.length > 0 )
                    {
                        for ( int i = 0; i < totHelpers.length; i++ )
                        {
                            final FieldHelper totHelper = totHelpers[i];
                            Object[] fieldValues;

                            if ( secFields.contains( totHelper.getFieldName() ) )
                            {
                                // secured values are totaled as zero
                                fieldValues = getSecuredValues( totHelper, secFields, relRecord );
                            }
                            else
                            {
                                fieldValues = relRecord.evalRecord.getFieldValue( totHelper.getNumber() );
                            }

                            totalFieldValues( totHelper, fieldValues, totalValues[i] );
                        }
                    }

                    // relRecCnt keeps counting on from the first loop, giving the full number of
                    // usable related records.
                    relRecCnt++;
                }

                for( int i=0; i < cntHelpers.length; i++ )
                {
                    // Every occurrence of a count column gets the same Integer, the total number
                    // of usable related records.
                    firstRecordValues[cntHelpers[i].thisRelIndex] =
                        new Integer[cntHelpers[i].getOccurrences()];
                    for ( int j = 0; j < cntHelpers[i].getOccurrences(); j++ )
                    {
                        firstRecordValues[cntHelpers[i].thisRelIndex][j] = new Integer( relRecCnt );
                    }
                }

                for( int i=0; i < totHelpers.length; i++ )
                {
                    // The total column then holds BigIntegers, which getPrimaryFormattedValues
                    // formats through its isTot branch.
                    firstRecordValues[totHelpers[i].thisRelIndex] = totalValues[i];
                }
            }
        }
        return firstRecordValues;
    }


    /**
     * Adds each occurrence's value to the running BigInteger total; a secured marker, for the
     * whole field or for one occurrence, adds zero. Example: running 125 plus field "40" gives
     * 165. A string that is not a plain integer makes the BigInteger constructor throw
     * NumberFormatException.
     */
    private static void totalFieldValues(final FieldHelper totHelper,
                                   final Object[] fieldValues,
                                   final BigInteger[] totalValues)
    {
        if( fieldValues == SecurityManager.SECURED_FIELD )
        {
            for ( int i = 0; i < totHelper.getOccurrences(); i++ )
            {
                totalValues[i] = totalValues[i].add(BigInteger.ZERO);
            }
        }
        else
        {
            for ( int i = 0; i < totHelper.getOccurrences(); i++ )
            {
                if( fieldValues[i] == SecurityManager.SECURED_FIELD )
                {
                    totalValues[i] = totalValues[i].add( BigInteger.ZERO);
                }
                else
                {
                    final Object o = fieldValues[i];
                    final String s = DBUtil.getLawString( o );
                    final BigInteger bi = new BigInteger( s );

                    totalValues[i] = totalValues[i].add( bi );
                }
            }
        }
    }


    /**
     * Returns null only when no record was found and none was skipped for security. If every
     * record was skipped as secured, it returns a SecRecord with areRelRecsSecured true and no
     * evalRecord, which callers treat as fully secured when a profile is present.
     */
    private SecRecord getFirstRelRecord( final EvalSet evalSet,  final RelationHelper rh)
        throws IosSecurityException
    {
        EvalRecord evalRecord = evalSet.firstEval();
        final SecRecord relRecord = getNextRelRecord( evalSet, evalRecord, rh );
        if ( ! relRecord.areRelRecsSecured
                && relRecord.evalRecord == null && relRecord.secResult == null )
            return null;
        else
            return relRecord;
    }

    /**
     * Returns a SecRecord (with no eval record if there are no more records found)
     * and a boolean (areRelRecsSecured) that indicates if the related
     * record are secured.
     */
    private SecRecord getNextRelRecord( final EvalSet evalSet,
                                        EvalRecord evalRecord,
                                        final RelationHelper rh)
        throws IosSecurityException
    {
        SecRecord record = new SecRecord();
        while( evalRecord != null && record.evalRecord==null)
        {
            // Security Result
            IosSecurityResult secResult = null;
            // With security off, the first record is accepted as it is and secResult stays null,
            // which the one-to-many loops handle through their unsecured branch.
            if ( secured && userProfile != null )
            {
                // Dervive DIG Security Access
                secResult = secMgr.isTableDataSecured( dataArea, systemCode,  evalSet.getDBFile(),
                                                       rh.getFieldNameSet(), evalRecord, userProfile );

                //  If record has restricted read access don't include in return set.
                if( secResult.isNoAccess() )
                {
                    if ( log.isDebugEnabled() )
                    {
                        try
                        {
                            log.debug( ERROR + " <secResult:No Access> User (" +
                                    userProfile.getId() + ") has no access on " +
                                    dataArea + "/" + systemCode );
                        }
                        catch( AgentException e)
                        {
                            log.debug( ERROR + "Exception occured while getting Id of User." );
                        }
                    }
                    record.areRelRecsSecured = true;
                    evalRecord = evalSet.nextEval();
                    continue;
                }
                // Skip records whose key fields are secured.
                else if ( ! secResult.isAllAccess()
                          && secMgr.isKeyFieldSecured( secResult.getSecuredFields(), rh.getRelKeyFieldNameSet() ) )
                {
                    if ( log.isDebugEnabled() ) log.debug( ERROR + "KeyField secured: NO Access" );
                    record.areRelRecsSecured = true;
                    evalRecord = evalSet.nextEval();
                    continue;
                }

                // Secured Values filter
                if( filterMgr != null
                    && relMgr.getFilterRelationHelper( rh.getRelation().getName() ) != null )
                {
                    Set secFields = SecurityManager.getSecuredFields( secResult );

                    if ( ! filterMgr.isRelRecValid( evalRecord, rh, secFields ) )
                    {
                        if ( log.isDebugEnabled() )
                            log.debug( ERROR + "Filter does not match or is secured: NO Access" );

                        record.areRelRecsSecured = true;
                        evalRecord = evalSet.nextEval();
                        continue;
                    }
                }
                record.areRelRecsSecured = false;
            }
            // Setting evalRecord ends the while loop; an end-of-set leaves it null as the stop
            // signal for callers.
            record.evalRecord = evalRecord;
            record.secResult = secResult;
        }
        return record;
    }

    /**
     * Retrieves the values for the relation's fields from the related record.
     * Secured fields get secured values; count fields are set later.
     */
    private Object[][] getValues( final RelationHelper rh, SecRecord relRecord )
        throws IosSecurityException
    {
        final FieldHelper fieldHelpers[] = rh.getFieldHelpers();
        final Set secFields = SecurityManager.getSecuredFields( relRecord.secResult);
        final Object values[][] = new Object[fieldHelpers.length][];

        for( int i=0; i < fieldHelpers.length; i++ )
        {
            final String fieldName = fieldHelpers[i].getFieldName();

            if ( secFields.contains( fieldName ) )
            {
                // Secured fields become markers for the whole field or for single occurrences, as
                // in the primary read loop.
                values[i] = getSecuredValues( fieldHelpers[i], secFields, relRecord );
            }
            else if ( ! fieldHelpers[i].isCnt() ) // cnt is set after all records are counted
            {
                values[i] = relRecord.evalRecord.getFieldValue( fieldHelpers[i].getNumber() );
                if ( fieldHelpers[i].getRequestedOccurrence() == ALL )
                {
                    if ( fieldHelpers[i].getRelationOccurrences() > 1 )
                        values[i] = new Object[] { values[i][ 0 ] };
                }
                else
                {
                    if ( fieldHelpers[i].getRelationOccurrences() > 1 )
                        values[i] = new Object[] { values[i][ 0 ] };
                    else
                        values[i] = new Object[] { values[i][ fieldHelpers[i].getRequestedOccurrence() - 1] };
                }

                if ( fieldHelpers[i].isXlt() )
                {
                    if ( log.isDebugEnabled() )
                        log.debug( STATUS + "Before xlting: field=" + fieldHelpers[i].getFieldName() + " values[" + i + "][0] = " + values[i][0] );

                    // The copy keeps the translated strings out of the array returned by
                    // getFieldValue.
                    copyArray( values, i );
                    for ( int j = 0; j < values[i].length; j++ )
                    {
                        values[i][j] = fieldHelpers[i].getXltValue( DBUtil.getLawString( values[i][j] ) );
                    }
                }
            }
        }

        // Count columns are left null here and filled later by buildOneToManyRecordValues.
        return values;
    }

    /**
     * Replaces values[i] with a shallow copy of itself so the elements can be overwritten without
     * touching the source array.
     */
    private static void copyArray( Object[][] values, int i )
    {
        final Object tmp[] = values[i];
        values[i] = new Object[tmp.length];
        System.arraycopy( tmp, 0, values[i], 0, tmp.length );
    }

    /**
     * Formats each ValueRecord into a Record in list order, then reverses the list unless a
     * reverse was requested; metadata is built from the managers left over from the query.
     */
    private RecordSet buildRecordSet( DmeRequest dmeRequest, List valueSet )
    {
        final List<Record> records = new ArrayList<Record>( valueSet.size() );
        Iterator i = valueSet.iterator();
        while ( i.hasNext() )
        {
            Record record = buildRecord( (ValueRecord)i.next() );
            records.add( record );
        }

        final MetaData metaData = buildMetaData( fieldMgr.getFieldHelpers(), dmeRequest );
        if (! isDoReverse)
            Collections.reverse( records );

        return new RecordSet( records, metaData );
    }


    /**
     * Returns a RecordSet with only one calculated record.
     * @throws DmeException if totalling was incorrectly invoked.
     */
    private RecordSet buildTotalRecordSet( DmeRequest dmeRequest, List valueSet ) throws DmeException
    {
        // Totals are computed from all gathered rows by the total manager, which also formats them
        // with the same formatter and output mode.
        List totalRecords = new ArrayList(1);

        totalRecords = totalMgr.getTotalingRecords( valueSet, fieldMgr, formatter, isXml );
        final MetaData metaData = buildMetaData( fieldMgr.getFieldHelpers(), dmeRequest );

        return new RecordSet( totalRecords, metaData );
    }

    /**
     * Values are formatted per field helper; key values are turned into strings with toString and
     * kept in their order.
     */
    private Record buildRecord( ValueRecord valueRecord )
    {
        Object values[][] = valueRecord.getValues();
        Object keyValues[] = valueRecord.getKeyValues();

        String[][] recValues = getPrimaryFormattedValues( fieldMgr.getFieldHelpers(), values );

        String[] recKeyValues = new String[ keyValues.length ];

        for (int i = 0; i < keyValues.length; i++)
        {
            recKeyValues[i] = keyValues[i].toString();
        }

        return new Record( recValues, recKeyValues, valueRecord.getRelatedRecords() );
    }


    /**
     * Returns an array of justified strings for the primary file.
     */
    private String[][] getPrimaryFormattedValues( final FieldHelper fieldHelpers[], final Object[][] values )
    {
        final String formattedValues[][] = new String[values.length][];
        for( int i = 0; i < fieldHelpers.length; i++ )
        {
            final FieldInfo fieldInfo = fieldHelpers[i].getFieldInfo();
            final Object[] occValues = values[i];
            formattedValues[i] = new String[fieldHelpers[i].getOccurrences()];
            if ( occValues == SecurityManager.SECURED_FIELD )
            {
                if ( !isXml )
                {
                    formattedValues[i][0] = getCsvSecuredValue( fieldHelpers[i] );
                }
                else
                {
                    formattedValues[i][0] = SecurityManager.SECURED_VALUE;
                }
            }
            else
            {
                for ( int j = 0; j < fieldHelpers[i].getOccurrences(); j++ )
                {
                    if ( occValues[j] == NO_DATA )
                    {
                        formattedValues[i][j] = "";
                    }
                    else if ( occValues[j] == SecurityManager.SECURED_FIELD )
                    {
                        if ( !isXml )
                        {
                            formattedValues[i][j] = getCsvSecuredValue( fieldHelpers[i] );
                        }
                        else
                        {
                            formattedValues[i][j] = SecurityManager.SECURED_VALUE;
                        }
                    }
                    else if ( fieldHelpers[i].isXlt() )
                    {
                        // Translated values are already strings and are not formatted again.
                        formattedValues[i][j] = (String) occValues[j];
                    }
                    else if ( fieldHelpers[i].isCnt() )
                    {
                        final Integer cnt = (Integer)occValues[j];
                        formattedValues[i][j] = String.valueOf( cnt.intValue() );
                    }
                    else if ( fieldHelpers[i].isTot() )
                    {
                        final String v = String.valueOf( occValues[j] );
                        // The width is the larger of the total's digit count and the field's
                        // format size, so a total "1234567" on a field of size 5 is formatted to
                        // width 7.
                        final int longest = Math.max( v.length(), fieldInfo.getFormatSize() );
                        formattedValues[i][j] = formatter.format(
                                fieldInfo.getElementType(), longest,
                                fieldInfo.getDecimalSize(), v, isXml );
                    }
                    else
                    {
                        final Object o = occValues[j];
                        final String v = DBUtil.getLawString( o );
                        // Fields flagged as no-format keep the raw string.
                        if( ! fieldHelpers[i].isNoFmt() )
                            formattedValues[i][j] = formatter.format(
                                    fieldInfo.getElementType(),
                                    fieldInfo.getFormatSize(),
                                    fieldInfo.getDecimalSize(),
                                    v, isXml );
                        else
                            formattedValues[i][j] = v;
                    }
                }
            }
        }
        return formattedValues;
    }

    /**
     * Returns an array of justified strings for the valid ret fields in a
     * relation.
     */
    private String[][] getRelFormattedValues( final RelationHelper rh, final Object[][] values )
    {
        final int cntHelpers = rh.getCntHelpers().length;
        final FieldHelper[] fieldHelpers = rh.getFieldHelpers();
        final String formattedValues[][] = new String[fieldHelpers.length - cntHelpers - rh.getTotHelpers().length][];
        int formattedIdx = 0;
        for( int i = 0; i < fieldHelpers.length; i++ )
        {
            if ( !fieldHelpers[i].isCnt() && !fieldHelpers[i].isTot() )
            {
                final FieldInfo fieldInfo = fieldHelpers[i].getFieldInfo();
                final Object[] occValues = values[i];
                formattedValues[formattedIdx] = new String[fieldHelpers[i].getOccurrences()];
                if ( occValues == SecurityManager.SECURED_FIELD )
                {
                    if ( !isXml )
                    {
                        formattedValues[formattedIdx][0] = getCsvSecuredValue( fieldHelpers[i] );
                    }
                    else
                    {
                        formattedValues[formattedIdx][0] = SecurityManager.SECURED_VALUE;
                    }
                }
                else
                {
                    for ( int j = 0; j < fieldHelpers[i].getOccurrences(); j++ )
                    {
                        if ( occValues[j] == NO_DATA )
                        {
                            formattedValues[formattedIdx][j] = "";
                        }
                        else if ( occValues[j] == SecurityManager.SECURED_FIELD )
                        {
                            if ( !isXml )
                            {
                                formattedValues[formattedIdx][j] = getCsvSecuredValue( fieldHelpers[i] );
                            }
                            else
                            {
                                formattedValues[formattedIdx][j] = SecurityManager.SECURED_VALUE;
                            }
                        }
                        else if ( fieldHelpers[i].isXlt() )
                        {
                            formattedValues[formattedIdx][j] = (String) occValues[j];
                        }
                        else
                        {
                            final Object o = occValues[j];
                            final String v = DBUtil.getLawString( o );
                            if ( ! fieldHelpers[i].isNoFmt() )
                                formattedValues[formattedIdx][j] = formatter.format(
                                        fieldInfo.getElementType(),
                                        fieldInfo.getFormatSize(),
                                        fieldInfo.getDecimalSize(),
                                        v, isXml );
                            else
                                formattedValues[formattedIdx][j] = v;
                        }
                    }
                }
                formattedIdx++;
            }
        }
        return formattedValues;
    }


    /**
     * Collects paging keys, relation names and flags from the managers and the request, so it
     * gives correct keys only after executeInternalRequest has run.
     */
    private MetaData buildMetaData( FieldHelper[] fields, DmeRequest dmeRequest )
    {
        final MetaData metaData = new MetaData( dmeRequest.getProductLine(), dmeRequest.getFileName(), fields, indexName );
        metaData.setKeyFieldHelpers( fieldMgr.getKeyFieldHelpers() );
        metaData.setRelationNames( relMgr.getRelationNames() );
        metaData.setTotalingQuery( totalMgr != null );
        metaData.setNextKeyValues( keyMgr.getNextKeyValues() );
        metaData.setPreviousKeyValues( keyMgr.getPrevKeyValues() );
        metaData.setQueryString( dmeRequest.getMetaDataQueryString() );
        metaData.setReloadKeyValues( keyMgr.getReloadKeyValues() );
        metaData.setSorting( dmeRequest.getSortFieldNames(), dmeRequest.isSortAsc() );
        metaData.setUseDelimited( dmeRequest.useDelimited() );
        metaData.setXCols( dmeRequest.isXCols() );
        metaData.setXIda( dmeRequest.isXIda() );
        metaData.setXKeys( dmeRequest.isXKeys() );
        metaData.setXNext( dmeRequest.isXNext() );
        metaData.setXRels( dmeRequest.isXRels() );
        metaData.setXRecordCount( xRecordCount );
        metaData.setLanguage( dmeRequest.getLanguage() );

        // The object-rule lookup runs only when the XIda option is set.
        if ( dmeRequest.isXIda() )
            metaData.setHasObjectRules( hasObjRulesForFile( dmeRequest.getFileName() ) );

        return metaData;
    }

    /**
     * Returns false when the rule collection cannot be loaded or the check throws; both errors are
     * logged, not propagated.
     */
    private boolean hasObjRulesForFile( String fileName )
    {
        boolean hasObjRulesForFile = false;

        if (drillRuleCache == null)
        {
            drillRuleCache = DrillRuleCache.getInstance();
        }
        if (objRuleCollection == null)
        {
            try
            {
                objRuleCollection = drillRuleCache.getObjRuleCollection( dataArea, locale );
            }
            catch (ActionException ae)
            {
                if ( log.isErrorEnabled() )
                    log.error( ERROR + "Exception encountered while loading object rule collection for " +
                            locale + "." );
            }
        }

        if ( objRuleCollection == null )
        {
            if ( log.isDebugEnabled() )
                log.debug( STATUS + "No object rule collection found." );
        }
        else
        {
            try
            {
                hasObjRulesForFile = objRuleCollection.hasRulesForFile( fileName, dataArea, userProfile );
            }
            catch (ActionException ae)
            {
                if ( log.isErrorEnabled() )
                    log.error( ERROR + "Exception encountered while checking rules for file " +
                            fileName + "." );
            }
        }

        return hasObjRulesForFile;
    }

    /**
     * Returns a RelatedCallInfo that contains the information to initialize
     * the information to construct a GET call on a related object.
     * @param relHelper a Relation Helper
     * @param firstRelRec the first eval record related to the eval set
     * or null if there are no related records
     */
    private RelatedCallInformation getBaseRelatedCallInfo( final RelationHelper relHelper,
                                                           final EvalRecord firstRelRec )
    {
        RelatedCallInformation relatedCallInfo = null;

        final Relation relation = relHelper.getRelation();
        final String relFileName = relation.getFileName();
        final FileInfo relFileInfo = relation.getFileInfo();
        final String[] relKeyFieldNames = relHelper.getRelKeyFieldNames();
        String[] primaryBegKeyVals = new String[ relKeyFieldNames.length ];
        final String[] relFieldNames = relHelper.getRelFieldNames();

        if ( firstRelRec != null )
        {
            primaryBegKeyVals = getBeginKeyValues( relFileInfo, relKeyFieldNames, firstRelRec );
        }
        else
        {
            primaryBegKeyVals = getBeginKeyValues( relFileInfo, relKeyFieldNames );
        }

        relatedCallInfo = new RelatedCallInformation( dataArea, relFileName, relFieldNames,
                                                      relFileInfo.getIndexName( relation.getIndexNumber() ),
                                                      primaryBegKeyVals);
        // The rule lookup is done only when the relation manager asks for it through xRels.
        if ( relMgr.xRels )
            relatedCallInfo.setHasObjectRules( hasObjRulesForFile( relFileName ) );

        return relatedCallInfo;
    }

    /**
     * Adds the information for a call to IOS that fetches the next
     * related records.
     * @param relHelper a Relation Helper
     * @param lastRelRec the last eval record related to the eval set
     */
    private RelatedCallInformation addNextCallInfo( RelatedCallInformation relCallInfo,
                                                    final RelationHelper relHelper,
                                                    final EvalRecord lastRelRec )
    {
        final Relation relation = relHelper.getRelation();
        final FileInfo relFileInfo = relation.getFileInfo();
        final String[] relKeyFieldNames = relHelper.getRelKeyFieldNames();
        final String keyValues[] = getKeyValues( relFileInfo, relation.getFields(), relKeyFieldNames,
                                                 lastRelRec );
        final String beginKeyValues[] = getBeginKeyValues( relFileInfo, relKeyFieldNames, lastRelRec );

        relCallInfo.setKeyValues( keyValues );
        relCallInfo.setBeginKeyValues( beginKeyValues );
        relCallInfo.setMax( relMgr.otmMax );

        if( relMgr.xNext )
            relCallInfo.setHasRelatedNext( true );

        return relCallInfo;
    }

    /**
     * Returns the begin key values of a relation.
     * @param relFileInfo the file that the field names described
     * @param relKeyFieldNames the field names to get the information on
     * @param evalRecord the record to read the values from
     * @return array of key values
     */
    private String[] getBeginKeyValues( FileInfo relFileInfo,
                                        String[] relKeyFieldNames,
                                        final EvalRecord evalRecord )
    {
        final String beginKeyVals[] = new String[relKeyFieldNames.length];
        for( int i=0; i < relKeyFieldNames.length; i++ )
        {
            final FieldInfo relFldInfo = relFileInfo.getFieldInfo( relKeyFieldNames[i] );

            Object value = evalRecord.getFieldValue( relKeyFieldNames[i] )[0];
            beginKeyVals[i] = DBUtil.getLawString( value );

            if ( ! relFldInfo.isDate() && ! relFldInfo.isTime() )
            {
                beginKeyVals[i] = formatter.format(
                    relFldInfo.getElementType(),
                    relFldInfo.getFormatSize(),
                    relFldInfo.getDecimalSize(),
                    beginKeyVals[i], isXml ).trim();
            }
        }
        return beginKeyVals;
    }

    /**
     * Returns the begin key values of a relation.
     * @param relFileInfo the file that the field names described
     * @param relKeyFieldNames the field names to get the information on
     * @return array of key values
     */
    private static String[] getBeginKeyValues( FileInfo relFileInfo, String[] relKeyFieldNames )
    {
        final String beginKeyVals[] = new String[relKeyFieldNames.length];
        for( int i=0; i < relKeyFieldNames.length; i++ )
        {
            final FieldInfo relFldInfo = relFileInfo.getFieldInfo( relKeyFieldNames[i] );
            if( relFldInfo.getElementType() == 1 )
            {   // Distinguish between No Data and requested next value
                beginKeyVals[i] = "0";
            }
            else
            {   // other types are set to missing values
                beginKeyVals[i] = "";
            }
        }
        return beginKeyVals;
    }

    /**
     * Returns the values of a the key values of a relation.
     * @param relFileInfo the file that the field names described
     * @param relFields the RelationFields to get the information on
     * @return array of key values
     */
    private String[] getKeyValues( final FileInfo relFileInfo, final RelationField[] relFields,
                                   final String relKeyFieldNames[], EvalRecord evalRecord )
    {
        final String keyValues[] = new String[relFields.length];
        for( int i=0; i < relFields.length; i++ )
        {
            final FieldInfo relFldInfo = relFileInfo.getFieldInfo( relKeyFieldNames[i] );
            Object value = evalRecord.getFieldValue( relKeyFieldNames[i] )[0];
            keyValues[i] = DBUtil.getLawString( value );

            if ( ! relFldInfo.isDate() && ! relFldInfo.isTime() )
            {
                keyValues[i] = formatter.format(
                    relFldInfo.getElementType(),
                    relFldInfo.getFormatSize(),
                    relFldInfo.getDecimalSize(),
                    keyValues[i], isXml ).trim();
            }
        }
        return keyValues;
    }

    /**
     * Format the secured value as a run of '#' as wide as the formatted field.
     */
    private static String getCsvSecuredValue( final FieldHelper fh )
    {
        final FieldInfo fi = fh.getFieldInfo();
        int size = fh.isXlt() ? fi.getXltSize() : fi.getFormatSize();

        switch ( fi.getElementType() )
        {
            case 2 :
            case 18 :
            case 33 :
                size++;
                if ( fi.getDecimalSize() > 0 ) size++;
        }

        final StringBuffer sb = new StringBuffer( size );
        while ( sb.length() < size ) sb.append( "############" );

        return sb.substring( 0, size );
    }

    /**
     * Return the secured value default.
     */
    private static Object[] getSecuredValues( final FieldHelper fh, final Set securedFields,
                                        final SecRecord record )
    {
        final int occurs = fh.getOccurrences();
        Object[] secValues;

        if ( fh.getOccurrences() == 1 )
            secValues = SecurityManager.SECURED_FIELD;
        else
        {
            secValues = new Object[ occurs ];
            if ( securedFields.contains( fh.getFieldName() + "-ALL" ) )
                Arrays.fill( secValues, SecurityManager.SECURED_FIELD );
            else
            {
                for ( int j = 0; j < occurs; j++ )
                {
                    if ( securedFields.contains( fh.getFieldName() + '-' + j ) )
                        secValues[j] = SecurityManager.SECURED_FIELD;
                    else
                        secValues[j] = record.evalRecord.getFieldValue( fh.getNumber() )[j];
                }
            }
        }
        return secValues;
    }

    /**
     * Return the secured value default.
     */
    private static Object[] getSecuredValues( final FieldHelper fh )
    {
        final Object secValues[] = new Object[ fh.getOccurrences() ];
        Arrays.fill( secValues, SecurityManager.SECURED_FIELD );
        return secValues;
    }

    /**
     * Logs only; nothing here changes the keys or the filter.
     */
    private void debugKeyFilterInfo( final int indexNbr, final DBKey[] keys,
                                     final DBKey startRangeKey, final DBKey endRangeKey,
                                     final DBFilter dbFilter )
    {
        if ( log.isDebugEnabled() )
        {
            log.debug( STATUS + "indexNbr = " + indexNbr );
            log.debug( STATUS + "rangeCols = " + keyMgr.getRangeCols() );
            if (keys != null)
            {
                for (int i = 0; i < keys.length; i++)
                {
                    log.debug( STATUS + "keys[" + i + "] = '" + keys[i].toString() + '\'' );
                }
            }
            if (startRangeKey == null)
            {
                log.debug( STATUS +  "startRangeKey is null" );
            }
            else
            {
                log.debug( STATUS + "startRangeKey = '" + startRangeKey.toString() + '\'' );
            }
            if (endRangeKey == null)
            {
                log.debug( STATUS + "endRangeKey is null" );
            }
            else
            {
                log.debug( STATUS + "endRangeKey = '" + endRangeKey.toString() + '\'' );
            }

            if (dbFilter != null) {
                log.debug( STATUS + "DBFilter = '" + dbFilter.toString() + '\'' );
            }
            else {
                log.debug( STATUS + "DBFilter is null." );
            }
        }
    }

    /**
     * Contains an EvalRecord and the IosSecurityResult for the primary record.
     */
    class SecRecord
    {
        /**
         * A null evalRecord marks the end of a related-record scan; secResult stays null when
         * security is off.
         */
        EvalRecord evalRecord;
        IosSecurityResult secResult;

        // applies to any multiples of relations (e.g. 1:M)
        boolean areRelRecsSecured;
    }

    /**
     * Synchronized with getStatus and cancel so a status change made on one thread is seen by the
     * read loop on another.
     */
    private synchronized void setStatus(int _status)
    {
        status = _status;
    }

    /**
     * Returns one of the AsyncActionStatus values set during the request: READY, RUNNING, COMPLETE
     * or CANCELLED.
     */
    public synchronized int getStatus()
    {
        return status;
    }

    /**
     * Reports the number of rows added so far by the read loop.
     */
    public synchronized int getProgress()
    {
        return recordCount;
    }

    private synchronized void setProgress(int _recordCount)
    {
        recordCount = _recordCount;
    }

    /**
     * Sets CANCELLED, which the read loop checks before each record.
     */
    public synchronized void cancel()
    {
        setStatus(AsyncActionStatus.CANCELLED);
    }
}
