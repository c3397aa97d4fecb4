package com.lorrovia.ios.printer;

import java.util.List;

/**
 * The outcome of one printer request, kept by an action between execute and render. The fields
 * have no initial values, so pass starts false and the references start null until set.
 */
public class PrinterInstanceWrapper {

  public Printer printerData;
  public Printer updatePrinterData;
  public List<Printer> printers;
  public Exception exception;
  public boolean pass;

}
