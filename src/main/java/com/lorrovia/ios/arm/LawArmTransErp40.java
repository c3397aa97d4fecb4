package com.lorrovia.ios.arm;

import com.ibm.websphere.pmi.reqmetrics.PmiRmArmStack;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.opengroup.arm40.transaction.ArmApplication;
import org.opengroup.arm40.transaction.ArmApplicationDefinition;
import org.opengroup.arm40.transaction.ArmCorrelator;
import org.opengroup.arm40.transaction.ArmErrorCallback;
import org.opengroup.arm40.transaction.ArmIdentityPropertiesTransaction;
import org.opengroup.arm40.transaction.ArmInterface;
import org.opengroup.arm40.transaction.ArmTransaction;
import org.opengroup.arm40.transaction.ArmTransactionDefinition;
import org.opengroup.arm40.transaction.ArmTransactionFactory;

/**
 * This class is the second step in the implementation of the ARM API for Erp Servers(platform specific).
 * It implements a subset of the OpenGroup ArmTransaction class functionality as well as the 
 * ErrorCallback callback method. This class is specific to supporting version 4.0 of the ARM Api(implementation) 
 * <p>
 * This class overrides many of the abstract methods from the LawsonArmTransaction class
 * as well as the interface method errorCodeSet from its implemented ArmErrorCallback interface.
 * It represents a single measured 'transaction' in the implemented ARM API.
 * </p>
 */
public abstract class LawArmTransErp40 extends LawsonArmTransaction implements ArmErrorCallback
{
  /**
   * Shared by every subclass. Java runs this class's static initializer before any subclass's, so
   * the factory is already set when a subclass's setUp runs. The definitions and the application
   * are filled in by the subclasses' static setUp.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/arm/Attic/LawArmTransErp40.java,v 1.1.10.1.2.2 2007/01/11 18:01:51 cvsuser Exp $";
  private static Log s_log = LogFactory.getLog(LawArmTransErp40.class);
  public static final String IMPL_ON = "ON";
  public static final String IMPL_TRUE = "TRUE";
  
  protected static ArmTransactionFactory s_armTranFactory = null;
  protected static ArmApplicationDefinition s_appDefn = null;
  protected static ArmTransactionDefinition s_tranDefn = null;
  protected static ArmApplication s_armApp = null;
  protected static ArmIdentityPropertiesTransaction s_identPropTrans = null;
  /**
   * Running totals behind the debug statistics. They change only inside the synchronized
   * updateTimeTotals.
   */
  private static long s_nTransactions = 0;
  private static long s_totalTranTimes = 0;
  private static long s_totalOverallTranTimes = 0;
  private static long s_avgTranTime = 0;
  private static long s_avgOverallTranTime = 0;

  /** The time that this transaction was started. */
  private long m_startTime = -1;
  
  /** The time that this class was blocked. */
  private long m_blockTime = -1;
  
  /** The time that the block for this class was resolved. */
  private long m_unblockTime = -1;
  
  /** The time that this class was stopped. */
  private long m_stopTime = -1;

  /** The temporary remembered blocked id assigned by ARM. */
  private long m_blockedID = -1;
  
  /** Whether this impl is allowed by the global filter settings */
  private boolean m_filterOK = true;

  static 
  {
    // Create a static transaction factory to be referenced by
    // the implementation classes that extend this class.
    s_armTranFactory = (ArmTransactionFactory) LawsonArmTransactionFactory.getTransactionFactory();
  }

  /** The Open Group(O/S) ArmTransaction member. */
  private ArmTransaction m_armTransaction = null;

