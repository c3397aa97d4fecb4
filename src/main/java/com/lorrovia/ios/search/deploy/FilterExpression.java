/*
 * Models one comparison of left operand, operator and right operand, and renders it as an XML
 * EXPRESSION element, as filter text and as a bound parameter. Instances are made only through
 * ExpressionBuilder: callers set the parts, then createExpression validates them and returns null
 * if any part is missing. The expression keeps the builder itself as its data, not a copy, so
 * later setter calls on that builder change it. A quoted right side becomes a literal shown as ?
 * in filter text, and a date-calculation literal becomes a yyyyMMdd date when its parameter is
 * read.
 */
package com.lorrovia.ios.search.deploy;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

public class FilterExpression 
implements FilterElement, Serializable {
    private ExpressionBuilder m_data;

    private FilterExpression(ExpressionBuilder data) {
        m_data = data;
    }

    /**
     * E.g. status, EQ and literal open give <EXPRESSION name="status"
     * operand="EQ">"open"</EXPRESSION>; the operator appears by its XML code and values are
     * inserted as given.
     */
    public String getXmlValue() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("<").append("EXPRESSION");

        sBuilder.append(" ").append("name");
        sBuilder.append(createAttributeValue(m_data.leftValue));
        sBuilder.append(" ").append("operand");
        sBuilder.append(createAttributeValue(m_data.operator.getXmlValue()));

        // The attribute is written only when true; its absence means false.
        if (m_data.isDateCalculation) {
            sBuilder.append(" ").append("isDateCalculation");
            sBuilder.append(createAttributeValue("true"));
        }

        sBuilder.append(">");
        
        // Literals get their stripped quotes back; a non-literal right value, such as another
        // field name, stays bare.
        if (m_data.rightSideIsLiteral) {
            sBuilder.append("\"").append(m_data.rightValue).append("\"");
        } else {
            sBuilder.append(m_data.rightValue);
        }
        
        sBuilder.append("</").append("EXPRESSION").append(">");

        return sBuilder.toString();
    }

    private String createAttributeValue(String value) {
        StringBuilder sBuilder = new StringBuilder("=\"");
        sBuilder.append(value).append("\"");
        return sBuilder.toString();
    }

    /**
     * Literals become a ? placeholder whose value comes from getParamValue; e.g. status EQ literal
     * gives "status = ?", while amount GT limit gives "amount > limit".
     */
    public String getFilterValue() {
        StringBuilder builder = new StringBuilder(m_data.leftValue);
        builder.append(" ").append(m_data.operator.getFilterValue());
        
        if (m_data.rightSideIsLiteral) {
            builder.append(" ").append("?");
        } else {
            builder.append(" ").append(m_data.rightValue);
        }
        
        return builder.toString();
    }

    /**
     * Non-literals return empty, which FilterBuilder.getParamValues skips because they have no
     * placeholder.
     */
    public String getParamValue() {
        if (m_data.rightSideIsLiteral) {
            return getLiteralValue();
        }
        
        return "";
    }
    
    private String getLiteralValue() {
        if (m_data.isDateCalculation) {
            return getDateCalculation();
        }
        
        return m_data.rightValue;
    }
    
    /**
     * Negates the stored day count and adds it to the current date in the default time zone; e.g.
     * "30" gives the date 30 days back as yyyyMMdd. The value is recomputed on each call, so it
     * follows the clock. The right value must be a string of digits, or the parse throws
     * NumberFormatException.
     */
    private String getDateCalculation() {
        // subtract the relative days value from today's date
        Integer computeVal = new Integer("-" + m_data.rightValue);
        GregorianCalendar gcal = new GregorianCalendar();
        gcal.add(Calendar.DAY_OF_YEAR, computeVal);
        Date calcDate = gcal.getTime();
        // get formatted date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(calcDate);
    }
    
    public String getLeftValue() {
        return m_data.leftValue;
    }
    
    public boolean isDateCalculation() {
        return m_data.isDateCalculation;
    }
    
    public boolean isRightSideLiteral() {
        return m_data.rightSideIsLiteral;
    }
    
    public String getRightValue() {
        return m_data.rightValue;
    }
    
    enum Operator {
        EQ("EQ", "="),
        NE("NE", "<>"),
        GT("GT", ">"),
        GE("GE", ">="),
        LT("LT", "<"),
        LE("LE", "<=");
        
        private final String m_filterValue;
        private final String m_xmlValue;
        
        /**
         * Takes the XML code first and the filter symbol second, the reverse of SimpleElement's
         * constructor order.
         */
        private Operator(String xmlValue, String filterValue) {
            m_xmlValue = xmlValue;
            m_filterValue = filterValue;
        }
        
        String getXmlValue() {
            return m_xmlValue;
        }
        
        String getFilterValue() {
            return m_filterValue;
        }
    }
    
    /**
     * Chain the setters on the returned builder, then call createExpression.
     */
    static ExpressionBuilder getBuilder() {
        return ExpressionBuilder.getBuilder();
    }
    
    static class ExpressionBuilder implements Serializable {
        private String leftValue;
        private Operator operator = null;
        private String rightValue;
        private boolean isDateCalculation = false;
        private boolean rightSideIsLiteral = false;

        private ExpressionBuilder() {
        }

        static ExpressionBuilder getBuilder() {
            return new ExpressionBuilder();
        }

        ExpressionBuilder setLeftValue(String value) {
            this.leftValue = value;
            return this;
        }

        /**
         * Matches case-insensitively against the XML codes, so "ge" selects GE; an unknown string
         * leaves operator as it was, which on a fresh builder is null and makes createExpression
         * return null.
         */
        ExpressionBuilder setOperator(String operatorString) {
            if(Operator.LT.getXmlValue().equalsIgnoreCase(operatorString)) {
                operator = Operator.LT;
            } else if(Operator.LE.getXmlValue().equalsIgnoreCase(operatorString)) {
                operator = Operator.LE;
            } else if(Operator.GT.getXmlValue().equalsIgnoreCase(operatorString)) {
                operator = Operator.GT;
            } else if(Operator.GE.getXmlValue().equalsIgnoreCase(operatorString)) {
                operator = Operator.GE;
            } else if(Operator.EQ.getXmlValue().equalsIgnoreCase(operatorString)) {
                operator = Operator.EQ;
            } else if(Operator.NE.getXmlValue().equalsIgnoreCase(operatorString)) {
                operator = Operator.NE;
            }
            
            return this;
        }

        /**
         * A leading double quote marks a literal: the first and last characters are dropped, so
         * "\"open\"" stores open. The value must not be null.
         */
        ExpressionBuilder setRightValue(String value) {
            if(value.startsWith("\"")) {
                setLiteralValue(value);
            } else {
                rightValue = value;
            }

            return this;
        }
        
        private void setLiteralValue(String value) {
            rightValue = trimQuotesFromLiteralValue(value);
            rightSideIsLiteral = true;
        }

        private String trimQuotesFromLiteralValue(String value) {
            return value.substring(1, value.length() - 1);
        }

        /**
         * Only "true", in any case, sets the flag; other values leave it unchanged and never clear
         * it.
         */
        ExpressionBuilder setDateCalculation(String value) {
            if("true".equalsIgnoreCase(value)) {
                isDateCalculation = true;
            }

            return this;
        }

        /**
         * Returns null when the left value, operator or right value is missing or empty, so
         * callers must check the result before use.
         */
        FilterExpression createExpression() {
            if(dataIsValid()) {
                return new FilterExpression(this);
            } else {
                return null;
            }
        }

        private boolean dataIsValid() {
            if (StringUtils.isEmpty(leftValue)) {
                return false;
            }
            
            if(operator == null) {
                return false;
            }
            
            if(StringUtils.isEmpty(rightValue)) {
                return false;
            }
            
            return true;
        }
    }
}
