/*
 * Runs one request against a token's transaction and turns the outcome into an XML response.
 * invoke first copies the request parameters into instance fields (setAttributes), builds a
 * DynamicCrtioMsg for the token, resolves the function code, applies the user's locale settings
 * and checks token security. It then either submits a batch JobRequest or runs an online
 * transaction through createCrtioBuffer. That path may replay cached transaction bytes or run an
 * inquire first, checks field-level security and the hidden key, and invokes the program through a
 * LatmWrapper. The outcome is collected into fields by setupValidReturn or setupInvalidReturn and
 * copied into the arrays that getTransactionXml reads. The static security runtime assigned during
 * the token check is used by every later step.
 */
package com.lorrovia.tesla.exec;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.AgentRuntimeException;
import com.lorrovia.ios.agent.ExceptionXmlFormat;
import com.lorrovia.ios.agent.Session;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.ConfigManager;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.security.laua.DataAccess;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.lawsec.api.LawsonSecurity;
import com.lorrovia.lawsec.authen.LSFSecurityAuthenException;
import com.lorrovia.lawsec.interfaces.LSFConfiguration;
import com.lorrovia.lawsec.util.LocalizedException;
import com.lorrovia.rdtech.crtio.CrtioDataBuffer;
import com.lorrovia.rdtech.crtio.DynamicCrtioMsg;
import com.lorrovia.rdtech.crtio.PersistentTran;
import com.lorrovia.rdtech.crtio.Tran;
import com.lorrovia.rdtech.crtio.TranFld;
import com.lorrovia.rdtech.crtio.TranNotFoundException;
import com.lorrovia.rdtech.framework.LawsonContext;
import com.lorrovia.rdtech.util.Lawson;
import com.lorrovia.tesla.agent.TransactionException;
import com.lorrovia.tesla.batch.JobRequest;
import com.lorrovia.util.eli.LawsonLocale;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import net.sf.ehcache.CacheException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds per-request state in instance fields that the methods below read and write in a fixed
 * order. fldList, fldMap and the sFields vector are appended to and never cleared here, so each
 * call's output builds on what earlier calls on the same instance left. The static fields
 * (security runtime, ID counter, configuration flag) are shared by all instances.
 */
public class Tesla {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/exec/Attic/Tesla.java,v 1.3.2.1.2.30.2.1 2010/05/27 05:10:43 builduser Exp $";

    /**
     * Values of evtType, chosen from the _EVT parameter. NOEVT stays in place when _EVT is absent.
     */
    private final static int NOEVT = 0;
    private final static int EVTADD = 1;
    private final static int EVTCHG = 2;
    /**
     * Message key that secureFieldsMatch passes to ExceptionXmlFormat.getMessage when a secured
     * field from the prior form is not secured on this FC.
     */
    private static final String KEYNBR_SEC_MISMATCH = "KEYNBR_SEC_MISMATCH";
    /**
     * Message key that secureFieldsMatch uses when the prior form's secured-field info has no ':'
     * or '/' from which to read the token.
     */
    private static final String BAD_TOKEN_SECURED_FLD_INFO = "BAD_TOKEN_SECURED_FLD_INFO";

    // Handler Properties
    private String productLine;
    private String dataArea;
    private String systemCode;
    private String token;
    private String programCode;
    private String language;
    /**
     * setAttributes always overwrites this: with "3" when _DATEFMT is absent, otherwise with "0",
     * "1" or "2" taken from the profile DateFormat. setLocaleInfo then copies it into the request
     * message.
     */
    private String dateFmt = "0";
    private boolean longFieldNames;
    private boolean allLongFieldNames;
    /**
     * Sent to getTransactionXml as bFields[3]. It is false only when _DTLROWS is FALSE.
     */
    private boolean emptyDetailRows = true;
    /**
     * When true, initDetailFlds is called after cached or inquired data is loaded into the request
     * message.
     */
    private boolean initDtlFlds = false;
    /**
     * Controls whether validate() runs before each invoke and whether an inquire error aborts the
     * request. It is set by _IGNREQD, and any value other than 0 or 1 leaves it as it was.
     */
    private boolean validateMsg;
    /**
     * Stays NOEVT unless _EVT names ADD or CHG. createCrtioBuffer treats EVTADD as "never reuse or
     * inquire" and EVTCHG as "inquire before the requested FC".
     */
    private int evtType = NOEVT;

    /**
     * Decided in createCrtioBuffer. It is true only when caching is on, a _TRANSID was sent, the
     * event is not ADD, and the FC is neither an add FC nor (without _INQREQ) an
     * inquire/next/previous FC.
     */
    private boolean useCachedData = false;
    /**
     * Starts as true for _EVT=CHG, is narrowed by createCrtioBuffer, and is cleared once cached
     * data has been loaded, so the inquire step then runs only when the cache had nothing.
     */
    private boolean evtInquire = false;
    /**
     * Follows _CACHE=TRUE, but invoke forces it to false when there is no Session, because cache
     * keys are built from the session id.
     */
    private boolean fCache = false;
    /**
     * Set when the cache has no bytes for the sent _TRANSID. It makes createCrtioBuffer issue a
     * fresh transaction ID instead of storing the reply under the stale one.
     */
    private boolean fBadTransID = false;
    /**
     * Set by _INQREQ=TRUE. It stops an inquire/next/previous FC from short-circuiting the cache
     * and inquire decision in createCrtioBuffer.
     */
    private boolean fInqReq = false; // special case, allow inquire when
    // program would allow add/change w/o it

    private String rtnType;

    // Response Properties
    private Map<String, String> fldMap = new HashMap<String, String>();
    /**
     * Response field names in the order they were added. fldMap holds the matching values for
     * get(name). Both are filled by setupValidReturn and setupInvalidReturn.
     */
    private List<String> fldList = new ArrayList<String>();
    /**
     * Turned on per request by doTFLogging. Every logStrMapCrtio and hexDumpByteArray call is
     * guarded by it.
     */
    private boolean fTouchFileLogging = false; 	// Logging options
    /**
     * Filled by setMsg (or by invoke's TransactionException handler). setReturnvals trims it into
     * sFields[0], so it must be non-null by then.
     */
    private String message;
    private String msgNbr;
    /**
     * Left at "001" unless setMsg sees a backslash message of category LAPM number 002, which sets
     * it to "002".
     */
    private String statusNbr = "001";
    /**
     * setRequestStr maps the message's CRT request code to a keyword. An empty value, which is
     * code '1', means setReturnvals sends no screen, window or FC entries.
     */
    private String requestStr = "";
    /**
     * Copied from the reply by setupValidReturn and sent as cFields[1].
     */
    private char dspFC;
    private String screen;
    /**
     * Copied from the reply by setupValidReturn and sent as cFields[0].
     */
    private char passFC;
    /**
     * Name or id of the field the response points at. It comes from the message's COBOL field
     * number, falling back to field 1 when that yields null.
     */
    private String fldNbr;
    /**
     * "window" or "form", from getIsScreenWindow in setupValidReturn. It is sent as sFields[7].
     */
    private String windowType;

    // For return data to recon
    Vector<String> sFields = new Vector<String>();
    /**
     * Index 0 holds passFC and index 1 holds dspFC. They are written only when requestStr is
     * non-empty.
     */
    char[] cFields = new char[2];
    /**
     * Indexes 0 to 3 hold longFieldNames, evtInquire, validateMsg and emptyDetailRows, in the
     * order getTransactionXml reads them.
     */
    boolean[] bFields = new boolean[4];

    // Transaction Objects
    private LatmWrapper latmTransaction = null;
    /**
     * Initially the _TRANSID parameter. createCrtioBuffer replaces it with getNextTransID when
     * caching and no usable ID exists, and then returns it to the caller through
     * replyMsg.setTransID.
     */
    private String transactionID = null;
    private Session session = null;
    /**
     * Created in invoke only when a Session is present and _CACHE=TRUE. getTranBytes and
     * storeTranBytes rely on it being set.
     */
    private LawsonCache<String, byte[]> tranIdCache = null;
    /**
     * Shared by all instances and changed only under the Tesla.class lock in getNextTransID. It
     * keeps IDs made in the same millisecond distinct.
     */
    private static int nextIDCounter = 0;

    /**
     * Assigned by every call to passedTokenSecurity. invokeBatch and createCrtioBuffer call it
     * afterwards, so createCrtioBuffer needs a prior token check on some instance.
     */
    private static IosSecurityRuntime iosSecurityRuntime = null;
    /**
     * Secured fields reported for the final reply in createCrtioBuffer. setTabInfo and
     * getTransactionXml receive it, and before that check it is null on a new instance.
     */
    private Set securedFlds;
    /**
     * Secured fields for the inquire FC, captured by the cache or inquire step. A blank incoming
     * value for one of them is refilled from the existing data, and a non-blank one is rejected.
     */
    private Set inqFCsecuredflds;
    /**
     * Secured fields for the requested FC, set only when that FC is not an inquire FC. The
     * cache/inquire comparison loop, the add-FC check and secureFieldsMatch all use it.
     */
    private Set fcSecuredflds;
    /**
     * Secured fields carried over from the previous form, as passed to invoke. Keys are field ids
     * or names. Each value is text holding a token between ':' and '/' and a byte offset:size
     * after '/'.
     */
    private Map<String, String> securedFormFields = null;

    private Log log = LogFactory.getLog(Tesla.class);
    /**
     * Named logger for touch-file output. The logging helpers write only when debug is enabled on
     * it.
     */
    private Log tfLog = LogFactory.getLog("com.lorrovia.tesla.exec.Tesla.tfLogging");

    private static final String STATUS = "[STATUS] ";
    private static final String ERROR = "[ERROR] ";
    
    
    // Keep track of whether the request sent to this application included a hidden key value.
    private boolean requestContainsHK = true; // if there is no entry in the map, assume it is true
    
    // If the _IGNHK value is sent on the request, turn the ignoreHK flag on.
    private boolean ignoreHK = false;

    /**
     * The constructor.
     */
    public Tesla()
    {
        // The unlocked check skips the lock once configuration is done. configureTesla re-checks
        // under its lock, so the global parameter is read at most once per class load.
        if (!teslaConfigured)
            configureTesla();
    }

    // Copies the response state into the arrays passed to getTransactionXml
    private void setReturnvals() {
        // Writes the response flags in the slot order that getTransactionXml expects.
        bFields[0] = longFieldNames;
        bFields[1] = evtInquire;
        bFields[2] = validateMsg;
        bFields[3] = emptyDetailRows;
        // add(index, …) inserts at fixed positions, so sFields must start empty for these indexes
        // to line up. message must already be non-null, which setMsg or the caller guarantees.
        sFields.add(0, message.trim());
        // Pads msgNbr to three digits, so "7" becomes "007".
        sFields.add(1, formatMsgNbr(msgNbr));
        sFields.add(2, statusNbr);
        sFields.add(3, fldNbr);
        sFields.add(4, rtnType);
        // Screen, window type and the pass and display FCs are sent only for non-normal CRT
        // requests, i.e. when setRequestStr produced a keyword.
        if (getRequestStr().length() > 0) {
            sFields.add(5, requestStr);
            sFields.add(6, screen);
            sFields.add(7, windowType);
            cFields[0] = passFC;
            cFields[1] = dspFC;
        }
    }

