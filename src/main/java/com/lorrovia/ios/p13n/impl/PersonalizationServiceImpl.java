/*
 * Implements the personalization service by passing each form operation through a security check
 * and then handing it to a worker object built for that one call. Each public method first calls
 * secureService with its service constant, which throws before any worker is created if access is
 * denied or the check fails. Only then is the copier, deleter, getter, list creator or publisher
 * built from the caller's data and profile, and its single operation run. listForms reuses the
 * FORM_GETTER constant, so getting and listing share one check.
 */
package com.lorrovia.ios.p13n.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.p13n.ListPersonalizationData;
import com.lorrovia.ios.p13n.PersonalizationData;
import com.lorrovia.ios.p13n.PersonalizationService;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdConst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PersonalizationServiceImpl implements PersonalizationService {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/p13n/impl/Attic/PersonalizationServiceImpl.java,v 1.1.2.2 2008/11/14 01:27:13 devuser Exp $";

    private static final Log log = LogFactory.getLog(PersonalizationServiceImpl.class);

    @Override
    public String copyForm(PersonalizationData _sourceData, PersonalizationData _destinationData,
            UserProfile _userProfile)
    {
        secureService(StdConst.P13nService.FORM_COPIER, _userProfile);
        FormCopier copier = new FormCopier(_sourceData, _destinationData, _userProfile);
        return copier.copyForm();
    }

    @Override
    public String deleteForm(PersonalizationData _p13nData, UserProfile _userProfile)
    {
        secureService(StdConst.P13nService.FORM_DELETER, _userProfile);
        FormDeleter deleter = new FormDeleter(_p13nData, _userProfile);
        return deleter.deleteForm();
    }

    @Override
    public ListPersonalizationData getForm(ListPersonalizationData _p13nList, UserProfile _userProfile)
    {
        secureService(StdConst.P13nService.FORM_GETTER, _userProfile);
        // Unlike the other workers, FormGetter is built from the profile alone, and the request
        // list goes to getForms.
        FormGetter getter = new FormGetter(_userProfile);
        return getter.getForms(_p13nList);
    }

    @Override
    public ListPersonalizationData listForms(ListPersonalizationData _p13nList, UserProfile _userProfile)
    {
        secureService(StdConst.P13nService.FORM_GETTER, _userProfile);
        FormListCreator creator = new FormListCreator(_p13nList, _userProfile);
        return creator.listForms();
    }

    @Override
    public String publishForm(PersonalizationData _p13nData, UserProfile _userProfile)
    {
        // This checks only whether the profile may run the publisher executable. FormPublisher
        // then applies its own portal-admin and ownership rules to the data.
        secureService(StdConst.P13nService.FORM_PUBLISHER, _userProfile);
        FormPublisher publisher = new FormPublisher(_p13nData, _userProfile);
        return publisher.publishForm();
    }

    /**
     * Asks the security runtime whether this service's executable is secured for the profile. It
     * returns normally when access is allowed and throws otherwise.
     */
    private void secureService(StdConst.P13nService _service, UserProfile _userProfile)
            throws SecurityViolationException
    {
        String methodSignature = "PersonalizationServiceImpl:secureService(): ";
        IosSecurityRuntime iosSecurityRuntime = IosSecurityFactory.getInstance();
        try
        {
            IosSecurityResult result = iosSecurityRuntime.isExecutableSecured(_service.getExecutable(), _userProfile);
            if (result.isNoAccess())
            {
                if (log.isDebugEnabled()) log.debug(methodSignature + _service + " is secured.");
                throw new SecurityViolationException(StdConst.P13nService.id(), methodSignature
                        + _service + " is secured.");
            }
        }
        catch (IosSecurityException ise)
        {
            // A failed check is handled like a denial. The IosSecurityException becomes a
            // SecurityViolationException, so callers only ever see that one type, and the original
            // exception is not passed on.
            if (log.isDebugEnabled()) log.debug(methodSignature + "Error encountered while checking if "
                    + _service + " is secured.");
            throw new SecurityViolationException(StdConst.P13nService.id(), methodSignature
                    + "Error encountered while checking if " + _service + " is secured.");
        }
    }

}
