/*
 * Builds a sample ActionResult by hand and prints its rendered XML to standard output. Its nodes
 * cover the main ways a SimpleActionResultNode renders: a message with attributes, a set
 * exception, nothing set, and nested child nodes.
 */
package com.lorrovia.ios.common.format;

import com.lorrovia.ios.common.impl.IllegalValueException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FormatTester
{

   /**
    * The entry point of the test program.
    * 
    * @param args the arguments passed into the program.
    */
   public static void main(String[] args)
   {
      ActionResult result = new ActionResult("TestAction");
      List<SimpleActionResultNode> nodeList = new ArrayList<>();
      SimpleActionResultNode node1 = new SimpleActionResultNode("FIRST");
      // With no exception or status set, this node renders status="pass" and puts its message in a
      // MSG CDATA section.
      node1.setMessage("This one worked");
      Properties map = new Properties();
      map.put("Type", "electric");
      map.put("Color", "green");
      node1.setAttributes(map);
      nodeList.add(node1);

      SimpleActionResultNode node2 = new SimpleActionResultNode("NEXT");
      // A set exception replaces the message and children with an ERROR fragment and
      // status="fail".
      node2.setException(new IllegalArgumentException("Test: bad arg"));
      nodeList.add(node2);

      SimpleActionResultNode node3 = new SimpleActionResultNode("NEXT");
      // With nothing set, this node still renders an empty MSG element and status="pass".
      nodeList.add(node3);

      SimpleActionResultNode node4 = new SimpleActionResultNode("NEXT");
      node4.setException(new IllegalValueException("mCreateDate", "20040132", "FormatTester:main:m_createDate",
            new ParseException("what?", 43)));
      nodeList.add(node4);

      SimpleActionResultNode srmod = new SimpleActionResultNode("SRMOD");
      map = new Properties();
      map.put("systemcode", "HR");
      map.put("ruleid", "HR-EMP-S-0102");
      srmod.setAttributes(map);
      // These COLUMN nodes render inside SRMOD after its MSG element, each with its own status.
      ArrayList<SimpleActionResultNode> columns = new ArrayList<>();
      SimpleActionResultNode col1 = new SimpleActionResultNode("COLUMN");
      SimpleActionResultNode col2 = new SimpleActionResultNode("COLUMN");

      map = new Properties();
      map.put("columnname", "PR-SYSTEM");
      col1.setAttributes(map);

      columns.add(col1);

      map = new Properties();
      map.put("columnname", "EMP-LASTNAME");
      col2.setAttributes(map);

      columns.add(col2);

      srmod.setChildNodes(columns);
      nodeList.add(srmod);

      result.setNodeList(nodeList);

      String formattedResult = null;

      // The output starts with the XML declaration and wraps all nodes in one ACTION element.
      formattedResult = result.render();
      System.out.println(formattedResult);
   }
}
