/*
 * Tests use the JDBC driver end to end against the test service and check both the rows returned
 * and the request URIs it logged. pagedAccounts() posts 101 extra accounts only once, guarded by a
 * static flag, so later tests see 104 accounts across two pages of 100 whichever test runs first.
 * uris() scans the whole log for a text, so its results include earlier requests. The tests cover
 * authentication, which filters and counts go into the URL, what the engine does locally, custom
 * fields as columns, and JDBC type conversions.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** SELECT through JDBC against the stand-in API in stubs/. */
class SelectJdbcTest extends StandInTestBase {

    static Connection connect(String properties) throws SQLException {
        // Properties follow the base URL as semicolon-separated name=value pairs.
        return DriverManager.getConnection("jdbc:salesloft:URL=" + base + ";" + properties);
    }

    @Test
    void apiKeyIsSentAsBearerAndAMissingKeyFails() throws Exception {
        try (Connection c = connect("AuthScheme=APIKey;APIKey=key-one")) {
            assertEquals(3, rows(c, "SELECT Id FROM People").size());
        }
        // The key reaches the service as a Bearer credential, which shows up in the request log.
        assertTrue(requests().contains("Bearer key-one"));
        try (Connection c = connect("AuthScheme=APIKey")) {
            // Without APIKey the connection still opens; only the query fails.
            SQLException e = assertThrows(SQLException.class, () -> rows(c, "SELECT Id FROM People"));
            assertTrue(e.getMessage().contains("APIKey property not set!"), e.getMessage());
        }
        try (Connection c = connect("AuthScheme=APIKey;APIKey=wrong")) {
            SQLException e = assertThrows(SQLException.class, () -> rows(c, "SELECT Id FROM People"));
            // When the service rejects a key, its 401 status surfaces in the message.
            assertTrue(e.getMessage().contains("401 Unauthorized"), e.getMessage());
        }
    }

    @Test
    void selectPushesFiltersAndCountAndAppliesTheRestLocally() throws Exception {
        try (Connection c = connect("AuthScheme=APIKey;APIKey=k")) {
            assertEquals(List.of(List.of(1, "Pat")), rows(c, "SELECT Id, FirstName FROM People WHERE Id = 1"));
            // Id = 1 reaches the service as an ids[] filter.
            assertTrue(requests().contains("ids[]=1"));
            assertEquals(List.of(List.of(1), List.of(3)), rows(c, "SELECT Id FROM Accounts WHERE Id IN (1, 3) ORDER BY Id"));
            assertEquals(2, rows(c, "SELECT Id FROM People WHERE EmailAddress IN ('pat@acme.example', 'sam@globex.example')").size());
            assertEquals(List.of(List.of(3, "Kim"), List.of(2, "Sam")),
                    rows(c, "SELECT Id, FirstName FROM People WHERE Title LIKE 'C%' OR Id = 2 ORDER BY Id DESC LIMIT 2"));
            // An alias may repeat a column name; both values come back in select order.
            assertEquals(List.of(List.of("Acme Corp", "Austin")), rows(c, "SELECT Name, City AS Name FROM Accounts WHERE Id = 1"));
            assertEquals(1, rows(c, "SELECT * FROM CadenceStats WHERE Id = 1").size());
            assertEquals(2, rows(c, "SELECT Text FROM TranscriptionsSentences WHERE TranscriptionId = 'tr-1'").size());
            // The ? is bound through a prepared statement before the query runs.
            var stmt = c.prepareStatement("SELECT Name FROM Accounts WHERE City = ? ORDER BY Name");
            stmt.setString(1, "Austin");
            ResultSet rs = stmt.executeQuery();
            assertTrue(rs.next());
            assertEquals("Acme Corp", rs.getString(1));
            assertEquals(3, ((Number) rows(c, "SELECT COUNT(*) FROM People").get(0).get(0)).intValue());
            // COUNT(*) asks the service for paging counts instead of reading every row.
            assertTrue(requests().contains("include_paging_counts=true"));
            assertEquals(List.of(List.of(2, "Sam", "Ray")), rows(c, "SELECT Id, FirstName, LastName FROM People WHERE LastName = 'Ray' ORDER BY FirstName LIMIT 5"));
            SQLException e = assertThrows(SQLException.class, () -> rows(c, "SELECT * FROM NoSuchTable"));
            assertTrue(e.getMessage().contains("NoSuchTable"), e.getMessage());
            // An unknown column fails the same way in the select list, under an OR in WHERE, and
            // in ORDER BY.
            for (String sql : List.of("SELECT Id, Nope FROM Users", "SELECT Id FROM Users WHERE Id = 1 OR Nope = 'x'", "SELECT Id FROM Users ORDER BY Nope")) {
                e = assertThrows(SQLException.class, () -> rows(c, sql));
                assertTrue(e.getMessage().contains("The column 'Nope' was not found in the table 'Users'."), e.getMessage());
            }
        }
    }

