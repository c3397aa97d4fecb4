package com.lorrovia.ios.jobs.job.parameterscreen.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.FileReadException;
import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.job.JobData;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobService;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.impl.JobServiceImpl;
import com.lorrovia.ios.jobs.job.parameterscreen.FormField;
import com.lorrovia.ios.navigation.impl.dao.ExecutableDAO;
import com.lorrovia.ios.navigation.impl.dao.TitleDAOImpl;
import com.lorrovia.ios.navigation.impl.dto.ExecutableData;
import com.lorrovia.ios.navigation.impl.dto.ExecutableDataImpl;
import com.lorrovia.ios.navigation.impl.dto.TitleDataImpl;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityFactory;
import com.lorrovia.ios.security.IosSecurityRuntime;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.util.Lawson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service object to retrieve the parameter screen xml for a job step token.
 */
public class ParameterScreenRetriever  {

  /** Provide logging capabilities. */
  private static final Log log = LogFactory.getLog(ParameterScreenRetriever.class);

  /** For CVS, shows file version in jar files. */
  public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/parameterscreen/impl/Attic/ParameterScreenRetriever.java,v 1.1.2.9 2008/10/20 06:28:14 devtwo Exp $";

  /** The input parameters required for this service. */
  private JobStepData m_jobStep;

  /**
   * Profile of the submitting session. It is used for the job inquiry and for the executable
   * security check.
   */
  private UserProfile m_submitUserProfile;

  /**
   * Non-empty id of the submitting profile. It opens the transaction in getParameterScreen().
   */
  private String m_rmid;
  
  /** Tracks the screen row number as the parsing of the screen is done **/
  private int m_row;

  /**
   * Construct the service object.
   * @param _jobStep representing the details of which job step the parameter 
   *          screen should be returned for. Must contain job name owner and step number.
   * @param _userProfile associated with the session submitting this command
   */
  public ParameterScreenRetriever(JobStepData _jobStep, UserProfile _userProfile) {
    m_jobStep = _jobStep;
    m_submitUserProfile = _userProfile;

    try {
      // The id must be non-empty, because getParameterScreen() begins its transaction with it.
      m_rmid = _userProfile.getId();
      if (m_rmid == null || "".equals(m_rmid)) {
        throw new ComponentNotFoundException("RMID", 
          "ParameterScreenRetriever:ParameterScreenRetriever():could not retrieve "
          +"rmid from UserProfile");
      } 
    } catch (AgentException ae) {
      throw AgentExceptionConversionUtil.convertAgentException(ae, "ParameterScreenRetriever:"
        + "ParameterScreenRetriever()():");
		}
  } // construct a new ParameterScreenRetriever