    /*
     * Invoke without a Session.
     */
    public StringBuffer invoke(Map<String, String> requestParams, UserProfile user) throws TransactionException,
            AgentException
            {
        // Runs without a Session, which makes invoke turn off caching even if _CACHE=TRUE. No
        // secured form fields are checked.
        return invoke(requestParams, user, null, null);
            }

    public StringBuffer invoke(Map<String, String> requestParams, UserProfile user, Session session) 
    throws TransactionException, AgentException
    {
        // Runs with a Session but without the previous form's secured fields, so secureFieldsMatch
        // is skipped.
        return invoke(requestParams, user, session, null);
    }

    /**
     * This method contains all of Tesla's logic.
     * 
     * @param requestParams
     *            Map containing the request parameters.
     * @param user
     *            the user profile.
     * @return the contents of the response to be returned to the client.
     * @throws TransactionException
     * @throws AgentException
     */
    public StringBuffer invoke(Map<String, String> requestParams, UserProfile user, Session session, 
    Map<String, String> securedFormFields) 
    throws TransactionException, AgentException
    {
        // token and dataArea still hold the previous call's values, or null, at this point,
        // because setAttributes has not run yet.
        if (log.isTraceEnabled())
            log.trace(STATUS + "Tesla.invoke() called for Token:" + token + " DataArea:" + dataArea);


        // When the per-user touch file exists, the raw request map is logged before any
        // processing.
        if (doTFLogging(user)) {
            fTouchFileLogging = true;
            logStrMapCrtio(null, requestParams, null);
        }

        // Stored before setAttributes because getTransIDSessionKey and the cache setup below read
        // them from the fields.
        this.session = session;
        this.securedFormFields = securedFormFields;

        StringBuffer rtnTran = null;
        DynamicCrtioMsg requestMsg = null;
        DynamicCrtioMsg appMsg = null;
        try {
            // Must come first. It sets productLine, token, the event and cache flags and dateFmt,
            // which every later step reads. A bad _PDL or _EVT throws while requestMsg is still
            // null, so the handler below rethrows it unchanged.
            setAttributes(requestParams, user);

            // A token with no transaction ends in TranNotFoundException, which is reported as
            // INVALID_PARAMETER_VALUE for _TKN.
            requestMsg = new DynamicCrtioMsg(productLine, token);
            // reusing variable programCode from Token
            programCode = requestMsg.getProgramCode();
            // systemCode and programCode are later passed to EnvMsg.getErrMsg to look up message
            // text.
            systemCode = requestMsg.getSystemCode();
            if (log.isDebugEnabled()) {
                log.debug(STATUS + "DynamicCrtioMsg (requestMsg) created for this Transaction");
                log.debug(STATUS + "Transaction Program Code = " + requestMsg.getProgramCode());
                log.debug(STATUS + "Transaction System Code = " + requestMsg.getSystemCode());
            }

            // Both conditions are needed because cache keys combine the transaction ID with the
            // session id. Without a session, fCache is cleared so createCrtioBuffer never reuses
            // or stores data.
            if (session != null && fCache)
            {
                tranIdCache = new LawsonCache<String, byte[]>(LawsonCacheManager.getInstance().getCache("tranIdCache"));
                requestMsg.setCache("TRUE");
            } else {
                fCache = false;
            }

            // A blank _TRANSID is treated like no ID.
            if (transactionID != null && transactionID.trim().length() > 0)
                requestMsg.setTransID(transactionID);

            // Get fc dynamically. Could be coded or translated.
            Tran tran = requestMsg.getTran();
            // getFc may rewrite the FC entry in requestParams to its short code. The same map is
            // later fed to setFlds and echoed in error responses.
            String fc = getFc(tran, requestParams);

            // Also loads language from the profile when it is still null. getErrMsg needs it for
            // every message lookup after this point.
            setLocaleInfo(requestMsg, user);
            // The token check also assigns the static iosSecurityRuntime. On denial it has already
            // marked requestMsg with the security error and filled the invalid-return state.
            if (passedTokenSecurity(token, fc, user, requestMsg, requestParams)) 
            {
                // Batch tokens go through JobRequest and never reach createCrtioBuffer, the cache
                // or the hidden-key check.
                if (tran.getIsBatch())
                    rtnTran = invokeBatch(requestParams, requestMsg, fc, user);
                else {//online transaction
                    if (log.isDebugEnabled())
                        log.debug(STATUS + "Calling CreateCrtioBuffer() for " + token + " " + dataArea);
                    appMsg = createCrtioBuffer(requestMsg, requestParams, user);
                    setReturnvals();
                    // securedFlds holds the reply's secured fields here. For an early security or
                    // validation return from createCrtioBuffer it holds whatever was there before
                    // that final check.
                    rtnTran = appMsg.getTransactionXml(bFields, sFields, cFields, requestParams, securedFlds);
                    if (log.isTraceEnabled())
                        log.trace("On-line transaction complete for: " + token  + " " + dataArea);
                    if (log.isDebugEnabled())
                        log.debug(STATUS + "On-line Transaction Completed. Token:[" + token + "] DataArea:[" + dataArea + "]");
                }
            } 
            else {
                if (log.isDebugEnabled())
                    log.debug(ERROR + "Could not create transaction/batch request. Token:[" + token + "] DataArea:[" + dataArea + "]");
                // Loads the request values into the message so the error response shows what the
                // user sent. The error is then re-marked on the FC field.
                requestMsg.setFlds(requestParams);
                setSecurityError(requestMsg, requestMsg.getFCFldNbr());
                setupInvalidReturn(requestMsg, requestParams); 
                appMsg = requestMsg;
                setReturnvals();
                rtnTran = appMsg.getTransactionXml(bFields, sFields, cFields, requestParams, securedFlds);
            }
        }
        catch(TransactionException te)
        {
            // no message to report on yet, e.g. a bad request parameter
            if (requestMsg == null)
                throw te;
            // Otherwise a bad field value becomes a normal response. The message and field come
            // from the badFld data that setFlds recorded, with message number PM_REQ.
            appMsg = requestMsg;
            message = requestMsg.badFldMsg;
            fldNbr = requestMsg.badFldNbr;
            msgNbr = Integer.toString(EnvMsg.PM_REQ);
            setReturnvals();
            return appMsg.getTransactionXml(bFields, sFields, cFields, requestParams, securedFlds);
        }
        catch (TranNotFoundException tnfe) {
            throw new TransactionException("INVALID_PARAMETER_VALUE", 
                new String[] { "_TKN", token }, tnfe);
        }
        catch (IosSecurityException isec) {
            // Security runtime failures surface as SECURITY_ERROR, while agent exceptions pass
            // through unchanged. Anything else becomes TRANSACTION_ERROR.
            throw new TransactionException("SECURITY_ERROR", isec);
        }
        //simply rethrow Agent Exceptions and AgentRuntimeExceptions
        catch (AgentException ae)
        {
            throw ae;
        }
        catch (AgentRuntimeException are)
        {
            throw are;
        }
        catch(Exception e) {
            throw new TransactionException("TRANSACTION_ERROR", e);
        }
        // Only the successful path reaches this log. Responses built inside the catch handlers
        // return before it.
        if (fTouchFileLogging)
            logStrMapCrtio(rtnTran.toString(), null, appMsg);
        return rtnTran;
    }

    /*
     * Invoking batch transaction
     */
    private StringBuffer invokeBatch(Map requestParams, DynamicCrtioMsg requestMsg, String fc,
            UserProfile user)
            throws AgentException, LSFSecurityAuthenException, TranNotFoundException {

        // Reached after token security passed. Returns the XML for the job result, or for
        // whichever error stopped it.
        if (log.isDebugEnabled())
            log.debug(STATUS + "Creating JobRequest. Token:[" + token + "] DataArea:[" + dataArea + "]");

        JobRequest jobRequest = null;
        try {
            // Creating the JobRequest validates the request parameters. A TransactionException
            // here is turned into an error response instead of being thrown.
            jobRequest = new JobRequest(requestParams, requestMsg, user.getId(), language);
            if (log.isDebugEnabled())
                log.debug(STATUS + "JobRequest created. Token:[" + token + "] DataArea:[" + dataArea + "]");
        } catch (TransactionException te) {
            if (log.isDebugEnabled())
                log.debug(ERROR + "Could not create batch request. Token:[" + token + "] DataArea:[" + dataArea + "]");
            // SECURITY_ERROR maps to PM_SECVIOL. Every other key, including MISSING_PARAMETER and
            // VALUE_IS_NULL, maps to PM_REQ.
            if (te.getKey().equals("SECURITY_ERROR")) {
                requestMsg.setErrorNbr(EnvMsg.PM_SECVIOL); // security error
            } else if (te.getKey().equals("MISSING_PARAMETER") || te.getKey().equals("VALUE_IS_NULL")) {
                requestMsg.setErrorNbr(EnvMsg.PM_REQ); // invalid value
            } else {
                requestMsg.setErrorNbr(EnvMsg.PM_REQ); // invalid value
            }
            requestMsg.setErrorCat("LAPM");
            setupInvalidReturn(requestMsg, requestParams);
            // setupInvalidReturn has already echoed the parameters. Setting them into the message
            // afterwards detects bad values, which are then thrown so invoke's handler reports
            // badFldMsg for the offending field.
            requestMsg.setFlds(requestParams);
            if (requestMsg.hasBadFldValue) {
                throw new TransactionException("INVALID_PARAMETER_VALUE");
            }
            DynamicCrtioMsg appMsg = requestMsg;
            setReturnvals();
            return appMsg.getTransactionXml(bFields, sFields, cFields, requestParams, securedFlds);
        }
        DynamicCrtioMsg appMsg;
        try {
            // Runs the job. A TransactionException from it is answered with the job's own reply
            // message when one exists, after that reply passes data security.
            appMsg = jobRequest.process();
        } catch (TransactionException te) {
            log.warn("invoke: exception processing job request:" + te.getKey());
            if (log.isDebugEnabled())
                log.debug(ERROR + "TransactionException occured while processing JobRequest.");
            DynamicCrtioMsg replyMsg = jobRequest.getRequestCrtioMsg();
            if (replyMsg != null) {
                if (log.isDebugEnabled())
                    log.debug(STATUS + " Using batch reply msg...");
                // check reply Message's data security
                IosSecurityResult iosSecurityResult = iosSecurityRuntime.isTokenDataSecured(dataArea, replyMsg, fc,
                        user);
                if (iosSecurityResult.isNoAccess()) {
                    if (log.isDebugEnabled())
                        log.debug(ERROR + " User (" + user.getId() + ") has no " + fc + " access on "
                                + token + ".");
                    String message = jobRequest.getMessage();
                    if (message != null) {
                        requestMsg.setMessage(message);
                    }

                    setupInvalidReturn(requestMsg, requestParams);
                    appMsg = requestMsg;
                    setReturnvals();
                    return appMsg.getTransactionXml(bFields, sFields, cFields, requestParams,
                            securedFlds);
                }
                // From here the job's reply, not the original request, supplies the echoed error
                // data.
                requestMsg = replyMsg;
            }
            String message = jobRequest.getMessage();
            if (message != null) {
                requestMsg.setMessage(message);
            }
            if (log.isWarnEnabled())
                log.warn("TransactionException while processing request: " + message + " for field number: "
                        + requestMsg.getCblFldNbr());
            setupInvalidReturn(requestMsg, requestParams);
            // A failed job whose message carried no error number still reports a failure. For
            // example, msgNbr "000" is replaced by "***".
            if (jobRequest != null && !jobRequest.isSuccessful() && (msgNbr == null || msgNbr.equals("000")))
                msgNbr = "***";
            appMsg = requestMsg;
            setReturnvals();
            return appMsg.getTransactionXml(bFields, sFields, cFields, requestParams, securedFlds);
        }
        // Check security before setting response
        IosSecurityResult iosSecurityResult = iosSecurityRuntime.isTokenDataSecured(dataArea, appMsg, fc, user);
        if (iosSecurityResult.isNoAccess()) {
            if (log.isDebugEnabled())
                log.debug(ERROR + "User (" + user.getId() + ") has no " + fc + " access on " + token + ".");
                setSecurityError(requestMsg, requestMsg.getFCFldNbr());
                setupInvalidReturn(requestMsg, requestParams);
                appMsg = requestMsg;
                setReturnvals();
                return appMsg.getTransactionXml(bFields, sFields, cFields, requestParams, securedFlds);
        }
        // ok to set the response
        Set securedFields = iosSecurityResult.getSecuredFields();
        if (log.isDebugEnabled()) {
            if (securedFields != null)
                log.debug(STATUS + "Secured fields for results: " + securedFields.toString());
            else
                log.debug(STATUS + "Secured fields for results: NULL");
        }
        setupValidReturn(appMsg, false);
        setReturnvals();
        StringBuffer rtnTran = appMsg.getTransactionXml(bFields, sFields, cFields, requestParams, securedFields);

        if (log.isTraceEnabled())
            log.trace(STATUS + "JobRequest completed.  for " + token + " " + dataArea);

        return rtnTran;
    }

