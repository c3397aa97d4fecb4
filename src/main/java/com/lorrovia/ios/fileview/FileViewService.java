package com.lorrovia.ios.fileview;

import com.lorrovia.ios.agent.UserProfile;

/**
 * External interface definition for the File View service.
 * This is used to get  information about a file.
 * <br/>
 */
public interface FileViewService
{
  /**
   * FileView fills the request data from the product line, data area, file name, prefix and
   * section parameters, and turns any exception thrown here into an error response instead of
   * failing the request.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/fileview/Attic/FileViewService.java,v 1.1.4.1 2006/12/19 18:30:16 devuser Exp $";

  /**
   * execute the view
   * @param _fileViewData      view data used in request
   * @param _agentProfile      user profile of agent provided by server environment used to establish connectivity to application server
   * @return view data
   * @throws FileViewException if error occurs in processing
   */
  public FileViewData fileView (FileViewData _fileViewData, UserProfile _agentProfile) throws FileViewException;

} // end of FileViewService
