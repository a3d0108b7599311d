/*
 * Runs the part of a query the service left over, with static helpers only. execute first checks
 * every column reference against the layout, then keeps the rows whose number-typed copy passes
 * WHERE. It then either folds them into one aggregate row, or sorts, pages and projects them.
 * evaluate walks the tree recursively, dispatching on node class, and all comparisons go through
 * compareValues with its chain of coercions: boolean, then number, then instant, then text. The
 * one shared state is the static function registry, filled when the class initializes and read by
 * call.
 */
package DraraLix;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Does locally what the service did not: evaluates the parsed expression tree against rows (WHERE
 * with SQL three-valued logic), sorts (ORDER BY, nulls first when ascending), pages (LIMIT/OFFSET),
 * projects the select list with its aliases and aggregates (COUNT, VAR). A row is a Map of column
 * name to value; names are matched in any case, a column the row lacks reads as null and a name
 * that is no column of the table fails. Values are compared as numbers when one side is a number
 * (the text of a number column is one), as booleans when one side is a boolean, as instants when
 * both are dates (ISO text), otherwise as text ignoring case. Function calls go through a registry
 * by name that the SQL function classes fill with register.
 */
public final class ExpressionEvaluator {

    /** A function as the evaluator calls it: the argument values in, the result out. */
    public interface FunctionHandler {
        Object call(Object[] args) throws Exception;
    }

    /**
     * The TreeMap ignores case, so a handler registered as "upper" also answers UPPER, and
     * registering a name again replaces the old handler. The synchronized wrapper lets several
     * threads register and look up at the same time.
     */
    private static final Map<String, FunctionHandler> functions =
            Collections.synchronizedMap(new TreeMap<String, FunctionHandler>(String.CASE_INSENSITIVE_ORDER));

    static {
        // This block sits after the map's declaration, and static initializers run in text order,
        // so the map exists when registerAll's handlers are put into it. It also runs before any
        // execute or isFunction call can look a name up.
        BuiltinFunctions.registerAll();
    }

