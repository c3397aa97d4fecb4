package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.common.AttributeReader;
import com.lorrovia.ios.common.FieldSizeUtil;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.jobs.job.parameterscreen.FormField;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Holds one job step. The setters check each value against the JOBSTEP field sizes. A value that
 * does not fit is dropped without an error, and the field keeps its previous value.
 */
public class JobStepDataImpl implements JobStepData
{
	/**
	 * empty constructor
	 */
	public JobStepDataImpl()
	{
	}


	/**
	 * constructor that assigns JobStep member data fields based on a set of
	 * attributes. Validity checks are performed for certain fields.
	 * 
	 * @param _attributes
	 *            Attributes object
	 */
	public JobStepDataImpl(Attributes _attributes)
	{
		// Values here go straight into the fields, so the size checks in the setters are not
		// applied. A non-numeric number attribute throws NumberFormatException. A step type that
		// names no StepType constant throws IllegalArgumentException. An absent attribute leaves
		// its field null.
		String tempString = null;

		m_dataArea = _attributes.getValue(StdParm.DataArea.id);
		m_description = _attributes.getValue(StdParm.JobStepDescription.id);
		m_filePathName = _attributes.getValue(StdParm.WorkFilePath.id);

		tempString = _attributes.getValue(StdParm.IntRptServer.id);
		if (tempString != null)
		{
			m_intRptServer = Integer.valueOf(tempString);
		}

		m_jobName = _attributes.getValue(StdParm.JobName.id);

		// get jobowner from input; a non-empty value is converted from a domain id
		// to an environment OS id
		String userName = _attributes.getValue(StdParm.JobOwner.id);
		// Null and empty owners are stored as given; only a non-empty value is passed to
		// UserNameUtil.
		if (userName == null || "".equals(userName))
		{
			m_jobOwner = userName;
		} else
		{
			m_jobOwner = UserNameUtil.getEnvOSIdFromDomainId(userName);
		}

		m_params = _attributes.getValue(StdParm.JobStepParameters.id);

		m_productLine = _attributes.getValue(StdParm.ProductLine.id);

		tempString = _attributes.getValue(StdParm.JobStepKey.id);
		if (tempString != null)
		{
			m_stepKey = Integer.valueOf(tempString);
		}

		tempString = _attributes.getValue(StdParm.JobStepNumber.id);
		if (tempString != null)
		{
			m_stepNbr = Integer.valueOf(tempString);
		}

		tempString = _attributes.getValue(StdParm.JobStepType.id);
		if (tempString != null)
		{
			m_stepType = StdConst.StepType.valueOf(tempString);
		}

		m_token = _attributes.getValue(StdParm.Token.id);

		tempString = _attributes.getValue(StdParm.JobStepTranSize.id);
		if (tempString != null)
		{
			m_tranSize = Integer.valueOf(tempString);
		}

		m_machineName = _attributes.getValue(StdParm.MachineName.id);
	}


	/**
	 * constructor that copies a JobStepData object
	 * 
	 * @param jobStep
	 *            input JobStepData object
	 */
	public JobStepDataImpl(JobStepData jobStep)
	{
		// Copies field by field without the size checks. The report and wrk lists are stored as
		// the references the getters return, so both objects then share those lists.
		// hasCSVAttributes and the parameter fields are not taken over and stay false and null.
		m_dataArea = jobStep.getDataArea();
		m_description = jobStep.getDescription();
		m_filePathName = jobStep.getFilePathName();
		m_intRptServer = jobStep.getIntRptServer();
		m_jobName = jobStep.getJobName();
		m_jobOwner = jobStep.getJobOwner();
		m_params = jobStep.getParams();
		m_productLine = jobStep.getProductLine();
		m_stepKey = jobStep.getStepKey();
		m_stepNbr = jobStep.getStepNbr();
		m_stepType = jobStep.getStepType();
		m_token = jobStep.getToken();
		m_tranSize = jobStep.getTranSize();
		m_machineName = jobStep.getMachineName();

		m_hasParameters = jobStep.getHasParameters();
		m_jobStepRpts = jobStep.getJobStepRpts();
		m_jobStepWrks = jobStep.getJobStepWrks();
	}