  /**
   * Get the Parameter screen for the given token. 
   * 
   * The business logic for this method is described in pseudo code below.
   * <BR>1. get the job step for the job step number contained in the command.
   * <BR>2. if the step number is outside the range of 0 to the total steps in the job, 
   *        throw IllegalValueException.
   * <BR>3. begin transaction.
   * <BR>4. get the token from the job step.
   * <BR>5. get the executable information (category, hasPrmScr,...) for token.
   * <BR>6. checks to see if token is secured.
   * <BR>7. checks to see if the token is a batch and throws IllegalValueException if the 
   *        token is not a batch.
   * <BR>8a. if executable value of hasPrmScr is 1 then parse the parameter screen file.
   * <BR>8b. otherwise get the default parameter screen.
   * <BR>9. commit transaction.
   * <BR>10. return parameter screen xml.
   * 
   * @return String representation of the parameter screen for the given token.
   * @throws RecordNotFoundException if the token was not found in the EXE Table.
   * @throws IllegalValueException if the step number is outside the range of 0 to the total 
   *                               steps in the job.
   * @throws IllegalValueException if the token is not a batch.
   * @throws  SecurityViolationException if the token is secured or its security
   *                                        could not be checked.
   * @throws  IOSFileNotFoundException if the menu file cannot be found.
   * @throws  FileReadException if a read error occurs when the parameter screen is retrieved.
   */
  public String getParameterScreen() {
    JobService jobService = new JobServiceImpl();
    
    // instantiate a "JobData" object with only the required parameters (the other
    // attributes in this object are value returns)
    JobDataImpl jobData = new JobDataImpl(); 
    jobData.setJobName(m_jobStep.getJobName());
    jobData.setJobOwner(m_jobStep.getJobOwner());     
    
    // The job inquiry and the step range check run before the transaction begins, so their
    // failures need no rollback.
    JobData job = jobService.inquireJob(jobData, m_submitUserProfile);
    
    //Check that the step number is valid 
    if (m_jobStep.getStepNbr() < 0 || 
        m_jobStep.getStepNbr() > job.getJobSteps().size() - 1) {
      throw new IllegalValueException(StdParm.JobStepNumber.toString(), 
        Integer.toString(m_jobStep.getStepNbr()), 
        "ParameterScreenRetriever:getParameterScreen(): job step number"
        +"out of range (0 - "+ job.getJobSteps().size()+ ").");
    }
    
    // Get the job step data from the job header data
    m_jobStep = job.getJobSteps().get(m_jobStep.getStepNbr());
   
    // The method declares no checked exceptions, so everything thrown below is unchecked and
    // reaches the rollback.
    try {

      TransactionController.begin(m_rmid);

      String formXml = null;

      String token = m_jobStep.getToken();
      
      // ---- Read the EXE Table for the token and get the row data into the executable
      ExecutableDAO exeDAO = DAOFactory.getExecutableDAO();
      ExecutableDataImpl exeKey = new ExecutableDataImpl();
      exeKey.setToken(token);
      exeKey.setProdLine("");
      ExecutableData executable = null;
      try {
        executable = exeDAO.readExecutable(exeKey);
      } catch (RecordNotFoundException rnfe) {
        // The step number and a hint are attached to the original exception before it is rethrown.
        rnfe.addProperty(StdParm.JobStepNumber.id, 
          Integer.toString(m_jobStep.getStepNbr()));
        rnfe.addProperty("message", 
          "Make sure the token for this step is a universe or user defined step.");
        throw rnfe;
      }

      // Is the token secured ?
      isTokenSecured(token);

      // Is the token a batch ? 
      if (executable.getIsBatch() == 0) {
        throw new IllegalValueException(StdParm.Token.id, token, 
          "ParameterScreenRetriever:getParameterScreen:"
          + "token must be batch.");        
      }
      
      if (log.isDebugEnabled()) {
        log.debug("Retrieving parameter screen for " + token + ".");
      }
      
      // Does it have a parameter screen file ?
      if (executable.getHasPrmScr() == 1) {
        formXml = parseFormFile(token, executable.getCategory());  
      } else {
        formXml = getDefaultParamScreen(token, executable.getCategory(),
          executable.getCommand());
      }
      
      if (log.isDebugEnabled()) {
        log.debug("Returning parameter screen for " + token + ".");
      }
      
      TransactionController.commit();

      return formXml;
      
    } catch (RuntimeException re) {
      TransactionController.rollback();
      throw re;
    }
  } // getParameterScreen()


