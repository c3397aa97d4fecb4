package com.lorrovia.ios.drill.rule.builder;

import com.lorrovia.ios.drill.driller.KnMapper;
import com.lorrovia.ios.drill.rule.KnDetail;
import com.lorrovia.ios.drill.rule.KnExit;
import com.lorrovia.ios.drill.rule.KnFunction;
import com.lorrovia.ios.drill.rule.KnRule;
import com.lorrovia.ios.drill.rule.KnSelect;
import com.lorrovia.ios.drill.rule.KnView;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles XML processing for the rules section.
 * Handles DisplayFields for rule types something like select, detail; 
 * return fields for field exits; and find fields;
 * Also does the top level work such as iterating over the rules
 */
public class KnRuleXmlHandler extends DefaultHandler {

    // define various element names
    private static final String KN_RULESPACE="KN-RULESPACE";
    private static final String RULE="RULE";
    private static final String FUNCTION="FUNCTION";
    private static final String SELECT="SELECT";
    private static final String DETAIL="DETAIL";
    private static final String KN_VIEW="KN-VIEW";
    private static final String KN_EXIT="KN-EXIT";

    private static final String KEY_LIST="KEY-LIST";
    private static final String RULE_KEY="RULE-KEY";
    private static final String LITERAL_VALUE="LITERAL-VALUE";
    private static final String SYMBOLIC_CONSTANT="SYMBOLIC-CONSTANT";
    private static final String FUNCTION_REF="FUNCTION-REF";
    private static final String PROFILE_ATTRIBUTE="PROFILE-ATTRIBUTE";
    private static final String TRIGGERS="TRIGGERS";
    private static final String TRIGGER="TRIGGER";
    private static final String CONDITION="CONDITION";
    
    protected static final String DISPLAY_FIELDS="DISPLAY-FIELDS";
    protected static final String DISPLAY_FIELD="DISPLAY-FIELD";
    protected static final String FIND_FIELDS="FIND-FIELDS";
    protected static final String FIND_FIELD="FIND-FIELD";
    protected static final String RETURN_FIELDS="RETURN-FIELDS";
    protected static final String RETURN_FIELD="RETURN-FIELD";
    protected static final String SEARCH_REPOSITORY="SEARCH-REPOSITORY";
    
    private static final String VALUE="value";



    /**
     * Constructor for KnRuleXmlHandler.
     */
    public KnRuleXmlHandler(KnMapper knMapper, String productLine) {
        // The top-level handler. The no-argument constructor below is for subordinate handlers and
        // leaves the mapper, dictionary and map null.
        m_knMapper = knMapper;
        m_dictUtility = new DrillDictionaryUtility(productLine);

    }
    
    /**
     * Constructor for inner handlers.
     */
    public KnRuleXmlHandler(){}

