package com.lorrovia.ios.search.deploy;

/**
 * ConcatenationMetaField represents the concatenation of two table meta
 * fields.
 */
public class ConcatenationMetaField extends TableMetaField {

    /**
     * LHS of the concatenation
     */
    private TableMetaField m_leftField;

    /**
     * RHS of the concatenation
     */
    private TableMetaField m_rightField;

    /**
     * Create a new MetaField for the specified field access key.
     * 
     * @param fieldAccessKey
     *            the left and right field access keys separated by ':'.
     */
    ConcatenationMetaField(String fieldAccessKey) {
        super(fieldAccessKey);
        // Splits at the first ':'; "A:B:C" gives left "A" and right "B:C". With no ':', indexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        int concatIndex = fieldAccessKey.indexOf(":");
        m_leftField = TableMetaFieldFactory.createTableMetaField(fieldAccessKey.substring(0, concatIndex));
        m_rightField = TableMetaFieldFactory.createTableMetaField(fieldAccessKey.substring(concatIndex + 1));
    }

    @Override
    public String getDBFieldName() {
        // A concatenation has no single column; callers use the left and right members instead.
        throw new UnsupportedOperationException();
    }

    /**
     * @return the leftField
     */
    public TableMetaField getLeftMember() {
        return m_leftField;
    }

    /**
     * @return the rightField
     */
    public TableMetaField getRightMember() {
        return m_rightField;
    }
}
