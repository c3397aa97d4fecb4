/*
 * Reads one table record through a remote data service and returns its comma-separated result
 * text. A Builder collects the user id, environment, data area, table and optional index name,
 * validates them and constructs the DAO. The constructor lazily creates one factory shared by all
 * instances, obtains a security token for the user, creates a data service and fixes the constant
 * part of the request map. makeDataServiceCall then merges a caller's per-request entries with
 * those constants and invokes the service with the token.
 */
package com.lorrovia.ios.search;

import com.lorrovia.ios.client.LSFClientFactory;
import com.lorrovia.ios.dig.DataService;
import com.lorrovia.ios.security.GeneralIosSecurityException;
import com.lorrovia.ios.security.IosSecurityToken;
import com.lorrovia.ios.security.IosSecurityTokenFactory;
import com.lorrovia.rdtech.util.Lawson;
import com.lorrovia.security.interfaces.GeneralLawsonSecurityException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for retrieving a single database table record based on information set
 * in the request.
 */
public final class TableRowDao
{
    private static final Log LOG = LogFactory.getLog(TableRowDao.class);

    // Keys for the input map.
    private static final String DATA_AREA_KEY = "PROD";
    private static final String TABLE_NAME_KEY = "FILE";
    private static final String INDEX_NAME_KEY = "INDEX";
    private static final String OUTPUT_FORMAT_KEY = "OUT";
    private static final String OUTPUT_FORMAT_VALUE = "CSV";
    
    // Shared client factory, created from the services configuration file
    private static volatile LSFClientFactory s_clientFactory;

    /**
     * Set once in the constructor and reused for every makeDataServiceCall; m_inputData holds the
     * data area, table, output format and, when given, the index name.
     */
    private DataService m_dataService;
    private IosSecurityToken m_secToken;
    private Map<String, String> m_inputData;

    /**
     * Private to prevent direct invocation
     * 
     * @param builder
     */
    private TableRowDao(Builder builder) throws GeneralLawsonSecurityException,
            GeneralIosSecurityException
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("entering createInstance");
        }

        // The unsynchronized null check avoids taking the class lock on every construction once
        // the factory exists; getClientFactoryInstance repeats the check under the lock, so
        // concurrent first constructions create it only once.
        if (s_clientFactory == null) {
            getClientFactoryInstance();
        }

        // The token must exist before any call, because makeDataServiceCall passes m_secToken to
        // every invoke.
        doUserAuthentication(builder);

        if (LOG.isDebugEnabled()) {
            LOG.debug("creating data service");
        }

        m_dataService = s_clientFactory.createDataService();
        m_inputData = createInputDataMap(builder);
    }

    /**
     * creates an instance of LSFClientFactory
     */
    private static synchronized void getClientFactoryInstance()
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("entering getClientFactoryInstance");
        }

        // Second check inside the synchronized method: a thread that waited for the lock finds the
        // factory already set and skips creating another. The field is volatile so other threads
        // see the fully assigned reference.
        if (s_clientFactory == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("calling LSFClientFactory.getInstance");
            }

            // The configuration path is the services.cfg file under the system directory of
            // lawdir.
            s_clientFactory = LSFClientFactory.getInstance(Lawson.lawdir + "/system/services.cfg");
        }
    }

    /**
     * performs security token authentication for user
     */
    private void doUserAuthentication(Builder data) throws GeneralLawsonSecurityException,
            GeneralIosSecurityException
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("entering doUserAuthentication");
        }

        m_secToken = IosSecurityTokenFactory.getInstance("LES", "LES", data.m_userId);

        if (LOG.isDebugEnabled()) {
            LOG.debug("exiting doUserAuthentication");
        }
    }

    /**
     * Create the Map holding the input data.
     * 
     * @param builder
     * @return the input data map
     */
    private Map<String, String> createInputDataMap(Builder builder)
    {
        Map<String, String> inputMap = new HashMap<String, String>();

        inputMap.put(DATA_AREA_KEY, builder.m_dataArea);
        inputMap.put(TABLE_NAME_KEY, builder.m_tableName);
        inputMap.put(OUTPUT_FORMAT_KEY, OUTPUT_FORMAT_VALUE);

        // The index name is only added when one was set.
        if (StringUtils.isNotEmpty(builder.m_indexName)) {
            inputMap.put(INDEX_NAME_KEY, builder.m_indexName);
        }

        return inputMap;
    }

    /**
     * Creates a complete input map for the data service. This should add key/value for the user
     * supplied keys to the maps of constants created in the constructor.
     * 
     **/
    private Map<String, String> createCompleteInputMapForServiceCall(
            Map<String, String> serviceCallInput)
    {
        // The caller's map is copied first and the constants are put over it, so a constant key
        // wins on a clash: a caller entry FILE=X is replaced by the builder's table name. The
        // caller's map itself is left unchanged.
        Map<String, String> inputDataCopy = new HashMap<String, String>(serviceCallInput);
        inputDataCopy.putAll(m_inputData);
        return inputDataCopy;
    }

    String makeDataServiceCall(Map<String, String> serviceCallInput)
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("entering makeDataServiceCall");
        }

        Map<String, String> completeInput = createCompleteInputMapForServiceCall(serviceCallInput);
        String commaSeparatedResult = null;

        try {
            commaSeparatedResult = m_dataService.invoke(m_secToken, completeInput);
        } // end try
        catch (RemoteException e) {
            // A remote failure is rethrown unchecked as HitProcessingException with the same
            // message and cause, so callers need no throws clause.
            throw new HitProcessingException(e.getMessage(), e);
        }

        return commaSeparatedResult;
    }

    public static class Builder
    {
        private String m_userId;
        private String m_envName;
        private String m_dataArea;
        private String m_tableName;
        private String m_indexName;

        private Builder()
        {
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public Builder setUserId(String id)
        {
            m_userId = id;
            return this;
        }

        public Builder setEnvName(String name)
        {
            m_envName = name;
            return this;
        }

        public Builder setDataArea(String dataArea)
        {
            m_dataArea = dataArea;
            return this;
        }

        public Builder setTableName(String name)
        {
            m_tableName = name;
            return this;
        }

        public Builder setIndexName(String indexName)
        {
            m_indexName = indexName;
            return this;
        }

        /**
         * Each of the four values must be non-null and non-empty; the first one missing raises
         * IllegalStateException naming it.
         */
        private void validateRequiredData()
        {
            validateMember(m_userId, "user Id");
            validateMember(m_tableName, "table name");
            validateMember(m_dataArea, "data area");
            validateMember(m_envName, "environment name");
        }

        private void validateMember(String member, String nameOfMember)
        {
            if (StringUtils.isEmpty(member)) {
                throw new IllegalStateException(nameOfMember + " is required.");
            }
        }

        TableRowDao build()
        {
            // Validation runs inside the try, so a missing value, like an authentication failure
            // in the constructor, reaches the caller as HitProcessingException rather than
            // IllegalStateException or a security exception.
            try {
                validateRequiredData();
                return new TableRowDao(this);
            } // end try
            catch (Exception e) {
                throw new HitProcessingException(e.getMessage(), e);
            } // end catch
        }
    }
}
