/*
 * Each database test runs one round trip against a live connection. roundTrip creates the tables,
 * and change turns each row change into a RowFilter. write renders the filter through a SqlBuilder
 * and binds its parameters with the driver's adaptValue and mapType. select parses plain SQL with
 * QueryParser and has the driver render it again for its own dialect. The in-memory Derby and
 * SQLite cases always run, while the MariaDB and PostgreSQL cases are skipped rather than failed
 * when their variable is unset. The remaining tests need no connection and compare rendered SQL
 * text or error messages.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * Cache databases through DatabaseDriver (driver and dialect by JDBC class name) and
 * RowFilter (row changes as INSERT, UPDATE, DELETE and upserts). MariaDB and PostgreSQL run when
 * CACHE_TEST_MARIADB_URL / CACHE_TEST_POSTGRES_URL name a database.
 */
class CacheDatabaseTest {

    @Test
    void derby() throws Exception {
        // With create=true Derby makes the in-memory database on first use, and it lasts while the
        // JVM runs; roundTrip drops the tables first, so a second run in the same JVM still starts
        // empty.
        roundTrip("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:cache;create=true");
    }

    @Test
    void sqlite() throws Exception {
        // An SQLite ":memory:" database lives only as long as its connection, so every call starts
        // with no tables.
        roundTrip("org.sqlite.JDBC", "jdbc:sqlite::memory:");
    }

    @Test
    void mariaDb() throws Exception {
        String url = System.getenv("CACHE_TEST_MARIADB_URL");
        // assumeTrue aborts the test as skipped, not failed, when the variable is missing.
        assumeTrue(url != null, "CACHE_TEST_MARIADB_URL is not set");
        roundTrip("org.mariadb.jdbc.Driver", url);
    }

    @Test
    void postgres() throws Exception {
        String url = System.getenv("CACHE_TEST_POSTGRES_URL");
        assumeTrue(url != null, "CACHE_TEST_POSTGRES_URL is not set");
        roundTrip("org.postgresql.Driver", url);
    }

    /** Creates a table, inserts four rows, updates one, upserts one in place, deletes one, reads back. */
    private static void roundTrip(String driverClass, String url) throws Exception {
        // Despite its name, forConnectionString is given the JDBC driver class name here, and the
        // driver and dialect are chosen from it.
        DatabaseDriver driver = DatabaseDriver.forConnectionString(driverClass);
        // Try-with-resources closes the statement before the connection, even when an assertion
        // fails.
        try (Connection c = driver.connect(url, null, new Properties()); Statement st = c.createStatement()) {
            // Names are created quoted in upper case, so the plain ITEMS and NAME in the later
            // SELECTs must come out quoted the same way when renderSql rewrites them.
            String table = driver.quoteName("ITEMS");
            String batch = driver.quoteName("ITEMS_BATCH");
            for (String t : new String[] { table, batch }) {
                // Dropping first lets a persistent MariaDB or PostgreSQL database, or a reused
                // Derby one, start empty; the SQLException for a table that does not exist yet is
                // ignored.
                try {
                    st.execute("DROP TABLE " + t);
                } catch (SQLException e) {
                    // not there yet
                }
                // ID is the primary key, so the MERGE and the upsert have a key to match row 3 on;
                // a second plain insert of ID 3 would be rejected.
                st.execute("CREATE TABLE " + t + " (" + driver.quoteName("ID") + " INT PRIMARY KEY, " + driver.quoteName("NAME") + " VARCHAR(40))");
            }
            // With no before row, change renders an INSERT of the after columns, giving rows n1 to
            // n4.
            for (int id = 1; id <= 4; id++)
                write(c, driver, change("ITEMS", null, row(id, "n" + id), false));
            // Before becomes the WHERE conditions and after the SET values, so this is an UPDATE
            // of row 2 to "two".
            write(c, driver, change("ITEMS", row(2, "n2"), row(2, "two"), false));
            // With only a before row the change is a DELETE matching both ID 4 and "n4".
            write(c, driver, change("ITEMS", row(4, "n4"), null, false));

            // Row 3 upserted in place: a MERGE from a batch table where the driver writes one,
            // otherwise the dialect's upsert.
            String merge = driver.formatStatement(table, batch, Arrays.asList("ID", "NAME"), new int[] { 0 });
            if (merge != null) {
                // Row 3 is staged in ITEMS_BATCH, and then the MERGE copies it over the existing
                // row.
                write(c, driver, change("ITEMS_BATCH", null, row(3, "three"), false));
                st.execute(merge);
            } else {
                // useUpdate with only an after row asks the dialect for an upsert, which must
                // overwrite row 3 rather than add a second one.
                write(c, driver, change("ITEMS", null, row(3, "three"), true));
            }

            // Expected state: row 1 untouched, row 2 updated, row 3 replaced and row 4 gone.
            assertEquals(Arrays.asList("n1", "two", "three"), select(c, driver, "SELECT NAME FROM ITEMS ORDER BY ID"));
            // The paging is written once in LIMIT/OFFSET form and left to renderSql to translate;
            // OFFSET 1 skips "n1" and LIMIT 2 keeps the other two.
            assertEquals(Arrays.asList("two", "three"), select(c, driver, "SELECT NAME FROM ITEMS ORDER BY ID LIMIT 2 OFFSET 1"));
        }
    }

