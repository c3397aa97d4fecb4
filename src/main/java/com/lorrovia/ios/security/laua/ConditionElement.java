package com.lorrovia.ios.security.laua;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retrieves / caches / and evaluates ConditionElements.
 * <BR>
 * <BR>
 * A ConditionElement holds one line of a condition: left and right parenthesis counts,
 * field name, operator, operand type, operand value and the conjunction to the next line.
 * <BR>
 * <BR>
 * A cache of the condition element lists is maintained, keyed by data area, file name, condition name and element security flag.
 * Each lookup creates a new instance of this class wrapping the cached list.
 * The condition is evaluated against a given record, and the evaluation returns accordingly boolean true or false.
 */
public class ConditionElement 
{

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/laua/Attic/ConditionElement.java,v 1.1.4.1.2.11.6.1 2010/04/22 08:51:37 devuser Exp $";

    private static final Log LOG = LogFactory.getLog(ConditionElement.class);

    /**
     * Returns the ConditionElement for the specified data area, file name and condition name,
     * without element security lookup.
     *
     *@param dataArea         data area
     *@param fileName         file name
     *@param cndName          condition name
     *@param sUserName        Operator / userName
     *@param sSecClass        user SecurityClass
     *@return                 ConditionElement to be evaluated
     *@throws AgentException  when error on retrieving condition from repository
     */
    static public ConditionElement getConditionElements(String dataArea,String fileName,String cndName,String sUserName,String sSecClass) throws AgentException 
    {
        return getConditionElements(dataArea, fileName, cndName, sUserName, sSecClass, false);
    }


    /**
     * Returns the ConditionElement for the specified data area, file name and condition name.
     *
     * The list of condition elements is built by newCondElms and cached in s_condElmsCache with a
     * key made of dataArea, fileName, conditionName and checkAgainstElementSecurity. A new ConditionElement wrapping the cached
     * list is returned on each call.
     *
     *@param dataArea         data area
     *@param fileName         file name
     *@param conditionName    condition name
     *@param sUserName        Operator / userName
     *@param sSecClass        user SecurityClass
     *@param checkAgainstElementSecurity   true if the lookup is for element security
     *@return                 ConditionElement to be evaluated
     *@throws AgentException  when error on retrieving condition from repository
     */
     static public ConditionElement getConditionElements(String dataArea,String fileName,String conditionName, String sUserName, String sSecClass, boolean checkAgainstElementSecurity) throws AgentException 
     {
          ArrayList condElms = null;
          String key = dataArea + "::" + fileName + "::" + conditionName + "::" + checkAgainstElementSecurity;

          // The first read is unlocked. The second read, under s_condElmsCacheLock, lets only one
          // thread build a missing list. The key holds data area, file name, condition name and
          // element security flag, so the list built by the first caller is returned for later
          // calls with that key, whatever their user or class.
          condElms = (ArrayList) s_condElmsCache.get(key);

          if (condElms == null) 
          {
                  synchronized (s_condElmsCacheLock)  
                  {
                      condElms = (ArrayList) s_condElmsCache.get(key);
                      if (condElms == null) 
                      {
                          condElms = newCondElms(dataArea,fileName,conditionName,sUserName,sSecClass,checkAgainstElementSecurity);
                          s_condElmsCache.put(key,condElms);
                      }
                  }
          }
          // A new instance is needed per lookup because idx is per-instance evaluation state. The
          // cached list itself is shared by reference.
          ConditionElement condElm = new ConditionElement();
          condElm.set(condElms);
          return condElm;        
    }

    /**
     * Clears the cache of condition element lists.
     */
    static public void refreshCache() 
    {
        //Lists are rebuilt on the next lookup.
        s_condElmsCache.clear();
    }

    /** 
     * Builds the condition element list without element security lookup.
     *
     *@param dataArea      data area
     *@param fileName      file name
     *@param cndName       condition name
     *@param sSecClass     user SecurityClass
     *@return              list of ConditionElements
     *@throws AgentException when error on retrieving condition from repository
     */
    static private ArrayList newCondElms(String dataArea,String fileName, String cndName,String sSecClass) throws AgentException 
    {
        return newCondElms(dataArea, fileName, cndName, null, sSecClass, false);
    }

