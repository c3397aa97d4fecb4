package com.lorrovia.ios.search.deploy;

/**
 * this class contains all the relevent constants for dealing with repository
 * documents
 */
public final class DefinitionConstants {
	/**
	 * A private constructor, so the class only holds constants. The values must match the
	 * definition documents exactly, since XML names are case-sensitive. Node names are upper case
	 * with hyphens, and attribute names are camelCase. NAME_ATTRIBUTE and FORM_NAME_ATTRIBUTE
	 * share "name", so editing one does not change the other even though they read the same
	 * attribute text.
	 */
	private DefinitionConstants() {
	}

	/* Nodes Names */
	/**
	 * repository node
	 */
	public static final String REPOSITORY_NODE = "REPOSITORY";

	/**
	 * context group node
	 */
	public static final String CONTEXT_NODE = "CONTEXT-GROUP";

	/**
	 * elements node
	 */
	public static final String ELEMENTS_NODE = "INDEXABLE-ELEMENTS";

	/**
	 * element node
	 */
	public static final String ELEMENT_NODE = "ELEMENT";

	/**
	 * field node
	 */
	public static final String FIELD_NODE = "FIELD";

	/**
	 * description node
	 */
	public static final String DESCRIPTION_NODE = "DESCRIPTION";

	/**
	 * detailed description node
	 */
	public static final String DETAILS_NODE = "SECONDARY-DESCRIPTION";

	/**
	 * navagation link node
	 */
	public static final String NAVIGATION_NODE = "NAVIGATION";

	/**
	 * form node
	 */
	public static final String FORM_NODE = "FORM";

	/**
	 * filter node
	 */
	public static final String FILTER_NODE = "FILTER";

	/**
	 * parenthesis node
	 */
	public static final String PAREN_NODE = "PAREN";

	/**
	 * expression node
	 */
	public static final String EXPRESSION_NODE = "EXPRESSION";

	/**
	 * conjunction node
	 */
	public static final String CONJUNCTION_NODE = "CONJUNCTION";

	/* Attribute Names */

	/**
	 * id for repository
	 */
	public static final String REPOSITORY_ID_ATTRIBUTE = "repositoryId";

	/**
	 * data area
	 */
	public static final String DATA_AREA_ATTRIBUTE = "dataArea";

	/**
	 * primary table
	 */
	public static final String TABLE_NAME_ATTRIBUTE = "primaryTable";

	/**
	 * index name
	 */
	public static final String INDEX_NAME_ATTRIBUTE = "indexName";
	
	/**
	 * attachment type
	 */
	public static final String ATTACHMENT_TYPE_ATTRIBUTE = "attachmentType";

	/**
	 * version
	 */
	public static final String VERSION_ATTRIBUTE = "version";

	/**
	 * Type
	 */
	public static final String REPOSITORY_TYPE_ATTRIBUTE = "type";
	
	/**
	 * update method
	 */
	public static final String UPDATE_METHOD_ATTRIBUTE = "updateMethod";
	

	/**
	 * index location
	 */
	public static final String INDEX_LOCATION_ATTRIBUTE = "indexLocation";

	/**
	 * label
	 */
	public static final String LABEL_ATTRIBUTE = "label";

	/**
	 * name
	 */
	public static final String NAME_ATTRIBUTE = "name";

	/**
	 * weight
	 */
	public static final String WEIGHT_ATTRIBUTE = "weight";

	/**
	 * indexing option
	 */
	public static final String INDEXING_OPTION_ATTRIBUTE = "indexingOption";

	/**
	 * form id
	 */
	public static final String FORM_ID_ATTRIBUTE = "id";

	/**
	 * form name
	 */
	public static final String FORM_NAME_ATTRIBUTE = "name";

	/**
	 * pattern
	 */
	public static final String PATTERN_ATTRIBUTE = "pattern";

	/**
	 * filter expression operand
	 */
	public static final String OPERAND_ATTRIBUTE = "operand";

	/**
	 * filter expression value
	 */
	public static final String VALUE_ATTRIBUTE = "value";

	/**
	 * archive repository id
	 */
	public static final String ARCHIVE_ID_ATTRIBUTE = "archiveRepositoryId";

	/**
	 * does the Filter expression require a date calculation
	 */
	public static final String DATE_CALC_ATTRIBUTE = "isDateCalculation";
}