    /**
     * instant tries text as a date only when it starts with four, two and two digits joined by
     * hyphens, optionally followed by T or a space and anything else.
     */
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}([T ].*)?");
    /**
     * Accepts a date with an optional T and time, then an optional offset written as +HH:MM, +HHMM
     * or Z. instant checks which fields were parsed instead of resolving them to one type.
     */
    private static final DateTimeFormatter ISO = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
            .toFormatter();

    private ExpressionEvaluator() {
    }

    public static void register(String name, FunctionHandler function) {
        functions.put(name, function);
    }

    /** True when a function of the name (in any case) is registered. */
    public static boolean isFunction(String name) {
        return functions.containsKey(name);
    }

    /**
     * Runs the rest of a SELECT over the rows the service returned: WHERE, then COUNT or ORDER BY,
     * then OFFSET/LIMIT and the select list. layout is the columns SELECT * stands for, by
     * whose types WHERE and ORDER BY compare.
     */
    public static List<Object[]> execute(SelectQuery query, List<? extends Map<String, ?>> rows, ColumnInfo[] layout)
            throws ConnectorException {
        String[] tableColumns = new String[layout.length];
        for (int i = 0; i < layout.length; i++)
            tableColumns[i] = layout[i].getName();
        // Only the name and columns matter here: checkColumns uses this table for findColumn, and
        // sort uses its columns for typed.
        TableDefinition table = new TableDefinition(new TableInfo(null, null, query.getTableName(), null, 0, null, null), layout);
        // Every reference is checked before any row is read, so an unknown column fails even when
        // the service returned no rows.
        for (SelectColumn c : query.getColumns())
            checkColumns(c, table);
        checkColumns(query.getCondition(), table);
        List<Map<String, ?>> kept = new ArrayList<Map<String, ?>>();
        // The typed copy serves only the WHERE test; the original row is kept, so projection sees
        // the values as the service sent them.
        for (Map<String, ?> row : rows)
            if (matches(query.getCondition(), typed(row, layout)))
                kept.add(row);

        NodeList<SelectColumn> columns = query.getColumns();
        List<Object[]> result = new ArrayList<Object[]>();
        // A single COUNT or VAR anywhere in the list makes the whole result one aggregate row.
        if (isCount(columns)) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = count(columns.get(i), kept);
            result.add(values);
            // OFFSET and LIMIT still apply to that one row, so OFFSET 1 gives an empty result.
            return page(query, result);
        }

        // The rows are sorted before they are paged, so LIMIT keeps the first rows in ORDER BY
        // order, and only the kept rows are projected.
        for (Map<String, ?> row : page(query, sort(query, kept, table))) {
            List<Object> values = new ArrayList<Object>();
            for (SelectColumn c : columns) {
                if (c instanceof AllColumnsExpression) {
                    // * expands to the layout's columns in layout order; a column the row lacks
                    // gives null.
                    for (String name : tableColumns)
                        values.add(lookup(row, name));
                } else {
                    values.add(evaluate(c, row));
                }
            }
            result.add(values.toArray());
        }
        return result;
    }

    /** The result column names of execute: aliases, column names, function names, else EXPRn. */
    public static String[] getColumnLabels(SelectQuery query, String[] tableColumns) {
        return getColumnNames(query, tableColumns, true);
    }

    /** The labels, or without aliases the names the columns read (an aliased column gives its own name). */
    public static String[] getColumnNames(SelectQuery query, String[] tableColumns, boolean aliases) {
        List<String> labels = new ArrayList<String>();
        for (SelectColumn c : query.getColumns()) {
            if (c instanceof AllColumnsExpression)
                Collections.addAll(labels, tableColumns);
            else if (aliases && c.getAlias() != null)
                labels.add(c.getAlias());
            else if (c instanceof FieldRef || c instanceof FunctionCall)
                labels.add(c.getName());
            else
                labels.add("EXPR" + (labels.size() + 1));
        }
        return labels.toArray(new String[0]);
    }

    /** True when the condition is TRUE for the row (unknown and false both reject); no condition matches. */
    public static boolean matches(Expression condition, Map<String, ?> row) throws ConnectorException {
        // Boolean.TRUE.equals also turns an unknown (null) result into a rejection.
        return condition == null || Boolean.TRUE.equals(truth(evaluate(condition, row)));
    }

    /** The value of the expression for the row; a condition gives TRUE, FALSE or null (unknown). */
    public static Object evaluate(Expression e, Map<String, ?> row) throws ConnectorException {
        if (e == null)
            return null;
        if (e instanceof ValueExpr)
            return literal((ValueExpr) e);
        if (e instanceof LiteralColumn)
            return literal(((LiteralColumn) e).literal);
        // No column check happens here; execute and sort check references against the table before
        // they evaluate.
        if (e instanceof FieldRef)
            return lookup(row, ((FieldRef) e).getName());
        if (e instanceof CompoundExpression)
            return arithmetic((CompoundExpression) e, row);
        if (e instanceof FunctionCall)
            return call((FunctionCall) e, row);
        if (e instanceof AliasedColumn)
            return evaluate(((AliasedColumn) e).getExpression(), row);
        if (e instanceof SpecialExpr)
            return evaluate(((SpecialExpr) e).toExpression(), row);
        if (e instanceof UnaryExpr) {
            Boolean v = truth(evaluate(((UnaryExpr) e).getOperand(), row));
            // NOT keeps unknown as unknown, so NOT (x = NULL) still rejects the row.
            return v == null ? null : !v;
        }
        if (e instanceof BinaryExpr) {
            BinaryExpr b = (BinaryExpr) e;
            // AND is FALSE if either side is FALSE, OR is TRUE if either side is TRUE; else an unknown side makes it unknown
            Boolean decisive = b.getOperator() == LogicalOperator.And ? Boolean.FALSE : Boolean.TRUE;
            Boolean left = truth(evaluate(b.getLeft(), row));
            // The right side is not evaluated once the left decides. FALSE AND (1/0 = 1) gives
            // FALSE without the division-by-zero error.
            if (decisive.equals(left))
                return decisive;
            Boolean right = truth(evaluate(b.getRight(), row));
            if (decisive.equals(right))
                return decisive;
            // For example, TRUE AND unknown: the left is not FALSE, the right is null rather than
            // FALSE, so the result is null.
            return left == null || right == null ? null : !decisive;
        }
        if (e instanceof CompareExpr)
            return compare((CompareExpr) e, row);
        // Code 393220 carries SQL in its high 16 bits, matching the source given here.
        throw ErrorFactory.create(393220, ErrorSource.SQL, "The expression {0} cannot be evaluated here.", e.getClass().getSimpleName());
    }

    private static Boolean compare(CompareExpr c, Map<String, ?> row) throws ConnectorException {
        Object left = evaluate(c.getLeft(), row);
        switch (c.getOperator()) {
            // The right side is not evaluated for IS NULL, IS NOT NULL, CUSTOM and IN. IN reads
            // its right side as a ValueList of items.
            case IS_NULL:
                return left == null;
            case IS_NOT_NULL:
                return left != null;
            case CUSTOM:
                return truth(left);
            case IN:
                if (left == null)
                    return null;
                boolean unknown = false;
                for (Expression item : ((ValueList) c.getRight()).getItems()) {
                    Object v = evaluate(item, row);
                    if (v == null)
                        unknown = true;
                    else if (compareValues(left, v) == 0)
                        return true;
                }
                // A list with a null and no match is unknown, not false: 3 IN (1, NULL) gives
                // null.
                return unknown ? null : Boolean.FALSE;
            default:
                break;
        }
        Object right = evaluate(c.getRight(), row);
        // From here on, any null operand makes the comparison unknown.
        if (left == null || right == null)
            return null;
        switch (c.getOperator()) {
            case LIKE:
                return like(text(left), text(right));
            case CONTAINS:
                // CONTAINS is a substring test that ignores case: 'Hello' CONTAINS 'ELL' is true.
                return text(left).toLowerCase().contains(text(right).toLowerCase());
            case EQUAL:
                return compareValues(left, right) == 0;
            case NOT_EQUAL:
                return compareValues(left, right) != 0;
            case BIGGER:
                return compareValues(left, right) > 0;
            case BIGGER_EQUAL:
                return compareValues(left, right) >= 0;
            case SMALLER:
                return compareValues(left, right) < 0;
            default:
                // Any operator not handled above is treated as less-or-equal.
                return compareValues(left, right) <= 0;
        }
    }

    /** SQL LIKE: % any text, _ one character, ignoring case. */
    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '%' || ch == '_') {
                if (literal.length() > 0)
                    regex.append(Pattern.quote(literal.toString()));
                literal.setLength(0);
                regex.append(ch == '%' ? ".*" : ".");
            } else {
                literal.append(ch);
            }
        }
        if (literal.length() > 0)
            regex.append(Pattern.quote(literal.toString()));
        // matches() must cover the whole text, and DOTALL lets % and _ also match line breaks.
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                .matcher(text).matches();
    }

    /** Orders two non-null values with the coercions of the class. */
    private static int compareValues(Object a, Object b) {
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = bool(a);
            Boolean y = bool(b);
            // Booleans are compared only when both sides convert. TRUE against 'yes' falls through
            // and ends as the text comparison of "true" and "yes".
            if (x != null && y != null)
                return Boolean.compare(x, y);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        // Numeric order needs an actual Number on at least one side. Two strings "10" and "9" fall
        // through to text and give "10" before "9", which is why typed turns number-column text
        // into numbers first.
        if (x != null && y != null && (a instanceof Number || b instanceof Number))
            return x.compareTo(y);
        Instant s = instant(a);
        Instant t = instant(b);
        if (s != null && t != null)
            return s.compareTo(t);
        // Text comparison ignores case: 'abc' and 'ABC' compare as equal.
        return text(a).compareToIgnoreCase(text(b));
    }

    /** Nulls sort first. */
    private static int compareForSort(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        return compareValues(a, b);
    }

    private static Object arithmetic(CompoundExpression c, Map<String, ?> row) throws ConnectorException {
        Object l = evaluate(c.left, row);
        Object r = evaluate(c.right, row);
        if (l == null || r == null)
            return null;
        // || is checked before the numeric test, so 'a' || 1 gives "a1", with numbers printed in
        // plain form.
        if (c.operator.equals("||"))
            return text(l) + text(r);
        BigDecimal x = number(l);
        BigDecimal y = number(r);
        if (x == null || y == null)
            throw ErrorFactory.create(393220, ErrorSource.SQL, "The operator {0} needs numbers, not '{1}'.", c.operator, text(x == null ? l : r));
        // This is checked before the switch because BigDecimal would otherwise throw
        // ArithmeticException, which would not carry the SQL code.
        if ((c.operator.equals("/") || c.operator.equals("%")) && y.signum() == 0)
            throw ErrorFactory.create(393220, ErrorSource.SQL, "Division by zero.");
        switch (c.operator) {
            case "+":
                return x.add(y);
            case "-":
                return x.subtract(y);
            case "*":
                return x.multiply(y);
            case "/":
                // DECIMAL64 keeps 16 significant digits, so 1/3 gives 0.3333333333333333 instead
                // of failing on the endless expansion.
                return x.divide(y, MathContext.DECIMAL64);
            default:
                // Reached by % and by any other operator text. The remainder takes the dividend's
                // sign: -7 % 3 gives -1.
                return x.remainder(y);
        }
    }

    private static Object call(FunctionCall f, Map<String, ?> row) throws ConnectorException {
        // The lookup ignores case because of the registry's comparator.
        FunctionHandler handler = functions.get(f.getName());
        if (handler == null)
            throw ErrorFactory.create(393220, ErrorSource.SQL, "The function {0} is not supported.", f.getName());
        Object[] args = new Object[f.getArguments().size()];
        for (int i = 0; i < args.length; i++)
            args[i] = evaluate(f.getArguments().get(i), row);
        try {
            return handler.call(args);
        } catch (ConnectorException e) {
            // A ConnectorException passes through unchanged, keeping its own code and message; any
            // other exception is wrapped with itself as the cause.
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.create(e, 393220, ErrorSource.SQL, "The function {0} failed: {1}", f.getName(), e.getMessage());
        }
    }

    private static boolean isCount(NodeList<SelectColumn> columns) {
        for (SelectColumn c : columns)
            if (isAggregate(c))
                return true;
        return false;
    }

    private static boolean isAggregate(SelectColumn c) {
        // Only the name decides, whatever the arguments; count then checks that there is exactly
        // one argument.
        return c instanceof FunctionCall && (c.getName().equalsIgnoreCase("COUNT") || c.getName().equalsIgnoreCase("VAR"));
    }

    /**
     * COUNT(*) counts the rows, COUNT(x) the rows where x is not null, VAR(x) is the sample variance
     * of the x that are not null (null for fewer than two); a constant is itself.
     */
    private static Object count(SelectColumn c, List<Map<String, ?>> rows) throws ConnectorException {
        if (c instanceof LiteralColumn)
            return evaluate(c, Collections.<String, Object>emptyMap());
        // A plain column, or COUNT() or VAR(a, b), fails here, because without GROUP BY only
        // constants may sit beside aggregates.
        if (!isAggregate(c) || ((FunctionCall) c).getArguments().size() != 1)
            throw ErrorFactory.create(393220, ErrorSource.SQL, "Without GROUP BY, {0} cannot be selected together with COUNT or VAR.",
                    c.getName() == null ? "an expression" : c.getName());
        Expression arg = ((FunctionCall) c).getArguments().get(0);
        boolean var = c.getName().equalsIgnoreCase("VAR");
        // COUNT(*) is the number of rows kept by WHERE; VAR(*) goes on to the per-row path.
        if (arg instanceof AllColumnsExpression && !var)
            return rows.size();
        List<BigDecimal> values = new ArrayList<BigDecimal>();
        for (Map<String, ?> row : rows) {
            Object v = evaluate(arg, row);
            if (v != null && var && number(v) == null)
                throw ErrorFactory.create(393220, ErrorSource.SQL, "The function {0} needs numbers, not '{1}'.", c.getName(), text(v));
            if (v != null)
                values.add(number(v));
        }
        if (!var)
            return values.size();
        // With fewer than two values the n-1 divisor would be zero or less, so the result is NULL.
        if (values.size() < 2)
            return null;
        BigDecimal sum = BigDecimal.ZERO, squares = BigDecimal.ZERO;
        for (BigDecimal v : values)
            sum = sum.add(v);
        // Worked case: values 2, 4 and 6 give sum 12 and mean 4; the squared deviations are 4, 0
        // and 4, which sum to 8, and 8/(3-1) is 4.
        BigDecimal mean = sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
        for (BigDecimal v : values)
            squares = squares.add(v.subtract(mean).pow(2));
        return squares.divide(BigDecimal.valueOf(values.size() - 1), MathContext.DECIMAL64);
    }

    private static List<Map<String, ?>> sort(SelectQuery query, List<Map<String, ?>> rows, TableDefinition table) throws ConnectorException {
        NodeList<OrderByItem> order = query.getOrderBy();
        if (order == null || order.isEmpty())
            return rows;
        Expression[] keys = new Expression[order.size()];
        for (int k = 0; k < keys.length; k++) {
            Expression e = order.get(k).expression;
            keys[k] = e;
            // an ORDER BY name that is a select alias, or a column number, sorts on that column
            for (int i = 0; i < query.getColumns().size(); i++) {
                SelectColumn c = query.getColumns().get(i);
                // The loop does not stop at a match, so when several select columns share an
                // alias, the last one is used. A column number outside the list stays a constant
                // and does not reorder rows.
                if ((e instanceof FieldRef && ((FieldRef) e).getName().equalsIgnoreCase(c.getAlias()))
                        || (e instanceof ValueExpr && ((ValueExpr) e).type == Types.NUMERIC && String.valueOf(i + 1).equals(((ValueExpr) e).value)))
                    keys[k] = c;
            }
            checkColumns(keys[k], table);
        }
        // Keys are evaluated once per row, on the typed row so number columns order numerically,
        // rather than again on every comparison.
        final Object[][] values = new Object[rows.size()][keys.length];
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < values.length; i++) {
            Map<String, ?> row = typed(rows.get(i), table.getColumns());
            for (int k = 0; k < keys.length; k++)
                values[i][k] = evaluate(keys[k], row);
            positions.add(i);
        }
        // List.sort is stable, so rows with equal keys keep the order the service returned.
        positions.sort((p, q) -> {
            for (int k = 0; k < order.size(); k++) {
                int cmp = compareForSort(values[p][k], values[q][k]);
                if (cmp != 0)
                    return order.get(k).getDirection() == SortOrder.Desc ? -cmp : cmp;
            }
            return 0;
        });
        List<Map<String, ?>> sorted = new ArrayList<Map<String, ?>>();
        for (int p : positions)
            sorted.add(rows.get(p));
        return sorted;
    }

    private static <T> List<T> page(SelectQuery query, List<T> rows) throws ConnectorException {
        // OFFSET and LIMIT are evaluated with an empty row, so only constants are meaningful. An
        // absent value gives null, which means no offset or no limit.
        BigDecimal offset = number(evaluate(query.getOffset(), Collections.<String, Object>emptyMap()));
        BigDecimal limit = number(evaluate(query.getLimit(), Collections.<String, Object>emptyMap()));
        int from = offset == null ? 0 : Math.min(rows.size(), Math.max(0, offset.intValue()));
        // Negatives count as 0 and fractions are truncated by intValue. With 10 rows, OFFSET 8
        // LIMIT 5 gives from 8 and to min(10, 13) = 10, so two rows. The result is a view of the
        // list, not a copy.
        int to = limit == null ? rows.size() : Math.min(rows.size(), from + Math.max(0, limit.intValue()));
        return rows.subList(from, to);
    }

    // ---- values

    private static Object literal(ValueExpr v) {
        if (v.value == null)
            return null;
        // Numeric literals are kept as text and become BigDecimal here. A boolean literal is TRUE
        // only for "true" in any case; anything else becomes FALSE.
        if (v.type == Types.NUMERIC)
            return new BigDecimal((String) v.value);
        if (v.type == Types.BOOLEAN)
            return Boolean.valueOf((String) v.value);
        return v.value;
    }

    /** Fails with the table's message on a column reference that names none of its columns. */
    private static void checkColumns(Expression e, TableDefinition table) throws ConnectorException {
        // Only the node kinds listed below are walked; any other node, such as a literal, is
        // accepted without a check.
        if (e instanceof FieldRef)
            table.findColumn(((FieldRef) e).getName());
        else if (e instanceof CompareExpr) {
            checkColumns(((CompareExpr) e).getLeft(), table);
            checkColumns(((CompareExpr) e).getRight(), table);
        } else if (e instanceof BinaryExpr) {
            checkColumns(((BinaryExpr) e).getLeft(), table);
            checkColumns(((BinaryExpr) e).getRight(), table);
        } else if (e instanceof CompoundExpression) {
            checkColumns(((CompoundExpression) e).left, table);
            checkColumns(((CompoundExpression) e).right, table);
        } else if (e instanceof UnaryExpr)
            checkColumns(((UnaryExpr) e).getOperand(), table);
        else if (e instanceof SpecialExpr)
            checkColumns(((SpecialExpr) e).toExpression(), table);
        else if (e instanceof FunctionCall)
            for (Expression a : ((FunctionCall) e).getArguments())
                checkColumns(a, table);
        else if (e instanceof ValueList)
            for (Expression a : ((ValueList) e).getItems())
                checkColumns(a, table);
    }

    /** The row with the text of its number columns as numbers. */
    private static Map<String, ?> typed(Map<String, ?> row, ColumnInfo[] layout) {
        // The sorted map ignores case, so later lookups by a column name in any case find the
        // value. Keys that differ only in case collapse into one, and the last put wins.
        Map<String, Object> typed = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        typed.putAll(row);
        for (ColumnInfo c : layout)
            if (ConfigParser.typeByCode(c.getDataType(), DataFormat.JSON) == JsonNodeType.NUMBER && number(typed.get(c.getName())) != null)
                typed.put(c.getName(), number(typed.get(c.getName())));
        return typed;
    }

    private static Object lookup(Map<String, ?> row, String name) {
        // The exact key is tried first, then a linear scan that ignores case. A missing column
        // reads as null rather than failing.
        if (row.containsKey(name))
            return row.get(name);
        for (Map.Entry<String, ?> e : row.entrySet())
            if (name.equalsIgnoreCase(e.getKey()))
                return e.getValue();
        return null;
    }

    /** TRUE, FALSE or null of a value used as a condition: numbers are true when not zero. */
    private static Boolean truth(Object v) {
        if (v == null)
            return null;
        Boolean b = bool(v);
        // A non-null value that is neither boolean nor number counts as FALSE, not unknown. 'abc'
        // as a condition is FALSE, '0' is FALSE by way of number, and ' TRUE ' is TRUE after
        // trimming.
        return b != null ? b : Boolean.FALSE;
    }

    private static Boolean bool(Object v) {
        if (v instanceof Boolean)
            return (Boolean) v;
        BigDecimal n = number(v);
        if (n != null)
            return n.signum() != 0;
        String s = text(v).trim();
        return s.equalsIgnoreCase("true") ? Boolean.TRUE : s.equalsIgnoreCase("false") ? Boolean.FALSE : null;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal)
            return (BigDecimal) v;
        if (v instanceof BigInteger)
            return new BigDecimal((BigInteger) v);
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            // NaN and infinities have no BigDecimal, so they count as not a number. valueOf goes
            // through the double's shortest text, so 0.1 becomes exactly 0.1.
            return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
        }
        if (v instanceof Number)
            return BigDecimal.valueOf(((Number) v).longValue());
        if (v instanceof String) {
            try {
                // The text is trimmed, and exponent forms are accepted: "1e3" parses as 1E+3.
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The instant of a date value or of ISO date text (no offset means UTC), otherwise null. */
    private static Instant instant(Object v) {
        if (v instanceof java.util.Date)
            return Instant.ofEpochMilli(((java.util.Date) v).getTime());
        if (v instanceof CalendarDate)
            return Instant.ofEpochMilli(((CalendarDate) v).toDate().getTime());
        if (v instanceof Instant)
            return (Instant) v;
        if (v instanceof OffsetDateTime)
            return ((OffsetDateTime) v).toInstant();
        if (v instanceof ZonedDateTime)
            return ((ZonedDateTime) v).toInstant();
        // Values without an offset, such as LocalDateTime and LocalDate, are read as UTC.
        if (v instanceof LocalDateTime)
            return ((LocalDateTime) v).toInstant(ZoneOffset.UTC);
        if (v instanceof LocalDate)
            return ((LocalDate) v).atStartOfDay().toInstant(ZoneOffset.UTC);
        if (!(v instanceof String) || !DATE.matcher(((String) v).trim()).matches())
            return null;
        try {
            StringBuilder s = new StringBuilder(((String) v).trim());
            if (s.length() > 10)
                s.setCharAt(10, 'T');
            TemporalAccessor t = ISO.parse(s);
            // A date alone is read as midnight.
            LocalTime time = t.isSupported(ChronoField.HOUR_OF_DAY) ? LocalTime.from(t) : LocalTime.MIDNIGHT;
            ZoneOffset offset = t.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(t) : ZoneOffset.UTC;
            return LocalDateTime.of(LocalDate.from(t), time).toInstant(offset);
        } catch (RuntimeException e) {
            // Text that has the right shape but invalid fields, such as month 13, gives null, so
            // compareValues falls back to comparing text.
            return null;
        }
    }

    private static String text(Object v) {
        // toPlainString keeps numbers out of exponent form, so 1E+3 prints as 1000 for LIKE, ||
        // and text comparison.
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }
}