    private static ColumnValue[] row(int id, String name) {
        // Values travel as strings with a java.sql.Types code; write converts them at bind time
        // through adaptValue.
        return new ColumnValue[] { new ColumnValue("ID", String.valueOf(id), Types.INTEGER), new ColumnValue("NAME", name, Types.VARCHAR) };
    }

    /**
     * Conditions come only from before and assignments only from after; when both are null the
     * filter has neither, which render rejects.
     */
    private static RowFilter change(String table, ColumnValue[] before, ColumnValue[] after, boolean upsert) {
        RowFilter filter = new ElementList().addItem();
        filter.tableName = table;
        filter.useUpdate = upsert;
        if (before != null)
            filter.conditions.addAll(Arrays.asList(before));
        if (after != null)
            filter.assignments.addAll(Arrays.asList(after));
        return filter;
    }

    private static void write(Connection c, DatabaseDriver driver, RowFilter filter) throws Exception {
        // A driver with no dialect falls back to the builder named "Sqlite"; the driver's settings
        // are copied onto the builder before rendering.
        SqlBuilder builder = driver.getSqlDialect() == null ? SqlBuilder.forDialectName("Sqlite") : SqlBuilder.forDialect(driver.getSqlDialect());
        builder.setSettings(driver.getSettings());
        // render fills filter.parameters in placeholder order, so it must run before the binding
        // loop reads that list.
        try (PreparedStatement ps = c.prepareStatement(filter.render(builder))) {
            for (int i = 0; i < filter.parameters.size(); i++) {
                ColumnValue p = filter.parameters.get(i);
                // JDBC parameter indexes start at 1, hence i + 1; mapType supplies the target SQL
                // type for the converted value.
                ps.setObject(i + 1, driver.adaptValue(p.value, p.type), driver.mapType(p.type));
            }
            // Requiring at least one affected row makes an UPDATE or DELETE whose conditions
            // matched nothing fail the test.
            assertTrue(ps.executeUpdate() > 0);
        }
    }

