/*
 * Tests that the driver's INFORMATION_SCHEMA system tables, mysql.user and DatabaseMetaData give
 * matching answers over JDBC, and that the CreateSchema procedure writes a table file into
 * Location that later connections read. Each JDBC test opens a connection with connect against the
 * server at base, turns results into lists of "|"-joined strings with rows or query, and compares
 * those lists. The cache test compares snapshots from requests() before and after repeated
 * metadata calls to see whether a request was sent. The last two tests drive CachingSchemaDelegate
 * and ConstraintMap directly, counting source reads through a dynamic proxy.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** System tables, DatabaseMetaData and CreateSchema through JDBC against the stand-in API in stubs/. */
class InformationSchemaTest extends StandInTestBase {



    /**
     * The fixed prefix selects API key authentication and points URL at the server from the base
     * class; properties adds further settings and may be empty.
     */
    static Connection connect(String properties) throws SQLException {
        return DriverManager.getConnection("jdbc:salesloft:AuthScheme=APIKey;APIKey=k;URL=" + base + ";" + properties);
    }

    /** The values of the columns of each row, joined with "|". */
    static List<String> rows(ResultSet rs, String... columns) throws SQLException {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            // The separator is skipped only before the first column, so values "1" and "a" give
            // "1|a"; a SQL NULL becomes the text "null", because StringBuilder.append writes that
            // for a null String.
            for (String column : columns) row.append(row.length() == 0 ? "" : "|").append(rs.getString(column));
            rows.add(row.toString());
        }
        // The result set is closed here, so callers must pass a freshly executed result and not
        // read it again; the statement that produced it stays open.
        rs.close();
        return rows;
    }

    static List<String> query(Connection c, String sql, String... columns) throws SQLException {
        return rows(c.createStatement().executeQuery(sql), columns);
    }

    @Test
    void tablesListsTheCatalogAndTheSavedViewsAsGetTablesDoes() throws Exception {
        try (Connection c = connect("")) {
            List<String> tables = query(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES", "TABLE_NAME");
            // Names starting with FILTER_ are set aside, and the rest must be exactly the
            // catalog's table names; both sides are sorted sets, so order and duplicates don't
            // matter.
            assertEquals(new TreeSet<>(SalesloftEntityCatalog.getTables().keySet()),
                    new TreeSet<>(tables.stream().filter(t -> !t.startsWith("FILTER_")).toList()));
            // On failure the message shows the whole list.
            assertTrue(tables.size() > 62, tables.toString());
            assertEquals(new TreeSet<>(tables), new TreeSet<>(rows(c.getMetaData().getTables(null, null, null, null), "TABLE_NAME")));
            // The catalog argument matches regardless of case: the lower-cased name still finds
            // People, and TABLE_CAT reports the catalog as the connection spells it.
            assertEquals(List.of(c.getCatalog()), rows(c.getMetaData().getTables(c.getCatalog().toLowerCase(), null, "People", null), "TABLE_CAT"));
            // An unknown catalog yields an empty result, not an exception.
            assertEquals(List.of(), rows(c.getMetaData().getTables("NoSuchCatalog", null, "%", null), "TABLE_NAME"));
        }
    }

    @Test
    void aSecondTableOrColumnListIsAnsweredFromTheCatalogCacheUntilItExpires() throws Exception {
        try (Connection c = connect("")) {
            rows(c.getMetaData().getColumns(null, null, "People", null), "COLUMN_NAME");
            // Equal snapshots before and after show that neither the second getColumns nor the
            // INFORMATION_SCHEMA.COLUMNS query sent a request.
            String seen = requests();
            rows(c.getMetaData().getColumns(null, null, "People", null), "COLUMN_NAME");
            query(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'People'", "COLUMN_NAME");
            assertEquals(seen, requests());
        }
        // With SchemaCacheDuration=0 an entry expires once any time has passed since it was
        // stored; the 5 ms sleep makes sure it has, so the second getTables must send a request
        // again.
        try (Connection c = connect("SchemaCacheDuration=0")) {
            rows(c.getMetaData().getTables(null, null, "People", null), "TABLE_NAME");
            String seen = requests();
            Thread.sleep(5);
            rows(c.getMetaData().getTables(null, null, "People", null), "TABLE_NAME");
            assertNotEquals(seen, requests());
        }
    }

    @Test
    void proceduresAndTheirColumnsComeFromTheProcedureSchemaFiles() throws Exception {
        try (Connection c = connect("")) {
            assertTrue(rows(c.getMetaData().getProcedures(null, null, null), "PROCEDURE_NAME").containsAll(List.of("CreateActivity", "CreateSchema", "GetCallerIds")));
            // GetCaller% is a LIKE pattern that matches only GetCallerIds here; REMARKS carries
            // the procedure's description.
            assertEquals(List.of("GetCallerIds|Returns the people and accounts that a phone number belongs to."),
                    rows(c.getMetaData().getProcedures(null, null, "GetCaller%"), "PROCEDURE_NAME", "REMARKS"));
            // COLUMN_TYPE 1 is DatabaseMetaData.procedureColumnIn and 3 is procedureColumnResult;
            // DATA_TYPE 12 is Types.VARCHAR. The input comes first, and a result column may share
            // its name.
            assertEquals(List.of("PhoneNumber|1|12", "DisplayName|3|12", "Title|3|12", "PhoneNumber|3|12"),
                    rows(c.getMetaData().getProcedureColumns(null, null, "GetCallerIds", null), "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE"));
        }
    }

    @Test
    void columnsKeysAndIndexesAgreeWithDatabaseMetaData() throws Exception {
        try (Connection c = connect("")) {
            // ORDER BY ORDINAL_POSITION puts the system-table rows in the order getColumns returns
            // them, so the two lists can be compared element by element.
            List<String> columns = query(c, "SELECT COLUMN_NAME, ORDINAL_POSITION FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'People'"
                    + " ORDER BY ORDINAL_POSITION", "COLUMN_NAME", "ORDINAL_POSITION");
            assertEquals(rows(c.getMetaData().getColumns(null, null, "People", null), "COLUMN_NAME", "ORDINAL_POSITION"), columns);
            // Score, which the CreateSchema test later reads back, must be among the People
            // columns.
            assertTrue(columns.stream().anyMatch(r -> r.startsWith("Score|")), columns.toString());
            // KEY_SEQ from getPrimaryKeys is compared with ORDINAL_POSITION from KEY_COLUMN_USAGE,
            // row for row.
            assertEquals(rows(c.getMetaData().getPrimaryKeys(null, null, "People"), "COLUMN_NAME", "KEY_SEQ"),
                    query(c, "SELECT * FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE TABLE_NAME = 'People'", "COLUMN_NAME", "ORDINAL_POSITION"));
            // With unique=false every index is listed; its index and column pairs must match
            // STATISTICS in the same order.
            assertEquals(rows(c.getMetaData().getIndexInfo(null, null, "People", false, false), "INDEX_NAME", "COLUMN_NAME"),
                    query(c, "SELECT * FROM INFORMATION_SCHEMA.STATISTICS WHERE TABLE_NAME = 'People'", "INDEX_NAME", "COLUMN_NAME"));
            // People has exactly one constraint, the primary key named PRIMARY.
            assertEquals(List.of("PRIMARY|PRIMARY KEY"), query(c, "SELECT * FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_NAME = 'People'",
                    "CONSTRAINT_NAME", "CONSTRAINT_TYPE"));
            // LIKE on both names ignores case: 'first%' finds FirstName, and it is the only People
            // column that matches.
            assertEquals(List.of("People|FirstName"), query(c, "SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_NAME LIKE 'Peop%' AND COLUMN_NAME LIKE 'first%'", "TABLE_NAME", "COLUMN_NAME"));
        }
    }

    @Test
    void mysqlUserAnswersFromTheConnectionAccount() throws Exception {
        // With Readonly=true the expected row grants select but not insert.
        try (Connection c = connect("User=alice;Password=secret;Readonly=true")) {
            // MySQL's PASSWORD('secret') without its leading '*'.
            assertEquals(List.of("alice|14E65567ABDB5135D0CFD9A70B3032C179A49EE7|Y|N"),
                    query(c, "SELECT * FROM mysql.user", "User", "authentication_string", "Select_priv", "Insert_priv"));
            // A WHERE clause that matches no account gives no rows.
            assertEquals(List.of(), query(c, "SELECT User, Select_priv FROM mysql.user WHERE User = 'nobody'", "User"));
            // A column list narrows the result, here to two columns.
            assertEquals(2, c.createStatement().executeQuery("SELECT User, Select_priv FROM mysql.user").getMetaData().getColumnCount());
            // Neither system table has a row for these names.
            assertEquals(List.of(), query(c, "SELECT * FROM INFORMATION_SCHEMA.CHARACTER_SETS WHERE CHARACTER_SET_NAME = 'latin1'", "CHARACTER_SET_NAME"));
            assertEquals(List.of(), query(c, "SELECT * FROM INFORMATION_SCHEMA.COLLATIONS WHERE COLLATION_NAME = 'latin1_swedish_ci'", "COLLATION_NAME"));
        }
        try (Connection c = connect("")) {
            // Without a User setting the table has no rows.
            assertEquals(List.of(), query(c, "SELECT * FROM mysql.user", "User"));
        }
    }

    @Test
    void anUnknownSystemTableIsNotSupported() throws Exception {
        try (Connection c = connect("")) {
            // The message must contain "is not supported"; it is printed on failure.
            SQLException e = assertThrows(SQLException.class, () -> query(c, "SELECT * FROM INFORMATION_SCHEMA.NOPE", "X"));
            assertTrue(e.getMessage().contains("is not supported"), e.getMessage());
        }
    }

    @Test
    void createSchemaWritesATableTheMetadataAndANewConnectionRead(@TempDir Path dir) throws Exception {
        // Location points the connection at the temporary directory, and before CreateSchema runs
        // no Contacts table exists there.
        try (Connection c = connect("Location=" + dir)) {
            assertEquals(List.of(), rows(c.getMetaData().getTables(null, null, "Contacts", null), "TABLE_NAME"));
            // TableName names the source table and FileName the new table; the single Result
            // column reads "success".
            assertEquals(List.of("success"), query(c, "EXEC CreateSchema TableName='People', FileName='Contacts'", "Result"));
            // The new table is listed on the same connection, with no reconnect.
            assertEquals(List.of("Contacts"), query(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'Contacts'", "TABLE_NAME"));
            // The file has the columns the connector lists for People, custom fields included.
            assertEquals(rows(c.getMetaData().getColumns(null, null, "People", null), "COLUMN_NAME"),
                    query(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Contacts'", "COLUMN_NAME"));
        }
        try (Connection c = connect("Location=" + dir)) {
            // A second connection on the same Location reads the file and queries Contacts as it
            // would People.
            assertEquals(List.of("1|Pat|7"), query(c, "SELECT Id, FirstName, Score FROM Contacts WHERE Id = 1", "Id", "FirstName", "Score"));
        }
    }

    @Test
    void aPeopleFileInLocationDefinesItsColumns(@TempDir Path dir) throws Exception {
        try (Connection c = connect("Location=" + dir)) {
            // A file named People in Location is written with the columns the driver lists for
            // People.
            query(c, "EXEC CreateSchema TableName='People', FileName='People'", "Result");
        }
        Path file = dir.resolve("People.rsd");
        // (?m) lets ^ match at each line start, and \R takes the line break too, so every line
        // containing name="Phone" is removed whole.
        Files.writeString(file, Files.readString(file).replaceAll("(?m)^.*name=\"Phone\".*\\R", ""));
        try (Connection c = connect("Location=" + dir)) {
            List<String> columns = rows(c.getMetaData().getColumns(null, null, "People", null), "COLUMN_NAME");
            // The columns now come from the edited file: Score remains and Phone is gone, and
            // INFORMATION_SCHEMA.COLUMNS agrees.
            assertTrue(columns.contains("Score") && !columns.contains("Phone"), columns.toString());
            assertEquals(columns, query(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'People'", "COLUMN_NAME"));
        }
    }

    @Test
    void cachingSchemaDelegateKeepsWhatItReadUntilCleared() throws Exception {
        // reads[0] counts getTables calls that reach the source, and reads[1] counts all other
        // calls.
        int[] reads = new int[2];
        // getTables answers no tables; any other method answers no columns when its third argument
        // is "None" and one int column Id otherwise.
        MetadataSource source = (MetadataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { MetadataSource.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getTables")) reads[0]++;
                    else reads[1]++;
                    return method.getName().equals("getTables") ? new TableInfo[0]
                            : args[2].equals("None") ? new ColumnInfo[0] : new ColumnInfo[] { new ColumnInfo("Id", "int") };
                });
        CachingSchemaDelegate cache = new CachingSchemaDelegate(source, new ConnectionInfo(Map.of()));
        cache.initialize();
        cache.getTables(null, "S", null, new String[] { "TABLE" });
        cache.getTables(null, "s", null, new String[] { "TABLE" });
        cache.getTables(null, "S", null, new String[] { "VIEW" });
        // "S" and "s" with TABLE share one entry, and VIEW needs a second read: 2.
        assertEquals(2, reads[0], "cached by name in any case and by types");
        // People and people share one entry (1 read); the empty answer for None is not kept, so
        // both None calls read (2 more): 3.
        for (String table : new String[] { "People", "people", "None", "None" }) cache.getColumns(null, "S", table);
        assertEquals(3, reads[1], "an empty column list is read again");
        // After clearCache People is read again (reads[1] becomes 4), while the TABLE list is
        // still answered from the cache (reads[0] stays 2).
        cache.clearCache();
        cache.getColumns(null, "S", "People");
        cache.getTables(null, "S", null, new String[] { "TABLE" });
        assertEquals(List.of(2, 4), List.of(reads[0], reads[1]), "clearing drops the columns only");
        // Invalidating schema S drops its table list, so the next getTables reads a third time.
        cache.invalidate(null, "S", null, "SCHEMA", null);
        cache.getTables(null, "S", null, new String[] { "TABLE" });
        assertEquals(3, reads[0]);
    }

    @Test
    void constraintMapKeepsTheFirstValue() {
        // Anonymous instances, so only identity matters, which assertSame checks.
        Key key = new Key() { };
        Value first = new Value() { };
        ConstraintMap map = new ConstraintMap(new MapConfig(4));
        map.addIfAbsent(key, first);
        // A second value for the same key is ignored.
        map.addIfAbsent(key, new Value() { });
        assertSame(first, map.lookup(key));
        // An empty list removes nothing, while null removes every entry.
        map.removeAll(List.of());
        assertSame(first, map.lookup(key));
        map.removeAll(null);
        assertNull(map.lookup(key));
    }
}