	/**
	 * Fills an existing object through the setters, so every value is size-checked. A value that
	 * fails keeps the object's current value. hasParameters, hasCSVAttributes and the lists are
	 * not touched.
	 */
	public static void getJobStepDataImplFromAttributeReader(JobStepDataImpl _jobStepData, AttributeReader _attributes)
	{
		_jobStepData.setDataArea(_attributes.getString(StdParm.DataArea.id));
		_jobStepData.setDescription(_attributes.getString(StdParm.JobStepDescription.id));
		_jobStepData.setFilePathName(_attributes.getString(StdParm.WorkFilePath.id));
		_jobStepData.setIntRptServer(_attributes.getInteger(StdParm.IntRptServer.id));
		_jobStepData.setJobName(_attributes.getString(StdParm.JobName.id));

		// get jobowner from input; a non-empty value is converted from a domain id
		// to an environment OS id
		String userName = _attributes.getString(StdParm.JobOwner.id);
		if (userName == null || "".equals(userName))
		{
			_jobStepData.setJobOwner(userName);
		} else
		{
			_jobStepData.setJobOwner(UserNameUtil.getEnvOSIdFromDomainId(userName));
		}

		_jobStepData.setMachineName(_attributes.getString(StdParm.MachineName.id));
		_jobStepData.setParams(_attributes.getString(StdParm.JobStepParameters.id));
		_jobStepData.setProductLine(_attributes.getString(StdParm.ProductLine.id));
		_jobStepData.setStepKey(_attributes.getInteger(StdParm.JobStepKey.id));
		_jobStepData.setStepNbr(_attributes.getInteger(StdParm.JobStepNumber.id));
		_jobStepData.setStepType(StdConst.StepType.getValue(_attributes.getString(StdParm.JobStepType.id)));
		_jobStepData.setToken(_attributes.getString(StdParm.Token.id));
		_jobStepData.setTranSize(_attributes.getInteger(StdParm.JobStepTranSize.id));

	}


	/**
	 * Same mapping as the overload above, but on a fresh object, so any value that fails its size
	 * check leaves that field null.
	 */
	public static JobStepDataImpl getJobStepDataImplFromAttributeReader(AttributeReader _attributes)
	{
		JobStepDataImpl jobStepData = new JobStepDataImpl();
		jobStepData.setDataArea(_attributes.getString(StdParm.DataArea.id));
		jobStepData.setDescription(_attributes.getString(StdParm.JobStepDescription.id));
		jobStepData.setFilePathName(_attributes.getString(StdParm.WorkFilePath.id));
		jobStepData.setIntRptServer(_attributes.getInteger(StdParm.IntRptServer.id));
		jobStepData.setJobName(_attributes.getString(StdParm.JobName.id));

		// get jobowner from input; a non-empty value is converted from a domain id
		// to an environment OS id
		String userName = _attributes.getString(StdParm.JobOwner.id);
		if (userName == null || "".equals(userName))
		{
			jobStepData.setJobOwner(userName);
		} else
		{
			jobStepData.setJobOwner(UserNameUtil.getEnvOSIdFromDomainId(userName));
		}

		jobStepData.setMachineName(_attributes.getString(StdParm.MachineName.id));
		jobStepData.setParams(_attributes.getString(StdParm.JobStepParameters.id));
		jobStepData.setProductLine(_attributes.getString(StdParm.ProductLine.id));
		jobStepData.setStepKey(_attributes.getInteger(StdParm.JobStepKey.id));
		jobStepData.setStepNbr(_attributes.getInteger(StdParm.JobStepNumber.id));
		jobStepData.setStepType(StdConst.StepType.getValue(_attributes.getString(StdParm.JobStepType.id)));
		jobStepData.setToken(_attributes.getString(StdParm.Token.id));
		jobStepData.setTranSize(_attributes.getInteger(StdParm.JobStepTranSize.id));
		return jobStepData;
	}


