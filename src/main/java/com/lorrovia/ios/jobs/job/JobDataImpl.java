/*
 * Mutable job record holding a description, work file path, name, owner, type, next step key, two
 * flags, and the job's steps and queued jobs. It is filled from SAX attributes, from an
 * AttributeReader through either static helper, or shallow-copied from another JobData. All three
 * attribute paths convert a non-empty owner with UserNameUtil.getEnvOSIdFromDomainId and resolve
 * the type through StdConst.JobType.getValue. toString reports the scalar fields plus the sizes of
 * the two lists.
 */
package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.AttributeReader;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class JobDataImpl implements JobData {
  
  // Default constructor
  
  public JobDataImpl() {
    
  }
  
  /**
   * Reads only the scalar attributes; steps, queued jobs and both flags stay null.
   */
  public JobDataImpl( Attributes _attributes ) {
    m_description = _attributes.getValue(StdParm.JobDescription.id);
    m_workFilePath = _attributes.getValue(StdParm.WorkFilePath.id);
    m_jobName = _attributes.getValue(StdParm.JobName.id);
    
    String userName = _attributes.getValue(StdParm.JobOwner.id);
    // Null or empty owners are kept as given, so "" stays "" instead of being passed to the
    // conversion.
    if ( userName == null || "".equals(userName) ) {
      m_jobOwner = userName;
    } else {
      m_jobOwner = UserNameUtil.getEnvOSIdFromDomainId( userName );
    }
    
    m_jobType = StdConst.JobType.getValue(_attributes.getValue(StdParm.JobType.id));
    String nxtStepKeyStringValue = _attributes.getValue(StdParm.NextStepKey.id);
    // Without the attribute the key stays null; a non-numeric value such as "x" makes
    // Integer.valueOf throw NumberFormatException out of the constructor.
    if (nxtStepKeyStringValue != null) {
      m_nxtStepKey = Integer.valueOf(nxtStepKeyStringValue);
    }
  }
  
  /*
   * Copy constructor. Shallow copy.
   */
  public JobDataImpl( JobData jobData ) {
    // The step and queued-job lists are taken by reference, so when the source returns its own
    // list, both objects share it.
    m_description = jobData.getDescription();
    m_workFilePath = jobData.getWorkFilePath();
    m_jobName = jobData.getJobName();
    m_jobOwner = jobData.getJobOwner();
    m_jobType = jobData.getJobType();
    m_nxtStepKey = jobData.getNxtStepKey();
    m_jobSteps = jobData.getJobSteps();
    m_queuedJobs = jobData.getQueuedJobs();
    m_hasReport = jobData.hasReport();
    m_isRecurring = jobData.isRecurring();
  }
  
  /**
   * Overwrites six fields of an existing job (description, name, owner, next step key, type and
   * work file path) and leaves steps, queued jobs and flags untouched.
   */
  public static void getJobDataImplFromAttributeReader( JobDataImpl _job,
                                                        AttributeReader _attributes ) {
    _job.setDescription(_attributes.getString(StdParm.JobDescription.id));
    _job.setJobName(_attributes.getString(StdParm.JobName.id));
        
    String userName = _attributes.getString(StdParm.JobOwner.id);
    if ( userName == null || "".equals(userName) ) {
      _job.setJobOwner(userName);
    } else {
      _job.setJobOwner(UserNameUtil.getEnvOSIdFromDomainId( userName ));
    }
    
    _job.setNxtStepKey(_attributes.getInteger(StdParm.NextStepKey.id));
    _job.setJobType(StdConst.JobType.getValue(_attributes.getString(StdParm.JobType.id)));
    _job.setWorkFilePath(_attributes.getString(StdParm.WorkFilePath.id));
  }
  
  
  /**
   * Same six-field mapping as the overload above, applied to a newly created job that is then
   * returned.
   */
  public static JobDataImpl getJobDataImplFromAttributeReader( AttributeReader _attributes ) {
    JobDataImpl job = new JobDataImpl();
    job.setDescription(_attributes.getString(StdParm.JobDescription.id));
    job.setJobName(_attributes.getString(StdParm.JobName.id));
        
    String userName = _attributes.getString(StdParm.JobOwner.id);
    if ( userName == null || "".equals(userName) ) {
      job.setJobOwner(userName);
    } else {
      job.setJobOwner(UserNameUtil.getEnvOSIdFromDomainId( userName ));
    }
    
    job.setNxtStepKey(_attributes.getInteger(StdParm.NextStepKey.id));
    job.setJobType(StdConst.JobType.getValue(_attributes.getString(StdParm.JobType.id)));
    job.setWorkFilePath(_attributes.getString(StdParm.WorkFilePath.id));
    
    return job;
  }
  
 
  private String m_description;
  private String m_workFilePath;
  private String m_jobName;
  private String m_jobOwner;
  private StdConst.JobType m_jobType;
  private Integer m_nxtStepKey;
  /**
   * Null until it is set or until addJobStep first runs.
   */
  private List<JobStepData> m_jobSteps = null;
  private List<QueuedJobData> m_queuedJobs = null;
  private Boolean m_hasReport;
  private Boolean m_isRecurring;
  
  public String getDescription(){
    return m_description;
  }
  
  public String getWorkFilePath(){
    return m_workFilePath;
  }

  public String getJobName(){
    return m_jobName;
  }

  public String getJobOwner(){
    return m_jobOwner;
  }

  public StdConst.JobType getJobType(){
    return m_jobType;
  }

  public Integer getNxtStepKey(){
    return m_nxtStepKey;
  }

  public List<JobStepData> getJobSteps(){
    return m_jobSteps;
  }
  
  public List<QueuedJobData> getQueuedJobs(){
    return m_queuedJobs;
  }
  
  public Boolean hasReport() {
    return m_hasReport;
  }
  
  public Boolean isRecurring() {
    return m_isRecurring;
  }

  public void setDescription( String description ){
    this.m_description = description;
  }

  public void setWorkFilePath( String workFilePath ){
    this.m_workFilePath = workFilePath;
  }

  public void setJobName( String jobName ){
    this.m_jobName = jobName;
  }

  public void setJobOwner( String jobOwner ) {
    this.m_jobOwner = jobOwner;
  }

  public void setJobType( StdConst.JobType jobType ){
    this.m_jobType = jobType;
  }

  public void setNxtStepKey( Integer nxtStepKey ){
    this.m_nxtStepKey = nxtStepKey;
  }

  public void setJobSteps( List<JobStepData> jobSteps ){
    this.m_jobSteps = jobSteps;
  }
  
  /**
   * Creates an ArrayList on first use, so a job built from attributes can take steps without a
   * prior setJobSteps call; duplicates are appended without any check.
   */
  public void addJobStep( JobStepData _jobStep ){
    if ( m_jobSteps == null ){
      m_jobSteps = new ArrayList<JobStepData>();
    }
    m_jobSteps.add( _jobStep );
  }
  
  public void setQueuedJobs( List<QueuedJobData> queuedJobs ) {
    this.m_queuedJobs = queuedJobs;
  }
  
  public void setHasReport( Boolean hasReport ){
    this.m_hasReport = hasReport;
  }
  
  public void setIsRecurring( Boolean isRecurring ){
    this.m_isRecurring = isRecurring;
  }

  public String toString() {
    HashMap<String,String> members = new HashMap<String,String>();
    members.put(StdParm.JobDescription.id, m_description);
    members.put(StdParm.WorkFilePath.id, m_workFilePath);
    members.put(StdParm.JobName.id, m_jobName);
    members.put(StdParm.JobOwner.id, m_jobOwner);
    members.put(StdParm.JobType.id, m_jobType!=null ? m_jobType.toString() : null);
    members.put(StdParm.NextStepKey.id, m_nxtStepKey!=null ? m_nxtStepKey.toString() : null);
    members.put(StdParm.HasReport.id, m_hasReport!=null ? m_hasReport.toString() : null);
    members.put(StdParm.IsRecurring.id, m_isRecurring!=null ? m_isRecurring.toString() : null);
    // Lists are reported by size, or by the text "null" when unset, rather than by their contents.
    members.put("number of job steps", m_jobSteps!=null ? Integer.toString(m_jobSteps.size()) : "null");
    members.put("number of queued jobs", m_queuedJobs!=null ? Integer.toString(m_queuedJobs.size()) : "null");
    return LoggingHelper.formatParameterMap(members);
  }
  
}
