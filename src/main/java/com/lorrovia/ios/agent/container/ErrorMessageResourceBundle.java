/*
 * Supplies one resource bundle whose rows are the shared action-exception messages followed by the
 * agent layer's own sixteen {key, message} rows. The combined table is built once, when the class
 * initializes, by joining the two row arrays. getContents hands that same array to
 * ListResourceBundle, which builds its key lookup from it.
 */
package com.lorrovia.ios.agent.container;

import com.lorrovia.rdtech.shared.action.exception.resources.ActionExceptionResources;

import java.util.ListResourceBundle;

/**
 * The error messages of the agent layer, by key: the keys of ActionExceptionResources and the
 * keys the agents, brokers and servlets raise beyond them.
 */
public class ErrorMessageResourceBundle extends ListResourceBundle
{
    /**
     * Each row is {key, message}. This field must stay declared above s_contents: static fields
     * initialize in text order, and merge would otherwise receive null and fail on _second.length.
     */
    private static final Object [][] s_agentContents = {
        { "MALICIOUS_SCRIPT", "The request contains markup or script and was refused." },
        { "NEXT_REQUIRED", "A next-page request requires the next parameter." },
        { "MAX_EXCEEDED", "The query selects more than the {0} records allowed." },
        { "NUMERIC_OR_PERCENTAGE_VALUE_REQUIRED", "Field {0} requires a numeric or percentage value." },
        { "ACTION_SECURED", "You are not authorized to perform this action." },
        { "INVALID_PRODLINE", "Product line {0} is not valid." },
        { "TIMESTAMP_MISMATCH", "Rule file {0} is out of date with its source." },
        { "RULE_FILE_NOT_FOUND", "Rule file {0} was not found." },
        { "ERROR_READING_RULE_FILE", "Error reading rule file {0}." },
        { "XLATE_RULE_FILE_FAILED", "Translating the rule file failed: {0}." },
        { "ERROR_GENERATING_PDF", "Error generating the PDF report." },
        { "ERROR_STREAMING_PDF", "Error streaming the PDF report." },
        { "ERROR_GENERATING_CSV", "Error generating the CSV report." },
        { "ERROR_STREAMING_CSV", "Error streaming the CSV report." },
        { "ERROR_GENERATING_XML", "Error generating the XML report." },
        { "ERROR_STREAMING_XML", "Error streaming the XML report." } };

    private static final Object [][] s_contents = merge(
        new ActionExceptionResources().getContents(), s_agentContents);

    private static Object [][] merge(Object [][] _first, Object [][] _second)
    {
        // Copies row references, not the rows themselves. With, say, 40 shared rows the result
        // holds 56: the shared ones at 0 to 39 and these agent rows at 40 to 55.
        Object [][] all = new Object[_first.length + _second.length][];
        System.arraycopy(_first, 0, all, 0, _first.length);
        System.arraycopy(_second, 0, all, _first.length, _second.length);
        return all;
    }

    public Object [] [] getContents()
    {
        return s_contents;
    }
}
