/*
 * Serves each request by building a fresh single-use updater or deleter from the arguments and
 * returning that helper's result message. No state is kept between calls.
 */
package com.lorrovia.ios.drill.srmod.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.drill.exceptions.SrmodException;
import com.lorrovia.ios.drill.srmod.SrmodData;
import com.lorrovia.ios.drill.srmod.SrmodService;

import java.util.List;

public class SrmodServiceImpl implements SrmodService
{
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/srmod/impl/Attic/SrmodServiceImpl.java,v 1.1.4.1 2006/12/19 18:30:12 devtwo Exp $";

	public String updateSrmod(List<SrmodData> _srmodRequest, UserProfile _userProfile)
		throws SrmodException
	{
		SrmodUpdater su = new SrmodUpdater(_srmodRequest, _userProfile);
		return su.updateSrmod();
	}

	public String deleteSrmod(SrmodData _srmodData, UserProfile _userProfile)
		throws SrmodException
	{
		// Any missing user id surfaces here, from the constructor, before deleteSrmod runs.
		SrmodDeleter sd = new SrmodDeleter(_srmodData, _userProfile);
		return sd.deleteSrmod();
	}
}