    // Read the request parameters and user profile settings
    private void setAttributes(Map requestParams, UserProfile userProfile) throws TransactionException {
        // The data area must exist in the dictionary. Its product line is needed to build the
        // DynamicCrtioMsg and to look up message text.
        dataArea = (String) requestParams.get("_PDL");
        try {
            productLine = Dictionary.getProductLineName(dataArea);
        } catch (DictionaryNotFoundException e) {
            throw new TransactionException("INVALID_PARAMETER_VALUE", 
                new String[] { "_PDL", dataArea }, e);
        }
        // _TKN is required. Without it the call fails before any message exists, and invoke
        // reports TRANSACTION_ERROR.
        token = ((String)requestParams.get("_TKN")).toUpperCase();

        // ADD turns inquiry off, CHG turns it on, and any other value is rejected. When _EVT is
        // absent, evtType and evtInquire keep their current values.
        String evt = (String) requestParams.get("_EVT");
        if (evt != null) {
            if (evt.equalsIgnoreCase("ADD")) {
                evtInquire = false;
                evtType = EVTADD;
            } else if (evt.equalsIgnoreCase("CHG")) {
                evtInquire = true;
                evtType = EVTCHG;
            } else {
                throw new TransactionException("INVALID_PARAMETER_VALUE", 
                    new String[] { "_EVT", evt });
            }
        }

        // May be null or blank. invoke sets it on the request only when it is non-blank, and
        // createCrtioBuffer decides whether to reuse cached data for it.
        transactionID = (String) requestParams.get("_TRANSID");

        // Process long field components of cobol map
        // _LFN = TRUE gets names for known fields
        // _LFN = ALL get names for all fields
        // (if no value)get field number.
        String longFieldNamesString = (String) requestParams.get("_LFN");
        // TRUE or ALL turn long names on, and ALL also makes fldNbr a long name. Other values
        // leave the setting unchanged, and allLongFieldNames is never switched back off.
        if (longFieldNamesString != null) {
            if (longFieldNamesString.equalsIgnoreCase("TRUE")) {
                setLongFieldNames(true);
            } else if (longFieldNamesString.equalsIgnoreCase("ALL")) {
                setLongFieldNames(true);
                allLongFieldNames = true;
            }
        } else
            setLongFieldNames(false);

        // If the _DTLROWS value is FALSE, the empty detail rows should not be included in the XML document.
        String emptyDetailRowsString = (String) requestParams.get("_DTLROWS");
        // This value (emptyDetailRows) defaults to TRUE, and is set to false only
        // if the parameter value is FALSE.
        emptyDetailRows = ( ! "FALSE".equalsIgnoreCase(emptyDetailRowsString) );

        /* The _RTN parameter defaults to DATA. The other accepted values are SENT and MSG.
         */
        String rType = (String) requestParams.get("_RTN");
        // A missing or unknown _RTN, such as "XML", falls back to DATA.
        if (isValidRTNType(rType)) {
            rtnType = rType;
        } else {
            rtnType = "DATA"; //Default
        }

        String val = (String) requestParams.get("_IGNREQD");
        // A missing value or "0" turns validation on, and "1" turns it off. Anything else keeps
        // the instance's current setting.
        if (val == null || val.equalsIgnoreCase("0")) {
            validateMsg = true;
        } else if ("1".equalsIgnoreCase(val)) {
            validateMsg = false;
        }

        String initDetailFields = (String) requestParams.get("_INITDTL");
        // These flags are true only for a case-insensitive TRUE, so a missing value means false.
        initDtlFlds = "TRUE".equalsIgnoreCase(initDetailFields);

        String cacheString = (String)requestParams.get("_CACHE");
        fCache = "TRUE".equalsIgnoreCase(cacheString);

        String inqreqString = (String)requestParams.get("_INQREQ");
        fInqReq = "TRUE".equalsIgnoreCase(inqreqString);
        
        // If the _IGNHK value is sent on the request, turn the ignoreHK flag on.
        String ignHK = (String)requestParams.get("_IGNHK");
        // Any value except FALSE, including an empty one, turns ignoreHK on. Nothing here turns it
        // off again.
        if (ignHK!=null && !ignHK.equalsIgnoreCase("FALSE")) {
            ignoreHK = true;
        }
        
        
        // Presence of _DATEFMT selects the profile's DateFormat, and its own value is not used.
        // For example, a profile value of "DMY" gives "1", "YMD" gives "2" and "MDY" gives "0".
        // When _DATEFMT is absent the result is "3".
        String df = (String) requestParams.get("_DATEFMT");
        if (df == null) { // _DATEFMT not sent, default to 3
            dateFmt = "3";
        } else { // get user profile DateFormat
            df = getUserProfileAttribute(userProfile, "DateFormat");
            if (df == null) // user profile DateFormat not set
                dateFmt = "0";
            else {
                switch (df.charAt(0)) { // user DateFormat
                case 'D' :
                case 'd' :
                    dateFmt = "1";
                    break;
                case 'Y' :
                case 'y' :
                    dateFmt = "2";
                    break;
                default :
                    dateFmt = "0";
                    break;
                }
            }
        }
    }

    /**
     * Checks to see whether or not the supplied value is one of the valid
     * values for the _RTN parameter: SENT, MSG, or DATA. The matching
     * is case-insensitive. If the value is null, this returns false.
     * 
     * @param rtnType
     *        The _RTN parameter value to check
     * 
     * @return true if the supplied value is valid, or false if it is not.
     */
    private boolean isValidRTNType(String rtnType) {
        // A null value fails the first test, so equalsIgnoreCase is never called on null.
        return (rtnType != null)                              &&
        (   rtnType.equalsIgnoreCase("SENT")    ||
            rtnType.equalsIgnoreCase("MSG")     ||
        rtnType.equalsIgnoreCase("DATA"))
        ;
    }

    /**
     * Only profile attributes that are present are applied, so the message keeps its own defaults
     * for the rest.
     */
    private void setLocaleInfo(DynamicCrtioMsg requestMsg, UserProfile userProfile) throws AgentException {
        // Set locale info such as time format, separators, date, etc. from the user profile
        requestMsg.setDateFmt(dateFmt);

        String attr;
        // Loaded once per instance. A missing profile language becomes "", so the null check does
        // not repeat the lookup.
        if (language == null) {
            attr = getUserProfileAttribute(userProfile, "Language");
            language = (attr != null) ? attr : "";
        }

        attr = getUserProfileAttribute(userProfile, "TimeFormat");
        if (attr != null)
            requestMsg.setTimeFmt(attr);

        attr = getUserProfileAttribute(userProfile, "DateSeparator");
        if (attr != null)
            requestMsg.setDateSep(attr);

        attr = getUserProfileAttribute(userProfile, "TimeSeparator");
        if (attr != null)
            requestMsg.setTimeSep(attr);

        attr = getUserProfileAttribute(userProfile, "CommaSeparator");
        if (attr != null)
            requestMsg.setCommaSep(attr);

        attr = getUserProfileAttribute(userProfile, "DecimalSeparator");
        if (attr != null)
            requestMsg.setDecimalSep(attr);

        attr = getUserProfileAttribute(userProfile, "CurrencySymbol");
        if (attr != null)
            requestMsg.setCurrencySym(attr);

        attr = getUserProfileAttribute(userProfile, "PercentSymbol");
        if (attr != null)
            requestMsg.setPercentSym(attr);

        attr = getUserProfileAttribute(userProfile, "Locale");
        LawsonLocale locale = null;
        // A blank or missing Locale attribute uses the DEFAULT locale.
        if (attr != null && !"".equals(attr.trim()))
            locale = LawsonLocale.getInstance(attr);
        else
            locale = LawsonLocale.getInstance("DEFAULT");

        // These only switch the message to a currency suffix or to no sign prefix. They never
        // switch back.
        if (locale != null && locale.isCurrencySymbolSuffix()) {
            requestMsg.setSufCurrencySym(true);
        }
        if (locale != null && ! locale.isNegativeSignPrefix()) {
            requestMsg.setPfxSign(false);
        }

        // Not handled:
        // TimeMeridian

    }

    /**
     * Returns the first value of the named attribute, or null when it has none or the profile
     * lookup fails. Failures are logged and not thrown.
     */
    private String getUserProfileAttribute(UserProfile userProfile, String name) {
        String value = null;
        try {
            List attributes = userProfile.getAttributes(name);
            if (attributes.size() > 0)
                value = (String) attributes.get(0);
        } catch (AgentException ioe) {
            log.error("Error loading UserProfile attribute '" + name + "'", ioe);
        }
        return value;
    }


