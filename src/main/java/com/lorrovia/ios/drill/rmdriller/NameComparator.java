/*
 * Orders UserNameData entries by display name. When Translate.OS400 is set, both names pass
 * through Translate.toEbcdic before compareTo. Otherwise plain String.compareTo is used.
 */
package com.lorrovia.ios.drill.rmdriller;

import com.lorrovia.rdtech.util.Translate;

import java.util.Comparator;

/*
 * The compare of 2 Name for the RMDriller
 ************************************************************************************************** */
public class NameComparator implements Comparator<UserNameData> {
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rmdriller/Attic/NameComparator.java,v 1.1.4.2 2008/02/04 18:35:12 dev_b Exp $";


  public int compare(UserNameData o1, UserNameData o2) {
    int cmp = 0;
    // We use DisplayName as the key 
    String val1 = o1.getDisplayName();
    String val2 = o2.getDisplayName();
    
    // A null display name throws NullPointerException on either branch.
    if (Translate.OS400) {
      String name1 = Translate.toEbcdic(val1.toString());
      String name2 = Translate.toEbcdic(val2.toString());
      cmp = name1.compareTo(name2);
    } else {
      cmp = val1.compareTo(val2);
    }
    return cmp;
  }
}
