package com.lorrovia.ios.search;

import com.lorrovia.ios.search.deploy.ConcatenationMetaField;
import com.lorrovia.ios.search.deploy.ContextGroup;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.NavigationLinkDefinition;
import com.lorrovia.ios.search.deploy.RelatedMetaField;
import com.lorrovia.ios.search.deploy.S3DrillLink;
import com.lorrovia.ios.search.deploy.TableDefinition;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.ios.search.deploy.TableHit;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.lawrm.util.RMUserApis;
import com.lorrovia.lawsec.api.LawsonSecurity;
import com.lorrovia.lawsec.api.LawsonSecurityRuntime;
import com.lorrovia.lawsec.util.LocalizedException;
import com.lorrovia.util.StringUtil;
import com.lorrovia.search.client.NavigationLink;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Processes table hits - convert them from the format given back by the search appliance to the format consumed by
 * S3's search client code.  This may involve reaching back to the repository to obtain more information about a
 * particular hit (i.e. field values for display and navigation).
 */
public class TableHitProcessor
    extends AbstractHitProcessor
    implements HitProcessor {
    public static final String  WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/TableHitProcessor.java,v 1.1.2.37 2010/01/14 20:59:11 devuser Exp $";  //$NON-NLS-1$
    private static final Log LOG = LogFactory.getLog(TableHitProcessor.class);
    private Map<String, Integer> m_tablePredictionsCollection = new HashMap<String, Integer>();
    private Map<String, PredictionResult> m_elementPredictionsCollection = new HashMap<String, PredictionResult>();
    private LawsonSecurityRuntime m_securityRuntime; // Live, cache for local request

    public TableHitProcessor(final IndexableDefinition definition) {
        super(definition);
        // This check runs after super(definition), so the superclass sees the definition before a
        // non-table one is rejected.
        if (!(definition instanceof TableDefinition)) {
            final String message = "IndexableDefinition " + definition.getId() + "is not a TableDefinition";
            throw new IllegalArgumentException(message);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Creating " + TableHitProcessor.class.getSimpleName() + ": definition=" + m_definitionId //$NON-NLS-1$
                    + ", dataArea=" + m_dataArea + ", tableName=" + m_tableName); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Processes a given a hit.
     *
     * @param hit
     *            - the repository hit.
     * @param rowDAO
     *            - the DAO used to read the row data.
     * @return the SearchHit, or null if the hit is secured or its record was not found.
     */
    private SearchHit processHit(final RepositoryHit hit, final TableRowDao rowDAO) {
        if (hit == null) {
            LOG.error("hit is null; returning");
            return null;
        }

        if (LOG.isTraceEnabled()) {
            LOG.trace("Processing hit: " + hit.getRepositoryId() + ", " + hit.getDocumentId());
        }

        // Create the key array here instead of building it from the doumentId later
        final String documentId = hit.getDocumentId();
        // The same key array is used for the row lookup and for the K parameters of the drill
        // link.
        final String[] keys = SearchUtils.makeKeyArrayFromDocumentId(documentId);

        // Get the elements from the hit and collect the return fields to map in the dao
        final List<String> elementsContainingHitTerm = hit.getMatchingElementNames();
        final ContextGroup contextGroup = this.getContextGroup(elementsContainingHitTerm);

        // The return fields are built before the security loop, so restricted names can be added
        // to this set.
        final Set<String> returnFields = getReturnFields(contextGroup);

        // Make sure the user can access the result data item
        try {
            for (String hitElementName : elementsContainingHitTerm) {
                LOG.debug("indexableElement for hit is: " + hitElementName); //$NON-NLS-1$

                PredictionResult prediction = checkFieldSecurityForHitElement(hitElementName);
                // A single element with 4 drops the whole hit. A 6 adds that element's restricted
                // field names to the fields read for this row.
                if (prediction.access == 4) {
                    // no access fields for indexable element -> cancel result generation

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Hit " + hit.getDocumentId() + " secured on " + "element " + hitElementName);
                    }

                    return null;
                }  else if  (prediction.access == 6) {
                    returnFields.addAll(prediction.restrictedFields);
                }

            }
        } catch (final IosSecurityException ise) {
            throw new HitProcessingException("createSearchHit: An error occurred in the getSecuredTableFields request: dataArea=" + m_dataArea //$NON-NLS-1$
                    + ", tableName=" + m_tableName, ise); //$NON-NLS-1$
        }

        // Lookup the description and details fields
        Map<String, String> rowDataMap = null;
        final TableRowData.Builder builder = TableRowData.Builder.newBuilder();
        builder.setDao(rowDAO).setFieldsToRead(returnFields).setKeyValues(keys);
        final TableRowData rowData = builder.build();
        rowDataMap = rowData.find();

        // An empty row map means the record was not found, and the hit is dropped.
        if (rowDataMap.isEmpty()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Record was not found; returning."); //$NON-NLS-1$
            }
            return null;
        }

        // Instantiate and initialize a new hit object
        final TableHit newHit = new TableHit(m_definitionId, m_dataArea, m_tableName);

        newHit.setDescription(createDescription(rowDataMap, contextGroup.getDescriptionFields(), contextGroup.getDescriptionPattern()));

        newHit.setDetails(createDetails(rowDataMap, contextGroup.getDetailFields(), contextGroup.getDetailsPattern()));

        newHit.setScore(hit.getScore());

        // Link building
        Collection<NavigationLink> links = getNavLinks(contextGroup, rowDataMap);

        for (NavigationLink link : links) {
            newHit.addLink(link);
        }

        // Create default drill link that points to table file definition
        NavigationLink drillLink = createDrillLink(keys);

        // The drill link is added after the definition links, so it is always the hit's last link.
        newHit.addLink(drillLink);

        return newHit;
    }

    private NavigationLink createDrillLink(String[] keys) {
        StringBuilder query = new StringBuilder();
        // The finished query has the form
        // drillType=OS&productLine=<dataArea>&fileName=<table>&indexName=<primary index>&K1=...
        query.append("drillType=OS");
        query.append("&productLine=").append(m_dataArea); //$NON-NLS-1$
        query.append("&fileName=").append(m_tableName); //$NON-NLS-1$
        query.append("&indexName=").append(m_fileInfo.getPrimaryIndex().getName()); //$NON-NLS-1$

        query = appendKeyValuesToQuery(query, keys);

        return new S3DrillLink(query.toString());
    }


    private StringBuilder appendKeyValuesToQuery(StringBuilder query, String[] keys) {
        int keyNumber = 1;

        for (String keyValue : keys) {
            // Keys are numbered from 1 in array order and URL-encoded. For example, keys
            // {"A","B C"} append "&K1=A&K2=B+C".
            query.append("&K").append(keyNumber++); //$NON-NLS-1$
            query.append("=").append(StringUtil.encodeValue(String.valueOf(keyValue), "UTF-8")); //$NON-NLS-1$
        }
        return query;
    }

    public String createDetails(Map<String, String> rowDataMap, List<DefinitionField> fields, String pattern) {
        SearchHitDescription details = null;

        Map<String, String> fieldVals = getFieldValues(fields, rowDataMap);

        // A non-null pattern gives a parameterized description. Null falls back to a description
        // built from the field values alone.
        if (pattern != null) {
            details = new ParameterizedHitDescription(pattern, fieldVals);
        } else {
            details = new PropertiesOnlyHitDescription(fieldVals);
        }

        return details.getDescription();
    }

    @Override
    public void initialize() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public List<SearchHit> processHits(final List<RepositoryHit> hits, final UserData user)
            throws RemoteClientException {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Processing hits: user=" + user.getId()); //$NON-NLS-1$
        }

        final List<SearchHit> searchHits = new ArrayList<SearchHit>();
        try {
            m_userData = new S3UserData(user);

            // A user who fails this check gets an empty list, and no security runtime is borrowed.
            if (!RMUserApis.checkLS(user.getId())) {
                LOG.error("User is not an LS user: " + user.getId());
                return new ArrayList<SearchHit>(0);
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("initializing securityRuntime"); //$NON-NLS-1$
            }

            try {
                LawsonSecurity.initialize();
                // The runtime must be borrowed before any prediction call, including the table
                // check below, because every prediction uses m_securityRuntime.
                m_securityRuntime = LawsonSecurity.borrowRuntime(m_userData.getId(), m_dataArea);
            } catch (LocalizedException e) {
                throw new HitProcessingException("unable to get security runtime", e);
            }

            m_tablePredictionsCollection.clear();
            m_elementPredictionsCollection.clear();

            // 4: no access to the table
            if (getTablePrediction(m_tableName) != 4) {
                // DAO will be used for all hits
                final TableRowDao rowDao = getRowDaoInstance(m_userData);

                for (final RepositoryHit hit : hits) {
                    final SearchHit searchHit = processHit(hit, rowDao);
                    if (searchHit != null) {
                        searchHits.add(searchHit);
                    }
                }
            }
        } catch (final Exception e) {
            // Every failure, including HitProcessingException, reaches the caller wrapped in
            // RemoteClientException.
            throw new RemoteClientException("processHits: Exception occurred.", e);
        } finally {
            if (LOG.isDebugEnabled()) {
                LOG.debug("releasing securityRuntime"); //$NON-NLS-1$
            }

            // The runtime is returned on every exit, including the non-LS early return and
            // exceptions. Setting the field to null keeps later calls from using a runtime that
            // has already been returned.
            if (m_securityRuntime != null) {
                LawsonSecurity.returnRuntime(m_securityRuntime);
                m_securityRuntime = null;
            }
        }
        return searchHits;
    }

    /**
     * checks security for element in hit
     * these rules apply:
     * - if one field of an indexable element is fully secured the check for that element for that user/table combination will return the no access prediction (4)
     * - otherwise the restricted prediction (6) with the restricted fields, if any field is restricted, or the full access prediction (5)
     *
     * @param hitElementName the name of the element containing the hit term
     * @return the prediction for the element
     * @throws IosSecurityException
     */
    private PredictionResult checkFieldSecurityForHitElement(String hitElementName) throws IosSecurityException {
        if (m_elementPredictionsCollection.containsKey(hitElementName)) {
            return m_elementPredictionsCollection.get(hitElementName);
        } else {

            if (LOG.isTraceEnabled()) {
                LOG.trace("Checking field security: dataArea=" + m_dataArea + ", tableName=" + m_tableName + ", element=" + hitElementName);
            }

            TableElementDefinition hitElement = (TableElementDefinition) m_indexableDefinition.getElementDefinition(hitElementName);
            List<DefinitionField> definitionFieldsToCheck = hitElement.getFields();
            PredictionResult predictionForElement = new PredictionResult();

            for (DefinitionField fld : definitionFieldsToCheck) {
                PredictionResult prediction = getDefinitionFieldPrediction(fld);

                // The first 4 replaces the whole element result, dropping restricted names
                // gathered from earlier fields, and ends the loop. Each 6 adds its names to the
                // element result.
                if (prediction.access == 4) {
                    predictionForElement = prediction;
                    break; // no need to continue checking here
                } else if (prediction.access == 6) {
                    predictionForElement.access = 6;
                    predictionForElement.restrictedFields.addAll(prediction.restrictedFields);
                }
            }

            // Results are kept for one processHits call, keyed by element name alone.
            m_elementPredictionsCollection.put(hitElementName, predictionForElement);
            return predictionForElement;
        }
    }

    private PredictionResult getDefinitionFieldPrediction(DefinitionField field) throws IosSecurityException {
        if (field instanceof ConcatenationMetaField) {
            ConcatenationMetaField cField = (ConcatenationMetaField) field;

            // The left member is checked first. A 4 there returns at once, and the right member is
            // never queried.
            PredictionResult leftPrediction = getDefinitionFieldPrediction(cField.getLeftMember());
            if (leftPrediction.access == 4) {
                return leftPrediction;
            }

            PredictionResult rightPrediction = getDefinitionFieldPrediction(cField.getRightMember());
            if (rightPrediction.access == 4) {
                return rightPrediction;
            }

            // a restricted left side collects the restricted fields of both sides; otherwise the right side decides
            if (leftPrediction.access == 6) {
                leftPrediction.restrictedFields.addAll(rightPrediction.restrictedFields);
                return leftPrediction;
            } else {
                return rightPrediction;
            }

        } else if (field instanceof RelatedMetaField) {
            return getRelationFieldPrediction((RelatedMetaField) field);
        } else {
            return getDbFieldPrediction(field,  m_tableName);
        }

    }

    private PredictionResult getRelationFieldPrediction(RelatedMetaField field) throws IosSecurityException {
        final String relationName = field.getRelationName();
        final String relationTableName = m_fileInfo.getRelation(relationName).getFileName();
        if (LOG.isDebugEnabled()) {
            LOG.debug("relation: " + relationName + ", field to check: " + field.getDBFieldName());
        }

        int tablePrediction = getTablePrediction(relationTableName);
        // A related table that is 4 or 5 decides every field on it without a field lookup. Any
        // other value falls through to a per-field check against the related table.
        if (tablePrediction == 4 || tablePrediction == 5) {
            // no need to check field if related table is no secured per field
            return new PredictionResult(tablePrediction);
        } else {
            return getDbFieldPrediction(field, relationTableName);
        }
    }

    private int getTablePrediction(String tableName) throws IosSecurityException {

        int tableAccessPrediction;

        // Table results are kept for one processHits call, keyed by table name.
        if (m_tablePredictionsCollection.containsKey(tableName)) {
            tableAccessPrediction = m_tablePredictionsCollection.get(tableName);
        } else {
            try {
                tableAccessPrediction = m_securityRuntime.getTableRestrictionType(tableName, "I");
            } catch (LocalizedException e) {
                throw new HitProcessingException("unable to get table restriction prediction", e);
            }
            m_tablePredictionsCollection.put(tableName, tableAccessPrediction);
        }


        return tableAccessPrediction;
    }

    private PredictionResult getDbFieldPrediction(DefinitionField field, String tableName) throws IosSecurityException {
        int predictionAccess = getFieldAuthorizationPrediction(tableName, field.getDBFieldName());
        PredictionResult predictionResult = new PredictionResult(predictionAccess);

        if (predictionResult.access == 4) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("field " + field.getName() + " is secured, hit will not be returned");
            }
        } else if (predictionResult.access == 6) {
            predictionResult.restrictedFields.add(field.getName());
        }
        return predictionResult;
    }

    private int getFieldAuthorizationPrediction(String tableName, String fieldName) throws IosSecurityException {

        String predictionKey = tableName + "." + fieldName;

        // Field results share the table cache under a "table.field" key. For example, table T and
        // field F give "T.F". Only a field's first lookup calls the runtime.
        if (m_tablePredictionsCollection.containsKey(predictionKey)) {
            return m_tablePredictionsCollection.get(predictionKey);
        } else {
            Set<String>[] fldSecResults = null;
            try {
                fldSecResults = m_securityRuntime.getRestrictedTableFields(tableName, "I");
            } catch (LocalizedException e) {
                throw new HitProcessingException("unable to get restricted field prediction", e);
            }

            final int NO_ACCESS_FIELDS_COLLECTION = 0;
            final int RESTRICTED_ACCESS_FIELDS_COLLECTION = 1;

            // The no-access set (index 0) is checked before the restricted set (index 1), so a
            // field listed in both gets 4.
            if (fldSecResults[NO_ACCESS_FIELDS_COLLECTION].contains(fieldName)) {
                m_tablePredictionsCollection.put(predictionKey, 4);
                return 4;
            } else if (fldSecResults[RESTRICTED_ACCESS_FIELDS_COLLECTION].contains(fieldName)) {
                m_tablePredictionsCollection.put(predictionKey, 6);
                return 6;
            } else {
                m_tablePredictionsCollection.put(predictionKey, 5);
                return 5;
            }
        }
    }


    /**
     * A result defaults to 5 with an empty restricted set. Only a 6 carries restricted field
     * names.
     */
    private class PredictionResult {
        int access = 5;
        Set<String> restrictedFields = new HashSet<String>();

        PredictionResult(int access) {
            this.access = access;
        }

        PredictionResult() {
            this(5);
        }
    }

    /**
     * Returns the union of the field names used by the description, details and navigation links.
     * The set removes duplicate names.
     */
    protected Set<String> getReturnFields(ContextGroup group) {
        Set<String> returnFields = new HashSet<String>();

        returnFields.addAll(getNamesFromDefinitionFields(group.getDescriptionFields()));
        returnFields.addAll(getNamesFromDefinitionFields(group.getDetailFields()));

        final List<NavigationLinkDefinition> navDefs = group.getNavigationLinks();

        for (NavigationLinkDefinition def : navDefs) {
            returnFields.addAll(getNamesFromDefinitionFields(def.getFields()));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Return fields for definition " + m_indexableDefinition.getId() + ": " + returnFields); //$NON-NLS-1$
        }

        return returnFields;
    }
}