	/**
	 * get the LAWCO data area member data field.
	 * 
	 * @return data area
	 */
	public String getDataArea()
	{
		return m_dataArea;
	}


	/**
	 * get the LAWSO job step description member data field.
	 * 
	 * @return description
	 */
	public String getDescription()
	{
		return m_description;
	}


	/**
	 * get the work file path and name member data field.
	 * 
	 * @return work file path and name
	 */
	public String getFilePathName()
	{
		return m_filePathName;
	}


	/**
	 * get the integrate report server member data field.
	 * 
	 * @return int rpt server
	 */
	public Integer getIntRptServer()
	{
		return m_intRptServer;
	}


	/**
	 * get the LAWSO job name member data field.
	 * 
	 * @return job name
	 */
	public String getJobName()
	{
		return m_jobName;
	}


	/**
	 * get the LAWSO job owner member data field.
	 * 
	 * @return job owner
	 */
	public String getJobOwner()
	{
		return m_jobOwner;
	}


	/**
	 * get the LAWSO parameter list member data field
	 * 
	 * @return parameter list
	 */
	public String getParams()
	{
		return m_params;
	}


	/**
	 * get the LAWCO product line field
	 * 
	 * @return product line
	 */
	public String getProductLine()
	{
		return m_productLine;
	}


	/**
	 * get the LAWSO step key member data field.
	 * 
	 * @return step key
	 */
	public Integer getStepKey()
	{
		return m_stepKey;
	}


	/**
	 * get the LAWSO step number member data field.
	 * 
	 * @return step number
	 */
	public Integer getStepNbr()
	{
		return m_stepNbr;
	}


	/**
	 * get the LAWSO step type field as a StepType value.
	 * 
	 * @return step type
	 */
	public StdConst.StepType getStepType()
	{
		return m_stepType;
	}


	/**
	 * get the LAWSO step token field.
	 * 
	 * @return token
	 */
	public String getToken()
	{
		return m_token;
	}


	/**
	 * get the transaction file size member data field.
	 * 
	 * @return transaction size
	 */
	public Integer getTranSize()
	{
		return m_tranSize;
	}

	public String getMachineName()
	{
		return m_machineName;
	}


	/**
	 * get the hasParameters field. This field indicates that a jobStep has
	 * parameters associated with it.
	 * 
	 * @return hasParameters flag.
	 */
	public boolean getHasParameters()
	{
		return m_hasParameters;
	}


	/**
	 * get the hasCSVAttributes field.
	 * 
	 * @return hasCSVAttributes
	 */
	public boolean getHasCSVAttributes()
	{
		return m_hasCSVAttributes;
	}


	/**
	 * get the array list of job step reports for this step.
	 * 
	 * @return array list of job step reports, or null if none were set.
	 */
	public List<JobStepRptData> getJobStepRpts()
	{
		return m_jobStepRpts;
	}


	/**
	 * get the array list of job step wrk objects for this step.
	 * 
	 * @return array list of job step wrk objects, or null if none were set.
	 */
	public List<JobStepWrkData> getJobStepWrks()
	{
		return m_jobStepWrks;
	}


	/**
	 * get the array list of parameter fields for this step.
	 * 
	 * @return array list of parameter fields.
	 */
	public List<FormField> getParameterFields()
	{
		return m_parameterFields;
	}


	/**
	 * set the LAWSO data area member data field.
	 * 
	 * @param dataArea
	 *            data area
	 */
	public void setDataArea(String dataArea)
	{
		// m_jobStepFields is set by a field initializer, which runs before any constructor body.
		// That is why the setters can be called from the constructors and the static factories.
		if (FieldSizeUtil.doesStringFit(dataArea, m_jobStepFields[PROJECT]))
		{
			m_dataArea = dataArea;
		}
	}


