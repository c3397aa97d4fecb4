/*
 * Turns a compact filter string such as (a=1|b~x)&c^=y into two forms. The first is a converted
 * SQL-style string with AND/OR, LIKE and ? placeholders, plus a matching list of values. The
 * second is a tree of FilterField nodes, built by re-parsing that converted string. The
 * constructor runs a fixed sequence: split the raw text into clauses and conjunctions, convert
 * each clause while collecting field helpers and values, normalise the values, check the
 * related-field rules, optionally build a database filter, and finally build the tree. The field
 * list, the value array and the ? placeholders stay index-aligned, and the tree parser consumes
 * values in that same order.
 */
package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBFilter;
import com.lorrovia.rdtech.db.api.EvalRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterManager
{
    public static final String WhatStr = "@(#)"+
        "$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/FilterManager.java,v 1.3.2.1.2.16 2009/10/19 09:38:02 devuser Exp $";
    /**
     * getNextOp takes the leftmost match and, on a tie at the same position, the one listed first,
     * so "<=" beats "<" and "!~~" beats "!~" when both start at the same index.
     */
    private static final String OPS_ARRAY[] = { "!=","=","!~~","~~","!~","~","<=",">=","<",">"};  // Order with special Prefix,  Prefix , Generic
    /**
     * Clause separators of the raw filter; & is written as AND and | as OR in the converted
     * filter.
     */
    private static final String CONJS_ARRAY[] = {"&", "|"};
    /**
     * Prefix marking a case-insensitive comparison such as ^=; convertExpression strips it and,
     * for alphanumeric fields, expresses it as upper(...) instead.
     */
    private static final String IGNORE_CASE = "^";
    /**
     * Operators written into the converted filter for the ~ and ~~ families; getNextOperator maps
     * them back to ~ and !~ for the tree.
     */
    private static final String LIKE = "LIKE";
    private static final String NOT_LIKE = "NOT LIKE";

    /**
     * Database field name of each clause in order, duplicates kept; entry i lines up with m_values
     * and filterValues, which formatValues and checkRelatedFilterTerms rely on.
     */
    private List<String>          m_fields;
    /**
     * Converted operator (LIKE, <> and so on) of each clause, in clause order.
     */
    private List<String>          m_ops;
    /**
     * Value of each clause after quote and parenthesis stripping, defaulting and wildcard
     * wrapping.
     */
    private List<String>          m_values;
    /**
     * Array copy of m_values made at the end of buildConvertedFilter; formatValues rewrites it in
     * place and the tree takes one entry per leaf.
     */
    private String[]              filterValues;
    private String                rawFilter = null;
    /**
     * Raw filter rewritten as fields, operators, ? placeholders, parentheses and AND/OR, separated
     * by single spaces.
     */
    private String                convertedFilter = null;
    /**
     * Recomputed in the constructor: true only for a non-lafile whose fields are all type 1 and
     * unrelated, and only when no tree is requested.
     */
    private boolean               useDbFilter = true;
    private DBFilter              dbFilter;
    /**
     * Root of the AND/OR tree used by the record-evaluation methods; set at the end of the
     * constructor.
     */
    private FilterField           filterRoot;
    /**
     * Set by processFieldName when any clause names a related field; the helpers are then handed
     * to the RelationManager.
     */
    private boolean               m_hasRelatedField;
    /**
     * When set, an ignore-case equality on an alphanumeric field with no '*' becomes a starts-with
     * match.
     */
    private boolean               m_doStartsWith;
    /**
     * Tokenizer over convertedFilter that returns the delimiters ( ) ? < = > and space as tokens;
     * lookAhead holds the current non-space token, or null at the end.
     */
    private StringTokenizer       fs; // filter string tokens
    private String                lookAhead;
    /**
     * Set false by setLookAhead when it meets upper(...) before a field, read by the next leaf,
     * then reset to true once that leaf's value is consumed.
     */
    private boolean               isCaseSensitive = true;
    /**
     * Helpers keyed by database field name in first-seen order; shared with the RelationManager
     * and looked up by both the converter and the tree parser.
     */
    private Map<String,FieldHelper> fldHelpers = new LinkedHashMap<String,FieldHelper> ();
    /**
     * Index of the next filterValues entry; each leaf takes one, matching the order of the ?
     * placeholders.
     */
    private int                   valueCntr = 0;
    /**
     * Open-parenthesis depth: leading parentheses add and trailing ones subtract; negative during
     * parsing or positive at the end raises FILTER_PARENTHESES.
     */
    private int                   parenCntr = 0;
    private Log                   log       = LogFactory.getLog(FilterManager.class);

    private static final String   STATUS    = "[STATUS] ";
    private static final String   ERROR     = "[ERROR] ";

    //*****************************************************************
    //                  Methods
    //*****************************************************************
    /**
     * <p>Parses the raw filter and builds the filter tree and,
     * where possible, the database filter.</p>
     */
    FilterManager ( FieldManager    fieldMgr
                    , RelationManager relMgr
                    , UserProfile       user
                    , String            dataArea
                    , String            systemCode
                    , DBFile          file
                    , String          rawFilter
                    , LawsonFormatter formatter
                    , boolean         useTree
                    , boolean         doStartsWith
                    ) throws DmeException
    {
        long start = System.currentTimeMillis();
        this.rawFilter = rawFilter;
        m_doStartsWith = doStartsWith;

        //Create collection
        m_fields = new ArrayList<String>();
        m_ops    = new ArrayList<String>();
        m_values = new ArrayList<String>();

        // Fills m_fields, m_values, filterValues, fldHelpers and convertedFilter; every later step
        // reads them.
        parseRawFilter(fieldMgr);

        // Runs before the related-term check and the database filter, so both see SPACES as empty
        // and dates and percents in parsed form.
        formatValues(formatter);

        checkRelatedFilterTerms();

        // Based on the fields in the filter and the file,
        // determine whether we can use a dbfilter.
        // Lafiles never use it; otherwise only non-related
        // fields of type 1 qualify, and only when no tree is requested.
        useDbFilter = !file.inLafile();
        if (useDbFilter)
        {   // not an lafile
            useDbFilter = eligibleForDBFilter();
            if (useDbFilter)
                useDbFilter = ! useTree;
        }
        if (useDbFilter)
            setDbFilter(file);

        // Pass field helpers to relationMgr when the filter
        // uses related fields
        if (m_hasRelatedField)
            relMgr.addFilterRelationHelpers(fldHelpers);

        // Built last and in every case, even when a database filter exists, so the record-checking
        // methods always have a tree to evaluate.
        buildFilterTree(relMgr, user, dataArea, systemCode);

        if ( log.isDebugEnabled() )
        {
            log.debug( STATUS + "<"+(System.currentTimeMillis()-start)+
                "> initFilterManager" );
        }
    }

    /**
     * Walks the clause fields in order and stops at the first one that is related or whose field
     * type is not 1; an empty field list yields true.
     */
    private boolean eligibleForDBFilter()
    {
        boolean eligibleForDBFilter = true;
        int i = 0;
        FieldHelper fh;
        while (i < m_fields.size() && eligibleForDBFilter)
        {
            fh = fldHelpers.get(m_fields.get(i++));
            if (fh.getFieldInfo().getFieldType() != 1 ||
                fh.isRelated())
                eligibleForDBFilter = false;
        }
        return eligibleForDBFilter;
    }

    /**
     * Splits the raw filter at & and | into clauses and AND/OR conjunctions. A separator followed
     * by text with no operator before the next separator is kept as part of the previous clause's
     * value.
     */
    private void parseRawFilter(FieldManager fieldMgr) throws DmeException
    {
        if ( log.isDebugEnabled() )
            log.debug(STATUS + "rawFilter = '" + rawFilter + "'");
        if ( rawFilter.startsWith("&") || rawFilter.startsWith("|") )
        {
            if ( log.isErrorEnabled() )
                log.error( "Syntax error in filter '" + rawFilter + "': Cannot start with '&' or '|'.");

            if ( log.isDebugEnabled() )
                log.debug(ERROR + "Syntax error in filter '" + rawFilter + "': Cannot start with '&' or '|'.");

            throw new DmeException("FILTER_STARTS_WITH", new String[]{rawFilter});
        }

        String currExpr, currConj, addedValue, nextConj, remainingFilter = rawFilter;
        List<String> expressions = new ArrayList<String>(3);
        List<String> conjunctions = new ArrayList<String>(3);
        // Delimiters come back as tokens, so a clause token is normally followed by a
        // one-character separator token.
        StringTokenizer stz = new StringTokenizer(remainingFilter,"&|",true);

        int clauseCount = 0, filterLength = 0;
        while (stz.hasMoreTokens())
        {
            clauseCount++;
            currExpr = stz.nextToken();
            if ( log.isDebugEnabled() )
                log.debug(STATUS + "CurrentExpression = '" + currExpr + "'");

            // Only the first clause is checked for an operator here.
            if (clauseCount == 1)
            {
                if (!containsOperator(currExpr))
                {
                    if ( log.isErrorEnabled() )
                        log.error( "Syntax error in filter '" + rawFilter + "': Each clause must have an operator.");

                    if ( log.isDebugEnabled() )
                        log.debug(ERROR + "Syntax error in filter '" + rawFilter + "': Each clause must have an operator.");

                    throw new DmeException("FILTER_NEEDS_OPERATOR", new String[]{rawFilter});
                }
            }

            // Can be an error indicators if standalone. (i.e. one operand only)
            if (stz.hasMoreTokens())
            {
                currConj = stz.nextToken(); // & or |
                // Drops the clause and its separator, so remainingFilter starts just after the
                // separator that was read.
                remainingFilter = remainingFilter.substring(currExpr.length()+1);
                // Example: for a=x&y|b=z the remainder is y|b=z; the next operator = is at 3 and
                // the last | before it is at 1, so y is returned, the clause becomes a=x&y and the
                // | becomes OR.
                addedValue = getAddedValue(remainingFilter);

                if (addedValue == null)
                {
                    conjunctions.add("|".equals(currConj) ? "OR" : "AND");
                }
                else
                {
                    if ( log.isDebugEnabled() )
                        log.debug(STATUS + "Additional Value = '" + addedValue + "'");

                    remainingFilter = remainingFilter.substring(addedValue.length());
                    currExpr += currConj + addedValue;
                    filterLength = remainingFilter.length();
                    if ( log.isDebugEnabled() )
                        log.debug(STATUS + "Remaining Filter length = " + filterLength);

                    if (filterLength > 0)
                    {
                        // The remainder now starts with the separator that ends the extended
                        // value; it is read as the next conjunction and a fresh tokenizer starts
                        // after it, because the old one still points inside the consumed value.
                        nextConj = remainingFilter.substring(0,1); // Look at next conjunction
                        conjunctions.add("|".equals(nextConj) ? "OR" : "AND");
                        remainingFilter = remainingFilter.substring(1);

                        // Get a new tokenizer for the remainder of the string
                        stz = new StringTokenizer(remainingFilter,"&|",true);

                        if ( log.isDebugEnabled() )
                        {
                            log.debug(STATUS + "NextConjunction = '" + nextConj + "'");
                            log.debug(STATUS + "Additional Value's length = " + addedValue.length());
                            log.debug(STATUS + "New Tokenizer = '" + remainingFilter + "'");
                        }
                    }
                    else
                    {
                        // The value ran to the end of the filter, e.g. a=x&y leaves remainder y
                        // with no operator, so the clause is added here and the break skips the
                        // add below.
                        expressions.add(currExpr);
                        break;
                    }
                }
            }

            expressions.add(currExpr);
        }

        if ( log.isDebugEnabled() )
        {
            for (int i=0; i < expressions.size(); i++)
                log.debug(STATUS + i + " expressions -- " + expressions.get(i));

            for (int i=0; i < conjunctions.size(); i++)
                log.debug(STATUS + i + " conjunctions -- " + conjunctions.get(i));
        }

        buildConvertedFilter(fieldMgr, expressions, conjunctions);
    }

    /**
     * Returns the text after a separator that belongs to the previous value rather than starting a
     * new clause, or null if the separator is a real conjunction.
     */
    private String getAddedValue(String remainingFilter)
    {
        String addedValue = null, nextOp = getNextOp(remainingFilter);

        // If nextOp is null, must be the last operand, just return the whole thing
        if (nextOp != null)
        {
            // Otherwise, start looking for a value
            // Next get the next operator's position
            int nextOpIndex = remainingFilter.indexOf(nextOp);

            // Check if we have an additional value
            int prevConjIndex = getPreviousConjIndex(remainingFilter, nextOpIndex);

            if ( log.isDebugEnabled() )
            {
                log.debug(STATUS + "Remaining Filter = '" + remainingFilter + "'");
                log.debug(STATUS + "Next Operator = '" + nextOp + "'");
                log.debug(STATUS + "Index of Previous Conjunction = '" + prevConjIndex);
            }

            // -1 means no usable separator lies between here and the next operator, so the
            // separator just consumed is treated as a conjunction.
            if (prevConjIndex != -1)
                addedValue = remainingFilter.substring(0,prevConjIndex);
        }
        else
            addedValue = remainingFilter;

        return addedValue;
    }

    /**
     * Returns the leftmost operator in the text, or null when none is found. The ^ form wins over
     * its plain form because it starts one character earlier. Only matches starting before index
     * 10000 count, because that is the initial bound.
     */
    private String getNextOp(String expression)
    {
        String nextOp = null;
        int tempIndex, nextOpIndex = 10000;

        for (int i=0; i < OPS_ARRAY.length; i++)
        {
            tempIndex = expression.indexOf(IGNORE_CASE + OPS_ARRAY[i]);

            // If ignore case operator is found
            if (tempIndex != -1 && tempIndex < nextOpIndex)
            {
                nextOpIndex = tempIndex;
                nextOp = IGNORE_CASE + OPS_ARRAY[i];
            }

            // If operator is found
            tempIndex = expression.indexOf(OPS_ARRAY[i]);
            if (tempIndex != -1 && tempIndex < nextOpIndex)
            {
                nextOpIndex = tempIndex;
                nextOp = OPS_ARRAY[i];
            }
        }

        return nextOp;
    }

    /**
     * Returns the index of the last & or | before nextOpIndex, or -1; a separator directly before
     * the operator (distance 1) is skipped.
     */
    private int getPreviousConjIndex(String expression, int nextOpIndex)
    {
        int prevConjIndex = -1, tempIndex, prevConjLength = 1;
        String subString = expression.substring(0,nextOpIndex);

        for (int i=0; i < CONJS_ARRAY.length; i++)
        {
            tempIndex = subString.lastIndexOf( CONJS_ARRAY[i] );

            /*
             * Take the last conjunction before the next operator,
             * as long as it does not directly precede the operator
             */
            if (tempIndex > prevConjIndex && (nextOpIndex - tempIndex) > prevConjLength)
                prevConjIndex = tempIndex;
        }

        return prevConjIndex;
    }

    /**
     * Converts each clause with convertExpression and writes its parentheses, field, operator and
     * placeholder, followed by conjunction i for every clause but the last.
     */
    private void buildConvertedFilter(FieldManager fieldMgr, List expressions, List conjunctions) throws DmeException
    {
        int       count;
        StringBuffer sb = new StringBuffer( 32 );
        String[] fieldOpValue;
        for (int i=0; i < expressions.size(); i++)
        {
            // Each clause starts with a space; the first one is dropped by substring(1) below.
            sb.append(" ");  //Spacer
            fieldOpValue = convertExpression(fieldMgr, (String) expressions.get(i));
            // Entries 3 and 4 hold the leading and trailing parenthesis counts as strings.
            count = Integer.parseInt( fieldOpValue[3] );
            if (count > 0)
            {
                for (int j=0; j < count; j++)
                    sb.append("(");
            }
            sb.append(fieldOpValue[0]); //Field Name
            sb.append(" ");
            sb.append(fieldOpValue[1]); //Operator
            sb.append(" ");
            sb.append(fieldOpValue[2]); //Value ?
            count = Integer.parseInt( fieldOpValue[4] );
            if (count > 0)
            {
                for (int j=0; j < count; j++)
                    sb.append(")");
            }
            if (i < expressions.size()-1)
            {
                sb.append(" ");
                sb.append(conjunctions.get(i));
            }

            m_ops.add(fieldOpValue[1]);
        }

        // Only a surplus of opening parentheses is caught here; a surplus of closing ones throws
        // inside convertExpression.
        if (parenCntr > 0)
        {
            if ( log.isErrorEnabled() )
                log.error( "Syntax error in filter '" + rawFilter + "': Parentheses do not match.");

            if ( log.isDebugEnabled() )
                log.debug(ERROR + "Syntax error in filter '" + rawFilter + "': Parentheses do not match.");

            throw new DmeException("FILTER_PARENTHESES", new String[]{rawFilter});
        }

        // Example: clauses (a=1 and b=2) joined by OR give (a = ? OR b = ?).
        convertedFilter = sb.substring(1);
        filterValues = m_values.toArray( new String[m_values.size()] );

        if ( log.isDebugEnabled() )
        {
            log.debug(STATUS + "Converted filter = '" + convertedFilter + "'");
            Iterator keyIter = fldHelpers.keySet().iterator();
            while ( keyIter.hasNext() )
                log.debug(STATUS + "Field Helper Key = '"+ keyIter.next() + "'");

            for (int i=0; i < m_ops.size(); i++)
                log.debug(STATUS + i + " -- " + m_ops.get(i));

            for (int i=0; i < m_values.size(); i++)
                log.debug(STATUS + i + " Values = " + m_values.get(i));
        }
    }

    /**
     * a = 5 --> fieldOpValue[0] = "a";
     *           fieldOpValue[1] = "="
     *           fieldOpValue[2] = "?"
     *           fieldOpValue[3] = leading parentheses count
     *           fieldOpValue[4] = trailing parentheses count
     * The value itself is collected in m_values.
     *
     * @param fieldMgr FieldManager
     * @param expression String
     * @return String[]
     * @throws DmeException
     */
    private String[] convertExpression(FieldManager fieldMgr, String expression) throws DmeException
    {
        // The leftmost operator splits the clause; everything after it, including any further
        // operator characters, becomes the value.
        String  operator = getNextOp(expression);
        int     opPtr = expression.indexOf(operator);
        String  fieldName = expression.substring(0, opPtr);
        String  value = expression.substring(opPtr+operator.length());

        // check for parens in field names
        int leadingParens = countLeadingParentheses(fieldName);
        if (leadingParens > 0)
        {
            parenCntr += leadingParens;
            fieldName = fieldName.substring(leadingParens);
        }

        // The field name is resolved only after leading parentheses are removed, since the helper
        // lookup uses the bare name.
        String dbFieldName = processFieldName(fieldMgr, fieldName);
        m_fields.add(dbFieldName);

        // check for parens in value
        int trailingParens = countTrailingParentheses(value);
        if (trailingParens > 0)
        {
            parenCntr -= trailingParens;
            value = value.substring(0, value.length() - trailingParens);
        }
        // Only one pair of double quotes wrapping the whole value is removed.
        if ( value.matches("\".*\"") )
            value = value.substring(1,value.length()-1);

        if ("".equals(value))
            value = getDefaultToken(dbFieldName);
        else if (m_doStartsWith && fldHelpers.get(dbFieldName).isAlphaNumeric() &&
                  value.indexOf('*') == -1 && operator.equals("^="))
        {
            // Example with doStartsWith: name^=Sm becomes name^~Sm*, which later turns into
            // upper(name) LIKE upper(?) with value Sm*.
            value = value + "*";
            operator = "^~";
        }

        // parenCntr < 0 means extra closing parens
        if ( parenCntr < 0 )
        {
            if ( log.isErrorEnabled() )
                log.error( "Syntax error in filter '" + rawFilter + "': Parentheses do not match.");
            if ( log.isDebugEnabled() )
                log.debug(ERROR + "Syntax error in filter '" + rawFilter + "': Parentheses do not match.");
            throw new DmeException("FILTER_PARENTHESES", new String[]{rawFilter});
        }

        // convValue is the value used in the
        // converted(db) filter, default is plain
        // question mark. Needed if fields are being
        // matched ignoring case(alphanumeric only)
        String convValue = "?";
        // The ^ prefix is removed here so the operator checks below see only the plain operator.
        boolean ignoreCase = operator.startsWith(IGNORE_CASE);
        if (ignoreCase)
            operator = operator.substring(1);

        // If the value to be compared is SPACES
        // Adjust the operator to work as Lawson does
        if ( "SPACES".equalsIgnoreCase(value) )
        {
            // With SPACES a wildcard match becomes plain equality or inequality, so the ~ branch
            // below never wraps SPACES in '*'.
            if (operator.equals("~~") || operator.equals("~"))
                operator = "=";
            else if (( operator.equals("!~~") || operator.equals("!~") ))
                operator = "<>";
        }

        if ( operator.equals("~") || operator.equals("!~") )
        {
            // Throws INVALID_FIELD_OPERATOR unless the field is alphanumeric.
            isValidForWildcard(fieldMgr,fieldName,operator);

            // case where single value(s) entered with wildcard, -- need to surround entered string with wilds
            if (value.indexOf('*') == -1 && !"SPACES".equalsIgnoreCase(value))
                value = "*" + value + "*";

            // Example: name~abc becomes name LIKE ? with value *abc*.
            if (operator.equals("~"))
                operator = LIKE;
            else
                operator = NOT_LIKE;
        }
        else if (operator.equals("~~") || operator.equals("!~~"))
        {
            // ~~ and !~~ keep the value as written, so only its own '*' wildcards shape the match.
            isValidForWildcard(fieldMgr,fieldName,operator);

            if (operator.equals("~~"))
                operator = LIKE;
            else
                operator = NOT_LIKE;
        }
        else if (operator.equals("!="))
            operator = "<>";

        // Build the return expression
        // Ignore case only applies to alphanumeric data types
        if (ignoreCase && fldHelpers.get(dbFieldName).isAlphaNumeric())
        {
            // Only the converted string uses upper(...); the value keeps its case, and the tree
            // learns of ignore-case from the upper token.
            fieldName = "upper(" + dbFieldName + ")";
            convValue = "upper(?)";
        }
        else
            fieldName = dbFieldName;

        // Appended in clause order, so it lines up with the ? just emitted and with the entry
        // added to m_fields.
        m_values.add(value);
        return new String[]{fieldName,operator,convValue,""+leadingParens,""+trailingParens};
   }


    // sequential parens only. For partial leading parens
    // call repeatedly until clean tok != current tok
    private int countLeadingParentheses(String expr)
    {
        // Counts consecutive ( at the start, e.g. ((a gives 2; countTrailingParentheses does the
        // same for ) at the end.
        int cntr = 0;
        while (expr.startsWith("("))
        {
            expr = expr.substring(1);
            cntr++;
        }
        return cntr;
    }

    // sequential parens only. For partial trailing parens
    // call repeatedly until clean tok != current tok
    private int countTrailingParentheses(String expr)
    {
        int cntr = 0;
        while (expr.endsWith(")"))
        {
            expr = expr.substring(0,expr.length()-1);
            cntr++;
        }
        return cntr;
    }

    /**
     * Checking the plain operators is enough, since every ^ form contains one.
     */
    private boolean containsOperator(String expression)
    {
        for (int i=0; i < OPS_ARRAY.length; i++)
            if (expression.indexOf(OPS_ARRAY[i]) != -1)
                return true;

        return false;
    }

    /**
     * Resolves a filter field name to its database column name and registers its helper under that
     * name.
     */
    private String processFieldName(FieldManager fieldMgr, String fieldName) throws DmeException
    {
        // If helper already exists, the field name has already been validated
        if (fldHelpers.containsKey(fieldName))
            return fieldName;

        // The cache check above compares the raw name with keys that are database names, so it
        // hits only when the two are equal; otherwise the helper is fetched and stored again under
        // the same key.
        FieldHelper fh = fieldMgr.getFilterFieldHelper( fieldName );
        String dbFieldName;

        // If related, the field name needs to be prefixed with the relation alias
        if (fh.isRelated())
        {
            m_hasRelatedField = true;
            dbFieldName = fh.getRelationName() + "." + fh.getFieldName();
        }
        else
            dbFieldName = fh.getFieldName();

        // If there is an associated index, include it in the database column name
        if (fh.getOccurrences() > 0)
        {
            // The requested occurrence is 1-based and the column index 0-based: occurrence 3 gives
            // name[2], and no requested occurrence gives name[0].
            if (fh.getRequestedOccurrence() > 0)
                dbFieldName = dbFieldName + "[" + (fh.getRequestedOccurrence()-1) + "]";
            else
                dbFieldName = dbFieldName + "[0]";

            if ( log.isDebugEnabled() )
            {
                log.debug(STATUS + "Process Field Name :: pre - fieldName=" + fieldName);
                log.debug(STATUS + "Process Field Bame :: post - returnName=" + dbFieldName);
            }
        }

        fldHelpers.put(dbFieldName, fh);
        return dbFieldName;
    }

    // value used when the filter gives an empty value, based on the field's type
    private String getDefaultToken(String fieldName)
    {
        // Falls back to SPACES for types other than numeric, date or time. A date of size 6 gets
        // 000000; the size must not exceed 8 for substring to succeed.
        String defaultToken = "SPACES";
        FieldInfo fieldInfo = fldHelpers.get( fieldName ).getFieldInfo();

        if ( fieldInfo.isNumeric() )
            defaultToken = "0";
        else if ( fieldInfo.isDate() )
            defaultToken = "00000000".substring(0,fieldInfo.getSize());
        else if ( fieldInfo.isTime() )
            defaultToken = "000000";

        return defaultToken;
    }

    /**
     * Fetches the helper again from fieldMgr by the raw field name and throws with the raw filter,
     * field and operator unless the field is alphanumeric; otherwise returns true.
     */
    private boolean isValidForWildcard(FieldManager fieldMgr,String fieldName, String op) throws DmeException
    {
        if ( ! fieldMgr.getFilterFieldHelper( fieldName ).isAlphaNumeric() )
        {
            if ( log.isDebugEnabled() )
            {
                log.debug(ERROR+"Invalid Field Operator");
                log.debug(ERROR+"rawFilter: "+rawFilter);
                log.debug(ERROR+"fieldName: "+fieldName);
                log.debug(ERROR+"op: "+op);
            }
            throw new DmeException("INVALID_FIELD_OPERATOR", new String[]{rawFilter, fieldName, op});
        }
        return true;
    }

    /**
     * True only when the constructor built dbFilter; otherwise getDbFilter returns null.
     */
    boolean useDbFilter()
    {
        return useDbFilter;
    }

    /*
     * Builds the database filter, mapping SPACES to empty values
     * and '*' wildcards to '%'
     */
    private void setDbFilter(DBFile file)
    {
        String[] tempValues = null;

        // Values are copied, so filterValues keeps its '*' wildcards for the tree built after
        // this.
        tempValues = new String[filterValues.length];

        for (int i=0; i < filterValues.length; i++)
        {
            tempValues[i] = filterValues[i];
            if ( "SPACES".equalsIgnoreCase(tempValues[i]) )
                tempValues[i] = "";
            else
                tempValues[i] = tempValues[i].replace('*','%');
        }

        // The converted filter and the value array are passed together, and their ? placeholders
        // and entries match by position.
        dbFilter = file.getFilter(convertedFilter, tempValues);

        if ( log.isDebugEnabled() )
            log.debug( STATUS + "Database Filter = '" + dbFilter.toString() + "'" );
    }

    /**
     * Delegates to the tree root together with the root's own indicator; the constructor has
     * already built the tree.
     */
    boolean isRelRecValid(EvalRecord record, RelationHelper rh, Set secFields)
    {
        FilterField.Indicator indicator = filterRoot.getIndicator();
        return filterRoot.isRelRecValid(record,rh,secFields,indicator).isValid;
    }

     /**
      * Builds the security record for the given fields from the tree, then asks the root whether
      * the record is secured.
      */
     boolean isPrimaryRecSecured(SecurityManager secMgr, EvalRecord record, Set secFields) throws IosSecurityException
    {
        FilterField.SecFilterRecord sfr = filterRoot.getSecFilterRecord(secFields);

        return filterRoot.isPrimaryRecSecured(secMgr,record,sfr);
    }

    /**
     * Evaluates the record against the whole filter tree.
     */
    boolean primaryRecMatches(EvalRecord record)
    {
        return filterRoot.matchesFilter(record);
    }

    /**
     * buildFilterTree creates the filter tree from the converted filter.
     */
    private void buildFilterTree(RelationManager relMgr, UserProfile user, String dataArea, String systemCode) throws DmeException
    {
        // Recursive descent over convertedFilter: OR has the lowest precedence, then AND, then
        // parentheses and single comparisons.
        long start = System.currentTimeMillis();
        fs = new StringTokenizer( convertedFilter, "()?<=> ", true );
        // Primes lookAhead before the descent, since each parse method starts by inspecting it.
        setLookAhead();
        filterRoot = getOrExp(relMgr, user, dataArea, systemCode);
        if ( log.isDebugEnabled() )
        {
            log.debug( STATUS + "Filter Tree: " + filterRoot.toString() );
            log.debug( STATUS + "<"+(System.currentTimeMillis()-start)+
                        "> build filter tree" );
        }
    }
    /**
     * Right-recursive, so a OR b OR c becomes OR(a, OR(b, c)); this class passes false to
     * FilterField for OR nodes and true for AND nodes.
     */
    private FilterField getOrExp(RelationManager relMgr, UserProfile user, String dataArea, String systemCode) throws DmeException
    {
        FilterField andNode = getAndExp(relMgr, user, dataArea, systemCode);
        if ("OR".equals(lookAhead))
        {
            setLookAhead();
            FilterField orNode = new FilterField(false);
            orNode.setLeftFilter(andNode);
            orNode.setRightFilter(getOrExp(relMgr, user, dataArea, systemCode));
            return orNode;
        }
        else
        {
            return andNode;
        }
    }

    /**
     * Same shape as getOrExp one level down: a AND b AND c becomes AND(a, AND(b, c)), so AND binds
     * tighter than OR.
     */
    private FilterField getAndExp(RelationManager relMgr, UserProfile user, String dataArea, String systemCode) throws DmeException
    {
        FilterField parenNode = getParenExp(relMgr, user, dataArea, systemCode);

        if ("AND".equals(lookAhead))
        {
            setLookAhead();
            FilterField andNode = new FilterField(true);
            andNode.setLeftFilter(parenNode);
            andNode.setRightFilter(getAndExp(relMgr, user, dataArea, systemCode));
            return andNode;
        }
        else
            return parenNode;
    }

    private FilterField getParenExp(RelationManager relMgr, UserProfile user, String dataArea, String systemCode) throws DmeException
    {
        FilterField parenNode;

        // see if tokenizer field name token is open paren
        // if so, parse subexpression, else parse unparemed expression
        if ("(".equals(lookAhead))
        {
            setLookAhead(); //advance tokenizer
            parenNode = getOrExp(relMgr, user, dataArea, systemCode);
            // On return lookAhead holds the closing parenthesis, and this call moves past it.
            setLookAhead(); // should close paren
        }
        else
        {
           // Java evaluates the arguments left to right. The helper is looked up with the field
           // name in lookAhead, and isCaseSensitive is read before getNextOperator advances the
           // tokenizer. The next value is then taken in placeholder order.
           parenNode = new FilterField(relMgr, user, dataArea, systemCode, fldHelpers.get(lookAhead), isCaseSensitive, getNextOperator(),filterValues[valueCntr++]);
           // Skips the ? or upper(?), so lookAhead rests on AND, OR, ) or null.
           setLookAhead();
           // Reset after setLookAhead rather than before it, because an upper(?) value also sets
           // the flag false.
           isCaseSensitive = true;
        }

        return parenNode;
    }

    /**
     * Reads the operator token after a field and maps converted forms back to the tree's symbols:
     * NOT LIKE to !~, LIKE to ~, <> to !=.
     */
    private String getNextOperator()
    {
        setLookAhead();
        String returnOp = lookAhead;
        if (returnOp.equals("NOT"))
        {
            // Consumes the LIKE that follows NOT; its result is discarded.
            getNextOperator();
            returnOp = "!~";
        }
        else if (returnOp.equals("<") || returnOp.equals(">") )
        {
            // The tokenizer splits <= and >= into two tokens, so the raw next token is appended
            // unless it is the separating space; e.g. < then = gives <=.
            String op2 = fs.nextToken();
            if (!op2.equals(" "))
            {
                returnOp += op2;
                if (returnOp.equals("<>"))
                    returnOp = "!=";
            }
        }
        else if ( returnOp.equals(LIKE) )
            returnOp = "~";  // LIKE -> '~'
        else if ( returnOp.equals(IGNORE_CASE) )  // IGNORE CASE is a prefix to generic ops
            returnOp += getNextOperator();
        return returnOp;
    }

    /**
     * Advances to the next meaningful token. It skips spaces and ? placeholders, and unwraps
     * upper(x) to x while clearing isCaseSensitive; e.g. upper(name) leaves lookAhead at name and
     * consumes both parentheses.
     */
    private void setLookAhead()
    {
        lookAhead = nextNonSpaceToken();
        if ("upper".equals(lookAhead))
        {
            isCaseSensitive = false;
            // The parentheses are read raw because upper( and ) have no spaces around the name.
            fs.nextToken(); // (
            lookAhead = nextNonSpaceToken();
            fs.nextToken(); // )

            if ("?".equals(lookAhead))
                lookAhead = nextNonSpaceToken();
        }
        else if ("?".equals(lookAhead))
            lookAhead = nextNonSpaceToken();
    }

    /**
     * Returns null once the tokenizer is exhausted; null matches neither OR nor AND, which ends
     * both loops.
     */
    private String nextNonSpaceToken()
    {
        String token = null;

        if (fs.hasMoreTokens())
        {
            token = fs.nextToken();
            while (token.equals(" ") && fs.hasMoreTokens())
                token = fs.nextToken();
        }
        return token;
    }

    DBFilter getDbFilter()
    {
        return dbFilter;
    }

    /**
     * checkRelatedFilterTerms - if any one-to-many related field names are used, no other
     *                           related fields can be used in the filter
     * @throws DmeException
     */
    private void checkRelatedFilterTerms() throws DmeException
    {
        // Scans values in clause order and skips clauses whose value is empty, which after
        // formatValues includes SPACES. Any related clause after a one-to-many one, or a
        // one-to-many after a one-to-one, throws, so a one-to-many relation can only be the sole
        // related clause. Example: x.a=1 with x one-to-one, then y.b=2 with y one-to-many, throws
        // on the second.
        boolean otoFound = false;
        boolean otmFound = false;

        FieldHelper fh;
        for (int i = 0; i < filterValues.length; i++)
        {
            if ( !"".equals(filterValues[i] ))
            {
                fh = fldHelpers.get( m_fields.get(i) );
                if ( fh.getRelation() != null )
                {
                    if (otmFound)
                    {
                        if ( log.isDebugEnabled() )
                            log.debug( ERROR + "One To Many Error: " + filterValues[i] );
                        throw new DmeException("INVALID ONE TO MANY FILTERING", new String[]{filterValues[i]});
                    }
                    else if ( fh.getRelation().isOneToMany() )
                    {
                        if (otoFound)
                        {
                            if ( log.isDebugEnabled() )
                                log.debug( ERROR + "One To Many Error: " + filterValues[i] );
                            throw new DmeException("INVALID ONE TO MANY FILTERING", new String[]{filterValues[i]});
                        }
                        otmFound = true;
                    }
                    else
                        otoFound = true;
                }
            }
        }
    }

    private void formatValues(LawsonFormatter formatter) throws DmeException
    {
        // Walks filterValues by index, using m_fields for each helper; SPACES becomes an empty
        // string, and non-empty date or percent values are replaced by formatter.parse.
        FieldHelper fh;
        FieldInfo fieldInfo;
        for (int i = 0; i < filterValues.length; i++)
        {
            if ( "SPACES".equalsIgnoreCase(filterValues[i]) )
                filterValues[i] = "";
            if ( !"".equals(filterValues[i] ))
            {
                fh = fldHelpers.get( m_fields.get(i) );
                fieldInfo = fh.getFieldInfo();
                if ( fieldInfo.isDate() || fieldInfo.isPercent() )
                    filterValues[i] = formatter.parse(fieldInfo, filterValues[i]);
            }
        }
    }
}
