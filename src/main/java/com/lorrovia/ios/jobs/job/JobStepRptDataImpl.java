package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;

/**
 * Plain holder for a job step report. Unlike JobStepDataImpl, the setters store any value without
 * size checks, and unset int fields stay 0.
 */
public class JobStepRptDataImpl implements JobStepRptData
{

	String m_jobOwner;
	String m_jobName;
	int m_stepKey;
	String m_prtFileName;
	String m_prtFilePath;
	String m_dstGrp;
	String m_printerName;
	String m_fileName;
	int m_nCopies;
	int m_autoPrint;
	int m_save;
	int m_fCDA;
	int m_isStdOut;

	/**
	 * empty constructor
	 */
	public JobStepRptDataImpl()
	{
		//does nothing
	}

	/**
	 * constructor that copies a JobStepRpt object
	 * 
	 * @param jobStepRpt
	 *            input JobStepRptData object
	 */
	public JobStepRptDataImpl( JobStepRptData jobStepRpt )
	{

		// Takes every value from the interface getters. String values are stored as the same
		// references. A null argument throws NullPointerException here.
		m_jobOwner = jobStepRpt.getJobOwner();
		m_jobName = jobStepRpt.getJobName();
		m_stepKey = jobStepRpt.getStepKey();
		m_prtFileName = jobStepRpt.getPrtFileName();
		m_prtFilePath = jobStepRpt.getPrtFilePath();
		m_dstGrp = jobStepRpt.getDstGrp();
		m_printerName = jobStepRpt.getPrinterName();
		m_fileName = jobStepRpt.getFileName();
		m_nCopies = jobStepRpt.getNCopies();
		m_autoPrint = jobStepRpt.getAutoPrint();
		m_save = jobStepRpt.getSave();
		m_fCDA = jobStepRpt.getFCDA();
		m_isStdOut = jobStepRpt.getIsStdOut();

	}

	/**
	 * set jobOwner
	 * 
	 * @param _userName
	 *            input jobOwner
	 */
	public void setJobOwner( String _userName )
	{
		m_jobOwner = _userName;
	}

	/**
	 * set jobName
	 * 
	 * @param _jobName
	 *            input jobName
	 */
	public void setJobName( String _jobName )
	{
		m_jobName = _jobName;
	}

	/**
	 * set StepKey
	 * 
	 * @param _stepKey
	 *            input StepKey
	 */
	public void setStepKey( int _stepKey )
	{
		m_stepKey = _stepKey;
	}

	/**
	 * set PrtFileName
	 * 
	 * @param _prtFileName
	 *            input PrtFileName
	 */
	public void setPrtFileName( String _prtFileName )
	{
		m_prtFileName = _prtFileName;
	}

	/**
	 * set PrtFilePath
	 * 
	 * @param _prtFilePath
	 *            input PrtFilePath
	 */
	public void setPrtFilePath( String _prtFilePath )
	{
		m_prtFilePath = _prtFilePath;
	}

	/**
	 * set DstGrp
	 * 
	 * @param _dstGrp
	 *            input DstGrp
	 */
	public void setDstGrp( String _dstGrp )
	{
		m_dstGrp = _dstGrp;
	}

	/**
	 * set PrinterName
	 * 
	 * @param _printerName
	 *            input PrinterName
	 */
	public void setPrinterName( String _printerName )
	{
		m_printerName = _printerName;
	}

	/**
	 * set FileName
	 * 
	 * @param _fileName
	 *            input FileName
	 */
	public void setFileName( String _fileName )
	{
		m_fileName = _fileName;
	}

	/**
	 * set NCopies
	 * 
	 * @param _nCopies
	 *            input NCopies
	 */
	public void setNCopies( int _nCopies )
	{
		m_nCopies = _nCopies;
	}

	/**
	 * set AutoPrint
	 * 
	 * @param _autoPrint
	 *            input AutoPrint
	 */
	public void setAutoPrint( int _autoPrint )
	{
		m_autoPrint = _autoPrint;
	}

