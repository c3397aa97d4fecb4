package com.lorrovia.rdtech.shared.action.catalog;

//============================================================================
/**
 *  Action Catalog constants.
 *
 */

public class CatalogConstants
{

//----------------------------------------------------------------------------
//  Public Constants
//----------------------------------------------------------------------------

    /** Resource bundle key. */
    public static final String RESOURCE_BUNDLE_KEY =
        "com.lorrovia.rdtech.shared.action.catalog.CatalogResources";

    /** Usage description key. */
    public static final String USAGE_DESCRIPTION_KEY =
        "UsageDescription";

    /** Usage title key. */
    public static final String USAGE_TITLE_KEY =
        "UsageTitle";

    /** Usage header key. */
    public static final String USAGE_HEADER_KEY =
        "UsageHeader";

    /** Usage table action header key. */
    public static final String USAGE_TABLE_ACTION_HEADER_KEY =
        "UsageTableActionHeader";

    /** Usage table description header key. */
    public static final String USAGE_TABLE_DESCRIPTION_HEADER_KEY =
        "UsageTableDescriptionHeader";

    /** Usage usage page title key. */
    public static final String USAGE_USAGE_TITLE_KEY =
        "UsageUsageTitle";

    /** Usage usage page header key. */
    public static final String USAGE_USAGE_HEADER_KEY =
        "UsageUsageHeader";

    /** Usage usage page usage key. */
    public static final String USAGE_USAGE_USAGE_KEY =
        "UsageUsageUsage";

    /** Usage usage page sample key. */
    public static final String USAGE_USAGE_SAMPLE_KEY =
        "UsageUsageSample";

    /** Default usage title key. */
    public static final String DEFAULT_USAGE_TITLE_KEY =
        "DefaultUsageTitle";

    /** Default usage header key. */
    public static final String DEFAULT_USAGE_HEADER_KEY =
        "DefaultUsageHeader";

    /** Default usage action key. */
    public static final String DEFAULT_USAGE_ACTION_KEY =
        "DefaultUsageAction";

    /** Default usage no description key. */
    public static final String DEFAULT_USAGE_NO_DESCRIPTION_KEY =
        "DefaultUsageNoDescription";
}