    /** 
     * Builds the condition element list from the repository.
     *
     *@param dataArea      data area
     *@param fileName      file name
     *@param cndName       condition name
     *@param sUserName     Operator / userName
     *@param sSecClass     user SecurityClass
     *@param isElementSecurity boolean value indicating if lookup is for element security
     *@return              list of ConditionElements
     *@throws AgentException when error on retrieving condition from repository
     */
    static private ArrayList newCondElms(String dataArea,String fileName, String cndName, String sUserName, String sSecClass, boolean isElementSecurity) throws AgentException 
    {
        if (LOG.isTraceEnabled())
        {
            LOG.trace ("newCondElms called for:  (secClass: " + sSecClass + "; dataArea: " + dataArea + "; file: "+
                       fileName + "; cndName: " + cndName );
        }
    
        RecordSet records = null;
        if (!isElementSecurity)
        {
            records = DataAccess.readUserCndElm(dataArea, fileName, cndName);
        }
        else
        {
            records = DataAccess.readUserCndElm(dataArea, cndName);
        }

        Map elementSecurityMap = LauaSecurityRuntime.checkAgainstElementSecurity(dataArea,fileName,null,sSecClass,sUserName);
        elementSecurityMap.entrySet();
    
        ArrayList condElms = new ArrayList();
    
        Iterator it = records.iterator();
        while(it.hasNext())
        {
            Record record = (Record)it.next();
            //for element security, keep only rows with this condition name and an empty file name
            if ( (!isElementSecurity) || 
                 (record.getFieldValue(records.getFieldIndex("cndName")).trim().equals(cndName) &&
                 (record.getFieldValue(records.getFieldIndex("fileName")).trim().equals("") ) ) 
               )
            {    
                 ConditionElement condElm = new ConditionElement();
                 condElm.setName(cndName);
                 condElm.setLine(record.getFieldValue(records.getFieldIndex("cndLine")).trim() );
                 // A blank or non-numeric numeric column throws NumberFormatException out of this
                 // method, so the whole build fails and nothing is cached for the key.
                 condElm.setLeftParen(Integer.valueOf(record.getFieldValue(records.getFieldIndex("leftParen")).trim()).intValue());
                 condElm.setOperator(Integer.parseInt(record.getFieldValue(records.getFieldIndex("operator")).trim()));
                 condElm.setFldType(Integer.parseInt(record.getFieldValue(records.getFieldIndex("fldType")).trim()));
                 // Unlike the other columns, the value is not trimmed, so trailing spaces count
                 // toward the prefix length used in comparison.
                 condElm.setFldVal(record.getFieldValue(records.getFieldIndex("fldValue")));
                 condElm.setRightParen(Integer.valueOf(record.getFieldValue(records.getFieldIndex("rightParen")).trim()).intValue());
                 condElm.setConjunction(Integer.parseInt(record.getFieldValue(records.getFieldIndex("conjunction")).trim()));
                 condElm.setFldName(record.getFieldValue(records.getFieldIndex("fldName")).trim());

                 condElms.add(condElm);
            }
             
        }         
        return condElms;
    }

    /**
     * context variables for recursive evaluation, private to an instance of this class.
     *
     */
    private ArrayList condElms = null;
    private int idx = 0;

    /** 
     * Evaluates the condition against the given record.
     */
    public synchronized boolean evalCondition(DBFile file, DBRecord record ,String fieldName,int occurs) 
    {
        // Element 0 is taken as the first operand here, so idx points at the next element. It is
        // reset on every call, and the method is synchronized because idx is instance state.
        idx = 1;
        //No element means there is nothing to evaluate.
        ConditionElement condElement = condElms.isEmpty() ? null : (ConditionElement) condElms.get(0);
        if (condElement == null) 
        {
           return false;
        }
        
        // The counts are copied into a Parenthesis because they are decremented during recursion.
        // The element's own counts must stay intact for later evaluations of the shared list.
        Parenthesis parens = new Parenthesis(condElement.getLeftParen(),condElement.getRightParen());
        
        return evalConditionRecur(condElement,parens,file, record , fieldName, occurs);
    }

