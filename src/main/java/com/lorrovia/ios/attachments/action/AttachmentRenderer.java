/*
 * Writes an attachment's name and text as ATTACHMENT-NAME and ATTACHMENT-TEXT elements, each
 * holding its value inside a CDATA section, for use as a result node's child.
 */
package com.lorrovia.ios.attachments.action;

import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.common.format.Renderable;

public class AttachmentRenderer implements Renderable {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/action/Attic/AttachmentRenderer.java,v 1.1.4.3 2007/10/31 18:51:23 devuser2 Exp $";

    AttachmentData m_instance;

    public AttachmentRenderer(AttachmentData instance) {
        m_instance = instance;
    }

    public String render() {
        StringBuffer buff = new StringBuffer();
        buff.append("<").append("ATTACHMENT-NAME").append(">\n");
        buff.append("<![CDATA[").append(cdata(m_instance.getSpec().getName())).append("]]>\n");
        buff.append("</").append("ATTACHMENT-NAME").append(">\n");

        buff.append("<").append("ATTACHMENT-TEXT").append(">\n");
        buff.append("<![CDATA[").append(cdata(m_instance.getText())).append("]]>\n");
        buff.append("</").append("ATTACHMENT-TEXT").append(">\n");

        return buff.toString();
    }

    // split any "]]>" so the value cannot end the CDATA section early
    private static String cdata(String value) {
        // String.valueOf turns a null value into the text "null". For example, a]]>b becomes
        // a]]]]><![CDATA[>b, ending one section after ]] and opening another for the >.
        return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
    }
}