    private static List<String> select(Connection c, DatabaseDriver driver, String sql) throws Exception {
        // The cast assumes the parsed statement is a SELECT query.
        Query query = (Query) new QueryParser().parse(sql);
        List<String> names = new ArrayList<String>();
        // Only the first column of each row is collected, in the order the query returns them.
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(driver.renderSql(new QueryContext(query, null, sql)))) {
            while (rs.next())
                names.add(rs.getString(1));
        }
        return names;
    }

    @Test
    void driverAndDialectFollowTheClassName() throws Exception {
        // The input covers an alias, an IN list, NOT LIKE with a doubled quote, ORDER BY and LIMIT
        // with OFFSET.
        String sql = "SELECT Name AS n FROM People WHERE Id IN (1, 2) AND NOT Name LIKE 'O''B%' ORDER BY Name DESC LIMIT 5 OFFSET 10";
        // %1$s and %2$s are each dialect's opening and closing identifier quotes, and %% gives a
        // literal percent sign; the expected form wraps the whole condition and the negated LIKE
        // in parentheses.
        String where = " WHERE (%1$sId%2$s IN (1, 2) AND NOT (%1$sName%2$s LIKE 'O''B%%')) ORDER BY %1$sName%2$s DESC";
        String head = "SELECT %1$sName%2$s AS %1$sn%2$s FROM %1$sPeople%2$s" + where;
        // MariaDB, matched here in upper case, keeps LIMIT/OFFSET with backticks, and Derby turns
        // it into OFFSET/FETCH. DB2, SQL Server and an unknown class keep no paging clause at all,
        // and SQL Server uses brackets.
        String[][] cases = {
            { "ORG.MARIADB.JDBC.DRIVER", String.format(head, "`", "`") + " LIMIT 5 OFFSET 10" },
            { "org.apache.derby.jdbc.ClientDriver", String.format(head, "\"", "\"") + " OFFSET 10 ROWS FETCH NEXT 5 ROWS ONLY" },
            { "com.ibm.db2.jcc.DB2Driver", String.format(head, "\"", "\"") },
            { "com.microsoft.sqlserver.jdbc.SQLServerDriver", String.format(head, "[", "]") },
            { "org.example.UnknownDriver", String.format(head, "\"", "\"") },
        };
        Query query = (Query) new QueryParser().parse(sql);
        for (String[] c : cases)
            assertEquals(c[1], DatabaseDriver.forConnectionString(c[0]).renderSql(new QueryContext(query, null, sql)), c[0]);
        // An unknown class name is still kept as the class to load, which connectErrors relies on.
        assertEquals("org.example.UnknownDriver", DatabaseDriver.forConnectionString("org.example.UnknownDriver").getDriverClassName());
    }

    @Test
    void db2UpsertIsOneMerge() throws Exception {
        DatabaseDriver db2 = DatabaseDriver.forConnectionString("com.ibm.db2.jcc.DB2Driver");
        List<String> cols = Arrays.asList("id", "name");
        // With ID as the only key, ON compares ID, a match updates the non-key column and a miss
        // inserts the source row; the table names stay unquoted.
        assertEquals("MERGE INTO T AS A USING B AS B ON (A.\"id\"=B.\"id\") WHEN MATCHED THEN UPDATE SET A.\"name\"=B.\"name\""
                + " WHEN NOT MATCHED THEN INSERT (\"id\",\"name\") VALUES (B.\"id\",B.\"name\");", db2.formatStatement("T", "B", cols, new int[] { 0 }));
        // When every column is a key nothing is left to update, so the WHEN MATCHED branch is left
        // out and ON compares both columns.
        assertEquals("MERGE INTO T AS A USING B AS B ON (A.\"id\"=B.\"id\" AND A.\"name\"=B.\"name\")"
                + " WHEN NOT MATCHED THEN INSERT (\"id\",\"name\") VALUES (B.\"id\",B.\"name\");", db2.formatStatement("T", "B", cols, new int[] { 0, 1 }));
    }

    @Test
    void rowFilterStatements() throws Exception {
        RowFilter update = change("T", new ColumnValue[] { new ColumnValue("ID", "1", Types.INTEGER) }, null, false);
        // A name and a value wrapped in double quotes come out as the plain "A" and the parameter
        // x, not quoted twice.
        update.assignments.add(new ColumnValue("\"A\"", "\"x\"", Types.VARCHAR));
        // An assignment that sets ID to the value it is matched on is left out of SET.
        update.assignments.add(new ColumnValue("ID", "1", Types.INTEGER));
        update.assignments.add(new ColumnValue("B", "y", Types.VARCHAR));
        // Placeholders are numbered in render order: SET values first, then the WHERE value.
        assertEquals("UPDATE \"T\" SET \"A\" = @_0, \"B\" = @_1 WHERE \"ID\" = @_2", update.render());
        assertEquals(Arrays.asList("x", "y", "1"), Arrays.asList(update.parameters.get(0).value, update.parameters.get(1).value, update.parameters.get(2).value));

        RowFilter delete = change("t", row(1, "a"), null, false);
        // With qualified set, the schema is prefixed to the table; two conditions are joined by
        // AND inside parentheses.
        delete.qualified = true;
        delete.schemaName = "s";
        assertEquals("DELETE FROM \"s\".\"t\" WHERE (\"ID\" = @_0 AND \"NAME\" = @_1)", delete.render());

        RowFilter upsert = change("T", row(1, "a"), row(1, "b"), true);
        // The UPSERT lists only the after columns; the before row adds nothing to it.
        assertEquals("UPSERT INTO \"T\" (\"ID\", \"NAME\") VALUES (@_0, @_1)", upsert.render());
        // With the PostgreSQL dialect, an upsert that has no before row fails with
        // DriverException.
        assertThrows(DriverException.class, () -> change("T", null, row(1, "b"), true).render(SqlBuilder.forDialectName("PostgreSQL")));

        // A filter with neither row fails with ConnectorException.
        ConnectorException none = assertThrows(ConnectorException.class, () -> new RowFilter().render());
        assertTrue(none.getMessage().contains("either 'after' or 'before' must be present"));
    }

    @Test
    void connectErrors() throws Exception {
        DatabaseDriver sqlite = DatabaseDriver.forConnectionString("org.sqlite.JDBC");
        // The empty string is rejected with the driver class prefixed in brackets.
        SQLException empty = assertThrows(DriverException.class, () -> sqlite.connect("", null, new Properties()));
        assertEquals("[org.sqlite.JDBC]: The connection string cannot be empty", empty.getMessage());
        DatabaseDriver missing = DatabaseDriver.forConnectionString("org.example.MissingDriver");
        // For a class that is not on the class path, the full message is passed along so that a
        // failure shows it.
        SQLException load = assertThrows(DriverException.class, () -> missing.connect("jdbc:x:", null, new Properties()));
        assertTrue(load.getMessage().startsWith("Unable to load the appropriate driver [org.example.MissingDriver]."), load.getMessage());
    }
}