  /**
   * Builds a default parameter screen showing the command and a single parameters input field.
   */
  private String getDefaultParamScreen(String token, String exeCategory,
    String exeCommand) {
    
    StringBuffer screenXml = new StringBuffer();
    
    //Track the parameter screen line being processed
    int row = 0;
    
    //screen heading containing initial root xml elements and information
    screenXml.append(getHeading(token, exeCategory, m_jobStep.getStepType().toString(),
      1, 3, 64));
    
    String labelText = "Add form ID command parameters.";
    screenXml.append(getText(labelText, row, 14, "LABEL"));
    row++;
    
    labelText = "Command";
    screenXml.append(getText(labelText, row, 0, "LABEL"));
    screenXml.append(getText(exeCommand, row, 14, "OUTPUT"));
    row++;
    
    labelText = "Parameters";
    screenXml.append(getText(labelText, row, 0, "LABEL"));
    screenXml.append(
      "\n\t\t<FIELD id=\"" + 0
      + "\" size=\"" + 50
      + "\" row=\"" + row
      + "\" " + "column" + "=\"" + 14
      + "\" " + "align" + "=\"left" + "\" "
      + StdParm.FieldType + "=\"" + FormField.FieldType.INPUT.toString() + "\" "
      + "defaultValue" + "=\"" + "" + "\" />");

    screenXml.append("\n\t</FORM>");
    
    return screenXml.toString();
  } // getDefaultParamScreen

  
  /**
   * Using the unique token on the job step and the menu file name, which is retrieved from the 
   * executable, a BufferedReader is created to read in each line of the file. This method 
   * then creates the xml to represent that file.
   * @param token to retrieve the parameter screen for 
   * @param category the menu file name 
   * @return parameter screen xml
   */
  private String parseFormFile(String token, String category) {
    StringBuffer screenXml = new StringBuffer();
    StringBuffer fieldsXml = new StringBuffer();
    int numFields = 0;
    
    //Build path from the parts to read from the appropriate menu file
    String paramScreenFileLocation = Lawson.gendir + File.separator + "menus" 
      + File.separator + category + File.separator + token;
      
    BufferedReader br = null;
    
    //read each line of the file and extract the xml representation
    try {
      br = new BufferedReader(new FileReader(paramScreenFileLocation.toString()));
      String line = null;
      m_row = 0;
      int column = 0;
      int maxColumns = 0;
      int lineLength = 0;
      while ((line = br.readLine()) != null) {
        lineLength = line.length();
        if (maxColumns < lineLength) {
          // Width is measured on the raw line, before quotes, asterisks and whitespace are
          // stripped.
          maxColumns = lineLength;
        }
        if (line.contains("]")) {
          // Fields are taken right to left: each pass cuts the line at the last field's opening
          // delimiter. Ids therefore rise right to left within a line and top to bottom across
          // lines, and ParameterParser reads values in that order.
          while (line.contains("]")) {
            
            int lengthOfLine = line.length();
            
            //Seperate the field from the label text
            int index = line.lastIndexOf("]");
            String field = line.substring(0,index + 1);
            String textAfterFld = line.substring(index + 1);
            column = lengthOfLine - textAfterFld.length();
            
            //Append the Label text, if it exists, to the xml
            fieldsXml.append(getText(textAfterFld, m_row, column, "LABEL"));
            
            index--;  //Skip the last bracket ]
            int size = 0;
            StringBuffer defaultValue = new StringBuffer();
            char currentChar = field.charAt(index);
            
            //Determine the field type
            FormField.FieldType type = FormField.FieldType.OPTION;
            
            //Extract relative data about the field and create the XML as well
            while ((!"+".equals(String.valueOf(currentChar))) 
                && (!"^".equals(String.valueOf(currentChar)))
                && (!"@".equals(String.valueOf(currentChar)))
                && (!"[".equals(String.valueOf(currentChar)))) {
              if (!" ".equals(String.valueOf(currentChar))) {
                //spaces are not part of the default value
                defaultValue.insert(0, currentChar);
              }
              index--;
              size++;
              currentChar = field.charAt(index);
              // Type ends up decided by the delimiter that stops the walk: OPTION for '^', INPUT
              // otherwise. A field with nothing between delimiter and ']' keeps size 0 and OPTION.
              if ("^".equals(String.valueOf(currentChar))) {
                type = FormField.FieldType.OPTION;
              }
              else {
                type = FormField.FieldType.INPUT;
              }
            }
              
            //Add field information to the xml
            column = column - size - 1;
            fieldsXml.append(
              "\n\t\t<FIELD id=\"" + numFields
              + "\" " + "size" + "=\"" + size
              + "\" " + "row" + "=\"" + m_row
              + "\" " + "column" + "=\"" + column
              + "\" " + "align" + "=\"left" + "\" "
              + StdParm.FieldType + "=\"" + type.toString() + "\" "
              + "defaultValue" + "=\"" + XmlUtil.getEscapedXmlString(defaultValue.toString().trim()) + "\" />");
            
            // The delimiter itself is dropped, so the next lastIndexOf finds the field to its
            // left.
            line = line.substring(0,index);
            
            numFields++;
          }
          
          //Create the label text xml representation of what remains of the line
          fieldsXml.append(getText(
            line, m_row, 0, "LABEL"));
          m_row++;
          column = 0;
        }
        //Lines without a field delimiter ] are considered to be just label text only.
        else {
          // column is always 0 here, since it starts at 0 and is reset after every line that holds
          // a field.
          fieldsXml.append(getText(
            line, m_row, column, "LABEL"));
          m_row++;
        }
      }
      //Create Heading with initial information and the parameter screen xml
      screenXml.append(getHeading(token, category, m_jobStep.getStepType().toString(), numFields,
        m_row, maxColumns));
      screenXml.append(fieldsXml.toString());
      screenXml.append("\n\t</FORM>");
    }
    catch (FileNotFoundException fnfe) {
      throw new IOSFileNotFoundException(paramScreenFileLocation, 
        "ParameterScreenRetriver:parseFormFile():unable to find file.",
        fnfe);
    } catch (IOException ioe) {
      throw new FileReadException(paramScreenFileLocation, 
        "ParameterScreenRetriver:parseFormFile():exception was caught when reading file.",
        ioe);
    }
    finally {
      // The reader is closed on every path, including after a read failure.
      if (br != null) {
        try {
          br.close();
        } catch (IOException ioe) {
          throw new FileReadException(paramScreenFileLocation, 
            "ParameterScreenRetriver:parseFormFile():exception was caught when reading file.",
            ioe);
        }
      }
    }
    
    return screenXml.toString();
  } // parseFormFile

