package com.lorrovia.ios.common;

import java.util.Stack;

public abstract class AbstractHandler
    extends ValidatingHandler
{

    public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/Attic/AbstractHandler.java,v 1.1.2.2 2008/06/09 16:46:35 devtwo Exp $";

    /**
     * The stack holds only the enclosing nodes; the current node is kept apart, so both are empty
     * or null before any startNode call.
     */
    private Stack<String> m_nodeStack = new Stack<String>();
    private String m_currentNode;

    /**
     * Creates a handler with the superclass's default error handling.
     *
     * @see #AbstractHandler(boolean)
     */
    public AbstractHandler() {}

    /**
     * Creates a handler, passing <code>failOnError</code> to the superclass.
     */
    public AbstractHandler(boolean failOnError) {
        super(failOnError);
    }

    /**
     * Returns the current node name.
     *
     * @return The current node name; may be <code>null</code>.
     */
    protected String getCurrentNode() {
        return m_currentNode;
    }

    /**
     * Ends the current node and sets the new current node to the previous
     * node.
     *
     * @return The name of the node that was ended.
     * @throws IllegalStateException if there is no current node.
     */
    protected String endCurrentNode()
        throws IllegalStateException
    {
        if (m_currentNode == null) {
            throw (new IllegalStateException("endCurrentNode(): There is " +
                    "no current node to end."));
        }
        String endedNode = m_currentNode;
        // Example: startNode("a"), startNode("b"), then endCurrentNode returns "b" with "a"
        // current; a second call returns "a" and leaves no current node.
        if (m_nodeStack.size() > 0) {
            m_currentNode = m_nodeStack.pop();
        }
        else {
            m_currentNode = null;
        }
        return endedNode;
    }

    /**
     * Returns the previous current node name.
     *
     * @return The previous node name.
     * @throws IllegalStateException if there is no previous node set.
     */
    protected String getPreviousNode()
        throws IllegalStateException
    {
        if (m_nodeStack.size() == 0) {
            throw (new IllegalStateException("previousNode(): There is " +
                    "no previous node set."));
        }
        // This is the parent of the current node, and it stays on the stack.
        return m_nodeStack.peek();
    }

    /**
     * Starts a new node and sets the current node to the specified node. If
     * there is a current node, it is saved as the previous node.
     *
     * @param _qualifiedName The fully-qualified name of the node being started.
     */
    protected void startNode(String _qualifiedName) {
        // A null current node is never pushed, so the outermost node starts with an empty stack.
        if (m_currentNode != null) {
            m_nodeStack.push(m_currentNode);
        }
        m_currentNode = _qualifiedName;
    }

}
