/*
 * Maps a comment attachment hit to a search hit through the base class's m_tableRowDao rather than
 * a DAO built per batch. processHit requests the parent row by L_INDEX through the definition's
 * attachment index, reading only the fields the matched context group needs. From that row it
 * fills description, details and navigation links, and it adds the same attachment link
 * CmntAttachHitProcessor builds. A hit without a parent row, or a null hit, yields null.
 */
package com.lorrovia.ios.search;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
import com.lorrovia.ios.search.deploy.ContextGroup;
import com.lorrovia.ios.search.deploy.NavigationLinkDefinition;
import com.lorrovia.ios.search.deploy.TableHit;
import com.lorrovia.search.client.NavigationLink;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Processes comment attachment hits for Direct IOS. A hit's document id is "L_INDEX;ATCHNBR";
 * the record the comment is attached to is read through the definition's index by its L_INDEX,
 * and gives the description, details and navigation links; an attachment link points to the
 * comment itself.
 */
public class CmntAttachHitProcessor_v2 extends AbstractHitProcessor_v2
{
    private static final Log s_log = LogFactory.getLog(CmntAttachHitProcessor_v2.class);

    public CmntAttachHitProcessor_v2(IndexableDefinition definition, UserProfile userProfile)
    {
        super(definition, userProfile);
        // The base constructor has already run with the definition; this check still stops
        // construction with an IllegalArgumentException before any hit is processed.
        if (!(definition instanceof CmntAttachmentDefinition))
            throw new IllegalArgumentException("IndexableDefinition " + definition.getId()
                    + " is not a CmntAttachmentDefinition");
    }

    @Override
    protected SearchHit processHit(RepositoryHit hit)
    {
        if (hit == null)
            return null;
        String[] keys = SearchUtils.makeKeyArrayFromDocumentId(hit.getDocumentId());
        ContextGroup group = getContextGroup(hit.getMatchingElementNames());

        // The index name travels in the request via setAttachmentIndex, and keys[0] is used as the
        // L_INDEX of the parent record.
        TableRowRequest_v2 request = TableRowRequest_v2.newBuilder().setFieldsToRead(getReturnFields(group))
                .setAttachmentIndex(m_indexableDefinition.getIndexName()).setL_IndexKeyValue(keys[0]).build();
        Map<String, String> row = m_tableRowDao.find(request).getFieldValuesMap();
        // An empty field map means no parent record was found, so the hit is dropped.
        if (row.isEmpty())
        {
            if (s_log.isDebugEnabled())
                s_log.debug("Parent record of attachment " + hit.getDocumentId() + " was not found.");
            return null;
        }

        TableHit newHit = new TableHit(m_definitionId, m_dataArea, m_tableName);
        String description = createDescription(row, group.getDescriptionFields(), group.getDescriptionPattern());
        newHit.setDescription(description);
        // Unlike the grid-node processor, details are set without testing for a details pattern;
        // the pattern goes to createDetails as it is.
        newHit.setDetails(createDetails(row, group.getDetailFields(), group.getDetailsPattern()));
        newHit.setScore(hit.getScore());
        for (NavigationLink link : getNavLinks(group, row))
            newHit.addLink(link);
        // Reusing the static builder gives both processors the same link properties, with "" as
        // the attachment number when the id has no second key.
        newHit.addLink(CmntAttachHitProcessor.createAttachmentLink(description, keys, m_dataArea, m_tableName));
        return newHit;
    }

    /**
     * Duplicates collapse in the set, so a field named by both the description and a link is
     * requested once.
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
}
