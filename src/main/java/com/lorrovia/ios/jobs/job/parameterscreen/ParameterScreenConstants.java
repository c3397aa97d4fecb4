package com.lorrovia.ios.jobs.job.parameterscreen;

/**
 * This class contains Parameter Screen related constants.
 *
 */
public class ParameterScreenConstants {
	
	/**
	 * FORM xml node. 
	 */
	public static final String FORMNODE = "FORM";
	
	/**
	 * LABEL xml node. 
	 */
	public static final String LABELNODE = "LABEL";
	
	/**
	 * OUTPUT xml node. 
	 */
    public static final String OUTPUTNODE = "OUTPUT";
    
    /**
	 * FIELD xml node. 
	 */
	public static final String FIELDNODE = "FIELD";
	
	/**
	 * PARAMETERS xml node. 
	 */
	public static final String PARAMETERSNODE = "PARAMETERS";
	
	//Constants for FIELDNODE attributes
	/**
	 * ROW attribute of fields on parameter screen. The row number at which the field is to be placed on screen.
	 */
	public static final String ROW = "row";
	
	/**
	 * COLUMN attribute of fields on parameter screen. The column at which the field is at.
	 */
	public static final String COL = "column";
	
	/**
	 * ROWS attribute of fields on parameter screen. Number of rows in a text area.
	 */
	public static final String ROWS = "rows";
	
	/**
	 * COLUMNS attribute of fields on parameter screen. Number of columns in a text area.
	 */
	public static final String COLUMNS = "columns";
	
	/**
	 * ID attribute of fields on parameter screen.
	 */
	public static final String ID = "id";
	
	/**
	 * ALIGN attribute of fields on parameter screen.
	 */
	public static final String ALIGN = "align";
	
	/**
	 * TEXT attribute of fields on parameter screen.
	 */
	public static final String TEXT = "text";
	
	/**
	 * SIZE attribute of fields on parameter screen. Number of characters to display.
	 */
	public static final String SIZE = "size";
	
	/**
	 * VALUE attribute of fields on parameter screen. The value of the field.
	 */
	public static final String VALUE = "value";
	
	//Constants for FORMNODE attributes
	/**
	 * NUMFIELDS attribute of FORM on parameter screen.
	 */
	public static final String NUMFIELDS = "numberFields";
	
	
	/**
	 * DEFAULTVALUE attribute of FORM on parameter screen.
	 */
	public static final String DEFAULTVALUE = "defaultValue";
	
	/**
	 * TOKEN attribute of FORM on parameter screen.
	 */
	public static final String TOKEN = "token";
	
	//Constants for OptionFormField
	/**
	 * TYPE attribute of JOCL on job parameter screen.
	 */
	public static final String TYPE = "type";
	
	/**
	 * CATEGORY attribute of JOCL on job parameter screen.
	 */
	public static final String CATEGORY = "category";
	
	//Constants for @Parameter
	/**
	 * TITLE attribute of JOCL on job parameter screen.
	 */
	public static final String TITLE = "title";
}
