package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Saved views, stored procedures, writes and impersonation through JDBC against the stand-in API (JOBS.md J4-J7). */
class WritesAndProceduresTest {
    static Process server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SalesloftStandIn.java", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        base = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }

    @AfterAll
    static void stop() {
        server.destroy();
    }

    static Connection connect(String properties) throws SQLException {
        return DriverManager.getConnection("jdbc:salesloft:AuthScheme=APIKey;APIKey=k;URL=" + base + ";" + properties);
    }

    /** The rows of the result, each column by name. */
    static List<Map<String, String>> rows(ResultSet rs) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        while (rs.next()) {
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
            rows.add(row);
        }
        return rows;
    }

    static List<Map<String, String>> query(Connection c, String sql) throws SQLException {
        return rows(c.createStatement().executeQuery(sql));
    }

    /** The stand-in's record of the requests it received, as JSON text. */
    static String received() throws Exception {
        try (var in = new URL(base + "/_stub/requests").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void savedViewIsListedWithTheTablesAndReadsItsRecords() throws Exception {
        try (Connection c = connect("")) {
            List<String> views = new ArrayList<>();
            try (ResultSet rs = c.getMetaData().getTables(null, null, null, new String[] {"VIEW"})) {
                while (rs.next()) views.add(rs.getString("TABLE_NAME"));
            }
            assertTrue(views.contains("FILTER_accounts_Austin accounts") && views.contains("FILTER_people_My VIPs"), views.toString());
            System.out.println(query(c, "SELECT * FROM [FILTER_accounts_Austin accounts]"));
            System.out.println(query(c, "SELECT * FROM [FILTER_people_My VIPs]"));
        }
    }

    @Test
    void proceduresReturnTheStandInsAnswer() throws Exception {
        String[] calls = {
            "EXEC CreateActivity ActionId = 7",
            "EXEC CreateExternalEmail Mailbox = 'a@b.c', Raw = 'Subject: hi'",
            "EXEC CreateOngoingAction ActionType = 'phone'",
            "EXEC CreateConversationCall To = '+15125550101', RecordingUrl = 'https://rec.example/1.mp3'",
            "EXEC CadenceImport CadenceContent = '{\"name\":\"Outbound\"}'",
            "EXEC CadenceExport CadenceId = 3",
            "EXEC GetCallerIds PhoneNumber = '15125550101'",
            "EXEC GetRecordingSettings Id = '16175550000'"};
        try (Connection c = connect("")) {
            for (String call : calls) System.out.println(call + " -> " + query(c, call));
        }
    }

    @Test
    void insertUpdateDeleteAndBatchUpsert() throws Exception {
        try (Connection c = connect("")) {
            String id = query(c, "INSERT INTO People (FirstName, LastName, EmailAddress) VALUES ('Ann', 'Bee', 'ann@bee.example')").get(0).get("Id");
            System.out.println(query(c, "SELECT Id, FirstName, EmailAddress FROM People"));
            System.out.println(c.createStatement().executeUpdate("UPDATE People SET Title = 'CFO' WHERE Id = " + id));
            System.out.println(query(c, "SELECT Id, Title FROM People WHERE Id = " + id));
            System.out.println(c.createStatement().executeUpdate("DELETE FROM People WHERE Id = " + id));
            System.out.println(query(c, "SELECT Id, Title FROM People"));
            try { query(c, "INSERT INTO People (FirstName) VALUES ('Nobody')"); } catch (SQLException e) { System.out.println(e.getMessage()); }
            System.out.println(query(c, "INSERT INTO People (FirstName, EmailAddress) VALUES ('Al', 'al@x.example'), ('Pat', 'pat@acme.example'), ('No', NULL)"));
            System.out.println(received());
        }
    }
}
