package com.lorrovia.ios.drill.rule.validator;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.impl.FileWriteException;
import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeException;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.util.IOUtil;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.drill.driller.FormRuleCollectionKey;
import com.lorrovia.ios.drill.driller.FormRuleSourceKey;
import com.lorrovia.ios.drill.driller.KnMapper;
import com.lorrovia.ios.drill.rule.builder.KnRuleXmlHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.varia.NullAppender;

/**
 * The RuleValidator is a utility that can be used to check the validity of XML
 * drill definitions. If the definitions are syntactically valid, they will be
 * deployed for the support of the iOS server software.
 *
 *
 * Usage:
 *
 * <b>java -classpath &lt;classpath&gt;
 * com.lorrovia.ios.drill.rule.validator.RuleValidator XG [SystemCode]</b>
 *
 */

public class RuleValidator {
    /**
     * One mapper and one handler are built per validator and reused by every validate call on it.
     */
    private KnMapper    m_knMapper;
    private String      m_productLine;
    private KnRuleXmlHandler   m_handler;

    /**
     * The default constructor receives as input the product line of the rules
     * which this class will validate.
     *
     * @param productLine The product line for which drill definitions will be
     *        validated using this class.
     */
    public RuleValidator(String productLine) {
        m_productLine = productLine;
        m_knMapper = new KnMapper(m_productLine);
        m_handler = new KnRuleXmlHandler(m_knMapper, m_productLine);
    }

    /**
     * The validate method receives as input a FormRuleSourceKey instance, and
     * parses the XML form rule definitions for the given ProductLine and
     * SystemCode. If they cannot be parsed, an exception will be thrown.
     *
     * @param key FormRuleSourceKey holding the system code for the given
     *        rule collection.
     * @return true if the source file exists and was parsed, false if it does
     *         not exist.
     */
    public boolean validate(FormRuleSourceKey key) {
        String sourceFileName = key.getXmlSourceAbsoluteName();

        // if file doesn't exist, then return failure code
        File ruleFile = new File(sourceFileName);
        // A missing source file is reported as false, not thrown. main prints that case only when
        // a single system code was given.
        if (!ruleFile.exists()) {
            return false;
        }

        InputStream fileStream = null;
        try {
            // The exists check does not cover a file that still cannot be opened, such as a
            // directory or an unreadable file. That case surfaces as IOSFileNotFoundException.
            fileStream = new FileInputStream(ruleFile);
        } catch (FileNotFoundException fnf) {
            // this should never happen, since we check for file existence first
            throw new IOSFileNotFoundException(key.getXmlSourceAbsoluteName(), "FileInputStream creation failed", fnf);
        }

        // parse the xml rules - an exception will be thrown if input is not well-formed
        XmlUtil.parseXml(fileStream, m_handler);
        // Reaching here means parseXml returned without throwing. Parse errors propagate to the
        // caller, and main reports them.
        return true;
    }

    /**
     * The deployRuleFile method copies the XML rule source file for a given
     * FormRuleSourceKey to its runtime location.
     *
     * @param key Instance of FormRuleSourceKey that contains the
     * ProductLine and SystemCode for which the rule file is deployed.
     *
     */
    private void deployRuleFile(FormRuleSourceKey key) {
        // get the name of a collection key
        FormRuleCollectionKey toKey = new FormRuleCollectionKey(m_productLine, key.getSystemCode(), null);

        // Source and target share product line and system code and differ only in key type, so
        // each system code has its own runtime file.
        String fromFile = key.getXmlSourceAbsoluteName();
        String toFile   = toKey.getXmlFileAbsoluteName();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
        } catch (FileNotFoundException e1) {
            IOUtil.close(in, null);
            // A failure to open either the source or the target is reported the same way, keyed by
            // system code.
            throw new FileWriteException(key.getSystemCode(), "unable to deploy rules for system ");
        }

