/*
 * Supplies the default English texts of the action catalog pages as a ListResourceBundle, each
 * keyed by a CatalogConstants name.
 */
package com.lorrovia.rdtech.shared.action.catalog;

import java.util.ListResourceBundle;

public class CatalogResources extends ListResourceBundle
{
    /**
     * Each row is a key and its text; ListResourceBundle rejects a null key or value when it
     * builds its lookup.
     */
    private static final Object [][] s_contents = {
        { CatalogConstants.USAGE_DESCRIPTION_KEY, "Lists the cataloged actions or describes one of them." },
        { CatalogConstants.USAGE_TITLE_KEY, "Action Catalog" },
        { CatalogConstants.USAGE_HEADER_KEY, "Cataloged Actions" },
        { CatalogConstants.USAGE_TABLE_ACTION_HEADER_KEY, "Action" },
        { CatalogConstants.USAGE_TABLE_DESCRIPTION_HEADER_KEY, "Description" },
        { CatalogConstants.USAGE_USAGE_TITLE_KEY, "Action Usage" },
        { CatalogConstants.USAGE_USAGE_HEADER_KEY, "Usage of the Action" },
        { CatalogConstants.USAGE_USAGE_USAGE_KEY, "Usage" },
        { CatalogConstants.USAGE_USAGE_SAMPLE_KEY, "Sample" },
        { CatalogConstants.DEFAULT_USAGE_TITLE_KEY, "Action Usage" },
        { CatalogConstants.DEFAULT_USAGE_HEADER_KEY, "Usage of the Action" },
        { CatalogConstants.DEFAULT_USAGE_ACTION_KEY, "The action" },
        { CatalogConstants.DEFAULT_USAGE_NO_DESCRIPTION_KEY, "has no description." } };

    /**
     * The shared array is returned as is; ListResourceBundle copies it into its own lookup table.
     */
    public Object [] [] getContents()
    {
        return s_contents;
    }
}
