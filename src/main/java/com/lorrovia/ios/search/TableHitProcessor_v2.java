package com.lorrovia.ios.search;

import com.lorrovia.ios.agent.UserProfile;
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
import com.lorrovia.lawsec.util.LocalizedException;
import com.lorrovia.search.client.NavigationLink;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles search hits against tables defined in a TableDefinition. There should
 * be one instance of this class for each definition.
 */
public class TableHitProcessor_v2 extends AbstractHitProcessor_v2
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/TableHitProcessor_v2.java,v 1.1.2.1 2010/01/22 22:08:44 dev1 Exp $";
    /**
     * Access codes used throughout: 4 means the field is in the no-access set, 6 means it is
     * restricted, and 5 means neither. See getFieldAuthorizationPrediction.
     */
    private static final Log s_log = LogFactory.getLog(TableHitProcessor_v2.class);

    /**
     * Constructor.
     * 
     * @param definition
     * @param userProifle
     */
    public TableHitProcessor_v2(IndexableDefinition definition, UserProfile userProifle)
    {
        super(definition, userProifle);
        // Rebuilds the DAO set by the base class with drill URI reading turned on, so the row read
        // also asks for the drill URI used by createDrillLink. The other settings are carried over
        // by toBuilder.
        m_tableRowDao = m_tableRowDao.toBuilder().setGetDrillUri(true).build();
        // Only table definitions are accepted. Any other IndexableDefinition fails construction
        // with IllegalArgumentException.
        if (!(definition instanceof TableDefinition)) {
            String message = "IndexableDefinition " + definition.getId()
                    + "is not a TableDefinition";
            throw new IllegalArgumentException(message);
        }

        if (s_log.isDebugEnabled()) {
            StringBuilder message = new StringBuilder("Creating ")
                    .append(TableHitProcessor_v2.class.getSimpleName()).append(": definition=")
                    .append(m_definitionId).append(", dataArea=").append(m_dataArea)
                    .append(", tableName=").append(m_tableName);
            s_log.debug(message.toString());
        } // endif

    } // end ctor

    /**
     * Turns a repository hit into a TableHit. Returns null when the hit is null, when any matching
     * element is denied (4), or when no record matches the document keys. Security lookup failures
     * surface as HitProcessingException.
     */
    @Override
    protected SearchHit processHit(RepositoryHit hitToProcess)
    {
        TableHit processedHit = null;

        // Hits may be null.
        if (hitToProcess == null) {
            s_log.error("hit is null; returning");
            return null;
        }

        if (s_log.isTraceEnabled()) {
            s_log.trace("Processing hit: " + hitToProcess.getRepositoryId() + ", "
                    + hitToProcess.getDocumentId());
        }

        // The document Id of the hit in Index Server. Contains the keys of the record to retrieve.
        String documentId = hitToProcess.getDocumentId();

        // Get an array of the keys of the record that was returned in the hit.
        String[] keys = SearchUtils.makeKeyArrayFromDocumentId(documentId);

        // Determine if the found hit should be included in the search based on if the
        // user has access to fields within the elements that contain the hit.
        // There will be one or more elements returned in the hit. The fields for each
        // of these elements must be checked.
        List<String> elementsContainingHitTerm = hitToProcess.getMatchingElementNames();

        // Get the context group for the matching elements.
        ContextGroup contextGroup = getContextGroup(elementsContainingHitTerm);

        // Get the names of the fields to be returned as a collection to pass to the
        // data service call.
        Set<String> returnFields = getReturnFields(contextGroup);

        // Security is checked before the row is read, so a denied hit never costs a data service
        // call. Restricted fields found here must be in returnFields before the request is built
        // below.
        try {
            // Check the security of each element containing a hit term. If an element is
            // denied, the hit is dropped; restricted fields are added to the returnFields.
            for (String hitElementName : elementsContainingHitTerm) {
                s_log.debug("indexableElement for hit is: " + hitElementName);
                
                // Results are cached per element name, so repeated hits on the same element reuse
                // the first answer.
                PredictionResult prediction = checkFieldSecurityForHitElement(hitElementName);

                // Access to a field in the element is denied; ignore the hit.
                if (prediction.access == 4) {
                    if (s_log.isDebugEnabled()) {
                        s_log.debug("Hit " + hitToProcess.getDocumentId() + " secured on "
                                + "element " + hitElementName);
                    }
                    // One denied element drops the whole hit, even when the other matching
                    // elements are allowed.
                    return null;
                }
                else if (prediction.access == 6){
                    // Prediction contains restricted fields. Add them to the returnFields list.
                    returnFields.addAll(prediction.restrictedFields);
                }
            }
        }
        catch (IosSecurityException ise) {
            throw new HitProcessingException(
                    "createSearchHit: An error occurred in the getSecuredTableFields request: dataArea="
                            + m_dataArea + ", tableName=" + m_tableName, ise);
        }

        // Call the data service and get a map of field values from the data service call.
        // If a record is not found, just return - don't create a hit.
        Map<String, String> rowDataMap = null;

        // The request reads exactly returnFields: the context group fields plus any restricted
        // fields added above. The key values come from the document id.
        TableRowRequest_v2 request = TableRowRequest_v2.newBuilder().setFieldsToRead(returnFields)
                .setKeyValues(keys).build();
        TableRowData_v2 rowData = m_tableRowDao.find(request);

        // Store field values in the row data map.
        rowDataMap = rowData.getFieldValuesMap();

        // If a record was not found with the keys on the hit, then just return without creating a
        // hit.
        if (rowDataMap.isEmpty()) {
            if (s_log.isDebugEnabled()) {
                s_log.debug("Record was not found; returning.");
            }
            // An empty field map is treated as record not found, so no hit is produced.
            return null;
        } // end if

        // Create the base new hit that will be returned
        processedHit = new TableHit(m_definitionId, m_dataArea, m_tableName);
        // Build the description and details text.
        processedHit.setDescription(createDescription(rowDataMap,
                contextGroup.getDescriptionFields(), contextGroup.getDescriptionPattern()));
        processedHit.setDetails(createDetails(rowDataMap, contextGroup.getDetailFields(),
                contextGroup.getDetailsPattern()));

        // Set the score of the hit based on score of hit passed in.
        // At this point there is no ranking or processing of the score other
        // then to set it.
        processedHit.setScore(hitToProcess.getScore());

        // Determine and create the appropriate navigation links for
        // the hit.
        Collection<NavigationLink> links = getNavLinks(contextGroup, rowDataMap);
        // Definition links are added first and the drill link always last.
        for (NavigationLink link : links) {
            processedHit.addLink(link);
        }
        
        // Add the S3 drill link.
        processedHit.addLink(createDrillLink(rowData.getDrillUri()));

        return processedHit;

    } // end processHit

    /**
     * Retrieve the collection of field names defined in the hit's ContextGroup.
     * <p>
     * These include the description fields, the detail fields and the fields of the
     * navigation links.
     * <p>
     * This will return all the field names. However, if certain fields are restricted, additional
     * processing must be done.
     * 
     * @param group : The context group from which to extract the field names.
     * @return : A HashSet containing the names of the return list fields. No duplicates.
     */
    protected Set<String> getReturnFields(ContextGroup group)
    {
        // A set removes fields named by more than one of the description, detail and link
        // definitions. The set is new on every call, so processHit can add restricted fields to it
        // without affecting other hits.
        Set<String> returnFields = new HashSet<String>();
        // First, add fields from the ContextGroup
        returnFields.addAll(getNamesFromDefinitionFields(group.getDescriptionFields()));
        returnFields.addAll(getNamesFromDefinitionFields(group.getDetailFields()));

        List<NavigationLinkDefinition> navDefs = group.getNavigationLinks();
        // A group with no navigation links adds nothing here.
        for (NavigationLinkDefinition def : navDefs) {
            returnFields.addAll(getNamesFromDefinitionFields(def.getFields()));
        }

        if (s_log.isDebugEnabled()) {
            s_log.debug("Return fields for definition " + m_indexableDefinition.getId() + ": "
                    + returnFields);
        }
        return returnFields;

    } // end getReturnFields

    /**
     * Combines the predictions of all fields of an element. The first denied field (4) decides the
     * element. Otherwise, when any field is restricted, the element becomes 6 with the union of
     * the restricted fields. The result is cached by element name, and later calls return the
     * cached object.
     */
    private PredictionResult checkFieldSecurityForHitElement(String hitElementName)
            throws IosSecurityException
    {
        // Check the field security of all source fields in the element.
        if (!m_elementPredictionsCollection.containsKey(hitElementName)) {
            if (s_log.isTraceEnabled()) {
                StringBuilder message = new StringBuilder("Checking field security: ")
                        .append("dataArea=").append(m_dataArea).append(", tableName=")
                        .append(m_tableName).append(", element=").append(hitElementName);
                s_log.trace(message.toString());
            } // end if

            TableElementDefinition hitElement = (TableElementDefinition) m_indexableDefinition
                    .getElementDefinition(hitElementName);

            // The fields of the element as defined in the definition.
            List<DefinitionField> definitionFieldsToCheck = hitElement.getFields();

            // Starts from the default PredictionResult, which stays unchanged when no field is
            // denied or restricted.
            PredictionResult predictionForElement = new PredictionResult();
            // If any field is denied, the element is denied; otherwise the restricted
            // fields of all fields are collected.
            for (DefinitionField fld : definitionFieldsToCheck) {
                PredictionResult prediction = getDefinitionFieldPrediction(fld);
                // if denied is found, no need to check any other field.
                if (prediction.access == 4) {
                    predictionForElement = prediction;                    
                    break;
                }
                // If field is restricted, add to the list of restricted fields.
                else if (prediction.access == 6) {
                    predictionForElement.access = 6;
                    predictionForElement.restrictedFields.addAll(prediction.restrictedFields);
                }
            } // endfor fields
            // Cached even when denied, so a denied element is not evaluated again.
            m_elementPredictionsCollection.put(hitElementName, predictionForElement);
        } // endif
        return m_elementPredictionsCollection.get(hitElementName);

    } // end checkFieldSecurityForHitElement

    /**
     * @param field
     * @return the predicted outcome of attempting to access the named field during the index
     *         population job based on the state of the field's security
     * @throws IosSecurityException
     */
    private PredictionResult getDefinitionFieldPrediction(DefinitionField field)
            throws IosSecurityException
    {
        // A concatenation is denied when either member is denied. The left member is checked
        // first, and the right is not evaluated when the left is denied.
        if (field instanceof ConcatenationMetaField) {
            ConcatenationMetaField cField = (ConcatenationMetaField) field;
            // get field(s) for left member.
            PredictionResult leftPrediction = getDefinitionFieldPrediction(cField.getLeftMember());
            if (leftPrediction.access == 4) {
                return leftPrediction;
            }
            // get field(s) for right member
            PredictionResult rightPrediction = getDefinitionFieldPrediction(cField.getRightMember());
            if (rightPrediction.access == 4) {
                return rightPrediction;
            }
            // Neither member is denied.
            if (leftPrediction.access == 6) {
                // combine the restricted fields of both members in a new result.
                PredictionResult combined = new PredictionResult(6);
                combined.restrictedFields.addAll(leftPrediction.restrictedFields);
                combined.restrictedFields.addAll(rightPrediction.restrictedFields);
                // Example: left restricted on {A} and right restricted on {B} gives a new
                // result carrying {A, B}. When only the right member is restricted, the right
                // result is returned.
                return combined;
            } else {
                return rightPrediction;
            } // endif

        } else if (field instanceof RelatedMetaField) {
            // Test for security on a field in a related table if this is a related field
            return getRelationFieldPrediction((RelatedMetaField) field);
        } else {
            // Test for security on the field in the desired table
            return getDbFieldPrediction(field, m_tableName);
        } // endif
    }

    /**
     * @param field
     * @return the predicted outcome of attempting to access the named related meta-field during the
     *         index population job based on the state of the field's security
     * @throws IosSecurityException
     */
    private PredictionResult getRelationFieldPrediction(RelatedMetaField field)
            throws IosSecurityException
    {
        String relationName = field.getRelationName();
        // The table checked is the one named by the relation in m_fileInfo, not m_tableName.
        String relationTableName = m_fileInfo.getRelation(relationName).getFileName();

        if (s_log.isDebugEnabled()) {
            s_log.debug("relation: " + relationName + ", field to check: "
                    + field.getDBFieldName());
        }

        PredictionResult result = getTablePrediction(relationTableName);

        // Only check the related field itself if the table prediction is neither 4 nor 5.
        if (result.access == 4 || result.access == 5) { 
            return result;
        } else {
            // The field is checked against the related table, but a restriction there records this
            // meta-field's name.
            return getDbFieldPrediction(field, relationTableName);
        } // endif
    }

    /**
     * @param field
     * @param tableName
     * @return the predicted outcome of attempting to access the named field during indexing based
     *         on the state of the field's security
     * @throws IosSecurityException
     */
    private PredictionResult getDbFieldPrediction(DefinitionField field, String tableName)
            throws IosSecurityException
    {
        // The lookup uses the database field name, while a restriction is recorded under the
        // definition field name.
        PredictionResult predictionResult = getFieldAuthorizationPrediction(tableName, field
                .getDBFieldName());
        if (predictionResult.access == 4) {
            if (s_log.isDebugEnabled()) {
                s_log.debug("field " + field.getName() + " is secured, hit will not be returned");
            }
        } else if (predictionResult.access == 6)  {
                // This adds to the result object held in the prediction cache, so the name stays
                // on it for later lookups of the same table and field.
                predictionResult.restrictedFields.add(field.getName());
        }

        return predictionResult;
    }// end getDbFieldPrediction

    /**
     * @param tableName
     * @param fieldName
     * @return the predicted outcome of attempting to access the named field during indexing based
     *         on the state of the field's security.
     * @throws IosSecurityException
     */
    private PredictionResult getFieldAuthorizationPrediction(String tableName, String fieldName)
            throws IosSecurityException
    {
        // The cache key joins table and field; for example, table T1 and field F1 give "T1.F1".
        // Later lookups of the same pair reuse the stored PredictionResult.
        String predictionKey = tableName + "." + fieldName;
        if (!m_tablePredictionsCollection.containsKey(predictionKey)) {

            Set<String>[] fldSecResults = null;
            try {
                // Index 0 of the returned array holds the no-access field names and index 1 the
                // restricted ones, as the constants below assume. The table's sets are fetched
                // again for every uncached field, even when another field of the same table is
                // already cached.
                fldSecResults = m_securityRuntime.getRestrictedTableFields(tableName, "I");
            } catch (LocalizedException e) {
                // Runtime failures are wrapped in HitProcessingException rather than thrown as
                // IosSecurityException.
                throw new HitProcessingException("unable to get restricted field prediction", e);
            }
            int NO_ACCESS_FIELDS_COLLECTION = 0;
            int RESTRICTED_ACCESS_FIELDS_COLLECTION = 1;
            int accessValue;
            // No-access wins over restricted: a field in both sets gets 4.
            if (fldSecResults[NO_ACCESS_FIELDS_COLLECTION].contains(fieldName)) {
            	accessValue = 4;
            } else if (fldSecResults[RESTRICTED_ACCESS_FIELDS_COLLECTION].contains(fieldName)) {
            	accessValue = 6;
            } else {
            	accessValue = 5;
            } // endif
            m_tablePredictionsCollection.put(predictionKey, new PredictionResult(accessValue));
        } // endif
        
        return m_tablePredictionsCollection.get(predictionKey);
    } // end getFieldAuthorizationPrediction

    /**
     * Create the drill link navigation link from the given drill URI.
     * 
     * @param drillUri
     * @return the drill link
     */
    private NavigationLink createDrillLink(String drillUri)
    {
        return new S3DrillLink(drillUri);
    } // end createDrillLink
    
    
} // end class
