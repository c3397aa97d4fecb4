/*
 * Turns repository hits for comment attachments into search hits for one user. processHits rejects
 * users who are not LS users, borrows a security runtime for the user and data area, and maps hits
 * only when the table restriction allows it; the runtime is returned in finally on every path. For
 * each hit, processHit reads just the fields its context group needs from the parent row, then
 * builds a TableHit with description, optional details, navigation links and an attachment link.
 * The static createAttachmentLink is shared with CmntAttachHitProcessor_v2.
 */
package com.lorrovia.ios.search;

import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
import com.lorrovia.ios.search.deploy.ContextGroup;
import com.lorrovia.ios.search.deploy.NavigationLinkDefinition;
import com.lorrovia.ios.search.deploy.S3AttachmentLink;
import com.lorrovia.ios.search.deploy.TableHit;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.lawrm.util.RMUserApis;
import com.lorrovia.lawsec.api.LawsonSecurity;
import com.lorrovia.lawsec.api.LawsonSecurityRuntime;
import com.lorrovia.search.client.NavigationLink;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Processes comment attachment hits on the grid node. A hit's document id is "L_INDEX;ATCHNBR";
 * the record the comment is attached to is read through the definition's index by its L_INDEX,
 * and gives the description, details and navigation links; an attachment link points to the
 * comment itself. A user without access to the table gets no hits.
 */
public class CmntAttachHitProcessor extends AbstractHitProcessor implements HitProcessor
{
    private static final Log s_log = LogFactory.getLog(CmntAttachHitProcessor.class);

    public CmntAttachHitProcessor(CmntAttachmentDefinition definition)
    {
        super(definition);
    }

    public void initialize()
    {
    }

    public void destroy()
    {
    }

    public List<SearchHit> processHits(List<RepositoryHit> hits, UserData user) throws RemoteClientException
    {
        List<SearchHit> searchHits = new ArrayList<SearchHit>();
        LawsonSecurityRuntime securityRuntime = null;
        try
        {
            // m_userData is an inherited field overwritten on every call; it is set before the
            // checks because the runtime and the row DAO are both built from it.
            m_userData = new S3UserData(user);
            // A user who is not an LS user gets an empty list and a logged error, not an
            // exception.
            if (!RMUserApis.checkLS(user.getId()))
            {
                s_log.error("User is not an LS user: " + user.getId());
                return searchHits;
            }
            LawsonSecurity.initialize();
            // securityRuntime stays null on the early return above or if borrowing throws, which
            // is why the finally block tests it before returning it.
            securityRuntime = LawsonSecurity.borrowRuntime(m_userData.getId(), m_dataArea);
            // 4: no access to the table
            if (securityRuntime.getTableRestrictionType(m_tableName, "I") != 4)
            {
                // One row DAO serves every hit in the batch.
                TableRowDao rowDao = getRowDaoInstance(m_userData);
                for (RepositoryHit hit : hits)
                {
                    SearchHit searchHit = processHit(hit, rowDao);
                    // Hits whose parent record is missing come back null and are dropped, so the
                    // result can be shorter than the input.
                    if (searchHit != null)
                        searchHits.add(searchHit);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including from the security calls, discards the hits gathered so far
            // and reaches the caller as a RemoteClientException.
            throw new RemoteClientException("processHits: Exception occurred.", e);
        }
        finally
        {
            if (securityRuntime != null)
                LawsonSecurity.returnRuntime(securityRuntime);
        }
        return searchHits;
    }

    /**
     * The parent record is read through the definition's index, which is keyed by L_INDEX.
     */
    @Override
    protected TableRowDao.Builder gatherRequiredData(S3UserData userData)
    {
        // Keeps every setting of the base builder and adds only the index name, so the row DAO for
        // this processor looks rows up by L_INDEX.
        return super.gatherRequiredData(userData).setIndexName(m_indexableDefinition.getIndexName());
    }

    private SearchHit processHit(RepositoryHit hit, TableRowDao rowDao)
    {
        // keys[0] is used as the L_INDEX of the parent record; keys[1], when present, as the
        // attachment number.
        String[] keys = SearchUtils.makeKeyArrayFromDocumentId(hit.getDocumentId());
        // The context group is chosen from the element names the hit matched, and it fixes the
        // fields, patterns and links used below.
        ContextGroup group = getContextGroup(hit.getMatchingElementNames());

        Map<String, String> row = TableRowData.Builder.newBuilder().setDao(rowDao)
                .setFieldsToRead(getReturnFields(group)).setL_IndexKeyValue(keys[0]).build().find();
        if (row.isEmpty())
        {
            if (s_log.isDebugEnabled())
                s_log.debug("Parent record of attachment " + hit.getDocumentId() + " was not found.");
            return null;
        }

        TableHit newHit = new TableHit(m_definitionId, m_dataArea, m_tableName);
        String description = createDescription(row, group.getDescriptionFields(), group.getDescriptionPattern());
        newHit.setDescription(description);
        // Details are set only when the group defines a details pattern; otherwise the hit carries
        // none.
        if (group.getDetailsPattern() != null)
            newHit.setDetails(createDetails(row, group));
        newHit.setScore(hit.getScore());
        for (NavigationLink link : getNavLinks(group, row))
            newHit.addLink(link);
        // The attachment link is added after the navigation links and is titled with the hit's
        // description.
        newHit.addLink(createAttachmentLink(description, keys));
        return newHit;
    }

    private String createDetails(Map<String, String> row, ContextGroup group)
    {
        return new ParameterizedHitDescription(group.getDetailsPattern(),
                getFieldValues(group.getDetailFields(), row)).getDescription();
    }

    /**
     * The set merges description fields, detail fields and the fields of every navigation link, so
     * a field used in several places is read once.
     */
    private Set<String> getReturnFields(ContextGroup group)
    {
        Set<String> returnFields = new HashSet<String>();
        returnFields.addAll(getNamesFromDefinitionFields(group.getDescriptionFields()));
        returnFields.addAll(getNamesFromDefinitionFields(group.getDetailFields()));
        for (NavigationLinkDefinition def : group.getNavigationLinks())
            returnFields.addAll(getNamesFromDefinitionFields(def.getFields()));
        return returnFields;
    }

    /**
     * When the document id had no second key, AttachmentNbr is set to "", so a key array of just
     * "1234" gives LIndex 1234 and an empty attachment number.
     */
    static NavigationLink createAttachmentLink(String title, String[] keys, String dataArea, String tableName)
    {
        S3AttachmentLink link = new S3AttachmentLink(title);
        link.addProperty(StdParm.DataArea.id, dataArea);
        link.addProperty(StdParm.FileName.id, tableName);
        link.addProperty(StdParm.LIndex.id, keys[0]);
        link.addProperty(StdParm.AttachmentNbr.id, keys.length > 1 ? keys[1] : "");
        return link;
    }

    private NavigationLink createAttachmentLink(String title, String[] keys)
    {
        return createAttachmentLink(title, keys, m_dataArea, m_tableName);
    }
}
