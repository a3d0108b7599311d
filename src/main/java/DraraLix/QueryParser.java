/*
 * Turns one SQL string into the connector's statement model in two passes: tokenize cuts the text
 * into a token list that always ends with an END token, then recursive-descent methods walk that
 * list through the shared cursor index. Conditions are parsed by precedence, OR above AND above
 * NOT above predicates, and values by additive, multiplicative, unary and primary levels. Each
 * placeholder met on the way is counted and collected, and parse attaches the collected
 * placeholders to the finished statement. The cursor, counter and collected list are instance
 * fields that parse resets at its start, so one parse must finish before the next begins on the
 * same instance.
 */
package DraraLix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Recursive-descent parser of the statements the connector runs: SELECT cols FROM table [WHERE]
 * [ORDER BY] [LIMIT n [OFFSET m]], SELECTs combined by UNION [ALL], INSERT/UPSERT INTO ... VALUES,
 * UPDATE ... SET ... [WHERE], DELETE FROM ... [WHERE] and EXEC/EXECUTE proc [name=value, ...]. It
 * builds the pushdown model (SelectQuery, Query, CompareExpr ...) directly.
 */
public class QueryParser {

    /**
     * Token kinds; END is the sentinel at the end of every token list, so peek and next can be
     * called past the last real token without running off the list.
     */
    private static final int IDENT = 0, QUOTED = 1, STRING = 2, NUMBER = 3, PARAM = 4, SYMBOL = 5, END = 6;