    /**
     * RULE, KEY-LIST and TRIGGERS are containers only. The builder is created by the typed element
     * inside RULE, and key, trigger and condition elements need that builder to exist already.
     * Elements not named here go to the subordinate handler for the current rule type.
     */
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {

        if (RULE.equals(qName)) {
            // do nothing as all work is done by the subordinate builders
            return;
        }
        
        if (KEY_LIST.equals(qName)) {
            // do nothing as all work is done by the subordinate builders
            return;
        }

        if (TRIGGERS.equals(qName)) {
            // do nothing as all work is done by the subordinate builders
            return;
        }

        if (KN_RULESPACE.equals(qName)) {
            // A new map for each KN-RULESPACE, so a second rulespace in one parse discards the
            // rules kept from the first.
            m_formRuleMap = new HashMap<String, KnRule>();
        }
        // while processing rules set up the appropriate builder and
        // subordinate SAX handler
        else if (FUNCTION.equals(qName)) {
            // Building the rule reads and validates id, file and index at once. Any failure
            // propagates out of startElement.
            KnFunctionBuilder fb = new KnFunctionBuilder
                (new KnFunction(), attributes, m_dictUtility);
            m_currentBuilder = fb;
            m_subordinateHandler = new KnFunctionXmlHandler(fb);
        }
        else if (SELECT.equals(qName)) {
            KnSelectBuilder sb = new KnSelectBuilder
                (new KnSelect(), attributes, m_dictUtility);
            m_currentBuilder = sb;
            m_subordinateHandler = new KnSelectXmlHandler(sb);
        }
        else if (DETAIL.equals(qName)) {
            KnDetailBuilder db = new KnDetailBuilder
                (new KnDetail(), attributes, m_dictUtility);
            m_currentBuilder = db;
            m_subordinateHandler = new KnDetailXmlHandler(db);
        }
        else if (KN_VIEW.equals(qName)) {
            KnViewBuilder vb = new KnViewBuilder
                (new KnView(), attributes, m_dictUtility);
            m_currentBuilder = vb;
            m_subordinateHandler = new KnViewXmlHandler(vb);
        }
        else if (KN_EXIT.equals(qName)) {
            KnExitBuilder eb = new KnExitBuilder
                (new KnExit(), attributes, m_dictUtility);
            m_currentBuilder = eb;
            m_subordinateHandler = new KnExitXmlHandler(eb);
        }
        else if(RULE_KEY.equals(qName)){
            // Rule keys and triggers are turned into short names through the mapper. Literal,
            // symbolic, function and profile values keep their text as given.
            m_currentBuilder.addRuleKey
                (convertRuleKey(attributes.getValue(VALUE)));
        }
        else if(LITERAL_VALUE.equals(qName)){
            m_currentBuilder.addLiteralKey(attributes.getValue(VALUE));
        }
        else if(SYMBOLIC_CONSTANT.equals(qName)){
            m_currentBuilder.addSymbolicConstant(attributes.getValue(VALUE));
        }
        else if(FUNCTION_REF.equals(qName)){
            m_currentBuilder.addFunctionRef(attributes.getValue(VALUE));
        }
        else if(PROFILE_ATTRIBUTE.equals(qName)) {
            m_currentBuilder.addProfileAttribute(attributes.getValue(VALUE));
        }
        else if(TRIGGER.equals(qName)){
            m_currentBuilder.addTrigger
                (convertRuleKey(attributes.getValue(VALUE)));
        }
        else if(CONDITION.equals(qName)){
            m_currentBuilder.addValidityCondition(attributes.getValue(VALUE));
        }
        else {
            // if the generic handler can't handle delegate to the
            // subordinate builder to work on it
            m_subordinateHandler.startElement(uri, localName, qName, attributes);
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException {
        // The finished rule is stored only at the end of RULE, keyed by id. A repeated id replaces
        // the earlier rule.
        if(RULE.equals(qName)){
            KnRule rule = m_currentBuilder.getRule();
            m_formRuleMap.put(rule.id, rule);
            // since we are working on another rule reset the current
            // builder and hander to null
            m_currentBuilder = null;
            m_subordinateHandler = null;
        }
    }

    /**
     * Get all formRules
     */
    public Map<String, KnRule> getFormRules(){
        // Null until a KN-RULESPACE start element has been seen.
        return m_formRuleMap;
    }

    /**
     * Needs the mapper, which only the top-level handler has.
     */
    private String convertRuleKey(String key){
        return m_knMapper.getKnShortName(key);
    }

    // builder used to build the current rule. currently kept as an
    // instances variable so it can be accessed for start element
    // processing rule sub elements
    private KnRuleBuilder m_currentBuilder = null;
    // when a rule sub element is encountered delegate to a subordinate
    // handler to process it
    private KnRuleXmlHandler m_subordinateHandler = null;
    /**
     * Created on KN-RULESPACE, filled on each RULE end.
     */
    private Map<String,KnRule> m_formRuleMap;

    private KnMapper m_knMapper;
    private DrillDictionaryUtility m_dictUtility;


}