    /**
     * Denial is reported through the return value after requestMsg has been marked with a security
     * error on its FC field. Other security failures throw.
     */
    private boolean passedTokenSecurity(String token, String fc, UserProfile user, DynamicCrtioMsg requestMsg,
            Map requestParams) throws IosSecurityException {
        boolean passed = true;
        // Check IOS security
        IosSecurityResult iosSecurityResult = null;
        // Fetched and stored statically on every call. Later data-security checks in this class
        // use the stored runtime.
        iosSecurityRuntime = IosSecurityFactory.getInstance();
        if (iosSecurityRuntime == null) {
            if (log.isDebugEnabled())
                log.debug(ERROR + " Cannot create instance of iosSecurityRuntime.");            
            throw new SystemRuntimeException("Lawson Security", "iosSecurityRuntime is null.");
        }


        // Checks whether the user may run this FC on the token in this data area.
        iosSecurityResult = iosSecurityRuntime.isTokenSecured(dataArea, token, fc, user);
        if (iosSecurityResult.isNoAccess()) {
            if (log.isWarnEnabled()) {
                try{
                    log.warn("passedTokenSecurity: user (" + user.getId() + " has no " + fc + " access");
                } catch (AgentException e){
                    log.warn(ERROR + "Exception occured while getting Id of User.");  
                }
            }

            if (log.isDebugEnabled()) {
                try{
                    log.debug(ERROR + " User (" + user.getId() + ") has no " + fc + " access on " + token);
                } catch (AgentException e){
                    log.debug(ERROR + "Exception occured while getting Id of User.");  
                }
            }
            setSecurityError(requestMsg, requestMsg.getFCFldNbr());
            setupInvalidReturn(requestMsg, requestParams);
            passed = false;          
        }
        return passed;
    }
    
    /**
     * Substring tests: an FC passes if it appears anywhere in the add, inquire or next code
     * strings. An empty FC passes whenever the add codes are non-null, because indexOf("") is 0.
     */
    private boolean fcIsAddInqNxpPrv(Tran tran, String fc) {
        String addFCs = tran.getAddFCs();
        if ((addFCs != null && addFCs.indexOf(fc) >= 0) ||
                fcIsInqNxpPrv(tran, fc))
            return true;
        return false;
    }

    /**
     * The length guard stops an empty FC from matching every code string. A two-character FC
     * matches only where those two characters appear side by side in the list.
     */
    private boolean fcIsInqNxpPrv(Tran tran, String fc) {
        String inqFCs = tran.getInqFCs();
        String nxtFCs = tran.getNextFCs();
        if (fc.length() > 0 && ((inqFCs != null && inqFCs.indexOf(fc) >= 0) ||
                (nxtFCs != null && nxtFCs.indexOf(fc) >= 0)))
            return true;
        return false;
    }

