/*
 * Holds a user's display name and long name. Equality and hash code use only the display name, so
 * two entries that differ only in long name count as duplicates in sets and maps.
 */
package com.lorrovia.ios.drill.rmdriller;

public class UserNameData {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rmdriller/Attic/UserNameData.java,v 1.1.4.1 2008/01/31 21:59:50 userA Exp $";
	private String displayName;
	private String longName;
	public UserNameData(String displayName, String longName) {
		this.displayName = displayName;
		this.longName = longName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getLongName() {
		return longName;
	}
	public boolean equals(Object und) {
		if (this.displayName.equals(((UserNameData)und).getDisplayName())) {
			return true;
		} else {
			return false;
		}
	}
	public int hashCode() {
		return displayName == null ? 0 : displayName.hashCode();
	}
}
