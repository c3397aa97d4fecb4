/* Stand-in for the maker's data dictionary API: a named condition of a file and its expression (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictFieldCondition {
    private final String name;
    private final String expression;

    DictFieldCondition(String name, String expression) {
        this.name = name;
        this.expression = expression;
    }

    public String getName() { return name; }
    /** the condition as a filter expression with literal values, e.g. STATUS = 'A' */
    public String getExpression() { return expression; }
}
