/*
 * Tests run the parser, filter pushdown and in-memory evaluator on plain objects, without a
 * connection. people() gives a table whose Id takes =, whose Name takes = and IN, and whose Title
 * has no filter support. With it, each test can see which conditions FilterPushdown moves into a
 * URL and which it leaves in getUnsupported() for the engine. run() feeds rows as maps to
 * ExpressionEvaluator.execute and keeps the first value of each result row, so expected lists read
 * as one column.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class QueryModelTest {

    /**
     * Properties come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
     * properties[i + 1].
     */
    private static ColumnInfo column(String name, String type, String... properties) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < properties.length; i += 2)
            map.put(properties[i], properties[i + 1]);
        return ColumnInfo.withProperties(new ColumnInfo(name, type), map);
    }

    private static TableDefinition people() {
        return new TableDefinition(new TableInfo(null, null, "People", "TABLE", 0, "", null), new ColumnInfo[] {
            column("Id", "int", "other:internalname", "id", "other:filterable", "true", "other:supportedoperators", "="),
            column("Name", "string", "other:internalname", "first_name", "other:filterable", "true", "other:supportedoperators", "=,IN"),
            column("Title", "string", "other:internalname", "title") });
    }

    private static Query parse(String sql) throws ConnectorException {
        return (Query) new QueryParser().parse(sql);
    }

    @Test
    void selectIsParsedAndPushedWhereTheColumnAllows() throws Exception {
        SelectQuery q = (SelectQuery) parse("SELECT Id, p.Name AS n FROM [People] p "
                + "WHERE Id = ? AND Name = 'Ann' AND Title LIKE 'CEO%' ORDER BY Name DESC LIMIT 10 OFFSET 5");
        assertEquals("People", q.getInfo().getTable().getName());
        assertEquals("n", q.getColumns().get(1).getAlias());
        assertEquals(SortOrder.Desc, q.getOrderBy().get(0).getDirection());

        FilterPushdown pushdown = new FilterPushdown(q, people());
        // Parameters are keyed by position as text, "1" for the first ?.
        pushdown.setParameters(Map.of("1", 7));
        pushdown.convert();
        // Id = 7 and Name = 'Ann' are pushed; only Title LIKE, on a column without filter support,
        // stays with the engine.
        assertEquals(1, pushdown.getUnsupported().size());
        assertEquals(FilterOperator.LIKE, ((CompareExpr) pushdown.getUnsupported().get(0).item).getOperator());
        // Id fills the {id} slot of the first template, and first_name, Name's internal name,
        // becomes the query string.
        assertEquals("people/7?first_name=Ann", FilterPushdown.buildWhere(pushdown.getFilterMap(),
                new String[] { "people/{id}", "people" }, true, true, true));
    }

    @Test
    void orAndNegatedComparisonsStayWithTheEngine() throws Exception {
        FilterPushdown pushdown = new FilterPushdown(parse("SELECT * FROM People WHERE NOT Id = 3 AND (Name = 'a' OR Name = 'b')"), people());
        pushdown.convert();
        // NOT and OR are left whole even on filterable columns, so nothing is pushed.
        assertTrue(pushdown.getFilterMap().isEmpty());
        assertEquals(3, pushdown.getUnsupported().size());
    }

    @Test
    void writesAndProceduresCarryTheirColumnsAndValues() throws Exception {
        Query insert = parse("INSERT INTO People (Name, Id) VALUES ('a', 1), (@n, 2)");
        assertEquals(QueryType.INSERT, insert.getType());
        // Two VALUES rows make the insert a batch.
        assertTrue(ConfigParser.isBatch(insert));

        Query exec = parse("EXEC CreateActivity @Type = 'call', Note = 'x';");
        assertEquals("CreateActivity", new QueryContext(exec, null, null).getTarget().getName());
        // Parameter names are stored without the @, whether or not the statement writes one.
        assertEquals("Type", exec.getColumns().get(0).getName());

        FilterPushdown update = new FilterPushdown(parse("UPDATE People SET Name = 'b' WHERE Id = 5"), people());
        update.convert();
        // The SET value is keyed by the lowercased column name, not by the internal name
        // first_name.
        assertEquals("b", ((FilterValue) update.getFieldMap().get("name")).getValue());
        // With only Id in the WHERE, the path template is filled and no query string follows.
        assertEquals("people/5", FilterPushdown.buildWhere(update.getFilterMap(), new String[] { "people/{id}", "people" }, true, true, true));
    }

    private static Map<String, Object> row(Object id, Object name) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        // These keys differ in case from the columns Id and Name, and the results show the
        // evaluator still finds them.
        row.put("NAME", name);
        return row;
    }

    private static List<Object> run(String sql, List<Map<String, Object>> rows) throws Exception {
        List<Object> first = new ArrayList<>();
        for (Object[] r : ExpressionEvaluator.execute((SelectQuery) parse(sql), rows, new ColumnInfo[] { new ColumnInfo("Id", "int"), new ColumnInfo("Name", "string") }))
            first.add(r[0]);
        return first;
    }

    @Test
    void engineAppliesNullLogicLikeInOrderAndPaging() throws Exception {
        // Row 2 has a null Name and row 4 a null Id.
        List<Map<String, Object>> rows = List.of(row("1", "Ann"), row("2", null), row("3", "bob"), row(null, "Abe"));
        // an unknown condition rejects the row, OR with a true side is true
        assertEquals(List.of("1"), run("SELECT Id FROM P WHERE Name = NULL OR Id = 1", rows));
        // NOT of an unknown condition is still unknown, so every row is rejected.
        assertEquals(List.of(), run("SELECT Id FROM P WHERE NOT (Name = NULL)", rows));
        // LIKE ignores case, _ is one character
        assertEquals(List.of("1", "3"), run("SELECT Id FROM P WHERE Name LIKE '_n%' OR Name LIKE 'B%'", rows));
        // IN with a null item: no match is unknown, so NOT IN matches nothing
        assertEquals(List.of("1"), run("SELECT Id FROM P WHERE Id IN (1, NULL)", rows));
        assertEquals(List.of(), run("SELECT Id FROM P WHERE Id NOT IN (1, NULL)", rows));
        // nulls first ascending, last descending; an alias can be sorted on; OFFSET before LIMIT
        assertEquals(Arrays.asList(null, "Abe", "Ann"), run("SELECT Name FROM P ORDER BY Name LIMIT 3", rows));
        // Descending gives bob, Ann, Abe, null; OFFSET 1 skips bob and LIMIT 2 keeps Ann and Abe.
        assertEquals(List.of("Ann", "Abe"), run("SELECT Name AS n FROM P ORDER BY n DESC LIMIT 2 OFFSET 1", rows));
        // text against a number compares as numbers; COUNT(*) counts what WHERE keeps
        assertEquals(List.of("3"), run("SELECT Id FROM P WHERE Id > 2", rows));
        // Three rows have an Id of at least 1; the row with a null Id is not counted.
        assertEquals(List.of(3), run("SELECT COUNT(*) FROM P WHERE Id >= 1", rows));
        // * expands to the given column names, COUNT(*) is labelled COUNT, and the unnamed 1 + 1
        // gets EXPR4, matching its place among the labels.
        assertEquals(List.of("Id", "Name", "COUNT", "EXPR4"), List.of(ExpressionEvaluator.getColumnLabels(
                (SelectQuery) parse("SELECT *, COUNT(*), 1 + 1 FROM P"), new String[] { "Id", "Name" })));
    }

    @Test
    void datesCompareAsInstantsAcrossOffsets() throws Exception {
        Expression after = parse("SELECT * FROM P WHERE UpdatedAt > '2024-01-01T00:30:00Z'").getCondition();
        // 23:00 at -02:00 on 31 December is 01:00 UTC on 1 January, which is after 00:30 UTC.
        assertTrue(ExpressionEvaluator.matches(after, Map.of("UpdatedAt", "2023-12-31T23:00:00.000-02:00")));
        // A bare date does not count as later than the given instant.
        assertTrue(!ExpressionEvaluator.matches(after, Map.of("UpdatedAt", "2024-01-01")));
    }

    @Test
    void malformedStatementsFailWithAClearMessage() {
        ConnectorException e = assertThrows(ConnectorException.class, () -> parse("SELECT Id FROM People WHERE"));
        assertTrue(e.getMessage().contains("expected a value, column or function but found the end of the statement"), e.getMessage());
        // The string literal is never closed.
        assertThrows(ConnectorException.class, () -> parse("SELECT 'abc FROM People"));
        // The VALUES row has one value for two columns.
        assertThrows(ConnectorException.class, () -> parse("INSERT INTO People (Name, Id) VALUES ('a')"));
        assertThrows(ConnectorException.class, () -> parse("SELECT Id FROM People WHERE Id NOT = 1"));
        // Parsing succeeds; the unbound ? fails only when parameters are bound.
        assertThrows(ConnectorException.class, () -> parse("SELECT Id FROM People WHERE Id = ?").bindParameters(Map.of()));
    }
}
