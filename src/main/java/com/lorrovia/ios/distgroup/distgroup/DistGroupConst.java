package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.StdParm;

/**
 * <p>This class defines XML tokens unique to the Distribution Group service. </p>
 *
 */
public class DistGroupConst {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/Attic/DistGroupConst.java,v 1.1.4.1 2007/10/22 15:46:14 devuser Exp $";


    /** Specifies the data area field in an IWS request. */
    public static final String          DATAAREA   = "GEN";

    /** Specifies the distribution group service name in an IWS request. */
    public static final String          TOKEN      = "dstlstgrpdef";

    /** Specifies the tag name used to represent a Distribution Group. */
    public static final String          GROUPNODE  = "DISTRIBUTIONGROUP";

    /** Specifies the tag name used to represent a group member.*/
    public static final String          MEMBERNODE = "MEMBER";

    /** Identifies the start of distribution group row in a new database file.*/
    public static final String		DIST_GROUP_HDR  = "DISTRIBUTION GROUP DATA";
    /** Identifies the start of distribution group member row in a new database file.*/
    public static final String		DIST_MEMBER_HDR  =  "DISTRIBUTION MEMBER";



    
    /**
     * Enumeration of Distribution Group Member object types.
     *
     */
    public static enum DistGroupMemberType {
        /** Specifies the member node contains a Distribution Group*/
        DISTRIBUTIONGROUP ("group", 71),
        /** Specifies the member node contains a Distribution List*/
        DISTRIBUTIONLIST ("list", 76);


        private int    m_genTypeValue;
        private String m_displayStr;

        private DistGroupMemberType (String displayStr, int genTypeValue) {
            m_displayStr  = displayStr;
            m_genTypeValue = genTypeValue;
        }

        /**
         *  Returns the string containing the name of this object.
         *
         *  @see java.lang.Object#toString()
         */
        public String toString() {
            return m_displayStr;
        }

        /**
         * <p> Returns the int value of this object.
         *
         * <p>This is used for the GENTYPE field used in NGPLUS to indicate
         * whether the data is a distribution group or a distribution list
         *
         * @return The int value (genType) for this object.
         */
        public int toInt() {
            return m_genTypeValue;
        }

        /**
         *  Returns the DistGroupMemberType instance whose display string matches the given
         *  value.
         *  <p>Returns null if the given value is null; throws an
         *  IllegalValueException if there is no match.
         *
         *  @param displayStr The string containing the description of the
         *    DistGroupMemberType type.
         */
        public static DistGroupMemberType getValue(String displayStr) {

            // The match is exact and case-sensitive: "list" gives DISTRIBUTIONLIST, while "List"
            // or "" throws IllegalValueException. Null is passed through as null rather than
            // rejected.
            if (displayStr != null) {
                DistGroupMemberType types[] = values();
                for (int i = 0; i < types.length; i++) {
                    if (types[i].m_displayStr.equals(displayStr)) {
                        return types[i];
                    }
                }
                throw new IllegalValueException(
                                                StdParm.GroupMemberType.id,
                                                displayStr,
                                                "getValue(): Invalid value for "
                                                + StdParm.GroupMemberType.id + "."
                );
            }
            else {
                return null;
            }
        }

        /**
         *  Returns the DistGroupMemberType instance whose NGPLUS type value
         *  matches the given value.
         *  <p>Returns null if the given value is null; throws an
         *  IllegalValueException if there is no match.
         *
         *  @param genType The Integer containing the generated type value.
         */
        public static DistGroupMemberType getValue(Integer genType) {

            // Compared by int value: Integer 76 gives DISTRIBUTIONLIST, 71 gives
            // DISTRIBUTIONGROUP, and any other number throws. Null input returns null.
            if (genType != null) {
                DistGroupMemberType types[] = values();
                for (int i = 0; i < types.length; i++) {
                    if (types[i].m_genTypeValue == genType.intValue()) {
                        return types[i];
                    }
                }
                throw new IllegalValueException(
                                                StdParm.GroupMemberType.id,
                                                genType.toString(),
                                                "getValue(): Invalid value for "
                                                + StdParm.GroupMemberType.id + "."
                );
            }
            else {
                return null;
            }
        }
    }

}