	/**
	 * set the LAWSO description member data field.
	 * 
	 * @param description
	 *            description
	 */
	public void setDescription(String description)
	{
		if (FieldSizeUtil.doesStringFit(description, m_jobStepFields[DESCRIPTION]))
		{
			m_description = description;
		}
	}


	/**
	 * set the work file path and name member data field.
	 * 
	 * @param filePathName
	 *            work file path and name
	 */
	public void setFilePathName(String filePathName)
	{
		if (FieldSizeUtil.doesStringFit(filePathName, m_jobStepFields[FILEPATHNAME]))
		{
			m_filePathName = filePathName;
		}
	}


	/**
	 * set the integrated report server member data field.
	 * 
	 * @param intRptServer
	 *            int report server
	 */
	public void setIntRptServer(Integer intRptServer)
	{
		// The Integer fields other than tranSize are checked with isINT8MAX.
		if (FieldSizeUtil.isINT8MAX(intRptServer, m_jobStepFields[INTRPTSERVER]))
		{
			m_intRptServer = intRptServer;
		}
	}


	/**
	 * set the LAWSO job name member data field.
	 * 
	 * @param jobName
	 *            job name
	 */
	public void setJobName(String jobName)
	{
		if (FieldSizeUtil.doesStringFit(jobName, m_jobStepFields[JOBNAME]))
		{
			m_jobName = jobName;
		}
	}


	/**
	 * set the LAWSO job owner member data field.
	 * 
	 * @param jobOwner
	 *            job owner
	 */
	public void setJobOwner(String jobOwner)
	{
		if (FieldSizeUtil.doesStringFit(jobOwner, m_jobStepFields[JOBOWNER]))
		{
			m_jobOwner = jobOwner;
		}
	}


	/**
	 * set the LAWSO parameter list member data field.
	 * 
	 * @param params
	 *            parameter list
	 */
	public void setParams(String params)
	{
		if (FieldSizeUtil.doesStringFit(params, m_jobStepFields[PARAMS]))
		{
			m_params = params;
		}
	}


	/**
	 * set the product line member data field
	 * 
	 * @param productLine
	 *            product line
	 */
	public void setProductLine(String productLine)
	{
		if (FieldSizeUtil.doesStringFit(productLine, m_jobStepFields[PRODUCTLINE]))
		{
			m_productLine = productLine;
		}
	}


	/**
	 * set the LAWSO step key member data field.
	 * 
	 * @param stepKey
	 *            step key
	 */
	public void setStepKey(Integer stepKey)
	{
		if (FieldSizeUtil.isINT8MAX(stepKey, m_jobStepFields[STEPKEY]))
		{
			m_stepKey = stepKey;
		}
	}


	/**
	 * set the LAWSO step number member data field.
	 * 
	 * @param stepNbr
	 *            step number
	 */
	public void setStepNbr(Integer stepNbr)
	{
		if (FieldSizeUtil.isINT8MAX(stepNbr, m_jobStepFields[STEPNBR]))
		{
			m_stepNbr = stepNbr;
		}
	}


	/**
	 * set the LAWSO step type member data field.
	 * 
	 * @param stepType
	 *            step type
	 */
	public void setStepType(StdConst.StepType stepType)
	{
		// Step type has no size check; any value, including null, is stored.
		m_stepType = stepType;
	}


	/**
	 * set the LAWSO step token member data field.
	 * 
	 * @param token
	 *            token
	 */
	public void setToken(String token)
	{
		if (FieldSizeUtil.doesStringFit(token, m_jobStepFields[TOKEN]))
		{
			m_token = token;
		}
	}


