/*
 * Mutable holder pairing a job step with its list of CSV attribute rows; the setters store the
 * given references and the getters hand the same objects back.
 */
package com.lorrovia.ios.jobs.job;

import java.util.List;

public class CSVAttrDataImpl implements CSVAttrData {

  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/Attic/CSVAttrDataImpl.java,v 1.1.4.1.2.1 2007/03/27 12:36:57 devtwo Exp $";
  private JobStepData m_jobStep;
  private List<JobStepWrkData> m_csvAttrList;
  
  public JobStepData getJobStep(){
    return m_jobStep;
  }

  public List<JobStepWrkData> getCSVAttributes(){
    return m_csvAttrList;
  }

  public void setJobStep( JobStepData _jobStep ){
    this.m_jobStep = _jobStep;
  }

  public void setCSVAttributes( List<JobStepWrkData> _csvAttrList ){
    this.m_csvAttrList = _csvAttrList;
  }

  /**
   * Always returns an empty string; no field is included.
   */
  public String toString(){
    StringBuffer buff = new StringBuffer();
    return (buff.toString());
  }

}