  /**
   * Constructor that initializes the internal ArmTransaction member
   * which is used in the delegation of the ArmTransaction method calls.
   */
  protected LawArmTransErp40()
  {
    super();

    // All three shared objects must exist. Otherwise m_armTransaction stays null, and the perform
    // methods must not reach it.
    if ((s_armTranFactory != null) && (s_armApp != null) && (s_tranDefn != null))
    {
      m_armTransaction = s_armTranFactory.newArmTransaction(s_armApp, s_tranDefn);
    }
    else
    {
      if (s_log.isInfoEnabled())
      {
        s_log.info("Could not create ArmTransaction object:");
        
        if (s_armTranFactory == null)      s_log.info("m_armTransFactory == null");
        if (s_armApp == null)              s_log.info("s_armApp == null");
        if (s_tranDefn == null)            s_log.info("s_appDefn == null");
      }
      m_armTransaction = null;
      m_filterOK = false;
    }
  }
  
  /**
   * Constructor that initializes the internal ArmTransaction member
   * which is used in the delegation of the ArmTransaction method calls.
   * Allows setting of filters which can allow services to be enabled
   * based on a service based criteria(USERNAME, FORMID, etc...)
   */
  protected LawArmTransErp40(Map _filters)
  {
    super();

    if ((s_armTranFactory != null) && (s_armApp != null) && (s_tranDefn != null))
    {
      m_armTransaction = s_armTranFactory.newArmTransaction(s_armApp, s_tranDefn);
    }
    else
    {
      if (s_log.isInfoEnabled())
      {
        s_log.info("Could not create ArmTransaction object:");

        if (s_armTranFactory == null) s_log.info("m_armTransFactory == null");
        if (s_armApp == null)         s_log.info("s_armApp == null");
        if (s_tranDefn == null)       s_log.info("s_appDefn == null");
      }
      m_armTransaction = null;
    }

    // A transaction that could not be created is marked as filtered out, so later calls never
    // reach the null delegate. checkFilters runs only when the delegate exists.
    if (m_armTransaction == null)
    {
      m_filterOK = false;
    }
    else
    {
      m_filterOK = checkFilters(_filters);
    }
  }

  /**
   * Implements the abstract method defined in the superclass.
   * This method notifies the ARM monitor that a transaction has
   * started.
   * <p>
   * This method delegates to the method ArmTransaction.start()
   * </p>
   * 
   * @return Always true.
   */
  public boolean performStart()
  {
    // Timing is captured only while debug logging is on; otherwise m_startTime stays -1.
    if (s_log.isDebugEnabled())
    {
      m_startTime = getPrintTime("StartTime");
    }

    // The delegate is used only when ARM is on and the filters passed. Otherwise the call only
    // logs, and it still reports success.
    if (!s_armOn || !m_filterOK)
    {
      if (s_log.isDebugEnabled()) s_log.debug("called performStart()");
    }
    else if (LawsonArmDataLocator.useWASCorrelator())
    {
      // send the correlator to ARM
      ArmCorrelator wasCorrelator = this.getWASCorrelator();
      // A null correlator, which a failed lookup produces, is still passed to start.
      m_armTransaction.start(wasCorrelator);
      
      if (s_log.isDebugEnabled())
      {
        s_log.debug("called m_armTransaction.start(" +
                    (wasCorrelator == null ? "null" : this.getHexString(wasCorrelator.getBytes())) + ")");
      }
    }
    else
    {
      m_armTransaction.start();
      if (s_log.isDebugEnabled()) s_log.debug("called m_armTransaction.start()");
    }

    return true;
  }
  