  private void isTokenSecured(String token) {
    IosSecurityRuntime iosSecurityRuntime;
    try {
      iosSecurityRuntime = IosSecurityFactory.getInstance();
      // A no-access result and a failure to check security both end in SecurityViolationException.
      if (iosSecurityRuntime.isExecutableSecured(token, m_submitUserProfile)
          .isNoAccess()) {
        SecurityViolationException sve =
          new SecurityViolationException(token,
            "ParameterScreenRetriever:isTokenSecured(): Token is secured.");
        throw sve;
      }
    } catch (IosSecurityException ise) {
      throw new SecurityViolationException(token,
        "ParameterScreenRetriever:isTokenSecured():problem was detected "
        + "checking token security.");
    }
  } // isTokenSecured()

  /**
   * Builds the xml declaration and the FORM element with its header attributes.
   * @param token token of the parameter screen
   * @param category category of the executable
   * @param type job step type
   * @param numFields number of fields on the screen
   * @param rows number of rows on the screen
   * @param columns number of columns on the screen
   * @return form element and header information
   */
  private String getHeading(String token, String category, String type, int numFields,
    int rows, int columns) {
    
    StringBuffer heading = new StringBuffer();
    
    //xml encoded header _declaration_ 
    heading.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
    
    //Form element with its attributes
    heading.append(
      "\n\t<FORM token=\"" + token
      + "\" " + "type" + "=\"" + type 
      + "\" " + "category" + "=\"" + category.toUpperCase() 
      + "\" " + "title" + "=\"" + XmlUtil.getEscapedXmlString(getTitle(token)) 
      + "\" " + "numberFields" + "=\"" + numFields 
      + "\" " + "rows" + "=\"" + rows 
      + "\" " + "columns" + "=\"" + columns + "\" >");
        
    return heading.toString();
  } // getHeading()

