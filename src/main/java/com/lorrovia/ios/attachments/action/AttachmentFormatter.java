/*
 * Builds the ATTACHMENT result node that the actions render. One overload works from a bare
 * AttachSpec and writes only the spec's fields, including the name. The other works from a full
 * AttachmentData: it adds category-specific user or URL-scheme attributes, create and modify
 * stamps and size, and sets an AttachmentRenderer as the node's child for the name and text. Both
 * write the record keys as K1, K2 and so on, in array order.
 */
package com.lorrovia.ios.attachments.action;

import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;

/**
 * Builds ATTACHMENT result nodes
 * 
 */
public class AttachmentFormatter {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/action/Attic/AttachmentFormatter.java,v 1.1.4.5 2007/11/01 20:45:54 devuser2 Exp $";

    /**
     * no-arg constructor
     */
    public AttachmentFormatter() {
        super();
    }

    /**
     * create a node for the parms
     * 
     * @param attachSpec
     * @return SimpleActionResultNode
     */
    public SimpleActionResultNode createSimpleActionResultNode(AttachSpec attachSpec) {
        // A null spec yields an ATTACHMENT node with no attributes rather than an error.
        SimpleActionResultNode sarNode = new SimpleActionResultNode("ATTACHMENT");
        if (attachSpec != null) 
        {
            sarNode.addAttribute(StdParm.DataArea.id, attachSpec.getDataArea());
            sarNode.addAttribute(StdParm.FileName.id, attachSpec.getFileName());
            sarNode.addAttribute(StdParm.IndexName.id, attachSpec.getFileIndex());
            sarNode.addAttribute(StdParm.AttachmentNbr.id, attachSpec.getAtchNbr());
            sarNode.addAttribute(StdParm.LIndex.id, attachSpec.getLIndex());
            sarNode.addAttribute(StdParm.AttachmentType.id, attachSpec.getType());
            sarNode.addAttribute(StdParm.AttachmentName.id, attachSpec.getName());
            StdConst.AttachmentCategory category = attachSpec.getAtchCategory();
            sarNode.addAttribute(StdParm.AttachmentCategory.id, (category != null) ? category.toString() : null);

            String keys[] = attachSpec.getKeys();
            if (keys != null) 
            {
                for (int i = 0; i < keys.length; i++) 
                {
                    // For example, keys {"4321", "000001002"} become K1=4321 and K2=000001002,
                    // since index i gets suffix i+1.
                    sarNode.addAttribute("K" + (i+1), keys[i]);// keys on output are supposed to be named K1, K2, ...
                }
            }
        }
        return sarNode;
    }
    
    /**
     * The attachment itself must be non-null; only its spec is checked. Unlike the spec overload,
     * the name is not written as an attribute here but goes into the rendered child element.
     */
    public SimpleActionResultNode createSimpleActionResultNode(AttachmentData attachment)
    {
        SimpleActionResultNode sarNode = new SimpleActionResultNode("ATTACHMENT");
        
        AttachSpec attachSpec = attachment.getSpec();
        if (attachSpec != null) 
        {
            sarNode.addAttribute(StdParm.DataArea.id, attachSpec.getDataArea());
            sarNode.addAttribute(StdParm.FileName.id, attachSpec.getFileName());
            sarNode.addAttribute(StdParm.IndexName.id, attachSpec.getFileIndex());
            StdConst.AttachmentCategory category = attachSpec.getAtchCategory();
            sarNode.addAttribute(StdParm.AttachmentCategory.id, (category != null) ? category.toString() : null);
            
            // The null check must come before the switch, because switching on a null enum throws
            // NullPointerException.
            if( category != null )
            {
                // Comment attachments add the creating and last modifying users; URL attachments
                // add the scheme; any other category adds nothing more.
                switch( attachSpec.getAtchCategory() )
                {
                    case commentAtch:
                        sarNode.addAttribute(StdParm.CreateUser.id, attachment.getCreateUser());
                        sarNode.addAttribute(StdParm.ModifiedUser.id, attachment.getModifiedUser());
                        break;
                    case urlAtch:
                        sarNode.addAttribute(StdParm.UrlScheme.id, attachment.getScheme());
                        break;
                    default:
                }
            }
            
            sarNode.addAttribute(StdParm.AttachmentNbr.id, attachSpec.getAtchNbr());
            sarNode.addAttribute(StdParm.LIndex.id, attachSpec.getLIndex());
            sarNode.addAttribute(StdParm.AttachmentType.id, attachSpec.getType());

            String keys[] = attachSpec.getKeys();
            if (keys != null) 
            {
                for (int i = 0; i < keys.length; i++) 
                {
                    sarNode.addAttribute("K" + (i+1), keys[i]);// keys on output are supposed to be named K1, K2, ...
                }
            }
        }
        
        // These stamps sit outside the spec block, so they are written even when the spec is null.
        sarNode.addAttribute(StdParm.CreateDate.id, attachment.getCrtDate());
        sarNode.addAttribute(StdParm.CreateTime.id, attachment.getCrtTime());
        sarNode.addAttribute(StdParm.ModifiedDate.id, attachment.getModDate());
        sarNode.addAttribute(StdParm.ModifiedTime.id, attachment.getModTime());
        // A missing size is written as an empty string, not null.
        sarNode.addAttribute(StdParm.AttachmentSize.id, (attachment.getSize() != null) ? attachment.getSize().toString() : "");
       
        // The renderer keeps a reference to the attachment and is set as the node's only child,
        // supplying the name and text elements.
        AttachmentRenderer resultRenderer = new AttachmentRenderer(attachment);
        sarNode.setOnlyChild(resultRenderer);

        return sarNode;
    }
}