	/**
	 * set the transaction size member data field
	 * 
	 * @param tranSize
	 *            transaction size
	 * 
	 */
	public void setTranSize(Integer tranSize)
	{
		// Transaction size is checked with isINT16MAX, unlike the other Integer fields.
		if (FieldSizeUtil.isINT16MAX(tranSize, m_jobStepFields[TRANSIZE]))
		{
			m_tranSize = tranSize;
		}
	}


	public void setMachineName(String machineName)
	{
		if (FieldSizeUtil.doesStringFit(machineName, m_jobStepFields[MACHINENAME]))
		{
			m_machineName = machineName;
		}
	}


	/**
	 * set the hasParameters field.
	 * 
	 * @param _hasParameters
	 *            indicates that a job Step has parameters.
	 */
	public void setHasParameters(boolean _hasParameters)
	{
		m_hasParameters = _hasParameters;
	}


	/**
	 * set the hasCSVAttributes field.
	 * 
	 * @param _hasCSVAttributes
	 *            indicates that a job Step has comma separated fields.
	 */
	public void setHasCSVAttributes(boolean _hasCSVAttributes)
	{
		m_hasCSVAttributes = _hasCSVAttributes;
	}


	/**
	 * set the array list of job step reports associated with this job step.
	 * 
	 * @param _jobStepRpts
	 *            array list of job step reports for this step.
	 */
	public void setJobStepRpts(List<JobStepRptData> _jobStepRpts)
	{
		m_jobStepRpts = _jobStepRpts;
	}


	/**
	 * set the array list of job step wrk objects associated with this job step.
	 * 
	 * @param _jobStepWrks
	 *            array list of job step wrks for this step.
	 */
	public void setJobStepWrks(List<JobStepWrkData> _jobStepWrks)
	{
		m_jobStepWrks = _jobStepWrks;
	}


	/**
	 * add a parameter field to this job step at the given position, creating
	 * the list on first use.
	 * 
	 * @param _index
	 *            position of the field in the list
	 * @param _field
	 *            parameter field to add
	 */
	public void addParameterField(int _index, FormField _field)
	{
		// The list is created on first add, so getParameterFields returns null until then.
		if (m_parameterFields == null)
		{
			m_parameterFields = new ArrayList<FormField>();
		}

		// ArrayList.add(index, ...) needs 0 <= index <= size and otherwise throws
		// IndexOutOfBoundsException. Fields must therefore be added at increasing positions
		// without gaps, or at an existing position to insert before it.
		m_parameterFields.add(_index, _field);
	}


	/**
	 * check equivalency between this JobStepData object and the passed in
	 * object
	 * 
	 * @param _jobStep
	 *            job step object for comparison
	 * @return true if the jobStep data objects are equal
	 */

	@Override
	public boolean isEqual(JobStepData _jobStep)
	{
		// Two null fields count as equal, while a null on only one side yields false. Returns at
		// the first mismatch.
		// hasParameters, hasCSVAttributes and the lists are not compared.
		if (!sameValue(m_dataArea, _jobStep.getDataArea()))
		{
			return false;
		}

		if (!sameValue(m_productLine, _jobStep.getProductLine()))
		{
			return false;
		}

		if (!sameValue(m_jobName, _jobStep.getJobName()))
		{
			return false;
		}

		if (!sameValue(m_jobOwner, _jobStep.getJobOwner()))
		{
			return false;
		}

		if (!sameValue(m_description, _jobStep.getDescription()))
		{
			return false;
		}

		if (!sameValue(m_filePathName, _jobStep.getFilePathName()))
		{
			return false;
		}

		if (!sameValue(m_intRptServer, _jobStep.getIntRptServer()))
		{
			return false;
		}

		if (!sameValue(m_stepKey, _jobStep.getStepKey()))
		{
			return false;
		}

		if (!sameValue(m_stepNbr, _jobStep.getStepNbr()))
		{
			return false;
		}

		if (!sameValue(m_params, _jobStep.getParams()))
		{
			return false;
		}

		if (!sameValue(m_stepType, _jobStep.getStepType()))
		{
			return false;
		}

		if (!sameValue(m_token, _jobStep.getToken()))
		{
			return false;
		}

		if (!sameValue(m_machineName, _jobStep.getMachineName()))
		{
			return false;
		}

		if (!sameValue(m_tranSize, _jobStep.getTranSize()))
		{
			return false;
		}

		return true;
	}


