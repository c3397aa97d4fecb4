package com.lorrovia.ios.jobs.job;

/**
 * Interface used to access Distribution List user data.  This data is 
 * typically returned from the the JobService when working with Distribution
 * List User data.
 *  
 */

public interface DstGrpUserData {

  // *** Accessor methods

  /**
   * 
   * @return String representation of the distribution group the user is a 
   *                member of. 
   */
  public String getDstGrp();

  /**
   * 
   * @return String representation of the user.
   */
  public String getUserName();
  

  /**
   * 
   * @return String representation of the printer name.
   */
  public String getPrinterName();
  
  /**
   * 
   * @return Number of copies to print.
   */
  public Integer getNCopies();
  
  
  /**
   * 
   * @return Automatic Print Flag
   */
  public Integer getAutoPrint();
  
  
  /**
   * 
   * @return Save Flag
   */
  public Integer getSave();
  
  /**
   * 
   * @return Filler Column for the Form
   */
  public Integer getFiller();
  
  
}
