package com.lorrovia.ios.jobs.jobqueuegroup;

import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.StdParm;

/**
 * <p>This class defines XML tokens unique to the Job Queue Group service. </p>
 */
public class JobQueueGroupConst {

    /** Specifies the tag name used to represent a Job Queue Group. */
    public static final String          GROUPNODE  = "JOBQUEUEGROUP";

    /** Specifies the tag name used to represent a group member.*/
    public static final String          MEMBERNODE = "MEMBER";

    /**
     * Enumeration of Job Queue Group Member object types. The int values are the TYPE codes of
     * the JOBQGRPDTL file, as ios.groups.jobqueue reads them.
     */
    public static enum JQGroupMemberType {
        /** Specifies the member node contains a Job Queue Group*/
        JOBQUEUEGROUP ("group", 71),
        /** Specifies the member node contains a Job Queue*/
        JOBQUEUE ("queue", 74);

        private int    m_genTypeValue;
        private String m_displayStr;

        private JQGroupMemberType (String displayStr, int genTypeValue) {
            m_displayStr  = displayStr;
            m_genTypeValue = genTypeValue;
        }

        /**
         *  Returns the string used for this type in the memberType attribute.
         */
        public String toString() {
            return m_displayStr;
        }

        /**
         * Returns the TYPE code stored for this kind of member.
         */
        public int toInt() {
            return m_genTypeValue;
        }

        /**
         *  Returns the JQGroupMemberType instance whose display string matches the given value.
         *  <p>Returns null if the given value is null; throws an IllegalValueException if there
         *  is no match.
         */
        public static JQGroupMemberType getValue(String displayStr) {
            if (displayStr != null) {
                JQGroupMemberType types[] = values();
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
    }

}
