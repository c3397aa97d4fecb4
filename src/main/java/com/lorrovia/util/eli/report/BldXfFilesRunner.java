package com.lorrovia.util.eli.report;

import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.rdtech.util.Lawson;
import com.lorrovia.util.eli.CgiRunner;
import com.lorrovia.util.eli.EliEnv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the bldxffiles program with the ELI and Lawson environment variables.
 * 
 */
public class BldXfFilesRunner {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/report/Attic/BldXfFilesRunner.java,v 1.1.4.1.2.2 2008/04/04 15:25:32 devuser1 Exp $";
	
    private static final Log LOG = LogFactory.getLog(BldXfFilesRunner.class);
	
    private Map<Object,Object> envVariables;
    private Map lawsonVariables;

    CgiRunner Cgi = CgiRunner.getInstance();
    
	/**
	 * public no arg constructor. Collects the environment variables for the process.
	 */
	public BldXfFilesRunner() {
    	
    	/* 
    	 ** get the environment variables 
    	 */

        // create an initial set of properties from eli.env file
        Properties propEnv = new Properties();
        EliEnv env = EliEnv.getInstance();
        for (Iterator i=env.getPropertyNames();i.hasNext();) {
        	String key = (String)i.next();
        	String val = env.getProperty(key);
        	propEnv.put(key, val);
        }
        
        //get environment variables created for Cgi
    	envVariables = Cgi.getEnvVariables();
    	
    	// set up environment variables if any Lawson tokens detected
    	lawsonVariables = Cgi.getLawsonSpecificEnvVariables();
    	envVariables.putAll(lawsonVariables);
    	
    	//overwrite anything that is not in EliEnv and carry the rest values
    	envVariables.putAll(propEnv);
	}

	/*
     * Run bldxffiles for the given report file, with RMID and LOGIN set
     * in the process environment, and log its output.
     */
	public void runProg(String user,String prtFileName,String prtFilePath,String option,String RMid,String Login) {
		
		String s;
        BufferedReader exeStdOut = null;
        BufferedReader exeStdErr = null;

        // get users id and launch details
        try {

            /*
        	 ** execute the server side program to generate the file
             */
       	    // construct command - bldxffiles [options] user prtfilepath prtfilename
       	    // [options] - optional cmd options    
            s = Lawson.gendir + "/bin/bldxffiles " + option + 
            	" " + user + 
            	" " + prtFilePath + 
            	" " + prtFileName;
            
            List<String> cmd = new ArrayList<String>();
            cmd.add(Lawson.gendir + "/bin/bldxffiles");
            StringTokenizer optTokens = new StringTokenizer(String.valueOf(option));
            while (optTokens.hasMoreTokens()) {
            	cmd.add(optTokens.nextToken());
            }
            cmd.add(String.valueOf(user));
            cmd.add(String.valueOf(prtFilePath));
            cmd.add(String.valueOf(prtFileName));
            
            if (LOG.isInfoEnabled())
        		LOG.info("command used to call bldxffiles: " + s);
            
            // set the RMID & Login values for bldxffiles to use
            envVariables.put("RMID",RMid);
            
        	UserProfile User     = AgentContainerFactory.getInstance().createUserProfile(RMid);
        	Login = Cgi.getRmAttribute(User, "LawsonUserLogin");

            envVariables.put("LOGIN",Login);
            
            //creates an envarray from envptr
            String[] envp = Cgi.getStringArray(envVariables);
            
        	// make system call 
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(cmd.toArray(new String[cmd.size()]), envp);
            
        	try {
	            // Create a buffered reader object on stdout from the 
	            // spawned process and 
	            // a buffered reader object for stderr.
        		if ("OS/400".equals(System.getProperty("os.name"))) {
	                // Convert streams to native encoding 
        			exeStdOut = new BufferedReader(new InputStreamReader(proc.getInputStream(), "IBM037"));
        			exeStdErr = new BufferedReader(new InputStreamReader(proc.getErrorStream(), "IBM037"));
        		} else {
	                // the buffered readers use the default encoding
	                // of this java app 
        			exeStdOut = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        			exeStdErr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
        		}
	            	            
	            // read process's output using a thread, so that
	            // neither stdout nor stderr can block the process.
	            StdErrReader errRdr = new StdErrReader(exeStdErr);
	            StdOutReader outRdr = new StdOutReader(exeStdOut);
	            outRdr.start();  // will block on exeStdOut.read()
	            errRdr.start();
	            //waitFor() causes the current thread to wait, if necessary, 
	            // until the process represented by this Process object has
	            // terminated. This method returns immediately if the subprocess
	            // has already terminated. 
	            // It returns the exit code of the process.	           
	            int exitVal = proc.waitFor();
	            if (LOG.isInfoEnabled())
	        		LOG.info("bldxffiles process exited with value: " + exitVal);
	            
	            outRdr.join();
	            errRdr.join();
	            proc.getOutputStream().close();
	            
        	} finally {
        		try {
	        		/*
	        		 ** close readers
	        		 */
	        		if (exeStdOut != null) {
		                exeStdOut.close();
		                exeStdOut = null;
	        		}    
        		} finally {
	        		if (exeStdErr != null) {
		                exeStdErr.close();
		                exeStdErr = null;
	        		}        			
        		}
        	}

        } catch (Exception e) {
        	throw new SystemRuntimeException("Lawson Environment", "Error running bldxffiles.", e);
        }
	}

	class StdOutReader extends Thread {
		BufferedReader exeStdOut;
		public StdOutReader (BufferedReader exeStdOut) {
			super("StdReader");
			setDaemon(true);
			this.exeStdOut = exeStdOut;
		}
		@Override
		public void run () {
	        char [] cBuf = new char[1024];
	        int bufRead;
	        StringBuffer stBuf = new StringBuffer();
	        
	        try {
		        while ((bufRead = exeStdOut.read(cBuf)) != -1) {
		        	stBuf.append(new String(cBuf, 0, bufRead));
				}
				
	        } catch (IOException e) {
		        throw new SystemRuntimeException("Lawson Environment", "Error running bldxffiles.", e);
	        } 
	        
	        if (LOG.isInfoEnabled()) {
	        	LOG.info("********************** bldxffiles **********************");
	        	LOG.info(stBuf.toString());
	        	LOG.info("********************************************************");
	        }
		}
	}

	class StdErrReader extends Thread {
		BufferedReader exeStdErr;
		public StdErrReader (BufferedReader exeStdErr) {
			super("ErrReader");
			setDaemon(true);
			this.exeStdErr = exeStdErr;
		}
		@Override
		public void run () {
	        char [] bBuf = new char [1024];
	        int bufRead;
	        StringBuffer stBuf = new StringBuffer();
	        
	        try {
	        	while ((bufRead = exeStdErr.read(bBuf)) != -1) {
		        	stBuf.append(new String(bBuf, 0, bufRead));
				}

	        } catch (IOException e) {
		        throw new SystemRuntimeException("Lawson Environment", "Error running bldxffiles.", e);
	        } 

	        if (LOG.isErrorEnabled()) {
	        	if (stBuf.toString().length() > 0) {
	        		LOG.error("********************** bldxffiles **********************");
	        		LOG.error(stBuf.toString());
	        		LOG.error("********************************************************");
	        	}
	        }
		}
	}

}
