package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** SELECT through JDBC against the stand-in API in stubs/ (JOBS.md J1, J2, J3, J17). */
class SelectJdbcTest extends StandInTestBase {

    static Connection connect(String properties) throws SQLException {
        return DriverManager.getConnection("jdbc:salesloft:URL=" + base + ";" + properties);
    }

    @Test
    void apiKeyIsSentAsBearerAndAMissingKeyFails() throws Exception {
        try (Connection c = connect("AuthScheme=APIKey;APIKey=key-one")) {
            assertEquals(3, rows(c, "SELECT Id FROM People").size());
        }
        assertTrue(requests().contains("Bearer key-one"));
        try (Connection c = connect("AuthScheme=APIKey")) {
            SQLException e = assertThrows(SQLException.class, () -> rows(c, "SELECT Id FROM People"));
            assertTrue(e.getMessage().contains("APIKey property not set!"), e.getMessage());
        }
        try (Connection c = connect("AuthScheme=APIKey;APIKey=wrong")) {
            SQLException e = assertThrows(SQLException.class, () -> rows(c, "SELECT Id FROM People"));
            assertTrue(e.getMessage().contains("401 Unauthorized"), e.getMessage());
        }
    }

    @Test
    void selectPushesFiltersAndCountAndAppliesTheRestLocally() throws Exception {
        try (Connection c = connect("AuthScheme=APIKey;APIKey=k")) {
            assertEquals(List.of(List.of(1, "Pat")), rows(c, "SELECT Id, FirstName FROM People WHERE Id = 1"));
            assertTrue(requests().contains("ids[]=1"));
            assertEquals(List.of(List.of(1), List.of(3)), rows(c, "SELECT Id FROM Accounts WHERE Id IN (1, 3) ORDER BY Id"));
            assertEquals(2, rows(c, "SELECT Id FROM People WHERE EmailAddress IN ('pat@acme.example', 'sam@globex.example')").size());
            assertEquals(List.of(List.of(3, "Kim"), List.of(2, "Sam")),
                    rows(c, "SELECT Id, FirstName FROM People WHERE Title LIKE 'C%' OR Id = 2 ORDER BY Id DESC LIMIT 2"));
            var stmt = c.prepareStatement("SELECT Name FROM Accounts WHERE City = ? ORDER BY Name");
            stmt.setString(1, "Austin");
            ResultSet rs = stmt.executeQuery();
            assertTrue(rs.next());
            assertEquals("Acme Corp", rs.getString(1));
            assertEquals(3, ((Number) rows(c, "SELECT COUNT(*) FROM People").get(0).get(0)).intValue());
            assertTrue(requests().contains("include_paging_counts=true"));
            assertEquals(List.of(List.of(2, "Sam", "Ray")), rows(c, "SELECT Id, FirstName, LastName FROM People WHERE LastName = 'Ray' ORDER BY FirstName LIMIT 5"));
            SQLException e = assertThrows(SQLException.class, () -> rows(c, "SELECT * FROM NoSuchTable"));
            assertTrue(e.getMessage().contains("NoSuchTable"), e.getMessage());
        }
    }

    @Test
    void allPagesAreRead() throws Exception {
        for (int i = 0; i < 101; i++) stub("POST", "/v2/accounts", "{\"name\":\"Paged " + i + "\",\"domain\":\"p" + i + ".example\",\"city\":\"Paging\"}");
        try (Connection c = connect("AuthScheme=APIKey;APIKey=k")) {
            assertEquals(104, rows(c, "SELECT Name FROM Accounts").size());
            assertTrue(requests().contains("/v2/accounts?per_page=100&page=2"), requests());
        }
    }

    @Test
    void customFieldsAreColumns() throws Exception {
        try (Connection c = connect("AuthScheme=APIKey;APIKey=k")) {
            List<String> names = new ArrayList<>();
            ResultSet columns = c.getMetaData().getColumns(null, null, "People", null);
            while (columns.next()) names.add(columns.getString("COLUMN_NAME"));
            assertTrue(names.containsAll(List.of("Id", "FirstName", "Score")), names.toString());
            assertEquals(List.of(List.of("7")), rows(c, "SELECT Score FROM People WHERE Id = 1"));
        }
    }

    @Test
    void valuesComeAsTheirJdbcTypes() throws Exception {
        try (Connection c = connect("AuthScheme=APIKey;APIKey=k");
                ResultSet rs = c.createStatement().executeQuery("SELECT Id, Guid, CreatedAt, Active FROM Users WHERE Id = 1")) {
            assertTrue(rs.next());
            assertEquals(1L, rs.getLong("Id"));
            assertEquals(UUID.fromString("0f1e2d3c-0000-4000-8000-000000000001"), rs.getObject("Guid", UUID.class));
            assertEquals(Instant.parse("2024-01-02T09:00:00Z"), rs.getTimestamp("CreatedAt").toInstant());
            assertTrue(rs.getBoolean("Active"));
            assertThrows(SQLException.class, () -> rs.getInt("Guid"));
        }
    }
}
