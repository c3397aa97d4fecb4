/*
 * Stand-in for the maker's record API: a record filter such as
 * "(A = ? AND B <> ?) OR upper(C) LIKE upper(?)" with the values for its '?' marks (or 'literal'
 * values); operators = <> != >= <= > < LIKE and NOT LIKE ('%' and '_' wildcards), AND, OR, NOT,
 * parentheses; fields by name, FIELD[n] for an occurrence (0-based), REL.FIELD through a relation.
 * Also used for the dictionary's conditions.
 */
package com.lorrovia.rdtech.db.api;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DBFilter {
    private final String filterString;
    private final String[] values;
    private final Node root;
    private int pos;
    private List<String> tokens;
    private int nextValue;

    DBFilter(String filterString, String[] values) {
        this.filterString = filterString;
        this.values = values == null ? new String[0] : values;
        this.tokens = tokenize(filterString);
        this.pos = 0;
        this.root = parseOr();
        if (pos < tokens.size()) {
            throw new EvaluatorException("unexpected '" + tokens.get(pos) + "' in filter: " + filterString);
        }
        this.tokens = null;
    }

    public String getOriginalFilterString() {
        return filterString;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(filterString);
        for (String v : values) {
            sb.append(" [").append(v).append(']');
        }
        return sb.toString();
    }

    boolean matches(EvalRecord rec) {
        return root.eval(rec);
    }

    // ---- parsing
    private static List<String> tokenize(String s) {
        List<String> t = new ArrayList<String>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(' || c == ')' || c == '?' || c == ',') {
                t.add(String.valueOf(c));
                i++;
            } else if (c == '\'' || c == '"') {
                int end = s.indexOf(c, i + 1);
                if (end < 0) {
                    throw new EvaluatorException("unclosed quote in filter: " + s);
                }
                t.add(s.substring(i, end + 1));
                i = end + 1;
            } else if ("<>=!".indexOf(c) >= 0) {
                int j = i + 1;
                while (j < s.length() && "<>=".indexOf(s.charAt(j)) >= 0) {
                    j++;
                }
                t.add(s.substring(i, j));
                i = j;
            } else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "()?,'\"<>=!".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                t.add(s.substring(i, j));
                i = j;
            }
        }
        return t;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new EvaluatorException("filter ends too soon: " + filterString);
        }
        return tokens.get(pos++);
    }

    private Node parseOr() {
        Node n = parseAnd();
        while ("OR".equalsIgnoreCase(peek())) {
            pos++;
            n = new Bool(n, parseAnd(), false);
        }
        return n;
    }

    private Node parseAnd() {
        Node n = parseNot();
        while ("AND".equalsIgnoreCase(peek())) {
            pos++;
            n = new Bool(n, parseNot(), true);
        }
        return n;
    }

    private Node parseNot() {
        if ("NOT".equalsIgnoreCase(peek())) {
            pos++;
            return new Not(parseNot());
        }
        if ("(".equals(peek())) {
            pos++;
            Node n = parseOr();
            if (!")".equals(next())) {
                throw new EvaluatorException("')' missing in filter: " + filterString);
            }
            return n;
        }
        Operand left = parseOperand();
        String op = next().toUpperCase();
        if (op.equals("NOT")) {
            if (!"LIKE".equalsIgnoreCase(next())) {
                throw new EvaluatorException("NOT LIKE expected in filter: " + filterString);
            }
            op = "NOT LIKE";
        }
        if (!(op.equals("=") || op.equals("<>") || op.equals("!=") || op.equals(">=") || op.equals("<=")
              || op.equals(">") || op.equals("<") || op.equals("LIKE") || op.equals("NOT LIKE"))) {
            throw new EvaluatorException("unknown operator " + op + " in filter: " + filterString);
        }
        return new Compare(left, op, parseOperand());
    }

    private Operand parseOperand() {
        String t = next();
        if (t.equalsIgnoreCase("UPPER") && "(".equals(peek())) {
            pos++;
            Operand o = parseOperand();
            if (!")".equals(next())) {
                throw new EvaluatorException("')' missing in filter: " + filterString);
            }
            o.upper = true;
            return o;
        }
        Operand o = new Operand();
        if (t.equals("?")) {
            if (nextValue >= values.length) {
                throw new EvaluatorException("too few values for filter: " + filterString);
            }
            o.literal = values[nextValue++];
        } else if (t.startsWith("'") || t.startsWith("\"")) {
            o.literal = t.substring(1, t.length() - 1);
        } else if (Character.isDigit(t.charAt(0)) || (t.charAt(0) == '-' && t.length() > 1)) {
            o.literal = t;
        } else {
            String name = t;
            int br = name.indexOf('[');
            if (br > 0) {
                o.occ = Integer.parseInt(name.substring(br + 1, name.indexOf(']', br)).trim());
                name = name.substring(0, br);
            }
            o.field = name;
        }
        return o;
    }

    // ---- evaluation
    private interface Node {
        boolean eval(EvalRecord rec);
    }

    private static class Bool implements Node {
        final Node a;
        final Node b;
        final boolean and;

        Bool(Node a, Node b, boolean and) {
            this.a = a;
            this.b = b;
            this.and = and;
        }

        public boolean eval(EvalRecord rec) {
            return and ? a.eval(rec) && b.eval(rec) : a.eval(rec) || b.eval(rec);
        }
    }

    private static class Not implements Node {
        final Node a;

        Not(Node a) {
            this.a = a;
        }

        public boolean eval(EvalRecord rec) {
            return !a.eval(rec);
        }
    }

    private static class Operand {
        String field;
        int occ;
        String literal;
        boolean upper;
    }

    private static class Compare implements Node {
        final Operand left;
        final String op;
        final Operand right;
        Pattern pattern;

        Compare(Operand left, String op, Operand right) {
            this.left = left;
            this.op = op;
            this.right = right;
        }

        public boolean eval(EvalRecord rec) {
            DBField type = left.field != null ? rec.fieldFor(left.field) : right.field != null ? rec.fieldFor(right.field) : null;
            Object a = value(rec, left, type);
            Object b = value(rec, right, type);
            if (op.equals("LIKE") || op.equals("NOT LIKE")) {
                String text = a == null ? "" : a.toString();
                if (pattern == null || right.field != null) {
                    String p = right.literal != null ? right.literal : String.valueOf(b);
                    pattern = like(right.upper ? p.toUpperCase() : p);
                }
                boolean m = pattern.matcher(text).matches();
                return op.equals("LIKE") ? m : !m;
            }
            int c = DBField.compare(a, b);
            if (op.equals("=")) {
                return c == 0;
            } else if (op.equals("<>") || op.equals("!=")) {
                return c != 0;
            } else if (op.equals(">=")) {
                return c >= 0;
            } else if (op.equals("<=")) {
                return c <= 0;
            } else if (op.equals(">")) {
                return c > 0;
            }
            return c < 0;
        }

        private static Object value(EvalRecord rec, Operand o, DBField type) {
            Object v;
            if (o.field != null) {
                v = rec.storedValue(o.field, o.occ);
            } else if (type != null) {
                try {
                    v = type.fromText(o.literal);
                } catch (IllegalArgumentException e) {
                    v = o.literal;
                }
            } else {
                v = o.literal;
            }
            if (o.upper && v instanceof String) {
                v = ((String) v).toUpperCase();
            }
            return v;
        }

        private static Pattern like(String p) {
            StringBuilder sb = new StringBuilder();
            StringBuilder lit = new StringBuilder();
            for (char c : p.toCharArray()) {
                if (c == '%' || c == '_') {
                    sb.append(Pattern.quote(lit.toString()));
                    lit.setLength(0);
                    sb.append(c == '%' ? ".*" : ".");
                } else {
                    lit.append(c);
                }
            }
            sb.append(Pattern.quote(lit.toString()));
            return Pattern.compile(sb.toString(), Pattern.DOTALL);
        }
    }
}
