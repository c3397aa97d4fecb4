package com.lorrovia.ios.printer;

import java.util.List;

/**
 * The outcome of one printer group request, kept by an action between execute and render. The
 * fields have no initial values, so pass starts false and the references start null until set.
 */
public class PrinterGroupInstanceWrapper {

  public PrinterGroup printerGroup;
  public List<PrinterGroup> printerGroups;
  public Exception exception;
  public boolean pass;

}