    /**
     * Set once the extra accounts exist, so later calls post nothing.
     */
    static boolean paged;

    /** 101 more accounts (of owner 2), made once, so that reading all accounts takes two pages. */
    static void pagedAccounts() throws Exception {
        // The !paged check ends the loop at once on any call after the first; three original
        // accounts plus 101 make 104.
        for (int i = 0; i < 101 && !paged; i++) stub("POST", "/v2/accounts", "{\"name\":\"Paged " + i + "\",\"domain\":\"p" + i + ".example\",\"city\":\"Paging\",\"owner_id\":2}");
        paged = true;
    }

    /** The URIs of the requests in the stand-in's log that contain the text, oldest first. */
    static List<String> uris(String text) throws Exception {
        List<String> uris = new ArrayList<>();
        Matcher m = Pattern.compile("\"uri\":\"([^\"]*)\"").matcher(requests());
        while (m.find()) if (m.group(1).contains(text)) uris.add(m.group(1));
        return uris;
    }

    @Test
    void allPagesAreReadUnlessTheServiceCountsOrLimits() throws Exception {
        pagedAccounts();
        try (Connection c = connect("AuthScheme=APIKey;APIKey=k")) {
            // 104 rows can only come from reading a second page of 100.
            assertEquals(104, rows(c, "SELECT Name FROM Accounts").size());
            assertTrue(requests().contains("/v2/accounts?per_page=100&page=2"), requests());
            // an int column compares and sorts as numbers, also against text
            List<List<Object>> ids = rows(c, "SELECT Id FROM Accounts WHERE Id < '1000000' ORDER BY Id");
            // Numeric order puts 2 right after 1; in text order, 10 would come between them.
            assertEquals(List.of(104, List.of(1), List.of(2), List.of(3)), List.of(ids.size(), ids.get(0), ids.get(1), ids.get(2)));
            // COUNT(*) is the first page's paging total and a LIMIT the page size: one request each
            assertEquals(104, ((Number) rows(c, "SELECT COUNT(*) FROM Accounts").get(0).get(0)).intValue());
            // OwnerId is pushed; the 101 extra accounts plus the two original accounts of owner 2
            // make 103.
            assertEquals(103, ((Number) rows(c, "SELECT COUNT(*) AS n FROM Accounts WHERE OwnerId = 2").get(0).get(0)).intValue());
            assertEquals(3, rows(c, "SELECT * FROM Accounts LIMIT 3").size());
            assertEquals(2, uris("include_paging_counts=true").size());
            // Neither counted request went on to page 2.
            assertTrue(uris("include_paging_counts=true").stream().noneMatch(u -> u.matches(".*[?&]page=2(&.*|$)")));
            // LIMIT 3 becomes the page size of a single request.
            assertEquals(List.of("/v2/accounts?per_page=3&page=1"), uris("per_page=3"));
        }
    }

    @Test
    void theEngineDoesWhatThePushdownAdapterLeavesToIt() throws Exception {
        pagedAccounts();
        try (Connection c = connect("AuthScheme=APIKey;APIKey=k")) {
            // A filter the URL can't carry: all pages are read and the rows counted here
            assertEquals(1, ((Number) rows(c, "SELECT COUNT(*) FROM Accounts WHERE Name = 'Paged 7'").get(0).get(0)).intValue());
            // An ORDER BY the service does not take: all pages are read and sorted before the LIMIT
            assertEquals(List.of(List.of("Acme Corp"), List.of("Globex")), rows(c, "SELECT Name FROM Accounts ORDER BY Name LIMIT 2"));
            // A Tags.Name filter and a saved view are evaluated again (Partial), so the LIMIT stays here
            assertEquals(List.of(List.of("vip")), rows(c, "SELECT Name FROM Tags WHERE Name = 'vip' LIMIT 1"));
            // A single request with the default page size of 100, not the LIMIT.
            assertEquals(List.of("/v2/tags?name=vip&per_page=100&page=1"), uris("/v2/tags"));
            // The bracketed name selects a saved view, here filtered again on OwnerId.
            assertEquals(List.of(List.of("Acme Corp")), rows(c, "SELECT Name FROM [FILTER_accounts_Austin accounts] WHERE OwnerId = 1"));
            // An IN list too long for one URL goes in two batches of 500
            String ids = java.util.stream.IntStream.rangeClosed(1, 1000).mapToObj(String::valueOf).collect(java.util.stream.Collectors.joining(", "));
            // Only three people exist, so three rows come back from the 1000 ids.
            assertEquals(3, rows(c, "SELECT Id FROM People WHERE Id IN (" + ids + ")").size());
            List<String> people = uris("/v2/people?");
            // The first batch ends at the 500th id.
            assertTrue(people.get(people.size() - 2).endsWith("&ids[]=499&ids[]=500"), people.get(people.size() - 2));
            // The second batch starts at 501.
            assertTrue(people.get(people.size() - 1).contains("page=1&ids[]=501&"), people.get(people.size() - 1));
            // a value given in two batches is one row; a LIMIT is not the page size of the batches
            assertEquals(3, ((Number) rows(c, "SELECT COUNT(*) FROM People WHERE Id IN (" + ids + ", 1)").get(0).get(0)).intValue());
            assertEquals(2, rows(c, "SELECT Id FROM People WHERE Id IN (" + ids + ") LIMIT 2").size());
            // No request used 2 as its page size.
            assertEquals(List.of(), uris("per_page=2&"));
        }
    }