        // The copy uses 1 KB chunks. read returns -1 at end of file, which stops the loop.
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException ioe) {
            throw new FileWriteException(key.getSystemCode(), "unable to deploy rules for system ");
        } finally {
            IOUtil.close(in, null);
            IOUtil.close(out, null);
        }
    }

    /**
     * The main method validates and deploys the drill rules for the product
     * line and system codes given in the command line.
     *
     * @param args args[0] is the product line to use; args[1], if given, is
     *        the single system code to validate, otherwise all system codes
     *        of the product line are read and validated.
     */

    public static void main(String[] args) {
        // turn off default log4j logging
        Category rootLog = Logger.getRootLogger();
        // The root logger is raised to ERROR and given a NullAppender, so output from other
        // libraries stays quiet.
        rootLog.setLevel(Level.ERROR);
        rootLog.addAppender(new NullAppender());

        // add a standard output appender
        ConsoleAppender console = new ConsoleAppender();
        console.activateOptions();
        console.setLayout(new PatternLayout());

        // and finally setup the log4j specific for this class
        Category log = Logger.getInstance(RuleValidator.class.getName());
        // All of this tool's output, including progress such as "rules are valid", goes through
        // log.error. ERROR is therefore the level that must stay enabled.
        log.setLevel(Level.ERROR);
        log.addAppender(console);

        //check for minimum command line input
        if (args.length < 1) {
            log.error("  usage: to validate XML drill definitions");
            log.error("  syntax: validatedrill <ProductLine> [SystemCode]");
            // Exit status is 1 when no product line is given.
            System.exit(1);
        }

        // Product line and system code are upper-cased, so the case used on the command line does
        // not matter.
        String productLine = args[0].toUpperCase();
        ArrayList<String> systemCodes = new ArrayList<String>();
        // if system code is given in command line, set the list
        // otherwise, read all sys codes for given prod line

        boolean verbose = false;
        // Giving one system code makes the run verbose. Only then is a missing rule file reported.
        if (args.length > 1) {
            // read system code as command parm, read xml drill rules from files
            verbose = true;
            systemCodes.add(args[1].toUpperCase());
        } else {
            // get a list of all system codes for the product line

            RecordSet recordSet = null;
            // Without a system code, all codes come from a GEN SYSTEM query keyed by the product
            // line. If the query fails, the run continues with whatever codes were collected,
            // possibly none.
            try {
                DmeRequest dmeRequest = new DmeRequest("RuleValidator", "GEN", "SYSTEM");
                dmeRequest.setKeyValues(new String[] { productLine });
                Dme dme = new Dme();
                recordSet = dme.executeRequest(dmeRequest);

                int iSystem = 0;
                for (Iterator<Record> it = recordSet.iterator(); it.hasNext();) {
                    Record record = it.next();
                    // Each code is trimmed before it becomes part of a file key.
                    systemCodes.add(record.getFieldValue(recordSet.getFieldIndex("SystemCode")).trim());
                }
            } catch (DmeException de) {
                // just ignore sys code for now
                log.error("ERROR - unable to read system codes for " + productLine);
            } catch (AgentException ae) {
                // just ignore sys code for now
                log.error("ERROR - unable to read system codes for " + productLine);

            }
        }

        RuleValidator validator = new RuleValidator(productLine);

        for (String sysCode : systemCodes) {
            FormRuleSourceKey key = new FormRuleSourceKey(productLine, sysCode, null);

            try {
                // Deploy runs only after a successful parse, so an invalid source never replaces
                // the runtime copy.
                if (validator.validate(key)) {
                    // deploy the xml file from the source to the runtime xml file
                    validator.deployRuleFile(key);

                    // and report that the rules are valid
                    log.error("XML rules are valid for " + sysCode);

                } else if (verbose) {
                    log.error("no XML rules found for " + sysCode);
                }
            } catch (IllegalValueException ive) {
                // These failures are reported and the loop moves on to the next system code. Any
                // other exception ends the run.
                log.error("ERROR in XML drill definition for system " + sysCode);
                String prop = ive.getProperty("parameter");
                String val = ive.getProperty("value");
                log.error(prop + " " + val + " " + ive.getMessage());
            } catch (RequiredParameterMissingException rpmv) {
                log.error("ERROR in XML drill definition for system " + sysCode);
                String parm = rpmv.getProperty("Parameter");
                log.error(parm + " " + rpmv.getMessage());

            } catch (FileWriteException fwe) {
                log.error("ERROR in XML drill definition for system " + sysCode);
                String system = fwe.getProperty("FileName");
                log.error(fwe.getMessage() + system);
            }
        }
    }

}
