package com.lorrovia.ios.search.deploy;

public class RelatedMetaField extends TableMetaField {

    private String m_fieldName;
    private String m_relationName;
    
    /**
     * Splits at the first dot, so "REL.FIELD" gives relation REL and field FIELD, and "A.B.C"
     * gives relation A and field B.C.
     */
    RelatedMetaField(String rawName) {
        super(rawName);

        // With no dot this is -1, and the substring below throws StringIndexOutOfBoundsException.
        int relIndicatorIndex = rawName.indexOf(".");
        
        m_relationName = rawName.substring(0, relIndicatorIndex);
        m_fieldName = rawName.substring(relIndicatorIndex + 1);
    }

    /**
     * Gets the related field name in the relationship to the table field.
     * 
     * @return the related field name in the relationship to the table field.
     */
    public String getDBFieldName() {
        return m_fieldName;
    }

    /**
     * Gets the name of the related relation for the field.
     * 
     * @return the name of the related relation for the field.
     */
    public String getRelationName() {
        return m_relationName;
    }
    
    /**
     * Returns the same value as getDBFieldName.
     */
    public String getRelatedFieldName() {
        return m_fieldName;
    }
}