    /** Words that end an expression or a name, so they are never read as a bare alias or column. */
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "ORDER",
            "BY", "LIMIT", "OFFSET", "AND", "OR", "NOT", "IN", "LIKE", "IS", "NULL", "BETWEEN", "AS", "ASC", "DESC",
            "INSERT", "UPSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "EXEC", "EXECUTE", "TRUE", "FALSE",
            "GROUP", "HAVING", "UNION", "JOIN", "ON", "DISTINCT"));

    /**
     * A lexical token; pos is its 0-based character offset in the SQL, reported 1-based in error
     * messages.
     */
    private static class Token {
        final int kind;
        final String text;
        final int pos;

        Token(int kind, String text, int pos) {
            this.kind = kind;
            this.text = text;
            this.pos = pos;
        }
    }

    /**
     * Parse state: index is the next token to read, positional counts the ? placeholders seen so
     * far, and parameters holds each placeholder's ValueExpr in source order.
     */
    private List<Token> tokens;
    private int index;
    private int positional;
    private List<ValueExpr> parameters;

    public SqlStatement parse(String sql) throws ConnectorException {
        tokens = tokenize(sql);
        index = 0;
        positional = 0;
        parameters = new ArrayList<ValueExpr>();

        SqlStatement statement;
        // UNION chains fold to the left: A UNION B UNION ALL C becomes ((A, B), C), each step
        // wrapping the statement built so far.
        if (acceptWord("SELECT")) {
            statement = parseSelect();
            while (acceptWord("UNION"))
                statement = parseUnion((QueryExpression) statement);
        } else if (acceptWord("INSERT") || acceptWord("UPSERT")) {
            // acceptWord has already consumed the keyword, so the token just read tells INSERT
            // from UPSERT.
            QueryType type = previous().text.equalsIgnoreCase("UPSERT") ? QueryType.UPSERT : QueryType.INSERT;
            expectWord("INTO");
            statement = parseInsert(type);
        } else if (acceptWord("UPDATE")) {
            statement = parseUpdate();
        } else if (acceptWord("DELETE")) {
            expectWord("FROM");
            TableNode table = parseTableName();
            // A DELETE alias is read so that it does not end up as a stray token, and then
            // dropped.
            parseAlias();
            statement = new Query(QueryType.DELETE, table, new NodeList<SelectColumn>(), parseWhere());
        } else if (acceptWord("EXEC") || acceptWord("EXECUTE")) {
            statement = parseExec();
        } else {
            throw error("SELECT, INSERT, UPSERT, UPDATE, DELETE or EXEC");
        }

        // One optional trailing semicolon; anything after it fails, e.g. SELECT a FROM t x y takes
        // x as the alias and then reports 'y'.
        acceptSymbol(";");
        if (peek().kind != END)
            throw error("the end of the statement");
        statement.sql = sql;
        statement.parameters.addAll(parameters);
        return statement;
    }

    /** The session the parsed queries run in; parsing does not depend on it. */
    public void setContext(Context context) {
    }

    /** The query as parsed, ready to run. */
    public ParsedQuery parseQuery(Query query) {
        return new ParsedQuery(query);
    }

    /** The parsed statement, ready to run. */
    public ParsedQuery parseStatement(SqlStatement statement) {
        return new ParsedQuery(statement);
    }

    /**
     * FROM is optional, so SELECT 1 gives a null table; ORDER BY items and LIMIT and OFFSET are
     * values, not conditions, and OFFSET is only read after LIMIT.
     */
    private SelectQuery parseSelect() throws ConnectorException {
        NodeList<SelectColumn> columns = new NodeList<SelectColumn>();
        do {
            columns.add(parseSelectColumn());
        } while (acceptSymbol(","));

        TableNode table = null;
        if (acceptWord("FROM")) {
            table = parseTableName();
            parseAlias();
        }
        Expression where = parseWhere();

        NodeList<OrderByItem> orderBy = new NodeList<OrderByItem>();
        if (acceptWord("ORDER")) {
            expectWord("BY");
            do {
                Expression e = parseAdditive();
                // Direction defaults to Asc; an explicit ASC is consumed only when DESC was not
                // given.
                SortOrder direction = acceptWord("DESC") ? SortOrder.Desc : SortOrder.Asc;
                if (direction == SortOrder.Asc)
                    acceptWord("ASC");
                orderBy.add(new OrderByItem(e, direction));
            } while (acceptSymbol(","));
        }

        Expression limit = null;
        Expression offset = null;
        if (acceptWord("LIMIT")) {
            limit = parseAdditive();
            if (acceptWord("OFFSET"))
                offset = parseAdditive();
        }
        return new SelectQuery(table, columns, where, orderBy, limit, offset);
    }

    /** UNION [ALL] SELECT ...: the ORDER BY, LIMIT and OFFSET after the last SELECT apply to the combined rows. */
    private CompoundQuery parseUnion(QueryExpression left) throws ConnectorException {
        // The ORDER BY, LIMIT and OFFSET parsed with the right-hand SELECT move to the compound
        // query, and the right side is rebuilt without them: in SELECT a FROM t UNION SELECT a
        // FROM u LIMIT 5, the LIMIT 5 caps the combined rows, not u's.
        boolean all = acceptWord("ALL");
        expectWord("SELECT");
        SelectQuery right = parseSelect();
        SelectQuery side = new SelectQuery(right.getTable(), right.getColumns(), right.getCondition(), new NodeList<OrderByItem>(), null, null);
        return new CompoundQuery(left, side, all, right.getOrderBy(), right.getLimit(), right.getOffset());
    }

    private SelectColumn parseSelectColumn() throws ConnectorException {
        SelectColumn column;
        if (acceptSymbol("*")) {
            column = new AllColumnsExpression();
        } else if (acceptWord("EXISTS")) {
            // EXISTS (SELECT ...) is a column named by its alias (SalesloftExpressionEvaluator runs the subquery).
            expectSymbol("(");
            expectWord("SELECT");
            ExistsExpression exists = new ExistsExpression(parseSelect());
            expectSymbol(")");
            // The alias may be null when none follows the closing parenthesis.
            return new AliasedColumn(null, parseAlias(), exists);
        } else {
            // Columns, function calls and literals are accepted; a parenthesized condition such as
            // (a = 1) parses to a CompareExpr and is rejected here.
            Expression e = parseAdditive();
            if (e instanceof SelectColumn)
                column = (SelectColumn) e;
            else if (e instanceof ValueExpr)
                column = new LiteralColumn((ValueExpr) e);
            else
                throw error("a column, function or value (conditions are not supported in the select list)");
        }
        String alias = parseAlias();
        if (alias != null)
            column.setAlias(alias);
        return column;
    }

    /**
     * Values are matched to the column list by position; the first row builds the Query and later
     * rows are appended to its rows, so (a, b) VALUES (1, 2), (3, 4) yields one query with two
     * rows of two FieldRefs.
     */
    private Query parseInsert(QueryType type) throws ConnectorException {
        TableNode table = parseTableName();
        expectSymbol("(");
        List<String> names = new ArrayList<String>();
        do {
            names.add(parseIdentifier());
        } while (acceptSymbol(","));
        expectSymbol(")");
        expectWord("VALUES");

        Query query = null;
        do {
            expectSymbol("(");
            NodeList<SelectColumn> row = new NodeList<SelectColumn>();
            do {
                // The count is checked before a value is parsed, so the error points at the first
                // surplus value.
                if (row.size() == names.size())
                    throw error("')': there are more values than columns");
                FieldRef field = new FieldRef(names.get(row.size()));
                field.setValue(parseAdditive());
                row.add(field);
            } while (acceptSymbol(","));
            if (row.size() < names.size())
                throw error("',': there are fewer values than columns");
            expectSymbol(")");
            if (query == null)
                query = new Query(type, table, row, null);
            else
                query.getRows().add(row);
        } while (acceptSymbol(","));
        return query;
    }

    private Query parseUpdate() throws ConnectorException {
        TableNode table = parseTableName();
        parseAlias();
        expectWord("SET");
        NodeList<SelectColumn> columns = new NodeList<SelectColumn>();
        do {
            // A qualified target keeps only its last part: SET t.Name = 1 assigns Name.
            FieldRef field = new FieldRef(parseQualifiedName());
            expectSymbol("=");
            field.setValue(parseAdditive());
            columns.add(field);
        } while (acceptSymbol(","));
        return new Query(QueryType.UPDATE, table, columns, parseWhere());
    }

    private Query parseExec() throws ConnectorException {
        TableNode procedure = parseTableName();
        NodeList<SelectColumn> inputs = new NodeList<SelectColumn>();
        if (peek().kind == IDENT || peek().kind == QUOTED || (peek().kind == PARAM && peek().text.startsWith("@"))) {
            do {
                Token name = next();
                if (name.kind != IDENT && name.kind != QUOTED && !(name.kind == PARAM && name.text.startsWith("@")))
                    throw error("a parameter name", name);
                FieldRef field = new FieldRef(name.kind == PARAM ? name.text.substring(1) : name.text);
                expectSymbol("=");
                field.setValue(parseAdditive());
                inputs.add(field);
            } while (acceptSymbol(","));
        }
        return new Query(QueryType.EXECUTE, procedure, inputs, null);
    }

    /**
     * The WHERE clause goes through condition, so a bare value such as WHERE IsActive becomes a
     * CUSTOM comparison.
     */
    private Expression parseWhere() throws ConnectorException {
        return acceptWord("WHERE") ? condition(parseCondition()) : null;
    }

    // ---- conditions: OR, AND, NOT, predicates

    private Expression parseCondition() throws ConnectorException {
        // AND is parsed one level down, so it binds tighter: a OR b AND c becomes Or(a, And(b,
        // c)); both operands of each step are wrapped as conditions.
        Expression left = parseAnd();
        while (acceptWord("OR"))
            left = new BinaryExpr(condition(left), LogicalOperator.Or, condition(parseAnd()));
        return left;
    }

    private Expression parseAnd() throws ConnectorException {
        Expression left = parseNot();
        while (acceptWord("AND"))
            left = new BinaryExpr(condition(left), LogicalOperator.And, condition(parseNot()));
        return left;
    }

    private Expression parseNot() throws ConnectorException {
        // NOT recurses into itself, so NOT NOT x nests two UnaryExprs.
        if (acceptWord("NOT"))
            return new UnaryExpr(condition(parseNot()));
        return parsePredicate();
    }

    /** A value followed by a comparison, IN, LIKE, BETWEEN or IS [NOT] NULL; a bare value is returned as it is. */
    private Expression parsePredicate() throws ConnectorException {
        // A NOT after the value only negates IN, LIKE or BETWEEN: a NOT = 1 and a NOT IS NULL both
        // fail, while IS NOT NULL has its own operator and is returned directly.
        Expression left = parseAdditive();
        boolean negated = acceptWord("NOT");
        Expression predicate;

        if (acceptWord("IN")) {
            expectSymbol("(");
            List<Expression> items = new ArrayList<Expression>();
            do {
                items.add(parseAdditive());
            } while (acceptSymbol(","));
            expectSymbol(")");
            predicate = new CompareExpr(left, FilterOperator.IN, new ValueList(items.toArray(new Expression[0])));
        } else if (acceptWord("LIKE")) {
            predicate = new CompareExpr(left, FilterOperator.LIKE, parseAdditive());
        } else if (acceptWord("BETWEEN")) {
            // Both bounds are read as values, so the AND here is consumed as part of BETWEEN and
            // never taken as a logical AND.
            Expression low = parseAdditive();
            expectWord("AND");
            predicate = new SpecialExpr(left, low, parseAdditive());
        } else if (negated) {
            throw error("IN, LIKE or BETWEEN after NOT");
        } else if (acceptWord("IS")) {
            boolean not = acceptWord("NOT");
            expectWord("NULL");
            return new CompareExpr(left, not ? FilterOperator.IS_NOT_NULL : FilterOperator.IS_NULL, null);
        } else {
            // With no comparison operator the bare value is returned, and callers wrap it through
            // condition when a condition is required.
            FilterOperator op = comparison();
            if (op == null)
                return left;
            predicate = new CompareExpr(left, op, parseAdditive());
        }
        return negated ? new UnaryExpr(predicate) : predicate;
    }

    /**
     * != is matched as <>; the token is consumed only when it matches one of the six operators,
     * otherwise the cursor stays put and null is returned.
     */
    private FilterOperator comparison() {
        if (peek().kind == SYMBOL) {
            String s = peek().text.equals("!=") ? "<>" : peek().text;
            for (FilterOperator op : new FilterOperator[] { FilterOperator.EQUAL, FilterOperator.NOT_EQUAL,
                    FilterOperator.BIGGER, FilterOperator.BIGGER_EQUAL, FilterOperator.SMALLER, FilterOperator.SMALLER_EQUAL }) {
                if (op.symbol.equals(s)) {
                    index++;
                    return op;
                }
            }
        }
        return null;
    }

    /** A value used where a condition is expected becomes a CUSTOM comparison (the value is the condition). */
    private static Expression condition(Expression e) {
        // A value standing alone as a condition is compared with CUSTOM against a typed NULL
        // ValueExpr.
        if (e instanceof BinaryExpr || e instanceof UnaryExpr || e instanceof CompareExpr || e instanceof SpecialExpr)
            return e;
        return new CompareExpr(e, FilterOperator.CUSTOM, new ValueExpr(null, Types.NULL));
    }

    // ---- values: + - || * / %, unary minus, primaries

    private Expression parseAdditive() throws ConnectorException {
        // Operators fold to the left, so a - b - c is (a - b) - c, and || concatenation shares the
        // precedence of + and -.
        Expression left = parseMultiplicative();
        while (peekSymbol("+") || peekSymbol("-") || peekSymbol("||"))
            left = new CompoundExpression(left, next().text, parseMultiplicative());
        return left;
    }

    private Expression parseMultiplicative() throws ConnectorException {
        Expression left = parseUnary();
        while (peekSymbol("*") || peekSymbol("/") || peekSymbol("%"))
            left = new CompoundExpression(left, next().text, parseUnary());
        return left;
    }

    /**
     * Minus on a number literal folds into the literal text: -5 gives "-5" and - -5 gives "5" (a
     * space is needed, since -- starts a comment); any other operand becomes 0 - operand.
     */
    private Expression parseUnary() throws ConnectorException {
        if (acceptSymbol("-")) {
            Expression operand = parseUnary();
            if (operand instanceof ValueExpr && ((ValueExpr) operand).type == Types.NUMERIC && ((ValueExpr) operand).parameter == null) {
                String digits = (String) ((ValueExpr) operand).getValue();
                return new ValueExpr(digits.startsWith("-") ? digits.substring(1) : "-" + digits, Types.NUMERIC);
            }
            return new CompoundExpression(new ValueExpr("0", Types.NUMERIC), "-", operand);
        }
        if (acceptSymbol("+"))
            return parseUnary();
        return parsePrimary();
    }

    private Expression parsePrimary() throws ConnectorException {
        Token t = next();
        switch (t.kind) {
            case STRING:
                return new ValueExpr(t.text, Types.VARCHAR);
            case NUMBER:
                return new ValueExpr(t.text, Types.NUMERIC);
            case PARAM:
                // Each ? is numbered in order from 1, so a = ? AND b = ? gives "1" and "2"; @name
                // keeps its name without the @ and does not advance the counter.
                ValueExpr parameter = new ValueExpr(null, Types.NULL, t.text.equals("?") ? String.valueOf(++positional) : t.text.substring(1));
                parameters.add(parameter);
                return parameter;
            case SYMBOL:
                if (t.text.equals("(")) {
                    // A parenthesized group may hold a full condition, which is how (a OR b) AND c
                    // overrides precedence.
                    Expression e = parseCondition();
                    expectSymbol(")");
                    return e;
                }
                break;
            case IDENT:
            case QUOTED:
                // NULL, TRUE and FALSE are literals only when unquoted; a quoted "NULL" is read as
                // a name, while other unquoted reserved words fail as values.
                if (t.kind == IDENT) {
                    String word = t.text.toUpperCase();
                    if (word.equals("NULL"))
                        return new ValueExpr(null, Types.NULL);
                    if (word.equals("TRUE") || word.equals("FALSE"))
                        return new ValueExpr(word.toLowerCase(), Types.BOOLEAN);
                    if (RESERVED.contains(word))
                        break;
                }
                String name = t.text;
                // Only the last part of a dotted name is kept, so s.fn(x) calls fn and t.Col reads
                // Col; t.* returns all columns, whatever t is.
                while (acceptSymbol(".")) {
                    if (acceptSymbol("*"))
                        return new AllColumnsExpression();
                    name = parseIdentifier();
                }
                if (acceptSymbol("("))
                    return new FunctionCall(name, parseArguments());
                return new FieldRef(name);
            default:
                break;
        }
        throw error("a value, column or function", t);
    }

    /**
     * An argument list is empty, a lone * (as in COUNT(*)), or comma-separated conditions.
     */
    private ArgList<Expression> parseArguments() throws ConnectorException {
        ArgList<Expression> args = new ArgList<Expression>();
        if (acceptSymbol(")"))
            return args;
        if (acceptSymbol("*")) {
            args.add(new AllColumnsExpression());
        } else {
            do {
                args.add(parseCondition());
            } while (acceptSymbol(","));
        }
        expectSymbol(")");
        return args;
    }

    // ---- names

    private TableNode parseTableName() throws ConnectorException {
        // A name of one to three parts is filled from the right: a.b.c gives (a, b, c), b.c gives
        // (null, b, c) and c gives (null, null, c).
        List<String> parts = new ArrayList<String>();
        do {
            parts.add(parseIdentifier());
        } while (acceptSymbol("."));
        if (parts.size() > 3)
            throw error("a table name of at most three parts");
        int n = parts.size();
        return new TableNode(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
    }

    /** A name that may be qualified (t.Name); the last part is returned. */
    private String parseQualifiedName() throws ConnectorException {
        String name = parseIdentifier();
        while (acceptSymbol("."))
            name = parseIdentifier();
        return name;
    }

    /**
     * Quoted names are taken as written; unquoted ones must not be reserved words.
     */
    private String parseIdentifier() throws ConnectorException {
        Token t = peek();
        if (t.kind == QUOTED || (t.kind == IDENT && !RESERVED.contains(t.text.toUpperCase()))) {
            index++;
            return t.text;
        }
        throw error("a name");
    }

    /** [AS] alias, or null. */
    private String parseAlias() throws ConnectorException {
        // After AS a name is required; without AS only a non-reserved word counts, which keeps
        // SELECT a FROM t from taking FROM as the alias of a.
        if (acceptWord("AS"))
            return parseIdentifier();
        Token t = peek();
        if (t.kind == QUOTED || (t.kind == IDENT && !RESERVED.contains(t.text.toUpperCase()))) {
            index++;
            return t.text;
        }
        return null;
    }

    // ---- tokens

    private Token peek() {
        return tokens.get(index);
    }

    /**
     * The cursor never moves past END, so repeated reads at the end keep returning END.
     */
    private Token next() {
        Token t = tokens.get(index);
        if (t.kind != END)
            index++;
        return t;
    }

    /**
     * Only valid right after a token has been consumed, i.e. index above zero.
     */
    private Token previous() {
        return tokens.get(index - 1);
    }

    private boolean peekSymbol(String s) {
        return peek().kind == SYMBOL && peek().text.equals(s);
    }

    private boolean acceptSymbol(String s) {
        if (!peekSymbol(s))
            return false;
        index++;
        return true;
    }

    private void expectSymbol(String s) throws ConnectorException {
        if (!acceptSymbol(s))
            throw error("'" + s + "'");
    }

    /**
     * Keywords match only unquoted identifiers, ignoring case, so a quoted "WHERE" is never taken
     * as a keyword.
     */
    private boolean acceptWord(String word) {
        if (peek().kind != IDENT || !peek().text.equalsIgnoreCase(word))
            return false;
        index++;
        return true;
    }

    private void expectWord(String word) throws ConnectorException {
        if (!acceptWord(word))
            throw error(word);
    }

    private ConnectorException error(String expected) {
        return error(expected, peek());
    }

    /**
     * The reported position is 1-based, and END is shown as the end of the statement instead of as
     * its empty text.
     */
    private static ConnectorException error(String expected, Token found) {
        String text = found.kind == END ? "the end of the statement" : "'" + found.text + "'";
        return ErrorFactory.create(393217, ErrorSource.SQL, "Malformed SQL statement: expected {0} but found {1} at position {2}.",
                expected, text, found.pos + 1);
    }

    private static List<Token> tokenize(String sql) throws ConnectorException {
        List<Token> list = new ArrayList<Token>();
        int i = 0;
        // A null string gives only the END token, so parse then reports that it found the end
        // where it expected a statement keyword.
        int n = sql == null ? 0 : sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n')
                    i++;
            } else if (c == '\'' || c == '"' || c == '`' || c == '[') {
                // Single quotes make a string; double quotes, backticks and brackets make a quoted
                // name. A doubled closing quote stands for one, so 'it''s' reads it's, but a
                // bracketed name ends at its first ].
                char close = c == '[' ? ']' : c;
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    if (i >= n)
                        throw error("the closing " + close, new Token(END, "", start));
                    char d = sql.charAt(i++);
                    if (d == close) {
                        if (close != ']' && i < n && sql.charAt(i) == close) {
                            sb.append(d);
                            i++;
                            continue;
                        }
                        break;
                    }
                    sb.append(d);
                }
                list.add(new Token(c == '\'' ? STRING : QUOTED, sb.toString(), start));
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
                    i++;
                if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                    int e = i + 1;
                    if (e < n && (sql.charAt(e) == '+' || sql.charAt(e) == '-'))
                        e++;
                    if (e < n && Character.isDigit(sql.charAt(e))) {
                        i = e;
                        while (i < n && Character.isDigit(sql.charAt(i)))
                            i++;
                    }
                }
                try {
                    new java.math.BigDecimal(sql.substring(start, i));
                } catch (NumberFormatException e) {
                    throw error("a number", new Token(NUMBER, sql.substring(start, i), start));
                }
                list.add(new Token(NUMBER, sql.substring(start, i), start));
            } else if (Character.isLetter(c) || c == '_') {
                // After the first character, names may also hold digits, _, $ and #.
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#".indexOf(sql.charAt(i)) >= 0))
                    i++;
                list.add(new Token(IDENT, sql.substring(start, i), start));
            } else if (c == '?') {
                list.add(new Token(PARAM, "?", i++));
            } else if (c == '@') {
                // @ must be followed by at least one letter, digit or underscore.
                i++;
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'))
                    i++;
                if (i == start + 1)
                    throw error("a parameter name after @", new Token(SYMBOL, "@", start));
                list.add(new Token(PARAM, sql.substring(start, i), start));
            } else {
                // Two-character operators are tried first, so <= is one token and not < then =.
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||")) {
                    list.add(new Token(SYMBOL, two, i));
                    i += 2;
                } else if ("=<>+-*/%(),.;".indexOf(c) >= 0) {
                    list.add(new Token(SYMBOL, String.valueOf(c), i++));
                } else {
                    throw error("a valid character", new Token(SYMBOL, String.valueOf(c), i));
                }
            }
        }
        // END sits at offset n, one past the last character.
        list.add(new Token(END, "", n));
        return list;
    }
}