  /**
   * Implements the abstract method defined in the superclass.
   * This method notifies the ARM monitor that a transaction has
   * started, and that this transaction is part of a larger ARM
   * transaction. A correlator is passed in to allow ARM to 
   * associate this transaction with the larger one.
   * <p>
   * This method delegates to the method ArmTransaction.start(ArmCorrelator)
   * </p>
   * 
   * @param _correlator Identifies the transaction from which this one was
   *                    spawned.
   * @return Always true.
   */
  public boolean performStart(Object _correlator)
  {
    if (s_log.isDebugEnabled())
    {
      m_startTime = getPrintTime("StartTime");
    }
    
    if (!s_armOn || !m_filterOK)
    {
      if (s_log.isDebugEnabled()) s_log.debug("called performStart(correlator)");
    }
    else
    {
      // The argument must be an ArmCorrelator; anything else fails the cast with a
      // ClassCastException.
      m_armTransaction.start((ArmCorrelator)_correlator);
      
      if (s_log.isDebugEnabled())
      {
        s_log.debug("called m_armTransaction.start(" +
                    (_correlator == null ? "null" : this.getHexString(((ArmCorrelator)_correlator).getBytes())) + ")");
      }
    }
    
    return true;
  }

  /**
   * Implements the abstract method defined in the superclass.
   * This method notifies the ARM monitor that a transaction has
   * stopped. A good status (0) is used by the call.  For more
   * status options, see the performStop(int _status) method.
   * <p>
   * This method delegates to the method ArmTransaction.stop()
   * </p>
   * 
   * @return Always true.
   */
  public boolean performStop()
  {
    return this.performStop(STATUS_GOOD);
  }
  
  /**
   * Implements the abstract method defined in the superclass.
   * This method notifies the ARM monitor that a transaction has
   * stopped. This method also defines a status to be passed 
   * to the monitor.
   * <p>
   * This method delegates to the method ArmTransaction.stop(status)
   * </p>
   * 
   * @param _status Indiates the status of the transaction being
   *                stopped.
   * @return Always true.
   */
  public boolean performStop(int _status)
  {
    if (s_armOn && m_filterOK)
    {
      int status = STATUS_GOOD;
      
      // Only statuses -1 to 3 pass through unchanged. Any other value is reported to ARM as 0.
      switch(_status)
      {
        case STATUS_INVALID:
          status = STATUS_INVALID;
          break;
          
        case STATUS_GOOD:
          status = STATUS_GOOD;
          break;
          
        case STATUS_ABORT:
          status = STATUS_ABORT;
          break;
          
        case STATUS_FAILED:
          status = STATUS_FAILED;
          break;
          
        case STATUS_UNKNOWN:
          status = STATUS_UNKNOWN;
          break;
      }
      m_armTransaction.stop(status);
      if (s_log.isDebugEnabled()) s_log.debug("called m_armTransaction.stop(" + status + ")");
    }
    else
    {
      if (s_log.isDebugEnabled()) s_log.debug("called performStop");
    }

    // Statistics cover only transactions stopped while debug logging is on. Block and unblock
    // times recorded on this object decide the split made in updateTimeTotals.
    if (s_log.isDebugEnabled())
    {
      m_stopTime = getPrintTime("StopTime");
      
      s_log.debug( "This Tran Time: " + (m_stopTime - m_startTime) );
      updateTimeTotals(m_startTime, m_blockTime, m_unblockTime, m_stopTime);
      
      s_log.debug(
        "\nNumber of Transactions: " + s_nTransactions +
        "\nAvg. Transaction Time(millis): "               + s_avgTranTime +
        "\nAvg. Overall Transaction Time(millis): "       + s_avgOverallTranTime);
    }

    return true;
  }
  
  /**
   * Implements the abstract method defined in the superclass.
   * This method notifies the ARM monitor that a transaction has
   * blocked.  ARM assigns a unique blocked id to uniquely identify
   * this blocked transaction until it is unblocked.  The id is saved
   * by this ARM transaction object so subsequent calls to notify
   * ARM an unblock has occured can be done successfully.
   * <p>
   * This method delegates to the method ArmTransaction.blocked() 
   * and assigns this transaction's m_blockedID to its return value.
   * </p>
   * 
   * @return Always true.
   */
  public boolean performBlocked()
  {
    if (s_log.isDebugEnabled())
    {
      m_blockTime = getPrintTime("BlockTime");
    }

    if (s_armOn && m_filterOK)
    {
      // The id ARM returns must be kept for the matching unblocked call.
      m_blockedID = m_armTransaction.blocked();
      
      if (s_log.isDebugEnabled())
      {
        s_log.debug("called m_armTransaction.blocked() : m_blockedID=" + m_blockedID + ".");
      }
    }
    else
    {
      if (s_log.isDebugEnabled()) s_log.debug("called performBlocked()");
    }

    return true;
  }
  