    /**
     * Evaluates a single condition element against a record.
     *
     * The left operand is the record value of the element's field; the occurrence is used only when the
     * field is the given occurrence field. The right operand is a literal value, another field of the
     * record, or the current date, depending on the element's field type.
     *
     *@param condElement     Condition element to be evaluated
     *@param file            file holding the fields
     *@param record          Record on which condition should be evaluated
     *@param fieldName       occurrence field name for the left operand
     *@param occurs          occurrence index 
     *@return                result of the comparison; true if the element is null or its field is not in the file
     */
    private boolean evaluate(ConditionElement condElement, DBFile file, DBRecord record , String fieldName, int occurs) 
    {
        if (condElement == null)  
        {
          return true;
        }

        // A field missing from the file counts as true, so under OR it makes the combined result
        // true.
        DBField field = file.getField(condElement.getFldName());
        if (field == null)
        {
           // don't check for this field
            return true;
        }
        String leftVal = null;

        // Only the left operand uses the given occurrence, and only for the named field. Field
        // operands on the right always read occurrence 0.
        if ( field.getName().equals(fieldName) )
        {
            leftVal = field.getString(record,occurs);
        }
        else
        {
            leftVal = field.getString(record,0);
        }

        String rightVal = null;

        if (condElement.getFldType() == 0 )  
        {
            rightVal = condElement.getFldVal();
        } 
        else if ( condElement.getFldType() == 1 ) 
        {
            DBField rightFld = file.getField(condElement.getFldVal());
            if ( rightFld == null) 
            {
                if (LOG.isErrorEnabled())
                {
                    LOG.error("Invalid condition field " + condElement.getFldVal());
                }
                // An unknown right field makes the element false, unlike an unknown left field.
                return false;
            }
            rightVal = rightFld.getString(record,0);
        } 
        else if ( condElement.getFldType() == 8 ) 
        {
            // Compare the operand to the current date returned by the system
            DateFormat dateFmt = new SimpleDateFormat ("yyyy/MM/dd/");
            Date date = new Date(System.currentTimeMillis());
            rightVal = dateFmt.format(date);
        }
        else
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("Invalid condition type " + condElement.getFldType());
            }
            return false;
        }

        LOG.debug("Condition compare " + leftVal + condElement.getOperatorStr() + rightVal); 
           
        return evalCondExpression(leftVal, condElement.getOperator(), rightVal);
    }

   /** 
    * Compares the left and right values with the given operator.
    *
    * If both values are non-empty, both are cut to the shorter length before comparing,
    * so the shorter value matches as a prefix.
    *
    * The values are compared as strings, or numerically if both are digits only. Otherwise,
    * if the left value is a decimal number and the right value contains a "+", a decimal
    * point is put into the right value at the left value's decimal position and both are
    * compared numerically.
    *@param leftVal     Left column value
    *@param op          Operator to be used for the comparison
    *@param rightVal    Right column value
    *@return            result of the comparison, false for an invalid operator
    */
    private static boolean evalCondExpression(String leftVal, int op, String rightVal) 
    {

        // Both values are cut to the shorter length, so a prefix matches. "ABC" == "AB" is true,
        // and digit strings are cut before the numeric compare: "100" against "99" compares 10
        // with 99. When either value is empty nothing is cut, so "" sorts before any non-empty
        // value.
        if (!((leftVal.length() == 0)||(rightVal.length() == 0))) {
            int shortLength = 0;
            if (leftVal.length() > rightVal.length()) {shortLength = rightVal.length();}
            else {shortLength = leftVal.length();}
            leftVal = leftVal.substring(0,shortLength); 
            rightVal = rightVal.substring(0,shortLength); 
        }

        // default action string compare
        double r = (double)leftVal.compareTo(rightVal);
        
        // for digits and numbers, attempt numeric conversion
        if (isDigit(leftVal) && isDigit(rightVal))
        { 
            r = Double.parseDouble(leftVal.trim()) - Double.parseDouble(rightVal.trim());
        }
        else
        {
        // decimal format numbers
        try{
           Double.parseDouble(leftVal);
           // Double.parseDouble throws for a non-numeric left value, which keeps the string
           // comparison result.
           int decimalIndxLeftVal = leftVal.indexOf(".");
           int decimalIndRightVal = rightVal.indexOf("+");     
           // The right value's last character is dropped, and a point is put at the left value's
           // decimal index. For example, left "12.50" and right "1250+" give "12.50", a difference
           // of 0. After cutting, the "+" must still lie inside the shorter length. Any parse or
           // substring failure leaves r as the string comparison result.
           if ((decimalIndxLeftVal != -1)&&(decimalIndRightVal != -1)){    
               rightVal =   rightVal.substring(0,decimalIndxLeftVal) +
                            "." +
                             rightVal.substring(decimalIndxLeftVal,rightVal.length()-1);
             if (LOG.isTraceEnabled()) {
             LOG.trace ("evalCondExpression called for:  (leftVal = " + leftVal + "; rightVal = " + 
	                                      rightVal + "; operation type(DictOpType): " + op);
            }
              //Parse out the left and right values as being doubles to do the compare
    
            r = Double.parseDouble(leftVal.trim()) - Double.parseDouble(rightVal.trim());
        
        }}
        catch (Exception ex) 
        { 
           //ignored: the string comparison result is kept
        } 
        }
        
        boolean result = false;

        // Codes 0 to 5 must match getOperatorStr. Any other code leaves result false.
        switch(op) 
        {
           case 0:  result = (r == 0);      break;
           case 1:  result = (r != 0);      break;
           case 2:  result = (r > 0);       break;
           case 3:  result = (r >= 0);      break;
           case 4:  result = (r < 0);       break;
           case 5:  result = (r <= 0);      break;
           default: 
               if (LOG.isErrorEnabled())
               {
                   LOG.error("Invalid operator " + op);
               }
        }
        if (result)
        {
            return true;
        }
                                                          
        return false;
    }


    /**
     * Recursive function.
     *
     * Opening parentheses of an element start a nested evaluation, closing parentheses end it.
     * Following elements are combined with the running result using the conjunction of the
     * preceding element (1 is AND, otherwise OR).
     * 
     *@param condElement        condition element to start with
     *@param condElementParens  remaining opening and closing parentheses of the element
     *@return                   result of the evaluated (sub) expression
     *@see ConditionElement
     *@see Parenthesis
     */
    private boolean evalConditionRecur(ConditionElement condElement, Parenthesis condElementParens, DBFile file,DBRecord record ,String fieldName,int occurs) 
    {
        ConditionElement nextCondElement = null;
        boolean leftNodeEvalResult = false;
        boolean rightNodeEvalResult = false;

        //Eval
        if (condElementParens.nOpenedParen > 0) 
        {
            condElementParens.nOpenedParen--;
            leftNodeEvalResult = evalConditionRecur(condElement,condElementParens,file, record , fieldName, occurs);
        } 
        else 
        {
            leftNodeEvalResult = evaluate(condElement,file, record , fieldName, occurs);
        }

        //Close Paren
        if (condElementParens.nClosedParen > 0) 
        {
            condElementParens.nClosedParen--;
            return leftNodeEvalResult;
        }

        while (idx < condElms.size()) 
        {           
            // The conjunction is read from the previous line, so a line's conjunction joins it to
            // the line after it. There is no AND precedence: lines combine strictly left to right,
            // so A OR B AND C is (A OR B) AND C.
            boolean andOperator = (((ConditionElement)condElms.get(idx-1 )).getConjunction() == 1);         
            
            nextCondElement = (ConditionElement) condElms.get(idx++);
            // From here on, the closing parentheses that end this level are those of the element
            // just taken.
            condElementParens = new Parenthesis(nextCondElement.getLeftParen(),nextCondElement.getRightParen());
            
            //Eval
            if (condElementParens.nOpenedParen > 0) 
            {
                  condElementParens.nOpenedParen--;
                  rightNodeEvalResult = evalConditionRecur(nextCondElement,condElementParens,file,record,fieldName,occurs);
            } 
            else 
            {
                  rightNodeEvalResult = evaluate(nextCondElement,file,record,fieldName,occurs);
            }
            
            //Combine with the result so far
            leftNodeEvalResult = andOperator?(leftNodeEvalResult && rightNodeEvalResult):(leftNodeEvalResult || rightNodeEvalResult);
            
            //Close parenthesis for this sub expression tuple evaluation
            if (condElementParens.nClosedParen > 0) 
            {
                condElementParens.nClosedParen--;
                    return leftNodeEvalResult;
            }
        }
        
        return leftNodeEvalResult;
    }

    /**
     * Accepts only ASCII-style digit strings after trimming: no sign or decimal point, and blank
     * gives false.
     */
    private static boolean isDigit(String aString)
    {
        if (aString.trim().length() == 0) 
        {
            return false;
        }
        else
            aString = aString.trim();

        char[] arr = aString.toCharArray();

        for (int i = 0; i < arr.length; i++)
            if (!Character.isDigit(arr[i])) return false;
        return true;
    }

    public String getOperatorStr()
    {
        switch (getOperator())
        {
          case 0: return "==";
          case 1: return "!=";
          case 2: return ">";
          case 3: return ">=";
          case 4: return "<";
          case 5: return "<=";
        }
        return " INVALID operator="+getOperator();
    }

    /**
     * Codes 0, 1 and 8 must match the field types handled in evaluate.
     */
    public String getFldTypeStr()
    {
        if ( getFldType()==1 ) 
        {
            return "DB";
        } 
        else if ( getFldType() == 0 ) 
        {
            return "VAL";
        }
        else if ( getFldType() == 8 ) 
        {
            return "CURRDATE";
        } 

        return "OTHER";
    }

    public void setName(String name) 
    {
        this.name = name;
    }
    
    public String getName() 
    {
        return name;
    }

    
    public void setLine(String line) 
    {
        this.line = line;
    }
    
    public String getLine() 
    {
        return line;
    }

    
    public void setLeftParen(int leftParen) 
    {
        this.leftParen = leftParen;
    }
    
    public int getLeftParen() 
    {
        return leftParen;
    }

    
    public void setRightParen(int rightParen) 
    {
        this.rightParen = rightParen;
    }
    
    public int getRightParen() 
    {
        return rightParen;
    }

    
    public void setFldName(String fldName) 
    {
        this.fldName = fldName;
    }
    
    public String getFldName() 
    {
        return fldName;
    }

    
    public void setFldType(int fldType) 
    {
        this.fldType = fldType;
    }
    
    public int getFldType() 
    {
        return fldType;
    }

    
    public void setFldVal(String fldVal) 
    {
        this.fldVal = fldVal;
    }
    
    public String getFldVal() 
    {
        return fldVal;
    }

    
    public void setOperator(int operator) 
    {
        this.operator = operator;
    }
    
    public int getOperator() 
    {
        return operator;
    }

    
    public void setConjunction(int conjunction) 
    {
        this.conjunction = conjunction;
    }
    
    public int getConjunction() 
    {
        return conjunction;
    }
    

    /** Sets the list of condition elements to be evaluated by this instance. */
    private void set (ArrayList userConditionInfoListContainer) 
    {
            condElms = userConditionInfoListContainer;
    }

    private String name;
    private String line;
    private int leftParen;
    private int rightParen;
    private String fldName;
    private int fldType;
    private String fldVal;
    private int operator;
    private int conjunction;

    /**
     * The synchronized map guards single get and put calls. The separate lock guards the
     * check-then-build sequence in getConditionElements.
     */
    private static Map s_condElmsCache = Collections.synchronizedMap(new HashMap());
    private static Object s_condElmsCacheLock = new Object();

    /**
     * Holds the parenthesis counts still to be consumed for one element during evaluation.
     */
    private class Parenthesis 
    {     
        int nOpenedParen = 0;
        int nClosedParen = 0;
    
        Parenthesis(int nOpenedParen,int nClosedParen) 
        {
            this.nOpenedParen = nOpenedParen;
            this.nClosedParen = nClosedParen;
        }
    }
}
