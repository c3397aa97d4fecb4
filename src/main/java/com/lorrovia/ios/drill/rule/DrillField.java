/*
 * Describes one field of a drill rule: name, label, width, label width, type and an optional value
 * list. Every constructor funnels into the int-size one, which trims the name and copies it into
 * dbName.
 */
package com.lorrovia.ios.drill.rule;

public class DrillField {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/DrillField.java,v 1.3.2.1 2006/12/19 18:30:06 userB Exp $";
	
	public String name;
	public String	label;
	public int size;
	public int labelSize;
	public String type;
        public boolean hasValueList;
        public String[][] valueList;
	public String dbName;
	public int occurrence;
        
	public DrillField(String name) {
		this(name, null);
	}
	
	public DrillField(String name, String label) {
		this(name, label, -1);
	}
	
	/**
	 * A null size leaves -1, "5.2" gives 7 and "5." gives 5; a non-numeric part throws
	 * NumberFormatException.
	 */
	public DrillField(String name, String label, String size) {
		this(name,label,-1);
		if(size != null) {
                  if (size.indexOf('.')!=-1){
                    // size is the sum of the integer and decimal digit counts
                    String intStr = size.substring(0,size.indexOf('.'));
                    String decStr = size.substring(size.indexOf('.')+1);
                    this.size = Integer.parseInt(intStr.trim()) + (decStr.trim().length() > 0 ? Integer.parseInt(decStr.trim()) : 0);
                  }
                  else{
                    this.size = Integer.parseInt(size.trim());
                  }
		}
	}
	
	public DrillField(String name, String label, String type, int size) {
		this(name, label, size);
		this.type = type;
	}
        
	public DrillField(String name, String label, int size) {
		// The name must be non-null because it is trimmed.
		this.name = name.trim();
		this.dbName = this.name;
		this.label = label;
		this.size = size;
	}
	
	/**
	 * A null value stores -1; otherwise the trimmed text is parsed as an integer.
	 */
	void setLabelSize(String value) {
		this.labelSize = value != null ? 
				Integer.parseInt(value.trim()) : -1;
	}
}
