package com.lorrovia.ios.drill.rule.builder;

import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.drill.rule.DrillField;
import com.lorrovia.ios.drill.rule.DrillFieldHolder;
import com.lorrovia.ios.drill.rule.FunctionRef;
import com.lorrovia.ios.drill.rule.KnRule;
import com.lorrovia.ios.drill.rule.KnViewAbstract;
import com.lorrovia.ios.drill.rule.LiteralKey;
import com.lorrovia.ios.drill.rule.ProfileAttribute;
import com.lorrovia.ios.drill.rule.ReturnField;
import com.lorrovia.ios.drill.rule.ReturnFieldHolder;
import com.lorrovia.ios.drill.rule.RuleKey;
import com.lorrovia.ios.drill.rule.SymbolicConstantKey;

import org.xml.sax.Attributes;

/**
 * Abstract base class for rule builder
 */

abstract public class KnRuleBuilder {

    /**
     * Constructor for KnRuleBuilder
     * @param dictUtil
     */
    protected KnRuleBuilder(KnRule knRule, DrillDictionaryUtility dictUtil){
        this.m_knRule = knRule;
        this.m_dictUtil = dictUtil;
    }

    /**
     * Set core attributes of a rule
     * @param attributes
     */
    protected  void setAttributes(Attributes attributes) {
        // The id is the key in the handler's form-rule map, so a null or empty id is rejected
        // before anything else is read.
        m_knRule.id = attributes.getValue("id");
        if (m_knRule.id == null || m_knRule.id.length() == 0) {
            throw new RequiredParameterMissingException
                ("id", "is required and must not be blank");
        }

        // Every drill field's size and type is looked up later in this file.
        m_knRule.fileName = attributes.getValue("file");
        m_knRule.setIndexName(attributes.getValue("index"));
        // throw exception if index doesn't exist in dictionary
        m_dictUtil.validateIndex(m_knRule.fileName, m_knRule.getIndexName());
        // Because validation runs during builder construction, a bad file or index fails before
        // any sub-element of the rule is read.
        m_knRule.title = attributes.getValue("title");
    }

    
    /**
     * Adds KnRuleKey
     * @param value
     */
    public void addRuleKey(String value) {
        // RuleKey rejects null, so a RULE-KEY or TRIGGER without a value throws
        // RequiredParameterMissingException.
        m_knRule.addKey(new RuleKey(value));
    }

    /**
     * Adds KnLiteralKey
     * @param value
     */
    public void addLiteralKey(String value) {
        m_knRule.addKey(new LiteralKey(value));
    }

    /**
     * Adds KnSymbolicKey
     * @param value
     */
    public void addSymbolicConstant(String value){
        // An unrecognised name gives null from getSymbolicConstantKey, and that null is passed to
        // addKey.
        m_knRule.addKey(SymbolicConstantKey.getSymbolicConstantKey(value));
    }
    
    /**
     * Adds FunctionRef
     * @param value
     */
    public void addFunctionRef(String value){
        m_knRule.addKey(new FunctionRef(value));
    }
    
    /**
     * Adds ProfileAttribute
     * @param value
     */
    public void addProfileAttribute(String value) {
        m_knRule.addKey(new ProfileAttribute(value));
    }
     
    /**
     * Add KnTrigger
     * @param value
     */
    public void addTrigger(String value) {
        m_knRule.addTrigger(new RuleKey(value));
    }

    /**
     * Add ValidityCondition
     * @param value
     */
    public void addValidityCondition(String value) {
        m_knRule.addValidityCondition(value);
    }
            
    /**
     * Creates a drill field from the given attributes
     * @param attributes
     */
    public  DrillField createDrillField(Attributes attributes) {
        // A size attribute skips the dictionary size lookup, but the type always comes from the
        // dictionary. An unknown field name therefore throws even when a size is given.
        String fieldName = attributes.getValue("name");
        String fieldLabel =attributes.getValue("label");
        String fieldSize = attributes.getValue("size");
        // if size is not explicitly specified use size from the dictionary
        if (fieldSize == null) {
            fieldSize = m_dictUtil.getFieldSize(m_knRule.fileName, fieldName);
        }
        DrillField df =  new DrillField(fieldName, fieldLabel, fieldSize);
        df.type = m_dictUtil.getFieldType(m_knRule.fileName, fieldName);
        return df;
    }

    public KnRule getRule(){
        return m_knRule;
    }
    
    /**
     * Adds display field to a rule that keeps display fields 
     * @param holder
     * @param attributes
     */
    public  void addDisplayField(DrillFieldHolder holder,
                                 Attributes attributes) {
        DrillField df = createDrillField(attributes);
        holder.addDisplayField(df);
    }
                                 
    /**
     * Adds find field field to a rule that keeps find fields 
     * @param holder
     * @param attributes
     */
    public  void addFindField(DrillFieldHolder holder, Attributes attributes) {
        DrillField df = createDrillField(attributes);
        holder.addFindField(df);
    }
    
    /**
     * Adds return field field to a rule that keeps return fields 
     * @param holder
     * @param attributes
     */
    public  void addReturnField(ReturnFieldHolder holder,
                                Attributes attributes) {
        // Source and target are stored as given, without a null check or a dictionary lookup.
        String sourceName = attributes.getValue("source");
        String targetName = attributes.getValue("target");
        holder.addReturnField(new ReturnField(sourceName, targetName));
    }

    /**
     * Static, so this works on the rule it is passed, not on this builder's rule.
     */
    public static void setSearchRepository(  KnViewAbstract  rule,  Attributes  attributes  ){
        rule.setSearchRepositoryId( attributes.getValue( "value" ) );
    }

    private DrillDictionaryUtility m_dictUtil;
    private KnRule m_knRule;
}