    @Test
    void customFieldsAreColumns() throws Exception {
        // two pages of custom fields: each column is listed once
        for (int i = 0; i < 100; i++) stub("POST", "/v2/custom_fields", "{\"name\":\"Extra" + i + "\",\"field_type\":\"person\",\"value_type\":\"text\"}");
        try (Connection c = connect("AuthScheme=APIKey;APIKey=k")) {
            List<String> names = new ArrayList<>();
            ResultSet columns = c.getMetaData().getColumns(null, null, "People", null);
            while (columns.next()) names.add(columns.getString("COLUMN_NAME"));
            assertTrue(names.containsAll(List.of("Id", "FirstName", "Score", "Extra99")), names.toString());
            // A set of the names has the same size only if no name repeats.
            assertEquals(names.size(), new java.util.HashSet<>(names).size(), names.toString());
            // SELECT * returns exactly the listed columns.
            assertEquals(names.size(), c.createStatement().executeQuery("SELECT * FROM People").getMetaData().getColumnCount());
            // The custom field's value comes back as text.
            assertEquals(List.of(List.of("7")), rows(c, "SELECT Score FROM People WHERE Id = 1"));
            assertEquals(List.of(List.of(1)), rows(c, "SELECT Id FROM Accounts WHERE Region = 'South'"));
            // A custom field filter reaches the service as custom_fields[Region].
            assertTrue(requests().contains("custom_fields[Region]=South"), requests());
            // a custom field and another column filtered together: both go into the URL
            assertEquals(List.of(), rows(c, "SELECT Id FROM Accounts WHERE Region = 'South' AND OwnerId = 2"));
        }
    }

    @Test
    void valuesComeAsTheirJdbcTypes() throws Exception {
        // The default zone is process-wide, so it is saved here and restored in finally.
        TimeZone zone = TimeZone.getDefault();
        // instants and dates are right outside UTC too
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try (Connection c = connect("AuthScheme=APIKey;APIKey=k");
                ResultSet rs = c.createStatement().executeQuery("SELECT Id, Id AS UserId, Guid, CreatedAt, Active FROM Users WHERE Id = 1")) {
            assertTrue(rs.next());
            assertEquals(1L, rs.getLong("Id"));
            // an alias keeps the column's type
            assertEquals(rs.getObject("Id"), rs.getObject("UserId"));
            assertEquals(UUID.fromString("0f1e2d3c-0000-4000-8000-000000000001"), rs.getObject("Guid", UUID.class));
            assertEquals(Instant.parse("2024-01-02T09:00:00Z"), rs.getTimestamp("CreatedAt").toInstant());
            // LocalDateTime gives the local wall time and OffsetDateTime the UTC instant; the int
            // Id converts to Long and to BigDecimal.
            assertEquals(List.of(LocalDateTime.parse("2024-01-02T04:00"), OffsetDateTime.parse("2024-01-02T09:00Z"), 1L, BigDecimal.ONE),
                    List.of(rs.getObject("CreatedAt", LocalDateTime.class), rs.getObject("CreatedAt", OffsetDateTime.class), rs.getObject("Id", Long.class), rs.getObject("Id", BigDecimal.class)));
            assertTrue(rs.getBoolean("Active"));
            // A GUID can't be read as an int.
            assertThrows(SQLException.class, () -> rs.getInt("Guid"));
            var stmt = c.prepareStatement("SELECT DueDate FROM Tasks WHERE DueDate = ?");
            stmt.setDate(1, java.sql.Date.valueOf("2024-06-15"));
            ResultSet due = stmt.executeQuery();
            assertTrue(due.next());
            // The date parameter matches and comes back as the same day despite the non-UTC zone.
            assertEquals(LocalDate.parse("2024-06-15"), due.getObject(1, LocalDate.class));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