  /**
   * creates the label or output xml of a parameter screen line
   * @param line parameter screen line to extract xml from
   * @param row row on the parameter screen at which the text is displayed
   * @param col column on the parameter screen at which the text begins
   * @param type element type, LABEL or OUTPUT
   * @return String containing the label or output xml of a parameter screen line.
   */
  private String getText(String line, int row, int col, String type) {
    // Characters are stripped before leading whitespace is counted, so a removed quote or asterisk
    // does not shift the column.
    line = stripUnnecessaryCharacters(line);
    
    StringBuffer text = new StringBuffer();
    
    String[] processedText = stripLeadingSpaces(line);
    //add leading spaces to column beginning position
    col += Integer.valueOf(processedText[0]);
    line = processedText[1];
    
    text.append("\n\t\t<");
    
    if ("LABEL".equals(type)) {
      text.append("LABEL");
    }
    else if ("OUTPUT".equals(type)) {
      text.append("OUTPUT");
    }
    
    //Append the position information and text data to the xml 
    text.append(
      " size=\"" + line.length() + "\" "
      + "row" + "=\"" + row + "\" "
      + "column" + "=\"" + col + "\" "
      + "align" + "=\"left" + "\" "
      + "text" + "=\"" + XmlUtil.getEscapedXmlString(line) + "\" />"
    );

    return text.toString();
  } // getText()

  /**
   * Get the formal title of the executable
   * @param token of the executable to retrieve the title
   * @return the title as a String
   */
  private String getTitle(String token) {
    TitleDataImpl titleData = new TitleDataImpl();
    titleData.setToken(token);
    titleData.setProdLine("");
    titleData.setSequenceNumber("0");
    titleData.setLanguage("");
    
    TitleDAOImpl titleDAO = new TitleDAOImpl();
    return titleDAO.getTitle(titleData);
  }
  
  /**
   * This method strips double quotes, all asterisks when the line begins with one, and 
   * backtick and exclamation symbols throughout the String.
   * @param label String text of the default parameter screen
   * @return the stripped String
   */
  private String stripUnnecessaryCharacters(String label) {
    String returnString = label.replaceAll("\"","");
    // Asterisks are removed everywhere in the line, but only when the unmodified line starts with
    // one. Example: "*Run*" becomes "Run", while "a*b" is kept.
    if (label.startsWith("*")) {
      returnString = returnString.replace("*","");
    }
    returnString = returnString.replaceAll("`", "");
    returnString = returnString.replaceAll("!", "");
    
    return returnString;
  }
  
  /**
   * This method strips whitespace from beginning and end of a default parameter screen line.
   * Used to determine row start and end columns.
   * @param text represents a line from the default parameter screen
   * @return String array containing the count of leading spaces (a tab counts as 4) and the
   * stripped line.
   */
  private String[] stripLeadingSpaces(String text) {
 
    String[] returnArray = new String[2];
    int spaceCount = 0;
    String character = null;
    
    //find first character that is not a space or tab and return the index 
    for (int i = 0; i < text.length(); i++) {
      character = String.valueOf(text.charAt(i));
      if (" ".equals(character)) {
        spaceCount++;
      }
      else if ("\t".equals(String.valueOf(text.charAt(i)))) {
        spaceCount = spaceCount + 4;
      }
      else {
        text = text.substring(i);
        break;
      }
    }
     
    //Begin count of leading spaces 
    returnArray[0] = Integer.toString(spaceCount);
    spaceCount = 0;
    
    //find last character that is not a space or tab and return up to that index
    for (int i = 0; i < text.length(); i++) {
      character = String.valueOf(text.charAt(text.length() - i - 1));
      if (" ".equals(character)) {
        spaceCount++;
      }
      else if ("\t".equals(character)) {
        // Trailing tabs count 1 here, because this count is a character count used for substring,
        // not a column width.
        spaceCount++;
      }
      else {
        text = text.substring(0,text.length() - spaceCount);
        break;
      }
    }
    
    returnArray[1] = text;
    
    return returnArray;
  }
 
} // class ParameterScreenRetriever
