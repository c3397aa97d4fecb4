package com.lorrovia.ios.drill.rule.builder;

import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.drill.driller.FormRuleCollectionKey;
import com.lorrovia.ios.drill.driller.KnMapper;
import com.lorrovia.ios.drill.rule.KnRule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads and returns a collection of knRules from XML files.
 *
 */
public class RuleLoader {

    private String m_productLine;

    /**
     * This product line is passed to the KnMapper and the handler on every load.
     */
    public RuleLoader(String productLine) {
        m_productLine = productLine;
    }

    /**
     * getXmlFormRules is called to parse knRules from the XML rule file
     * identified by the given collection key.
     *
     * @param key The key identifying the XML rule file to read.
     * @return Map The form rules parsed from the file, or an empty Map if the
     * file does not exist.
     */
    public Map<String, KnRule> getXmlFormRules(FormRuleCollectionKey key) {

        Map<String, KnRule> formRules = null;

        // if file doesn't exist, then create an empty rule collection and return
        File ruleFile = new File(key.getXmlFileAbsoluteName());
        // A missing file is not an error. The caller gets an empty map, never null.
        if (!ruleFile.exists()) {
            formRules = new HashMap<String, KnRule>(0);
        }
        else{
            InputStream fileStream = null;
            try {
                fileStream = new FileInputStream(ruleFile);
            } catch (FileNotFoundException fnf) {
                // this should never happen, since we check for file existence first
                throw new IOSFileNotFoundException(key.getXmlFileAbsoluteName(), "FileInputStream creation failed", fnf);
            }

            // parse the xml rules
            KnMapper knMapper = new KnMapper(m_productLine);
            // A new mapper and handler are made per call, so each returned map holds only the
            // rules of this one file.
            KnRuleXmlHandler handler = new KnRuleXmlHandler(knMapper, m_productLine);
            XmlUtil.parseXml(fileStream, handler);

            // return the form rules
            formRules = handler.getFormRules();
        }

        // return the rules mappings
        return formRules;
    }

}