    /**
     * Create CRTIO Buffer.
     * This will create a message in the CRTIO format from the request fields
     * and invoke the transaction.
     *
     * @param requestMsg the request message, flds map of name/value pairs, user the user profile
     */
    public DynamicCrtioMsg createCrtioBuffer(DynamicCrtioMsg requestMsg, Map<String, String> flds, UserProfile user)
            throws IosSecurityException, TransactionException, TranNotFoundException {

        // Expects the static iosSecurityRuntime to be set by an earlier passedTokenSecurity call.
        // It may return requestMsg itself, marked with an error, instead of a reply.
        Tran tran = requestMsg.getTran();
        IosSecurityResult iosSecurityResult = null;
        List<String> changedFields = new ArrayList<String>();

        // Fresh reply buffer. It receives cached bytes or the inquire result, which the
        // secured-field comparisons read as existing values, and the final invoke replaces it.
        DynamicCrtioMsg replyMsg = new DynamicCrtioMsg(productLine, token);

        // Looks in the request for the fc field (_f<n> or <name>)
        // and converts a full code name to the short code.
        String fc = getFc(tran, flds);
        if (log.isDebugEnabled())
            log.debug(STATUS + "The fc value is: " + fc);

        // ADD events, and inquire/next/previous FCs without _INQREQ, skip both reuse and inquiry.
        // For other FCs, reuse needs caching and a transaction ID, and inquiry needs _EVT=CHG.
        if (evtType == EVTADD || ((fcIsInqNxpPrv(tran, fc)) && !fInqReq)) {
            useCachedData = false;
            evtInquire = false;
        } else {
            useCachedData = true;
            evtInquire = true;
            if (!fCache || transactionID == null)
                useCachedData = false;

            if (evtType != EVTCHG)
                evtInquire = false;
        }

        String inquireFC = "I";
        String inqFCs = tran.getInqFCs();
        String delFCs = tran.getDelFCs();
        String addFCs = tran.getAddFCs();

        // Add FCs always start from the request alone. With an empty FC and non-empty add codes,
        // indexOf("") is 0, so reuse is also switched off.
        if (addFCs != null && addFCs.length() > 0) {
            if (addFCs.indexOf(fc) >= 0)
                useCachedData = false;
        }
        boolean isDelFC = false;
        if (delFCs != null && delFCs.length() > 0) {
            if (fc.length() > 0 && delFCs.indexOf(fc) >= 0)
                isDelFC = true;
        }
        boolean isInqFC = false;
        if (inqFCs != null && inqFCs.length() > 0) {
            // Running an inquire FC directly needs no separate inquire first.
            if (fc.length() > 0 && inqFCs.indexOf(fc) >= 0) {
                isInqFC = true;
                evtInquire = false; // don't inquire if the fc is already an Inquire FC
            }
        }

        if (inqFCs == null || inqFCs.length() == 0) {
            evtInquire = false; // don't inquire if no Inquire FC
        } else {
            // For example, inquire codes "XY" give an inquire FC of "X". Codes containing 'I' keep
            // "I".
            if (inqFCs.indexOf('I') < 0) { // 'I' is not an Inquire FC; use the first one
                inquireFC = inqFCs.substring(0, 1);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug(STATUS + "The evtInquire is: " + evtInquire);
            log.debug(STATUS + "The useCachedData is: " + useCachedData);
        }
        // Do not catch exceptions here.
        // The caller will handle them
        try {
            // Check to see if the key number was included on the request sent
            // to Tesla.
            if (flds.get("_f".concat(Integer.toString(requestMsg.getHKFldNbr()))) ==null) {
                requestContainsHK = false;
            }
            
            
            // This gets a context for which security and data are being
            // checked.
            LawsonContext lawContext = getLawsonContext(user);

            // Case 1 :: _TRANSID on input. Reuse the transaction data cached for it.
            if (useCachedData) {
                if (log.isDebugEnabled())
                    log.debug(STATUS + "Performing useCachedData code for FC = " + fc + " on " + programCode);

                // Set the request fields before the security check
                requestMsg.setFlds(flds);
                if (requestMsg.hasBadFldValue)
                    throw new TransactionException("INVALID_PARAMETER_VALUE", 
                        new String[] { requestMsg.badFld, requestMsg.badFldValue });

                iosSecurityResult =
                    iosSecurityRuntime.isTokenDataSecured(dataArea, requestMsg, inquireFC, user);
                if (iosSecurityResult.isNoAccess()) {
                    if (log.isDebugEnabled()){
                        try{
                            log.debug(ERROR + "Failed security check for useCachedData on " + programCode);
                            log.debug(ERROR + "User (" + user.getId() + ") has no " + inquireFC + " access on "
                                    + token);
                        } catch (AgentException e){
                            log.debug(ERROR + "Exception occured while getting Id of User.");
                        }
                    }
                    setSecurityError(requestMsg, requestMsg.getFCFldNbr());
                    setupInvalidReturn(requestMsg, flds);
                    return requestMsg;
                }

                inqFCsecuredflds = iosSecurityResult.getSecuredFields();


                //  Data and Fld security succeeded
                if (log.isDebugEnabled())
                    log.debug(STATUS + "Looking up cached data on " + programCode);

                if (fTouchFileLogging)
                    logStrMapCrtio("useCachedData - before looking up cached data", null, requestMsg);

                // Looks up the stored bytes under the transaction ID joined with the session id.
                byte[] crtioTranData = getTranBytes(transactionID);
                // With no stored bytes, a CHG event falls through to a fresh inquire. Any other
                // event stops with a message asking the user to inquire again.
                if (crtioTranData == null || crtioTranData.length == 0) {
                    fBadTransID = true;
                    if (!evtInquire) {
                        if (log.isDebugEnabled())
                            log.debug(ERROR + "No crtioTranData returned from cache");
                        requestMsg.setTransID(null);
                        requestMsg.setErrorNbr(0);
                        requestMsg.setErrorCat("");
                        requestMsg.setMessage("Session data invalid.  Must re-Inquire.");
                        requestMsg.setCblFldNbr(requestMsg.getFCFldNbr());
                        setupInvalidReturn(requestMsg, flds);
                        return requestMsg;
                    }
                } else {
                    if (fTouchFileLogging)
                        hexDumpByteArray("Byte data retrieved from Cache - numBytes: " +
                            crtioTranData.length, crtioTranData, 0, crtioTranData.length);
                    // Stored bytes begin at offset[6] in both buffers. The reply copy supplies
                    // existing values for the secured-field checks below, and the request copy
                    // becomes the base that the user's fields overlay.
                    System.arraycopy(crtioTranData, 0,
                        replyMsg.getCrtioDataByteArray(), CrtioDataBuffer.offset[6],
                        crtioTranData.length);
                    System.arraycopy(crtioTranData, 0,
                        requestMsg.getCrtioDataByteArray(), CrtioDataBuffer.offset[6],
                        crtioTranData.length);

                    if (fTouchFileLogging)
                        logStrMapCrtio("useCachedData - after putting in cached data", null, requestMsg);

                    if (initDtlFlds)
                        requestMsg.initDetailFlds();
                    // Cached data stands in for the inquire, so the inquire step is skipped.
                    evtInquire = false;
                }
            }	// end of CASE 1

            //  CASE 2 :: _EVT = CHG FC =I
            if (evtInquire) {
                // Set flds, check security, and invoke the transaction
                // with the inquire fc.

                if (log.isDebugEnabled())
                    log.debug(STATUS + "Performing evtInquire for FC = " + fc + " on " + programCode);


                // When reuse was attempted, the fields were already set and checked above.
                if (!useCachedData) { // set Fields from request
                    requestMsg.setFlds(flds);
                    if (requestMsg.hasBadFldValue)
                        throw new TransactionException("INVALID_PARAMETER_VALUE", 
                            new String[] { requestMsg.badFld, requestMsg.badFldValue });
                }
                requestMsg.blankDtlLineFCs();

                iosSecurityResult =
                    iosSecurityRuntime.isTokenDataSecured(dataArea, requestMsg, inquireFC, user);
                if (iosSecurityResult.isNoAccess()) {
                    if (log.isDebugEnabled())
                        try{ 
                            log.debug(ERROR + "Failed security check for evtInquire on " + programCode);
                            log.debug(ERROR + "User (" + user.getId() + ") has no " + inquireFC + " access on "
                                    + token);
                        } catch (AgentException e){
                            log.debug(ERROR + "Exception occured while getting Id of User.");
                        }

                    setSecurityError(requestMsg, requestMsg.getFCFldNbr());
                    setupInvalidReturn(requestMsg, flds);
                    return requestMsg;
                }

                inqFCsecuredflds = iosSecurityResult.getSecuredFields();

                // Set FC to I and invoke transaction
                requestMsg.set("FC", inquireFC);
                requestMsg.setDefaultValues();
                if (validateMsg) {
                    if (!requestMsg.validate()) {
                        setupInvalidReturn(requestMsg, flds);
                        if (log.isDebugEnabled())
                            log.debug(ERROR + "Validate failed for evtInquire on " + programCode);
                        return requestMsg;
                    }
                }


                if (log.isDebugEnabled())
                    log.debug(STATUS + "Invoking LATM for evtInquire on " + programCode);

                if (fTouchFileLogging)
                    logStrMapCrtio("evtInq - before latmTransaction invoke", null, requestMsg);

                if (latmTransaction == null) {
                    latmTransaction = new LatmWrapper(dataArea, lawContext);
                }

                replyMsg = latmTransaction.invoke(requestMsg, programCode, lawContext);

                int errorNumber = replyMsg.getErrorNbr();
                // With validation on, an inquire error ends the request with that error. With
                // _IGNREQD=1 the error is ignored and the reply data is used anyway.
                if ((errorNumber != 0) && (validateMsg)) {
                    //If error occurred return requestMsg from inquire
                    requestMsg.setErrorNbr(errorNumber);
                    requestMsg.setErrorCat(replyMsg.getErrorCat());
                    requestMsg.setErrorVar(replyMsg.getErrorVar());
                    setupValidReturn(requestMsg, false);
                    return requestMsg;
                }
                //Copy CrtioDataBuffer from inquire to requestMsg
                System.arraycopy(replyMsg.getCrtioDataByteArray(), 0,
                    requestMsg.getCrtioDataByteArray(), 0, requestMsg.getCrtioDataByteArray().length);

                if (fTouchFileLogging)
                    logStrMapCrtio("evtInq - after latmTransaction invoke - before setHKFlds", null, requestMsg);

                // Set the key fields - in case they weren't entered by the user...
                // this is needed for validations in later fc's.
                requestMsg.setHKFld();

                if (initDtlFlds)
                    requestMsg.initDetailFlds();
            }	// end of CASE 2

            //  CASE 3 :: Construct a Crtio Msg from requestMsg
            // Do fld edits and invoke transaction
            // Validate

            requestMsg.setFlds(flds);
            if (requestMsg.hasBadFldValue)
                throw new TransactionException("INVALID_PARAMETER_VALUE", 
                    new String[] { requestMsg.badFld, requestMsg.badFldValue });

            requestMsg.setDefaultValues();

            // Take validate out for _IGNREQD=1, Always validate for _IGNREQD=0
            if (validateMsg) {
                if (!requestMsg.validate()) {
                    if (log.isWarnEnabled())
                        log.warn("Validate failed for given requestMsg");
                    setupInvalidReturn(requestMsg, flds);
                    return requestMsg;
                }
            }

            // Check security for: isNotInquire
            if (!isInqFC) {
                iosSecurityResult = iosSecurityRuntime.isTokenDataSecured(dataArea, requestMsg, fc, user);
                if (iosSecurityResult.isNoAccess()) {
                    if (log.isDebugEnabled())
                        try{
                            log.debug(ERROR + " User (" + user.getId() + ") has no " + fc + " access on " + token);
                        }catch (AgentException e){
                            log.debug(ERROR + "Exception occured while getting Id of User.");
                        }
                        setSecurityError(requestMsg, requestMsg.getFCFldNbr());
                        setupInvalidReturn(requestMsg, flds);
                        return requestMsg;
                }

                fcSecuredflds = iosSecurityResult.getSecuredFields();
            }


            // Check that the secured field values from the form before
            //        the current transaction match the security on this transaction
            if (securedFormFields != null && securedFormFields.size() > 0 &&
                    ! fcIsInqNxpPrv(tran, fc)) {
                if (! secureFieldsMatch(requestMsg, flds, securedFormFields, fcSecuredflds))
                    return requestMsg;    // secureFieldsMatch has set up the message
            }

            // When a record was loaded, secured fields must not be changed by the user. Blank
            // values are refilled, and non-blank values are refused unless the FC deletes.
            if (useCachedData || evtInquire) {  // Check the securedlist for Inquire FC
                // Check if there are any constrained Fields for this FC
                // and whether incoming values were sent for them.
                if (log.isDebugEnabled())
                    log.debug(STATUS + "The secured flds for fc=" + inquireFC + " are:" + inqFCsecuredflds);

                if ((inqFCsecuredflds != null) && (inqFCsecuredflds.size() != 0)) {
                    Iterator secFldIt = null;
                    String secLongname = null; // secured Longname
                    String secFname = null; // secured Fieldname
                    secFldIt = inqFCsecuredflds.iterator();
                    while (secFldIt.hasNext()) {
                        secLongname = (String) secFldIt.next();
                        secFname = requestMsg.getFldId(secLongname);
                        if (log.isDebugEnabled())
                            log.debug(STATUS + "Constrained fields for fc=C are :" + secLongname + ":" + secFname);

                        if ((flds.containsKey(secFname)) || (flds.containsKey(secLongname))) {
                            String existingVal = (String) requestMsg.get(secFname);
                            String incomingVal = flds.get(secFname);
                            if (incomingVal == null)
                                incomingVal = flds.get(secLongname);
                            if (log.isDebugEnabled()) {
                                log.debug(STATUS + "IncomingVal is:" + incomingVal);
                                log.debug(STATUS + "ExistingVal is:" + existingVal);
                            }
                            // For example, an incoming "" for a secured field is replaced in the
                            // map by the value held in requestMsg. The name goes into
                            // changedFields so the next loop accepts the restored value.
                            if ((incomingVal.trim()).equals("")) {
                                flds.put(secFname, existingVal);
                                changedFields.add(secFname);
                                continue;
                            } else if (! isDelFC) {
                                setSecurityError(requestMsg,
                                    (flds.containsKey(secFname) ? requestMsg.getFN(secFname) :
                                        requestMsg.getFN(secLongname)));
                                setupInvalidReturn(requestMsg, flds);
                                return requestMsg;
                            }
                        }
                    }
                }

                // Check the securedlist for User specified FC, if it is present
                // Check if there are any constrained Fields for this FC
                if (log.isDebugEnabled())
                    log.debug(STATUS + "The secured flds for fc=" + fc + " are:" + fcSecuredflds);

                if ((fcSecuredflds != null) && (fcSecuredflds.size() != 0)) {
                    Iterator secFldIt = null;
                    String secLongname = null; // secured Longname
                    String secFname = null; // secured Fieldname
                    secFldIt = fcSecuredflds.iterator();
                    while (secFldIt.hasNext()) {
                        secLongname = (String) secFldIt.next();
                        secFname = requestMsg.getFldId(secLongname);
                        if (log.isDebugEnabled())
                            log.debug(STATUS + "Constrained fields for fc=C are :" + secLongname + ":" + secFname);

                        if ((flds.containsKey(secFname)) || (flds.containsKey(secLongname))) {
                            // Existing values come from replyMsg, which holds the cached bytes or
                            // the inquire result.
                            String existingVal = (String) replyMsg.get(secFname);
                            String incomingVal = flds.get(secFname);
                            if (incomingVal == null)
                                incomingVal = flds.get(secLongname);
                            if (log.isDebugEnabled()) {
                                log.debug(STATUS + "IncomingVal is:" + incomingVal);
                                log.debug(STATUS + "ExistingVal is:" + existingVal);
                            }
                            // For example, existing "100" and incoming " 100" are equal after
                            // trimming and pass. Incoming "" or a field already refilled above is
                            // reset to "100". Incoming "200" on a non-delete FC is a security
                            // error on that field.
                            if (!incomingVal.trim().equals(existingVal.trim())) {
                                if ((incomingVal.trim()).equals("")) {
                                    requestMsg.set(secFname, existingVal);
                                } else if (changedFields.contains(secFname)) {
                                    requestMsg.set(secFname, existingVal);
                                } else if (! isDelFC) {
                                    setSecurityError(requestMsg,
                                        (flds.containsKey(secFname) ? requestMsg.getFN(secFname) :
                                            requestMsg.getFN(secLongname)));
                                    setupInvalidReturn(requestMsg, flds);
                                    return requestMsg;
                                }
                            }
                        }
                    }
                }
            }


            //  Catch Add specific FC security
            //    Will not use any user specified value for the constrained
            //        fields for the fc=A
            if ((addFCs != null)
                    && (addFCs.toUpperCase().indexOf(fc.toUpperCase()) != -1)) {
                if ((fcSecuredflds != null) && (fcSecuredflds.size() != 0)) {

                    Iterator secFldIt = null;
                    String secLongname = null; // secured Longname
                    String secFname = null; // secured Fieldname
                    secFldIt = fcSecuredflds.iterator();
                    while (secFldIt.hasNext()) {
                        secLongname = (String) secFldIt.next();
                        secFname = requestMsg.getFldId(secLongname);
                        if ((flds.containsKey(secFname))
                                || (flds.containsKey(secLongname))) {
                            String incomingVal = flds.get(secFname);
                            if (incomingVal == null)
                                incomingVal = flds.get(secLongname);
                            if (log.isDebugEnabled())
                                log.debug(STATUS + "IncomingVal for fc=Add is:" + incomingVal);

                            if ((incomingVal != null)
                                    && (!incomingVal.equalsIgnoreCase(""))) {
                                setSecurityError(requestMsg, 
                                    (flds.containsKey(secFname) ? requestMsg.getFN(secFname) :
                                        requestMsg.getFN(secLongname)));
                                setupInvalidReturn(requestMsg, flds);
                                return requestMsg;
                            }
                        }
                    }
                }
            }

            //  Reject the transaction if the hidden key does not match
            //        the one generated for a key check FC
            if (!checkFCwithHK(requestMsg)) {
                requestMsg.setErrorCat("LAPM");
                requestMsg.setErrorNbr(109);
                setupInvalidReturn(requestMsg, flds);
                return requestMsg;
            }


            // This is where invoke is finally called
            // after the data is put into Crtio Format.

            if (log.isDebugEnabled())
                log.debug(STATUS + "Invoking latmTransaction for programCode: " + programCode);

            if (fTouchFileLogging)
                logStrMapCrtio("before latmTransaction invoke", null, requestMsg);

            if (latmTransaction == null) {
                latmTransaction = new LatmWrapper(dataArea, lawContext);
            }
            // The only invoke for the requested FC. Every early return above leaves the
            // transaction unexecuted.
            replyMsg = latmTransaction.invoke(requestMsg, programCode, lawContext);

            if (fTouchFileLogging)
                logStrMapCrtio("after latmTransaction invoke", null, replyMsg);


        }
        finally {
            if (latmTransaction != null) {
                latmTransaction.closeConnection();
            }
        }

        // Reached only when the final invoke returned null. The request is then answered with the
        // invalid-return data.
        if (replyMsg == null) {
            if (log.isWarnEnabled())
                log.warn("Reply for " + requestMsg + " is null");
            setupInvalidReturn(requestMsg, flds);
        } else {
            if (log.isDebugEnabled()) {
                log.debug(STATUS + "Valid reply received, returning from CreateCrtioBuffer");
                log.debug(STATUS + "**replyMsg.getCblFldNbr():" + replyMsg.getCblFldNbr() + "**");
                log.debug(STATUS + "**replyMsg.getFldId(..):" + replyMsg.getFldId(replyMsg.getCblFldNbr()) + "**");
            }
            // The reply's data is checked with the inquire FC because the response displays it.
            // The resulting secured fields are what getTransactionXml hides.
            iosSecurityResult = iosSecurityRuntime.isTokenDataSecured(dataArea, replyMsg, inquireFC, user);
            if (iosSecurityResult.isNoAccess()) {
                if (log.isDebugEnabled()){
                    try{
                        log.debug(ERROR + " User (" + user.getId() + ") has no " + inquireFC + " access on " + token);
                    } catch (AgentException e){
                        log.debug(ERROR + "Exception occured while getting Id of User.");
                    }
                }
                setSecurityError(requestMsg, requestMsg.getFCFldNbr());
                setupInvalidReturn(requestMsg, flds);
                return requestMsg;
            }

            securedFlds = iosSecurityResult.getSecuredFields();
            if (log.isDebugEnabled())
                log.debug(STATUS + "The secured flds are:" + securedFlds.toString());
            // Sets the hidden key from the reply's key values so the next request can be checked
            // by checkFCwithHK.
            replyMsg.setHKFld();
            setupValidReturn(replyMsg, false);

            if (fCache && session != null) {
                // A new ID is issued when none was sent or the cached entry was missing. The
                // session gets an ExpireTranIdCommand under the same key as the cache entry.
                if (fBadTransID || transactionID == null) {
                    transactionID = getNextTransID();
                    try
                    {
                        String key = getTransIDSessionKey(transactionID);
                        session.setAttribute(key, new ExpireTranIdCommand(key));
                    }
                    catch (AgentException ae)
                    {
                        throw new TransactionException(ae.getKey(), ae.getParameters(), ae);
                    }
                }
                // Stores the reply's transaction area under the ID and echoes the ID in the reply,
                // so a later request can send it as _TRANSID.
                storeTranBytes(transactionID,replyMsg.getCrtioDataByteArray());
                replyMsg.setTransID(transactionID);
                replyMsg.setCache("TRUE");
            }
        } // end else
        if (log.isDebugEnabled())
            log.debug(STATUS + "Valid reply message is set.");
        return replyMsg;
    }

    // Verify that the incoming HK is the one generated from the CRTIO buffer
    private boolean checkFCwithHK(DynamicCrtioMsg requestMsg) {
        boolean success = true;
        int hkNbr = requestMsg.getHKFldNbr();
        // A transaction with no hidden key field always passes.
        if (hkNbr <= 0) {
            return success; // do nothing
        }
        Tran tran = requestMsg.getTran();
        String keyCheckFCs = tran.getKeyCheckFCs();
        int fcNbr = requestMsg.getFCFldNbr();
        String fc = (String) requestMsg.get(fcNbr);

        // Only FCs listed in the key-check codes are tested. indexOf also matches an empty FC.
        if (keyCheckFCs != null)
            if (keyCheckFCs.indexOf(fc) >= 0) { // found the fc
                String requestedHK = requestMsg.get(hkNbr);
                String generatedHK = requestMsg.createHKFld();
                // Fails by default once the FC is a key-check FC. It passes on a case-insensitive
                // trimmed match or when the request carried no hidden key, and it fails whenever
                // either key is null.
                success = false;
                // The check passes when the keys match, or when
                // the request did not include a hidden key value.
                if (requestedHK!=null && generatedHK!=null) {
                    if (generatedHK.trim().equalsIgnoreCase(requestedHK.trim()) ) {
                        success = true; // good, it matches
                    } else if (!requestContainsHK) { // no hidden key sent - skip the check
                        success = true; 
                    } else if (ignoreHK) {
                        // nothing is done here for _IGNHK
                    }
                } 
            }

        return success;
    }

    /**
     * Gives an ID made of the current milliseconds, a dot and a counter from 1 to 9999, such as
     * "<millis>.42". After 9999 the counter resets, so the next ID ends in .1.
     */
    private static String getNextTransID() {
        String nextID;
        // The class lock keeps the counter consistent across all instances and threads.
        synchronized (Tesla.class) {
            nextID = System.currentTimeMillis() + "." + ++nextIDCounter;
            if (nextIDCounter > 9998)
                nextIDCounter = 0;
        }

        return nextID;
    }

    /**
     * Scopes a transaction ID to the current session with transactionID + ":" + sessionId. It
     * needs the session field to be set.
     */
    private String getTransIDSessionKey(String transactionID) throws TransactionException
    {
        try
        {
            return transactionID + ":" + session.getId();
        }
        catch (AgentException ae)
        {
            throw new TransactionException("SESSION_RETRIEVE_ERROR",ae);
        }
    }

    /**
     * Returns null or empty when nothing is stored. Cache failures become CACHE_RETRIEVE_ERROR.
     */
    private byte[] getTranBytes(String transactionID) throws TransactionException
    {
        String key = getTransIDSessionKey(transactionID);
        try
        {
            return tranIdCache.getEntry(key);
        }
        catch (CacheException ce)
        {
            throw new TransactionException("CACHE_RETRIEVE_ERROR",
                new String[] { " transactionID: ", transactionID }, ce);
        }
    }

    private void storeTranBytes(String transactionID, byte[] bytes)
    throws TransactionException
    {
        // Starts at the last byte of buffer section 6 and walks back over trailing spaces. Only
        // bytes up to the last non-space are stored, and restoring copies them back to the same
        // offset.
        int index = CrtioDataBuffer.offset[6]
                                           + CrtioDataBuffer.size[6] - 1;

        // skip trailing blanks
        while (index >= CrtioDataBuffer.offset[6])
        {
            if (bytes[index] != ' ')
                break;
            --index;
        }
        // A section that is all spaces stores nothing and leaves any older entry under the key in
        // place.
        if (index < CrtioDataBuffer.offset[6])
            return;
        // For example, a 10-byte section whose last 4 bytes are spaces stores 6 bytes.
        int numBytes = index - CrtioDataBuffer.offset[6] + 1;

        byte[] newBytes = new byte[numBytes];

        System.arraycopy(bytes, CrtioDataBuffer.offset[6],
            newBytes, 0, numBytes);

        String key = getTransIDSessionKey(transactionID);

        try
        {
            tranIdCache.putEntry(key, newBytes);
            if (fTouchFileLogging)
                hexDumpByteArray("Byte data stored to Cache - numBytes:" + newBytes.length, newBytes, 0, newBytes.length);
        }
        catch (CacheException ce)
        {
            throw new TransactionException("CACHE_RETRIEVE_ERROR",
                new String[] { " key: ", key }, ce);
        }
    }



    //   Verifies that the secured fields of the form before the
    // current transaction are secured in the same way on the
    // currently executing transaction.


    private boolean secureFieldsMatch(
        DynamicCrtioMsg msg, 
        Map flds, 
        Map<String, String> securedFormFields,
        Set fcSecuredflds) {

        Iterator iter = null;
        String secLongname = null;
        String secFname;

        // The token is read from the first value only, found between its first ':' and first '/'.
        // For example, "x:ABC/12:5" gives "ABC". The map's iteration order decides which value is
        // first.
        String tmpTokenInfo = (new ArrayList<String>(securedFormFields.values())).get(0);
        int beginTokenIndex = tmpTokenInfo.indexOf(':');
        int endTokenIndex = tmpTokenInfo.indexOf('/');

        if ((beginTokenIndex != -1) && (endTokenIndex != -1)) {
            tmpTokenInfo = tmpTokenInfo.substring(beginTokenIndex + 1, endTokenIndex);
            // Form fields from the same token need no comparison.
            if (tmpTokenInfo.trim().equalsIgnoreCase(token.trim()))
                return true;

            // Compare the secured flds of the previous form
            // (securedFormFields) with those of this FC

            HashSet<String> secFormFields = new HashSet<String>(securedFormFields.keySet());

            iter = secFormFields.iterator();

            while (iter.hasNext()) {
                secLongname = (String) iter.next();
                secFname = msg.getFldId(secLongname);
                // A key that is a field number comes back unchanged from getFldId. It is then
                // replaced by its field name so both forms can be looked up in the secured set.
                if (secLongname.equalsIgnoreCase(secFname)) { // secLongname is field
                    // number
                    secFname = msg.getFldName(secLongname);
                }
                // Each field secured on the previous form must be secured on this FC, either by id
                // or by name. Otherwise the request is answered with a mismatch error on that
                // field.
                if ((!fcSecuredflds.contains(secFname))
                        && (!fcSecuredflds.contains(secLongname))) {

                    if (log.isInfoEnabled()) {
                        log.info("Key Number Security Mismatch. The security setting for the ");
                        log.info("field on the last form before the current transaction:");
                        log.info("Product Line: " + productLine);
                        log.info("Token: " + token);
                        log.info("Field name: " + secFname + "/" + secLongname);
                        log.info("has a different security setting for the matching key number.");
                        log.info("This is key number related data and needs to be secured in ");
                        log.info("the same way on all forms utilized by a user.");
                    }
                    msg.setCblFldNbr(msg.getFN(secLongname));
                    msg.setMessage(ExceptionXmlFormat.getMessage(KEYNBR_SEC_MISMATCH, null));
                    setupInvalidReturn(msg, flds);
                    msgNbr = "888"; // Key number mismatch error.
                    return false;
                }
            }
            return true;
        } 
        if (log.isInfoEnabled()) {
            log.info("Bad secured field information. ");
            log.info("Can not find Token information.");
            log.info("tmpTokenInfo: " + tmpTokenInfo);
        }
        // Without a ':' and a '/', the error is reported on the first key of the map.
        String errField = securedFormFields.keySet().iterator().next();
        msg.setCblFldNbr(msg.getFN(errField));
        msg.setMessage(ExceptionXmlFormat.getMessage(BAD_TOKEN_SECURED_FLD_INFO, null));
        setupInvalidReturn(msg, flds);
        msgNbr = "888";
        return false;
    }



    /**
     * Replaces each secured form field's value with its bytes from the cached transaction named in
     * the first entry, then loads them into msg. Returns true for an empty map and false when no
     * transaction ID can be read.
     */
    private boolean setSecuredFormFields(DynamicCrtioMsg msg, Map<String, String> securedFormFields)
    throws TransactionException {

        HashSet<String> secFormFields = new HashSet<String>(securedFormFields.keySet());
        Iterator iter = null;
        String secFldId = null;
        String transIDOffsetSizeInfo = null;
        String transID;


        try{
            iter = secFormFields.iterator();
            if (!iter.hasNext())
                return true; // nothing to process
            secFldId = (String)iter.next();

            transIDOffsetSizeInfo = securedFormFields.get(secFldId);
            transID = getTranIDFromSecuredField(transIDOffsetSizeInfo);
            if (transID != "") {

                // All entries are read from this one set of bytes, which come from the first
                // entry's transaction ID.
                byte[] secTranData = getTranBytes(transID);

                securedFormFields.put(secFldId,
                    getFieldValueFromBytes(transIDOffsetSizeInfo, secTranData));

                while (iter.hasNext()) {
                    secFldId = (String)iter.next();
                    transIDOffsetSizeInfo = securedFormFields.get(secFldId);
                    securedFormFields.put(secFldId,
                        getFieldValueFromBytes(transIDOffsetSizeInfo, secTranData));
                }
                msg.setFlds(securedFormFields);
                return true;          // All values set correctly
            }
            return false;
        } catch (AgentException ae) {
            throw new TransactionException(ae.getKey(), ae.getParameters(), ae);
        }
    }


    // Reads the field value at the offset and size given after the '/' of the info string
    private String getFieldValueFromBytes(String transIDOffsetSizeInfo, byte[] bytes) {
        int tranFldOffset;
        int tranFldSize;
        int tranFldSizeIndex;
        int tranFldInfoIndex;

        if (transIDOffsetSizeInfo == null || bytes == null) // Nothing to return
            return "";
        if (bytes.length < 1)
            return "";

        // Reads an "offset:size" pair after the first '/'. For example, "T/12:5" returns 5 bytes
        // starting at index 12, decoded with the platform default charset. Missing parts give "".
        tranFldInfoIndex = transIDOffsetSizeInfo.indexOf('/');
        if (tranFldInfoIndex == -1)
            return "";
        String tranFldInfo = transIDOffsetSizeInfo.substring(tranFldInfoIndex+1);
        tranFldSizeIndex = tranFldInfo.indexOf(":");
        if (tranFldSizeIndex == -1)
            return "";
        tranFldOffset = new Integer(tranFldInfo.substring(0, tranFldSizeIndex));
        tranFldSize = new Integer(tranFldInfo.substring(tranFldSizeIndex +1));

        return new String(bytes, tranFldOffset, tranFldSize);
    }

    /**
     * Marks msg with the security violation number in category LAPM, pointing at fieldNum.
     */
    private void setSecurityError(DynamicCrtioMsg msg, int fieldNum) {
        msg.setErrorNbr(EnvMsg.PM_SECVIOL); // security error
        msg.setErrorCat("LAPM");
        msg.setCblFldNbr(fieldNum);
    }



    /**
     * Returns the text before the first '/', or "" when '/' is absent or first.
     */
    private String getTranIDFromSecuredField(String tranIDInfo) {
        int tranFldInfoIndex;


        tranFldInfoIndex = tranIDInfo.indexOf('/');
        if (tranFldInfoIndex < 1)
            return "";
        return tranIDInfo.substring(0, tranFldInfoIndex);
    }



    /**
     * Builds the execution context from the data area and user profile. Profile and context errors
     * become USER_ERROR.
     */
    private LawsonContext getLawsonContext(UserProfile profile) throws TransactionException {
        try {

            Properties props = new Properties();

            props.setProperty("com.lorrovia.dataarea", dataArea);

            // The login name is set only when both the LawsonUserName and LawsonUserLogin
            // attributes exist.
            if (profile.getAttributes("LawsonUserName").size() > 0
                    && profile.getAttributes("LawsonUserLogin").size() > 0) {
                props.setProperty("user.name", (String) profile.getAttributes("LawsonUserLogin").get(0));
                props.setProperty("user.name.lawson", (String) profile.getAttributes("LawsonUserLogin").get(0));
            }

            props.setProperty("user.name.authenticated", profile.getId());
            String LSUser = getUserProfileAttribute(profile, "CheckLS");
            boolean checkLS = false;
            if ("YES".equalsIgnoreCase(LSUser))
                checkLS = true;

            // With CheckLS=YES, the security server setting decides. Otherwise the data access
            // setting does. Security is only ever switched on here.
            if (checkLS) {
                LSFConfiguration cfg = LawsonSecurity.getConfig();
                if (cfg.isServerCheckingOn())
                    props.setProperty("user.security", "true");
            } else if (!DataAccess.isSecurityOff()) {
                props.setProperty("user.security", "true");
            }

            if (log.isDebugEnabled())
                log.debug(STATUS + "LawsonContext properties:" + props.toString());

            return LawsonContext.getContext(props);
        } catch (LocalizedException le) {
            log.error("UserProfile or LawsonContext Error", le);
            throw new TransactionException("USER_ERROR", le);
        } catch (AgentException ioe) {
            log.error("UserProfile or LawsonContext Error", ioe);
            throw new TransactionException("USER_ERROR", ioe);
        }
    }


    //
    // Converts a full fc code name to its short code and
    // puts the result back into the map.
    //
    // Any FC other than the 2 char NN/PP is cut to one char
    // if no short code is found.
    //
    private String fixFCInMap(String fc, String key, Map<String, String> flds, Tran tranmap) {

        // Do not change the value for funcs NN/PP
        if (fc.trim().equals("NN") || fc.trim().equals("PP")) {
            flds.put(key, fc.trim());
            return fc.trim();
        }

        // Multi-character codes are looked up as upper-case full names. For example, "Add" is
        // stored back as its short code, and an unknown "Xyz" becomes "X". Single-character codes
        // are returned as sent.
        if (fc.length() > 1) { // must be full codename
            String shortFC = tranmap.getFCCode(fc.toUpperCase()); // case is
            // unknown
            if ((shortFC == null) || (shortFC.equals("")))
                fc = fc.substring(0, 1);
            else
                fc = shortFC;
            flds.put(key, fc);
        }

        return fc;
    }

    /**
     * Looks for the FC under "_f<n>" (e.g. "_f3" for field number 3), then under the field's name.
     * The key that was found is the one rewritten.
     */
    private String getFc(Tran tran, Map<String, String> flds) {

        // First try with translated method
        int fcFldNbr = tran.getFCFldNbr();
        String key = "_f" + fcFldNbr;
        String fc = flds.get(key);
        if (fc == null) {
            // Must be it was coded
            TranFld fld = (TranFld) tran.getFldList().get(fcFldNbr);
            key = (String) fld.name;
            fc = flds.get(key);
        }

        // An absent FC is returned as "". Callers guard their substring checks against an empty
        // FC.
        if (fc == null) {
            return "";
        }

        // check validity of fc field
        fc = fixFCInMap(fc, key, flds, tran);
        return fc;
    }

    /**
     * Strips only trailing spaces. For example, "ab  " becomes "ab" and "   " becomes "". Leading
     * spaces stay.
     */
    public String trim(String value){
        int i;
        for (i = value.length(); i > 0 && value.charAt(i-1) == ' '; i--);
        if (i<0) return value;
        return value.substring(0,i);
    }

    /**
     * Copies the message, its fields in field order, its request keyword and its FCs into the
     * response state. When set is true, the message and numbers already in the fields are kept.
     */
    private void setupValidReturn(DynamicCrtioMsg crtioMsg, boolean set) 
    throws TranNotFoundException {
        if (log.isDebugEnabled())
            log.debug(STATUS + "Setting up a valid return message...");
        crtioMsg.setTabInfo(securedFlds);

        // Set Message, MsgNbr, FldNbr
        if (!set)
            setMsg(productLine, crtioMsg);
        Iterator i = crtioMsg.getFldIterator();
        int count = 0;
        String fldName = null;
        while (i.hasNext()) {
            i.next();
            if(longFieldNames) {
                // Field names come from the field's position, so the list order matches the
                // buffer's field order.
                fldName = crtioMsg.getFldName(count);
            }
            else  fldName = crtioMsg.getFldId(count);
            fldList.add(fldName);
            fldMap.put(fldName, crtioMsg.get(count));
            count++;
        }

        setRequestStr(crtioMsg);
        passFC = crtioMsg.getPassFC();
        screen = crtioMsg.getScreenToken();
        dspFC = crtioMsg.getDspFC();

        if(allLongFieldNames) {
            fldNbr = crtioMsg.getFldName(crtioMsg.getCblFldNbr());
        } else {
            fldNbr = crtioMsg.getFldId(crtioMsg.getCblFldNbr());
        }
        // A COBOL field number that maps to no field falls back to field 1.
        if (fldNbr == null) {
            if(allLongFieldNames) {
                fldNbr = crtioMsg.getFldName(1);
            } else {
                fldNbr = crtioMsg.getFldId(1);
            }
        }
        if (log.isDebugEnabled())
            log.debug(STATUS + "setupValidReturn - fldNbr:" + fldNbr + "**");
        windowType = crtioMsg.getIsScreenWindow() ? "window" : "form";
    }

    /**
     * Description: Set up an invalid return message
     */
    private void setupInvalidReturn(DynamicCrtioMsg crtioMsg, Map flds) {
        if (log.isDebugEnabled())
            log.debug(STATUS + "Setting up an invalid return message...");
        crtioMsg.setErrCondSecuredFlds(securedFormFields);
        crtioMsg.setTabInfo(securedFlds);

        // Set Message, MsgNbr, FldNbr
        setMsg("", crtioMsg);
        // the contents of the flds map isn't being modified. So whatever
        // was passed in will be passed back.
        String name = null;
        String value = null;
        Iterator i = flds.keySet().iterator();
        while (i.hasNext()) {
            name = (String) i.next();
            value = (String) flds.get(name);
            fldList.add(name);
            fldMap.put(name, value);
        }

        // Get Request String
        if (msgNbr == null || "".equals(msgNbr)) {
            msgNbr = "***"; // For generic error.
        }
        setRequestStr(crtioMsg);

        if(allLongFieldNames) {
            fldNbr = crtioMsg.getFldName(crtioMsg.getCblFldNbr());
        } else {
            fldNbr = crtioMsg.getFldId(crtioMsg.getCblFldNbr());
        }
        if (fldNbr == null) {
            if(allLongFieldNames) {
                fldNbr = crtioMsg.getFldName(1);
            } else {
                fldNbr = crtioMsg.getFldId(1);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug(STATUS + "Invalid setup: requestStr = " + requestStr);
            log.debug(STATUS + "Invalid setup: fldNbr = " + fldNbr);
            log.debug(STATUS + "Invalid setup: fldMap = " + fldMap);
        }
    }

    /***************************************************************************
     * LongFieldNames flag
     *
     */

    public void setLongFieldNames(boolean flag) {
        longFieldNames = flag;
    }

    public boolean getLongFieldNames() {
        return longFieldNames;
    }

    /**
     * Picks the message source in priority order: an error number, then a message number (reported
     * as "000"), then a backslash-prefixed catalog reference, then plain text.
     */
    private void setMsg(String prod, DynamicCrtioMsg crtioMsg) {

        if (log.isDebugEnabled())
            log.debug(STATUS + "Entered setMsg(): prod = " + prod);

        String msg = new String("" + crtioMsg.getMessage());
        if (crtioMsg.getErrorNbr() != 0) {
            String errorNbr = "" + crtioMsg.getErrorNbr();
            String errorVar = "" + crtioMsg.getErrorVar();
            message = getErrMsg(prod, crtioMsg.getErrorCat().toString(), errorNbr, errorVar);
            msgNbr = "" + crtioMsg.getErrorNbr();
        } else if (crtioMsg.getMsgNbr() != 0) {
            String errorNbr = "" + crtioMsg.getMsgNbr();
            String errorVar = "" + crtioMsg.getErrorVar();
            message = getErrMsg(prod, crtioMsg.getErrorCat().toString(), errorNbr, errorVar);
            msgNbr = "000";
        } else if (msg.charAt(0) == '\\') {
            if (log.isDebugEnabled())
                log.debug(STATUS + "Setting LAPM message: " + msg);
            String errorCat = "" + msg.substring(1, 5);
            String errorNbr = "" + msg.substring(6).trim();
            String errorVar = "" + crtioMsg.getErrorVar();
            message = getErrMsg(prod, errorCat, errorNbr, errorVar);
            msgNbr = "" + crtioMsg.getMsgNbr();
            if (errorCat.equals("LAPM") && errorNbr.equals("002")) {
                statusNbr = "002";
            }
        } else {
            message = "" + crtioMsg.getMessage();
            msgNbr = "000";
        }

    }

    /**
     * Uses the language, system code and program code set earlier in invoke.
     */
    private String getErrMsg(String prod, String errorCat, String errorNbr, String errorVar) {
        return EnvMsg.getErrMsg(prod, language, systemCode, programCode, errorCat, errorNbr, errorVar);
    }

    /**
     * Returns a response field value collected by setupValidReturn or setupInvalidReturn. The name
     * must be present in the map.
     */
    public String get(String name) {
        return (fldMap.get(name)).toString();
    }

    public Iterator getFldIterator() {
        return fldList.iterator();
    }

    public String getMessage() {
        if (message != null)
            return message.trim();
        return "";
    }

    public String getMsgNbr() {
        if (msgNbr != null)
            return msgNbr;
        return "";
    }

    public String getFldNbr() {
        if (fldNbr == null)
            return "";
        return fldNbr;
    }


    /** Set requestStr depending upon crt request type
     */
    private void setRequestStr(DynamicCrtioMsg replyMsg) {
        if (replyMsg == null) {
            log.error("setRequestStr: null replyMsg");
            requestStr = "ERROR";
            return;
        }
        // Code '1' yields "" and every unlisted code yields "ERROR". Only a non-empty result makes
        // setReturnvals send the screen and FC data.
        switch (replyMsg.getCrtRequest()) {
        case '1' : // normal request
            requestStr = "";
            break;
        case '3' : // return control keys and manual cfkey
            requestStr = "RTNKNS_MANCF";
            break;
        case '4' : // return manual cfkey
            requestStr = "MANUALCFKEY";
            break;
        case '5' : // exit window request
            requestStr = "EXITWINDOW";
            break;
        case '6' : // send error and data back request
            requestStr = "SENDERRANDDATA";
            break;
        case '7' : // execute caller
            requestStr = "EXECCALLER";
            break;
        case '9' : // return control keys
            requestStr = "RETURNKNS";
            break;
        case 'G' : // generate screen function
            requestStr = "GENSCREEN";
            break;
        default :
            if (log.isWarnEnabled()) {
                log.warn("No match found for request: " + replyMsg.getCrtRequest());
                log.warn("Setting requestStr to ERROR");
            }
            requestStr = "ERROR";
        }
    }

    public String getRequestStr() {
        if (requestStr == null)
            return "";
        return requestStr;
    }

    public String getScreen() {
        if (screen == null)
            return "";
        return screen;
    }

    public char getPassFC() {
        return passFC;
    }

    public char getDspFC() {
        return dspFC;
    }

    /**
     * Returns "window" if screen is window, "form" if not.
     *
     */
    public String getWindowType() {
        if (windowType == null) {
            return "";
        }
        return windowType;
    }


    /*
     * ConfigManager Processing
     */
    private static String TRAN_CACHE_PARAM = "com.lorrovia.ios.tesla.exec.tranCacheSeconds";

    private static boolean teslaConfigured = false;
    private static Object configurationLock = new Object();

    private void configureTesla()
    {
        // The lock plus re-check lets only one thread read the parameter. The flag is set even
        // after a failed read, so a bad value is not retried and the current cache time remains.
        synchronized (configurationLock)
        {
            if (!teslaConfigured)
            {
                String paramVal = null;
                try
                {
                    long tranCacheSeconds = PersistentTran.getTranCacheSeconds();
                    ConfigManager configManager = ConfigManager.getInstance();
                    // The current cache seconds are the default when the global parameter is
                    // missing.
                    paramVal = configManager.getGlobalParameter("" + TRAN_CACHE_PARAM,
                        tranCacheSeconds+"");
                    // Integer.parseInt rejects non-numeric text or values beyond int range. The
                    // warning below is logged and the setting is not changed.
                    tranCacheSeconds = Integer.parseInt(paramVal);
                    PersistentTran.setTranCacheSeconds(tranCacheSeconds);
                    log.debug(STATUS + TRAN_CACHE_PARAM + " set to " +
                            tranCacheSeconds + " seconds.");

                }
                catch (NumberFormatException e) {
                    log.warn(paramVal + " is not a valid integer value for " +
                            TRAN_CACHE_PARAM, e);
                }
                catch (AgentException e) {
                    log.warn("Could not read " + TRAN_CACHE_PARAM +
                            " from IOS configuration file", e);
                }
            }

            teslaConfigured = true;
        }
    }

    //  Logging Methods

    private void logStrMapCrtio(
        String str, 
        Map<?, ?> map, 
        DynamicCrtioMsg msg) {
        // Any exception is swallowed so that logging cannot fail a request.
        try {
            if (!tfLog.isDebugEnabled()) return;

            tfLog.debug(new Date().toString());

            if (str != null) {
                tfLog.debug(str);
            }

            if (map != null) {
                tfLog.debug("Map:");
                // The map is copied into a HashMap before printing.
                HashMap hashMap = new HashMap(map);
                tfLog.debug(hashMap.toString());
            }

            if (msg != null) {
                tfLog.debug("errorCat   " + msg.getErrorCat());
                tfLog.debug("errorNbr   " + msg.getErrorNbr());
                tfLog.debug("errorVar   " + msg.getErrorVar());
                tfLog.debug("errorMsg   " + msg.getErrorMsg());
                tfLog.debug("");
                tfLog.debug("crtRequest " + msg.getCrtRequest());
                tfLog.debug("screen     " + msg.getScreen());
                tfLog.debug("msgNbr     " + msg.getMsgNbr());
                tfLog.debug("message    " + msg.getMessage());
                tfLog.debug("cblFldNbr  " + msg.getCblFldNbr());
                tfLog.debug("");

                byte[] crtio = msg.getCrtioDataByteArray();
                int tranLength = msg.getTranLength();
                // The dump covers tranLength bytes starting at index 175 of the buffer. The fourth
                // argument is the end index.
                int tranOffset = 175;
                hexDumpByteArray(null, crtio, tranOffset, tranLength + tranOffset);
            }
        }
        catch (Exception e) {
        }
    }

    /*
     *	Hex/char dump of a byte array to the touch file log
     */

    private void hexDumpByteArray(String str, byte[] bytes, int startIndex, int numBytesToDump)  {
        // Despite its name, numBytesToDump is the end index. Printable ASCII (32 to 126) shows as
        // the character and other bytes as two hex digits. For example, 'A' shows as "  A" and
        // 0x0A as " 0a".
        try { 
            if (! tfLog.isDebugEnabled()) return;

            if (str != null)
                tfLog.debug(str);

            tfLog.debug("Hex/Char Dump of Transaction");
            tfLog.debug("--0--1--2--3--4--5--6--7--8--9-10-11-12-13-14-15");

            char ch;
            Byte bt;
            String hex;

            int        i = startIndex;
            int        j = 0;
            String hexString = "";
            while (i < numBytesToDump)  {
                ch = (char) bytes[i];
                bt = new Byte(bytes[i++]);
                if (ch >= 32 && ch <= 126) { //  handle char as direct printable char
                    hexString = hexString + "  " + ch;
                } else { // do not handle char as printable char

                    hex = Integer.toHexString(bt.intValue() & 0xFF);
                    if (hex.length()<2) {
                        hexString = hexString+" 0"+hex;
                    } else
                        hexString = hexString+" "+hex;

                }
                // A row is written every 16 bytes, followed by the count of bytes dumped so far. A
                // partial last row is written after the loop.
                if (j >= 15) {
                    j = 0;
                    tfLog.debug(hexString+" | " + (i-startIndex));
                    hexString = "";
                } else
                    j++;

            }
            tfLog.debug(hexString);
            tfLog.debug("");
            tfLog.debug("End Hex Dump");
            tfLog.debug("");
        }
        catch (Exception e) {}
    }

    /**
     * Pads one- and two-digit numbers to three digits. For example, "7" becomes "007" and "42"
     * becomes "042". Empty and longer values are returned unchanged.
     */
    private String formatMsgNbr(String msgNbr) {
        int len = msgNbr.length();
        switch(len) {
        case 0:
            //don't deal with this here      
            break;
        case 1:
            msgNbr = "00" + msgNbr;
        break;
        case 2:
            msgNbr = "0"  + msgNbr;
        break;
        case 3:
            //ok              
            break;
        default:
        }
        return msgNbr;
    }

    // Touch file logging is on when a file named after the user exists in the system directory
    private boolean doTFLogging(UserProfile user) {   

        // A missing attribute makes the path end in "null", which normally does not exist, so
        // logging stays off.
        String userFrLogin = getUserProfileAttribute(user, "LawsonUserName");

        String logFileName = ""+Lawson.lawdir+"/system/"+ userFrLogin;
        try {
            // Logging is on only when the file can be opened for reading. Any failure to open it
            // turns logging off.
            FileReader fr = new FileReader(logFileName);
            fr.close();
            return true;
        } catch (Exception e) {}
        return false;
    }
}
