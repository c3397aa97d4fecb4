package com.lorrovia.ios.search;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
import com.lorrovia.ios.search.deploy.TableDefinition;
import com.lorrovia.search.client.managed.IndexableDefinition;

public class HitProcessorFactory {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/HitProcessorFactory.java,v 1.1.2.1 2010/01/22 22:08:44 jdoe Exp $";

    /**
     * Factory method used to create the correct implementation of
     * the AbstractHitProcesor based on the passed in definition type.
     *
     * @param _definition - The definition that defines the data being processed.
     * @param _userProfile - The UserProfile for security checks on the data.
     * @return AbstractHitProcessor_v2 - The hit processor
     */
    public static AbstractHitProcessor_v2 createHitProcessor(
        IndexableDefinition _definition,
        UserProfile _userProfile) {

        AbstractHitProcessor_v2 processor;
        // A null _definition matches neither instanceof test, so it reaches the else branch and
        // fails with a NullPointerException at getId() instead of the IllegalArgumentException.
        if (_definition instanceof TableDefinition) {
            processor = new TableHitProcessor_v2(_definition, _userProfile);
        } else if (_definition instanceof CmntAttachmentDefinition) {
            processor = new CmntAttachHitProcessor_v2(_definition, _userProfile);
        } else{
            String message = "IndexableDefinition " + 
                             _definition.getId() + 
                             "is not recognized.";
            // Any other IndexableDefinition subtype is rejected here. Each new definition type
            // needs its own branch and processor.
            throw new IllegalArgumentException(message);
        }
        return processor;
    }
}