	private static boolean sameValue(Object _a, Object _b)
	{
		return (_a == null) ? (_b == null) : _a.equals(_b);
	}


	/**
	 * get a string containing the content of the JobStepData object
	 * 
	 * @return a String with content of JobStepData
	 */

	@Override
	public String toString()
	{
		// Entries go into a HashMap, so their order is not fixed by the order of the puts below.
		HashMap<String, String> members = new HashMap<String, String>();

		members.put(StdParm.DataArea.id, m_dataArea);
		members.put(StdParm.JobStepDescription.id, m_description);
		members.put(StdParm.WorkFilePath.id, m_filePathName);
		// Null Integer and enum fields are logged as null rather than converted.
		members.put(StdParm.IntRptServer.id, (m_intRptServer != null ? m_intRptServer.toString() : null));
		members.put(StdParm.JobName.id, m_jobName);
		members.put(StdParm.JobOwner.id, m_jobOwner);
		members.put(StdParm.JobStepParameters.id, m_params);
		members.put(StdParm.ProductLine.id, m_productLine);
		members.put(StdParm.JobStepKey.id, (m_stepKey != null ? m_stepKey.toString() : null));
		members.put(StdParm.JobStepNumber.id, (m_stepNbr != null ? m_stepNbr.toString() : null));
		members.put(StdParm.JobStepType.id, (m_stepType != null ? m_stepType.toString() : null));
		members.put(StdParm.Token.id, m_token);
		members.put(StdParm.JobStepTranSize.id, (m_tranSize != null ? m_tranSize.toString() : null));
		members.put(StdParm.MachineName.id, m_machineName);
		// A null list is reported as 0 entries, the same as an empty one.
		members.put("number of reports", Integer.toString((m_jobStepRpts != null ? m_jobStepRpts.size() : 0)));
		members.put("number of jobStepWrks", Integer.toString((m_jobStepWrks != null ? m_jobStepWrks.size() : 0)));

		return LoggingHelper.formatParameterMap(members);
	}


	// private member data fields
	private String m_dataArea;
	private String m_description;
	private String m_filePathName;
	private Integer m_intRptServer;
	private String m_jobName;
	private String m_jobOwner;
	private String m_params;
	private String m_productLine;
	private Integer m_stepKey;
	private Integer m_stepNbr;
	private StdConst.StepType m_stepType;
	private String m_token;
	private Integer m_tranSize;
	private String m_machineName;
	private boolean m_hasParameters;
	private boolean m_hasCSVAttributes;
	private List<JobStepRptData> m_jobStepRpts;
	private List<JobStepWrkData> m_jobStepWrks;
	private List<FormField> m_parameterFields;

	// field info of the JOBSTEP file; accessed by position, not by name.
	private FieldInfo[] m_jobStepFields = FieldSizeUtil.getFileFields("JOBSTEP");

	// constants used to access the field info for particular fields
	final int JOBOWNER = 0;
	/**
	 * These positions index m_jobStepFields and must match the order of the JOBSTEP field info. If
	 * they drift, each setter checks against another field's size.
	 */
	final int JOBNAME = 1;
	final int STEPNBR = 2;
	final int STEPKEY = 3;
	final int DESCRIPTION = 4;
	final int TYPE = 5;
	final int TOKEN = 6;
	final int PRODUCTLINE = 7;
	final int PROJECT = 8;
	final int PARAMS = 9;
	final int INTRPTSERVER = 10;
	final int TRANSIZE = 11;
	final int FILEPATHNAME = 12;
	final int MACHINENAME = 13;

}