	/**
	 * set Save
	 * 
	 * @param _save
	 *            input Save
	 */
	public void setSave( int _save )
	{
		m_save = _save;
	}

	/**
	 * set FCDA
	 * 
	 * @param _fCDA
	 *            input FCDA
	 */
	public void setFCDA( int _fCDA )
	{
		m_fCDA = _fCDA;
	}

	/**
	 * set IsStdOut
	 * 
	 * @param _isStdOut
	 *            input IsStdOut
	 */
	public void setIsStdOut( int _isStdOut )
	{
		m_isStdOut = _isStdOut;
	}

	/**
	 * get jobOwner
	 * 
	 * @return jobOwner
	 */
	public String getJobOwner()
	{
		return m_jobOwner;
	}

	/**
	 * get jobName
	 * 
	 * @return jobName
	 */
	public String getJobName()
	{
		return m_jobName;
	}

	/**
	 * get StepKey
	 * 
	 * @return StepKey
	 */
	public int getStepKey()
	{
		return m_stepKey;
	}

	/**
	 * get PrtFileName
	 * 
	 * @return PrtFileName
	 */
	public String getPrtFileName()
	{
		return m_prtFileName;
	}

	/**
	 * get PrtFilePath
	 * 
	 * @return PrtFilePath
	 */
	public String getPrtFilePath()
	{
		return m_prtFilePath;
	}

	/**
	 * get DstGrp
	 * 
	 * @return DstGrp
	 */
	public String getDstGrp()
	{
		return m_dstGrp;
	}

	/**
	 * get PrinterName
	 * 
	 * @return PrinterName
	 */
	public String getPrinterName()
	{
		return m_printerName;
	}

	/**
	 * get FileName
	 * 
	 * @return FileName
	 */
	public String getFileName()
	{
		return m_fileName;
	}

	/**
	 * get NCopies
	 * 
	 * @return NCopies
	 */
	public int getNCopies()
	{
		return m_nCopies;
	}

	/**
	 * get AutoPrint
	 * 
	 * @return AutoPrint
	 */
	public int getAutoPrint()
	{
		return m_autoPrint;
	}

	/**
	 * get Save
	 * 
	 * @return Save
	 */
	public int getSave()
	{
		return m_save;
	}

	/**
	 * get FCDA
	 * 
	 * @return FCDA
	 */
	public int getFCDA()
	{
		return m_fCDA;
	}

	/**
	 * get IsStdOut
	 * 
	 * @return IsStdOut
	 */
	public int getIsStdOut()
	{
		return m_isStdOut;
	}


	/**
	 * get a string containing the content of the JobStepRptData object
	 * 
	 * @return a String with content of JobStepRptData
	 */
	@Override
	public String toString()
	{
		// Entries go into a HashMap, so their order is not fixed by the order of the puts below.
		HashMap<String, String> members = new HashMap<String, String>();

		members.put(StdParm.JobOwner.id, m_jobOwner);
		members.put(StdParm.JobName.id, m_jobName);
		members.put(StdParm.PrintFileName.id, m_prtFileName);
		members.put(StdParm.PrintFilePath.id, m_prtFilePath);
		members.put(StdParm.DistributionGroup.id, m_dstGrp);
		members.put(StdParm.Printer.id, m_printerName);
		members.put(StdParm.FieldName.id, m_fileName);
		// The int fields are always written, so an unset one shows as 0 instead of null.
		members.put(StdParm.JobStepKey.id, Integer.toString(m_stepKey) );
		members.put(StdParm.NumCopies.id, Integer.toString(m_nCopies) );	
		members.put(StdParm.AutoPrint.id, Integer.toString(m_autoPrint) );
		members.put(StdParm.Save.id, Integer.toString(m_save) );
		// fCDA and isStdOut have no StdParm id and are logged under literal keys.
		members.put("fCDA", Integer.toString(m_fCDA) );
		members.put("isStdOut", Integer.toString(m_isStdOut) );

		return LoggingHelper.formatParameterMap(members);
	}


}
