/*
 * Manual driver that asks AttachmentListCreator for the comment attachments on one record and
 * prints the count and each attachment number. It builds the request by hand: a
 * ListAttachmentsImpl with paging values and an AttachSpecImpl naming the data area, file, index,
 * category and two key values.
 */
package com.lorrovia.ios.attachments;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.attachments.impl.AttachmentListCreator;
import com.lorrovia.ios.attachments.impl.dto.AttachSpecImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.util.StdConst;

public class testAttach 
{
    public static String version =":@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/Attic/testAttach.java,v 1.1.4.3 2008/09/15 15:47:26 devuser1 Exp $";
    
    public static void main(String[] args)
    {
        String rmid = "sampleuser";
        // The profile stays null, so the list creator is called without a user.
        UserProfile userProfile = null;
        
        ListAttachmentsImpl la = new ListAttachmentsImpl();
          
        la.setHasMoreRecords(false);
        la.setMaxRecordCount(new Integer(500));
        
        AttachSpecImpl attachSpec = new AttachSpecImpl();
        attachSpec.setDataArea("APPS900");
        attachSpec.setFileName("EMPLOYEE");
        attachSpec.setFileIndex("EMPSET1");
        attachSpec.setAtchCategory(StdConst.AttachmentCategory.commentAtch);
        String[] keys = new String[2];
        keys[0] = "4321";
        keys[1] = "000001002";
        attachSpec.setKeys(keys);
       
        la.setAttachSpec(attachSpec);
       
        AttachmentListCreator alc = new AttachmentListCreator();
       
        ListAttachmentsData  listAtch = alc.getAttachmentList(la, userProfile);
        
        // A null result skips all output.
        if ( listAtch != null ) 
        {
            System.out.println(listAtch.getNumRecords() + " attachments found:");
            
            for ( AttachmentData currentAttachment : listAtch.getAttachmentList() ) 
            {
                System.out.println(" atchNbr= " + currentAttachment.getSpec().getAtchNbr());
            }
        }
        
    }
}
