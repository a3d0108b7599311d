/*
 * Tests check parts of the query machinery in isolation: a query handler paging planned rows,
 * TemplateSplitter turning one JSON text column into rows, WildcardRange text, and how
 * ExpressionList and ExpressionGroup combine operands. split() wraps the JSON in a one-row result
 * set and runs the splitter with a path and column tokens. It renders each row's values joined by
 * "|", so a missing value appears as null.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Paging, JSON splitting, grammar-node text and expression precedence. */
class QueryPartsTest {

    private static ResultSet column(String value) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[] {value});
        ResultSet rs = new ResultSetImpl(new ColumnInfo[] {new ColumnInfo("doc", "string")}, rows);
        // The splitter reads the current row, so the set is moved onto its only row first.
        rs.next();
        return rs;
    }

    private static List<String> split(String value, String path, String... columns) throws Exception {
        ArgList<Token> tokens = new ArgList<>();
        for (String c : columns) tokens.add(new Token(c));
        TemplateSplitter cursor = new TemplateSplitter(column(value), 0, new MatchFormat(path, tokens));
        List<String> out = new ArrayList<>();
        while (cursor.next()) {
            StringBuilder row = new StringBuilder();
            // StringBuilder.append renders a null value as "null".
            for (String c : columns) row.append(row.length() > 0 ? "|" : "").append(cursor.getColumnValue(c));
            out.add(row.toString());
        }
        return out;
    }

    @Test
    void salesloftQueryHandlerPagesThePlannedRows() throws Exception {
        List<Object[]> rows = new ArrayList<>();
        for (int i = 1; i <= 5; i++) rows.add(new Object[] {"r" + i});
        Partition partition = new Partition(new ColumnInfo[] {new ColumnInfo("id", "string")}, rows);
        Statement statement = new Statement(Arrays.asList(new PlanEntry("id", partition, 0)), partition, null, null);
        ResultSet page = new SalesloftQueryHandler(new MapConfig(16), new QueryOptions(), statement)
                .execute(new QueryItem<MapConfig>(new PagingInfo(2, 3)));
        List<Object> ids = new ArrayList<>();
        while (page.next()) ids.add(page.getValue(0));
        // Only r4 and r5 of the five planned rows come back for this paging.
        assertEquals(Arrays.asList("r4", "r5"), ids);
    }

    @Test
    void templateSplitterCutsAnArrayIntoRows() throws Exception {
        // Bob's "NAME" key still fills the name column, and his missing "ok" gives null.
        assertEquals(Arrays.asList("Ann|3|true", "Bob|null|null"),
                split("{\"items\":[{\"name\":\"Ann\",\"qty\":3,\"ok\":true},{\"NAME\":\"Bob\",\"qty\":null}]}",
                        "$.items", "name", "qty", "ok"));
        // An object is one row; the whole value is read when the path is empty.
        assertEquals(Arrays.asList("a \"b\"|1"), split("{\"x\":\"a \\\"b\\\"\",\"y\":1}", "", "x", "y"));
        // An array of scalars: each element is the "##value" column.
        assertEquals(Arrays.asList("1", "two"), split("[1,\"two\"]", "$", "##value"));
    }

    @Test
    void templateSplitterGivesOneEmptyRowForABlankValueOrNoEntries() throws Exception {
        // A value of only whitespace still yields a row, with every column null.
        assertEquals(Arrays.asList("null"), split(" ", "$", "name"));
        assertEquals(Arrays.asList("null"), split("{\"a\":[]}", "$.a", "name"));
    }

    @Test
    void wildcardRangeTakesItsTextFromTokenOrChild() {
        WildcardRange range = new WildcardRange();
        // With no token and no child, the text is empty.
        assertEquals("", range.getText());
        GrammarNode child = new GrammarNode();
        child.setText("name");
        range.addChild(child);
        range.setRange(0, 5);
        // toString shows the child's text and the range bounds.
        assertEquals("{ name[0,5] }", range.toString());
        range.addToken(new Token("id"));
        // Once a token is added, the text comes from it rather than from the child.
        assertEquals("id", range.getText());
    }

    private static Operand n(String op, int v) {
        return new Operand(op, v);
    }

    @Test
    void expressionGroupWorksLeftToRightAndKeepsNestedGroups() {
        ExpressionList list = new ExpressionList(false, "", n("", 2), n("+", 3), n("*", 4), n("-", 6), n("/", 3));
        // The list applies precedence: 3 * 4 and 6 / 3 come first, so 2 + 12 - 2 = 12.
        assertEquals(12, list.evaluate(new EvalContext(), null));
        ExpressionGroup group = new ExpressionGroup();
        group.addOperand(n("", 2));
        group.addOperand(n("+", 3));
        group.addOperand(n("*", 4));
        // The group goes strictly left to right: (2 + 3) * 4 = 20, where precedence would give 14.
        assertEquals(20, group.evaluate(new EvalContext(), null));
        // 1 + 10 - (2 + 3) * 2: the nested group is one operand under the operator it follows.
        ExpressionGroup inner = new ExpressionGroup();
        inner.addOperand(n("-", 2));
        inner.addOperand(n("+", 3));
        ExpressionList outer = new ExpressionList(false, "", n("", 1), n("+", 10), inner, n("*", 2));
        // The group's first operand carries the minus that joins it to the list. Inside, the group
        // sums to 5; then 5 * 2 = 10 binds first, and 1 + 10 - 10 = 1.
        assertEquals(1, outer.evaluate(new EvalContext(), null));
    }
}