  /**
   * Implements the abstract method defined in the superclass.
   * This method notifies the ARM monitor that a transaction has
   * unblocked.  ARM checks its internal blocked structures for
   * match to the specified blocked id to the one received from 
   * ARM previously as a result of a successful blocked() call. 
   * <p>
   * This method delegates to the method ArmTransaction.unblocked(long) 
   * and uses this transaction's m_blockedID as the parameter.
   * </p>
   * 
   * @return Always true.
   */
  public boolean performUnblocked()
  {
    if (s_armOn && m_filterOK)
    {
      // If performBlocked never reached ARM, the initial -1 is sent.
      m_armTransaction.unblocked(m_blockedID);
      if (s_log.isDebugEnabled()) s_log.debug("called m_armTransaction.unblocked(" + m_blockedID + ")");
    }
    else
    {
      if (s_log.isDebugEnabled()) s_log.debug("called performUnblocked()");
    }

    if (s_log.isDebugEnabled())
    {
      // Taken after the ARM call, whereas the start and block times are taken before theirs.
      m_unblockTime = getPrintTime("UnblockedTime");
    }

    return true;
  }
  
  /**
   * Implements the abstract method defined in the superclass.
   * This method is used to set various context data that can be
   * collected by this transaction.  The _index param corresponds
   * to a TRAN_CXT_IDX_XXXX constant of the implementation class.
   * 
   * @param _index The correlation index indicating what value is
   *               being set.
   * @param _value The value itself to be associated with this transaction.
   */
  public void performSetContext(int _index, String _value)
  {
    if (s_armOn && m_filterOK)
    {
      // _index must be a TRAN_CXT_IDX_* value of the subclass, which is a position in its identity
      // names array.
      m_armTransaction.setContextValue(_index, _value);

      if (s_log.isDebugEnabled())
      {
        s_log.debug("called m_armTransaction.setContextValue(" + _index + "," + _value + ")");
      }
    }
    else
    {
      if (s_log.isDebugEnabled()) s_log.debug("called performSetContext()");
    }
  }
  
  /**
   * Implements the abstract method defined in the superclass.
   * This method is used to obtain the ARM ArmCorrelator for this
   * transaction.
   * 
   * @return ArmCorrelator for this transaction.
   */
  public Object performGetCorrelator()
  {
    if (s_armOn && m_filterOK)
    {
      if (s_log.isDebugEnabled())
      {
        s_log.debug("calling m_armTransaction.getCorrelator(): " +
                    this.getHexString(m_armTransaction.getCorrelator().getBytes()) + ".");
      }
      // Null is returned when ARM is off or the transaction is filtered out, so callers must allow
      // for it.
      return m_armTransaction.getCorrelator();
    }
    else
    {
      if (s_log.isDebugEnabled()) s_log.debug("called performGetCorrelator()");
    }
    
    return null;
  }
  
  /**
   * Implements the abstract method defined in the superclass.
   * This method is used to get the ARM ArmCorrelator as a byte[].
   * 
   * @return ArmCorrelator's byte[] value for this transaction.
   */
  public byte[] performGetCorrelatorBytes()
  {
    if (s_armOn && m_filterOK)
    {
      if (s_log.isDebugEnabled())
      {
        s_log.debug("calling m_armTransaction.getCorrelator().getBytes() - hex output: " +
                    this.getHexString(m_armTransaction.getCorrelator().getBytes()) + ".");
      }
      // When ARM is off or the transaction is filtered out, null is returned, not an empty array.
      return m_armTransaction.getCorrelator().getBytes();
    }
    else

    {
      if (s_log.isDebugEnabled()) s_log.debug("called performGetCorrelatorBytes()");
    }
    
    return null;
  }
  
