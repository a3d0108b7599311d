/*
 * Works out an expression by recursive descent over the shared cursor pos, which evaluate resets
 * before each run. parse(level) walks LEVELS from loosest to tightest binding, folding each
 * level's operands left to right through OperatorEvaluator. Past the last level, parseUnary takes
 * leading minus signs and parsePrimary reads a group, quoted text, a number or a name. Each reader
 * moves pos past what it consumes, and error reports the column as pos + 1.
 */
package DraraLix;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Evaluates an expression text of numbers, 'text' (with '' for a quote), names, parentheses,
 * unary minus and the operators of OperatorType. From the loosest binding: &, ||, + and -, then
 * * / %. A whole number is INTEGER (LONG or DECIMAL when larger), one with a fraction DECIMAL.
 */
public class ExpressionParser {
    /**
     * Row index is binding strength: parse(0) takes &, and the last row binds tightest. Within a
     * row nextOperator tries the operators in the order given.
     */
    private static final String[][] LEVELS = { { "&" }, { "||" }, { "+", "-" }, { "*", "/", "%" } };

    private final String text;
    private Map<String, ?> variables;
    private int pos;

    private ExpressionParser(String text) {
        this.text = text;
    }

    public static ExpressionParser create(String text) {
        return new ExpressionParser(text);
    }

    /**
     * The value of the expression, null for SQL NULL. A name is read from variables; with no
     * variables (null), or a name not among them, it is a syntax error.
     */
    public Object evaluate(Map<String, ?> variables) throws Exception {
        this.variables = variables;
        pos = 0;
        TypedValue value = parse(0);
        skipSpaces();
        // Leftover input fails here: for "1 2", parse stops after 1 and the error is at column 3.
        if (pos < text.length()) throw error("Unexpected character.");
        return value.getValueType() == ValueType.NULL ? null : value.getValue();
    }

    private TypedValue parse(int level) throws Exception {
        if (level == LEVELS.length) return parseUnary();
        // The operands of this level are parsed one level tighter, so "8-2-1" folds as (8-2)-1 =
        // 5.
        TypedValue left = parse(level + 1);
        String op;
        while ((op = nextOperator(LEVELS[level])) != null) {
            left = OperatorEvaluator.evaluate(ExpressionFunction.toOperator(op), left, parse(level + 1));
        }
        return left;
    }

    private String nextOperator(String[] operators) {
        skipSpaces();
        for (String op : operators) {
            if (text.startsWith(op, pos)) {
                pos += op.length();
                return op;
            }
        }
        return null;
    }

    private TypedValue parseUnary() throws Exception {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == '-') {
            pos++;
            // Unary minus is 0 minus its operand; recursing lets "--3" give 0-(0-3) = 3.
            return OperatorEvaluator.evaluate(OperatorType.MINUS, new TypedValue(ValueType.INTEGER, 0), parseUnary());
        }
        return parsePrimary();
    }

    private TypedValue parsePrimary() throws Exception {
        if (pos >= text.length()) throw error("Missing operand.");
        char c = text.charAt(pos);
        int start = pos;
        if (c == '(') {
            pos++;
            TypedValue value = parse(0);
            skipSpaces();
            if (pos >= text.length() || text.charAt(pos) != ')') throw error("Missing ')'.");
            pos++;
            return value;
        }
        if (c == '\'') {
            StringBuilder sb = new StringBuilder();
            while (true) {
                pos++;
                if (pos >= text.length()) {
                    // The error column is put back to the opening quote.
                    pos = start;
                    throw error("Unterminated text.");
                }
                if (text.charAt(pos) == '\'') {
                    // Two quotes in a row are one quote: pos skips the first and the second is
                    // appended. A lone quote ends the text.
                    if (pos + 1 >= text.length() || text.charAt(pos + 1) != '\'') break;
                    pos++;
                }
                sb.append(text.charAt(pos));
            }
            pos++;
            return new TypedValue(ValueType.STRING, sb.toString());
        }
        if (Character.isDigit(c) || c == '.') {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            try {
                BigDecimal number = new BigDecimal(text.substring(start, pos));
                if (number.scale() > 0) return new TypedValue(ValueType.DECIMAL, number);
                // "12" gives INTEGER; "3000000000" has 32 bits, so LONG; "1.5" has scale 1, so
                // DECIMAL above. Text like "1.2.3" fails parsing and reports the number's start.
                int bits = number.toBigInteger().bitLength();
                return TypedValueFactory.create(bits < 32 ? (Object) number.intValue() : bits < 64 ? (Object) number.longValue() : number);
            } catch (NumberFormatException e) {
                pos = start;
                throw error("Invalid number.");
            }
        }
        if (Character.isLetter(c) || c == '_') {
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
            String name = text.substring(start, pos);
            if (variables == null || !variables.containsKey(name)) {
                // The error column points at the start of the name.
                pos = start;
                throw error("Unknown name " + name + ".");
            }
            return TypedValueFactory.create(variables.get(name));
        }
        throw error("Unexpected character.");
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private ExpressionParseException error(String message) {
        // pos is 0-based and the exception column is 1-based.
        return new ExpressionParseException(message, pos + 1);
    }
}
