package DraraLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * A SELECT with AutoCache copies its rows into the cache database (CacheDriver,
 * CacheConnection) and upserts a changed row in place; with Offline the SELECT is answered from
 * the cache. Derby and SQLite run in a temporary folder, MariaDB and PostgreSQL when
 * CACHE_TEST_MARIADB_URL / CACHE_TEST_POSTGRES_URL name a database.
 */
class AutoCacheTest extends StandInTestBase {

    @ParameterizedTest
    @CsvSource({
        "org.apache.derby.jdbc.EmbeddedDriver, jdbc:derby:{dir}/cache;create=true",
        "org.sqlite.JDBC, jdbc:sqlite:{dir}/cache.db",
        "org.mariadb.jdbc.Driver, CACHE_TEST_MARIADB_URL",
        "org.postgresql.Driver, CACHE_TEST_POSTGRES_URL",
    })
    void selectFillsTheCacheAndOfflineAnswersFromIt(String driverClass, String url, @TempDir Path dir) throws Exception {
        if (url.startsWith("CACHE_TEST_")) {
            // Without the variable, the row is skipped rather than failed.
            assumeTrue(System.getenv(url) != null, url + " is not set");
            url = System.getenv(url);
        }
        // Only the embedded URLs contain {dir}. Database URLs from the environment pass through
        // unchanged.
        url = url.replace("{dir}", dir.toString());
        DatabaseDriver driver = DatabaseDriver.forConnectionString(driverClass);
        try (Connection db = driver.connect(url, null, new Properties()); Statement st = db.createStatement()) {
            // Tables left by an earlier run against the same database are dropped. A missing table
            // raises an error that is ignored.
            for (String table : new String[] { "People", "People_batch" }) {
                try {
                    st.execute("DROP TABLE " + driver.quoteName(table));
                } catch (SQLException e) {
                    // not there yet
                }
            }
            // Names go through quoteName so the cache's tables and columns are matched as written.
            String count = "SELECT COUNT(*) FROM " + driver.quoteName("People");
            String one = " FROM " + driver.quoteName("People") + " WHERE " + driver.quoteName("Id") + " = 1";
            String person = "SELECT " + driver.quoteName("FirstName") + ", " + driver.quoteName("LastName") + one;

            // The first SELECT makes the table of its columns; the wide one adds the columns it
            // lacks; after an UPDATE through the connector a narrower SELECT upserts the changed row
            // in place and keeps its other columns.
            rename("Ann");
            // select returns the label row plus three people, so 4.
            assertEquals(4, select(driverClass, url, "AutoCache", "SELECT Id, FirstName FROM People").size());
            assertEquals(List.of(3), values(st, count));
            assertEquals(List.of("Ann"), values(st, "SELECT " + driver.quoteName("FirstName") + one));
            assertEquals(4, select(driverClass, url, "AutoCache", "SELECT * FROM People").size());
            try (Connection c = DriverManager.getConnection("jdbc:salesloft:AuthScheme=APIKey;APIKey=k;URL=" + base)) {
                c.createStatement().executeUpdate("UPDATE People SET FirstName = 'Bea' WHERE Id = 1");
            }
            // One label row and one person. The count stays 3, so the row was updated, not added.
            assertEquals(2, select(driverClass, url, "AutoCache", "SELECT Id, FirstName FROM People WHERE Id = 1").size());
            assertEquals(List.of(3), values(st, count));
            // LastName still reads "Lee", though the narrow SELECT did not fetch it.
            assertEquals(List.of("Bea", "Lee"), values(st, person));

            // Offline gives what the live SELECT gave (labels, values, timestamps), also filtered by date.
            String all = "SELECT Id, FirstName, LastName AS Last, CreatedAt FROM People ORDER BY Id DESC LIMIT 2";
            String early = "SELECT FirstName, CreatedAt FROM People WHERE CreatedAt < '2024-02-06T12:00:00Z' ORDER BY CreatedAt";
            List<List<Object>> live = select(driverClass, url, "AutoCache", all), liveEarly = select(driverClass, url, "AutoCache", early);
            rename("Cy");
            assertEquals(live, select(driverClass, url, "Offline", all));
            assertEquals(liveEarly, select(driverClass, url, "Offline", early));
            // Index 0 is the label row, so 1 and 2 are the two earliest people.
            assertEquals(List.of("Bea", "Sam"), List.of(liveEarly.get(1).get(0), liveEarly.get(2).get(0)));
            // SELECT * names the columns as the schema file does, not as the cache keeps them (Derby: ID).
            assertEquals(List.of("Id", "FirstName"), select(driverClass, url, "Offline", "SELECT * FROM People").get(0).subList(0, 2));
        }
    }

    /** Changes person 1's first name in the stand-in. */
    private static void rename(String name) throws Exception {
        stub("PUT", "/v2/people/1", "{\"first_name\":\"" + name + "\"}");
    }

    /** The labels, then the rows, of a SELECT through the SalesLoft driver with the cache property (AutoCache or Offline) set. */
    private static List<List<Object>> select(String driverClass, String url, String mode, String sql) throws Exception {
        Properties p = new Properties();
        p.setProperty("CacheDriver", driverClass);
        p.setProperty("CacheConnection", url);
        p.setProperty(mode, "true");
        List<List<Object>> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:salesloft:AuthScheme=APIKey;APIKey=k;URL=" + base, p);
                ResultSet rs = c.createStatement().executeQuery(sql)) {
            List<Object> labels = new ArrayList<>();
            // Labels come first, so a lost alias such as Last fails the comparison.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) labels.add(rs.getMetaData().getColumnLabel(i));
            rows.add(labels);
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.add(rs.getObject(i));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The values of a SELECT on the cache database, row by row, as int or text. */
    private static List<Object> values(Statement st, String sql) throws SQLException {
        List<Object> values = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next())
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) values.add(rs.getObject(i) instanceof Number ? (Object) rs.getInt(i) : rs.getString(i));
        }
        return values;
    }
}
