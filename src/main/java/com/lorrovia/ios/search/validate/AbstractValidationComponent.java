package com.lorrovia.ios.search.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects error messages in memory; the list returned is the live list, so later writes show up
 * through it.
 */
public class AbstractValidationComponent 
{
    /** list of warning and error messages */
    private List<String> m_errorMessageList = new ArrayList<String>();

    public List<String> getErrorMessages()
    {
        return m_errorMessageList;
    }
    
    /**
     * write a message to the validation context's internal message list.
     * @param in_message the message.
     */
    protected void writeToErrorMessagesList(String in_message)
    {
        m_errorMessageList.add(in_message);
    }
    
    /**
     * write a list of messages to the validation context's internal message list.
     * @param in_messages the messages.
     */
    protected void writeToErrorMessagesList(List<String> in_messages)
    {
        m_errorMessageList.addAll(in_messages);
    }
    
}
