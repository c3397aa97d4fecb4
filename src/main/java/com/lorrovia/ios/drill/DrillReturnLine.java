/*
 * Holds one line of a drill result: the call parameters used to drill on from it, the column
 * values, the return (key) fields keyed by key number and the required field names, plus the line
 * type, service name and agent sub that go into its call string. Setters and add methods fill it,
 * and the XML formatter in this package reads the package-private fields directly as well as
 * through the getters. The getters return the collections held in the fields, so changes made
 * through them change the line.
 */
package com.lorrovia.ios.drill;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DrillReturnLine implements Serializable {

    public static final String WhatStr =
              "@(#)$Header: "
            + "/cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/Attic/DrillReturnLine.java,v 1.3.2.1.2.7"
            + " 2009/06/24 21:08:58 jdoe Exp $;";

    /**
     * Insertion-ordered, so parameters keep the order in which addCallVal added them; putting a
     * name that already exists replaces its value but keeps its place.
     */
    Map<String, String> call = new LinkedHashMap<String, String>();
    /**
     * One array per column, in the order added; getData indexes into this list.
     */
    List<String[]> data = new ArrayList<String[]>();
    List<String> requiredFields = new ArrayList<String>();
    Map<String, String[]> returnData = new LinkedHashMap<String, String[]>();
    boolean attachmentsExist = false;
    String type;
    String serviceName;
    String agentSub;

    public void setServiceName(String sName) {
        serviceName = sName;
    }

    public void setAgentSub(String aSub) {
        agentSub = aSub;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public boolean attachmentsExist() {
        return attachmentsExist;
    }

    public void setAttachmentsExist(final boolean attachmentsExist) {
        this.attachmentsExist = attachmentsExist;
    }

    public void addCallVal(final String parameter, final String value) {
        call.put(parameter, value);
    }

    public void addData(final String[] values) {
        data.add(values);
    }

    public void addRequiredField(final String value) {
        requiredFields.add(value);
    }

    public void addReturnVal(final String key, final String[] values) {
        returnData.put(key, values);
    }

    /**
     * The index is a position in add order; an index outside 0..size-1 throws
     * IndexOutOfBoundsException from List.get.
     */
    public String[] getData(final int field) {
        return data.get(field);
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getCall() {
        return call;
    }

    public String getCallVal(final String key) {
        return call.get(key);
    }

    public boolean hasCall() {
        return call.size() != 0;
    }

    public boolean hasReturns() {
        return returnData.size() != 0;
    }

    public Map<String, String[]> getReturnData() {
        return returnData;
    }

    public boolean hasRequiredFields() {
        return requiredFields.size() != 0;
    }

    public List<String> getRequiredFields() {
        return requiredFields;
    }

    /**
     * Replace parameter names that match the key elements of the newParameterNames parameter
     * with the new name stored in the values element of the newParameterNames parm.
     *
     * @param newParameterNames
     */
     public void replaceParameterNames(Map<String, String> newParameterNames) {
         if (!hasCall()) {
             return;
         }

         // A new LinkedHashMap keeps the original parameter order while names change. If two old
         // names map to the same new name, the later value wins but keeps the first one's place:
         // {a=1, b=2} with a→x and b→x gives {x=2}.
         Map<String, String> newCallMap = new LinkedHashMap<String, String>(); // new map to replace call map

         for (Map.Entry<String, String> entry : call.entrySet()) {
             String newParameter = newParameterNames.get(entry.getKey());

             if(newParameter == null) {
                 newCallMap.put(entry.getKey(), entry.getValue()); //use original name
             } else {
                 newCallMap.put(newParameter, entry.getValue());   //use new name
             }
         }

         // The field now holds a new map, so a map fetched earlier through getCall keeps the old
         // names.
         this.call = newCallMap;
     }
}