  /**
   * Logs the details of an error reported by the ARM implementation.
   */
  public void errorCodeSet(
    ArmInterface interfaceObject,
    String interfaceName,
    String methodName)
  {
    // interfaceObject must not be null; its error code is read twice.
    if (s_log.isInfoEnabled())
    {
      s_log.info("Error detected: ");
      s_log.info("       Class: " + interfaceObject.getClass().getName());
      s_log.info("   Interface: " + interfaceName);
      s_log.info("      Method: " + methodName);
      s_log.info(" Description: " + interfaceObject.getErrorMessage(interfaceObject.getErrorCode()) + " (" + interfaceObject.getErrorCode() + ")");
    }
  }
  
  /**
   * This method is used to get the ARM ArmCorrelator from
   * WAS's RequestMetrics implementation for specific component ID's.
   *
   * @return ArmCorrelator from WAS's RequestMetrics for this transaction.
   */
  private ArmCorrelator getWASCorrelator()
  {
    try 
    {
      // Any exception while reading the request-metrics stack yields null instead of propagating.
      return s_armTranFactory.newArmCorrelator(
               PmiRmArmStack.peekTransaction().getCorrelatorBytes());
    }
    catch (Exception e) 
    {
      // could not get the correlator
      return null;
    }
  }
  
  /**
   * The label is not used; the result is the current wall-clock time in milliseconds.
   */
  private long getPrintTime(String _string)
  {
    return System.currentTimeMillis();
  }

  /**
   * Each byte becomes lowercase hex followed by a space. Values under 16 get one digit with no
   * leading zero, so {0x0A, 0xFF} gives "a ff ". The capacity allows two digits and a space per
   * byte.
   */
  private String getHexString(byte[] bytes)
  {
    int dataLength = bytes.length * 3;
    StringBuffer buf = new StringBuffer(dataLength);
    for (int i = 0; i < bytes.length; i++)
    {
      int b = bytes[i] & 0xFF;
      if (b >= 16)
      {
        // High nibble, then low nibble. 0xAB is 171: 171/16 = 10 gives "a", and 171 - 160 = 11
        // gives "b".
        buf.append(Integer.toHexString(b/16));
        buf.append(Integer.toHexString(b-(b/16)*16));
      } else
        buf.append(Integer.toHexString(b));

      buf.append(" ");
    }
    return buf.toString();
  }

  /**
   * Synchronized because the static totals are updated by every transaction that stops. All times
   * are in milliseconds.
   */
  private static synchronized void updateTimeTotals(
    long _startTime,
    long _blockTime,
    long _unblockTime,
    long _stopTime)
  {
    // -1 marks a block or unblock time that was not recorded. The blocked span is excluded only
    // when both were recorded. For example, start 1000, block 1200, unblock 1500 and stop 1700 add
    // 400 here and 700 to the overall total.
    if ((_blockTime != -1) && (_unblockTime != -1))
    {
      s_totalTranTimes += 
        (_blockTime - _startTime) + 
        (_stopTime - _unblockTime);
    }
    else
    {
      s_totalTranTimes += (_stopTime - _startTime);
    }
    s_totalOverallTranTimes += (_stopTime - _startTime);
    s_nTransactions++;
    // Integer division truncates, so the averages are whole milliseconds.
    s_avgTranTime           = s_totalTranTimes / s_nTransactions;
    s_avgOverallTranTime    = s_totalOverallTranTimes / s_nTransactions;
  }
  
  /**
   * Decides whether this instance reports to ARM. It is called only by the filtered constructor,
   * and only once the delegate exists.
   */
  abstract protected boolean checkFilters(Map _filters);
}
