package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Saved views, stored procedures, writes and impersonation through JDBC against the stand-in API. */
class WritesAndProceduresTest extends StandInTestBase {



    static Connection connect(String properties) throws SQLException {
        return DriverManager.getConnection("jdbc:salesloft:AuthScheme=APIKey;APIKey=k;URL=" + base + ";" + properties);
    }

    /** The rows of the result, each column by name. */
    static List<Map<String, String>> rows(ResultSet rs) throws SQLException {
        // Unlike the base class's rows, each row is keyed by column label. The LinkedHashMap keeps
        // the columns in select order, which lets tests compare values().toString() directly. SQL
        // NULL is stored as null, and a repeated label keeps its last value. The ResultSet is not
        // closed here.
        List<Map<String, String>> rows = new ArrayList<>();
        while (rs.next()) {
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Uses executeQuery for every kind of statement, including INSERT and EXEC, because the driver
     * answers those with a result set; the tests read generated Ids and procedure outputs from it.
     */
    static List<Map<String, String>> query(Connection c, String sql) throws SQLException {
        return rows(c.createStatement().executeQuery(sql));
    }


    /**
     * Rows without that label give null in the list, not a skipped entry.
     */
    static List<String> column(List<Map<String, String>> rows, String name) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> row : rows) values.add(row.get(name));
        return values;
    }

    @Test
    void savedViewIsListedWithTheTablesAndReadsItsRecords() throws Exception {
        try (Connection c = connect("")) {
            List<String> views = new ArrayList<>();
            try (ResultSet rs = c.getMetaData().getTables(null, null, null, new String[] {"VIEW"})) {
                while (rs.next()) views.add(rs.getString("TABLE_NAME"));
            }
            assertTrue(views.containsAll(List.of("FILTER_accounts_Austin accounts", "FILTER_people_My VIPs", "FILTER_calls_Recent calls")), views.toString());
            // The expected order, Initech before Acme Corp, follows the
            // sort_by=created_at&sort_direction=desc that the next line finds in the request.
            assertEquals(List.of("Initech", "Acme Corp"), column(query(c, "SELECT * FROM [FILTER_accounts_Austin accounts]"), "Name"));
            assertTrue(requests().contains("/v2/accounts?archived=false&owner_is_active=true&city[]=Austin&sort_by=created_at&sort_direction=desc&page=1&per_page=100"));
            // owner "you": the user /v2/me answers (1) owns only Pat
            List<Map<String, String>> vips = query(c, "SELECT * FROM [FILTER_people_My VIPs]");
            // Pairs the two columns so that a single assertion checks both the single row's name
            // and its custom field.
            assertEquals(List.of(List.of("Pat"), List.of("7")), List.of(column(vips, "FirstName"), column(vips, "Score")));
            SQLException readOnly = assertThrows(SQLException.class, () -> query(c, "INSERT INTO [FILTER_people_My VIPs] (FirstName) VALUES ('x')"));
            assertTrue(readOnly.getMessage().contains("not supported"), readOnly.getMessage());
            // a recordings view reads the call data records, with their columns
            ResultSet calls = c.createStatement().executeQuery("SELECT * FROM [FILTER_calls_Recent calls]");
            // Column labels are 1-based, so this checks that the fourth column of the view is the
            // call record's Direction.
            assertEquals("Direction", calls.getMetaData().getColumnLabel(4));
            assertTrue(requests().contains("/v2/call_data_records?created_at[gte]="));
            // views read newest first: Austin accounts (owner option set), then Mine in Austin (none), then My VIPs (sort set)
            stub("POST", "/v2/saved_list_views", "{\"view\":\"companies\",\"name\":\"Mine in Austin\",\"view_params\":{\"city[]\":[\"Austin\"]}}");
            stub("PUT", "/v2/saved_list_views/2", "{\"shared\":true}");
            assertEquals(List.of("Acme Corp"), column(query(c, "SELECT Name FROM [FILTER_accounts_Mine in Austin]"), "Name"));
            // The new view has no owner option, so the connector adds owner_id[]=1, the current
            // user's id. This filter comes before the paging parameters, which the trailing '&'
            // allows for.
            assertTrue(requests().contains("/v2/accounts?archived=false&city[]=Austin&owner_id[]=1&sort_by=created_at&sort_direction=desc&"));
            query(c, "SELECT Name FROM [FILTER_accounts_Austin accounts]");
            // Counts occurrences by splitting: two matches split the log into three pieces, giving
            // 3 - 1 = 2. The reads at 131 and 147 both match, while the Mine in Austin request has
            // owner_id between city and sort_by, so it does not.
            assertEquals(2, requests().split("city\\[]=Austin&sort_by=created_at").length - 1);
            // a custom field set to "any" is skipped, the filters after it kept; a companies view keeps its locale
            stub("POST", "/v2/saved_list_views", "{\"view\":\"people\",\"name\":\"Any score\",\"view_params\":{\"custom_fields[Score]\":\"any\",\"last_name[]\":[\"Ray\"],\"sort\":\"first_name\"}}");
            stub("POST", "/v2/saved_list_views", "{\"view\":\"companies\",\"name\":\"English\",\"view_params\":{\"locales[]\":\"en\"}}");
            query(c, "SELECT FirstName FROM [FILTER_people_Any score]");
            assertTrue(requests().contains("/v2/people?last_name[]=Ray&sort_by=name&owner_id[]=1&"));
            query(c, "SELECT Name FROM [FILTER_accounts_English]");
            assertTrue(requests().contains("/v2/accounts?archived=false&locales[]=en&"));
        }
    }

    @Test
    void eachProcedureReturnsTheStandInsAnswer() throws Exception {
        // Columns: statement, output column, expected value (null: any value).
        String[][] calls = { // statement, output column, its value (null: any value)
            {"EXEC CreateActivity ActionId = 7", "Id", null},
            {"EXEC CreateExternalEmail Mailbox = 'a@b.c', Raw = 'Subject: hi'", "Id", null},
            {"EXEC CreateOngoingAction ActionType = 'phone'", "CreatedAt", null},
            {"EXEC CreateConversationCall To = '+15125550101', RecordingUrl = 'https://rec.example/1.mp3'", "Id", null},
            {"EXEC CadenceImport CadenceContent = '{\"name\":\"Outbound\"}'", "Id", null},
            {"EXEC CadenceExport @CadenceId = 3", "CadenceId", "3"},
            {"EXEC GetCallerIds PhoneNumber = '15125550101'", "DisplayName", "Pat Lee"},
            {"EXEC GetRecordingSettings Id = '16175550000'", "RecordingDefault", "false"}};
        try (Connection c = connect("")) {
            for (String[] call : calls) {
                List<Map<String, String>> rows = query(c, call[0]);
                assertEquals(1, rows.size(), call[0]);
                String value = rows.get(0).get(call[1]);
                // With a null expectation the test only requires the column to have a value;
                // otherwise the value must equal the expectation exactly.
                assertTrue(call[2] == null ? value != null : call[2].equals(value), call[0] + " -> " + rows);
            }
            // the body is built from the schema file's internal names (recording/url nests)
            assertTrue(requests().contains("\\\"recording\\\":{\\\"url\\\":\\\"https://rec.example/1.mp3\\\"}"));
            // Uses the JDBC escape syntax with a bound parameter, so this path is checked as well
            // as the EXEC text form.
            CallableStatement call = c.prepareCall("{call GetCallerIds(?)}");
            call.setString(1, "16175550103");
            assertEquals(List.of("Kim Orr"), column(rows(call.executeQuery()), "DisplayName"));
            // unset optional inputs are left out; GET inputs are URL-encoded; no match gives the output columns, no rows
            assertTrue(requests().contains("{\\\"action_id\\\":7}\""));
            ResultSet none = c.createStatement().executeQuery("EXEC GetCallerIds PhoneNumber = '+1 512 555 0101'");
            assertEquals("Title", none.getMetaData().getColumnLabel(2));
            assertFalse(none.next());
            // The closing \" shows phone_number was the last query parameter: '+' is encoded as
            // %2B and the spaces as '+'.
            assertTrue(requests().contains("phone_number=%2B1+512+555+0101\""));
            // The default Locale is JVM-wide, so it is restored in finally. Otherwise later
            // message checks, such as "not supported" and "can't be blank", would run in Japanese.
            Locale before = Locale.getDefault();
            try {
                Locale.setDefault(Locale.JAPANESE);
                SQLException missing = assertThrows(SQLException.class, () -> query(c, "EXEC CreateActivity TaskActionId = 5"));
                assertEquals("CreateActivity を実行するには、フィールド ActionId に値が設定されている必要があります。", missing.getMessage());
            } finally {
                Locale.setDefault(before);
            }
            // The call that failed for lack of ActionId must not have sent TaskActionId to the
            // API.
            assertFalse(requests().contains("task_action_id"));
        }
    }

    @Test
    void insertUpdateDeleteAndBatchUpsert() throws Exception {
        try (Connection c = connect("")) {
            String id = query(c, "INSERT INTO People (FirstName, LastName, EmailAddress, Score) VALUES ('Ann', 'Bee', 'ann@bee.example', '5')").get(0).get("Id");
            String select = "SELECT FirstName, Title, Score FROM People WHERE Id = " + id;
            // Title was not set, so it reads as null, which toString prints as "null".
            assertEquals("[Ann, null, 5]", query(c, select).get(0).values().toString());
            assertEquals(1, c.createStatement().executeUpdate("UPDATE People SET Title = 'CFO', Score = '6' WHERE Id = " + id));
            assertEquals("[Ann, CFO, 6]", query(c, select).get(0).values().toString());
            assertEquals(1, c.createStatement().executeUpdate("DELETE FROM People WHERE Id = " + id));
            // A deleted record gives no row rather than an error.
            assertTrue(query(c, select).isEmpty());
            // a WHERE other than Id = n: the matching Ids are read, and each record is written by its Id
            int updated = c.createStatement().executeUpdate("UPDATE People SET Title = 'Lead' WHERE OwnerId = 2");
            List<String> titles = column(query(c, "SELECT Title FROM People WHERE OwnerId = 2"), "Title");
            // updated > 1 proves the WHERE matched several records. The size check proves that
            // every updated record is now returned with the new title.
            assertTrue(updated > 1 && titles.size() == updated && titles.stream().allMatch("Lead"::equals), updated + " " + titles);
            SQLException invalid = assertThrows(SQLException.class, () -> query(c, "INSERT INTO People (FirstName) VALUES ('Nobody')"));
            assertTrue(invalid.getMessage().contains("[email_address] : can't be blank"), invalid.getMessage());

            // one bulk job; Pat is upserted by email address; the third row lacks it (and must not take the second's)
            List<Map<String, String>> results = query(c, "INSERT INTO People (FirstName, EmailAddress) VALUES "
                    + "('Al', 'al@x.example'), ('Pat', 'pat@acme.example'), ('No', NULL), (NULL, NULL)");
            // Four value rows give only three results, because the all-NULL row produces no
            // result.
            assertEquals(List.of("true", "true", "false"), column(results, "Success"));
            assertEquals("1", results.get(1).get("RecordId"));
            assertTrue(results.get(2).get("ErrorMessage").contains("[email_address] : can't be blank"), results.toString());
            // The trailing slash and closing quote match only the job-creating POST, so all rows
            // went through one bulk job.
            assertEquals(1, requests().split("\"uri\":\"/v2/bulk_jobs/\"").length - 1);
            // the last batch is sent though its last row is empty
            assertTrue(requests().contains("{\\\"first_name\\\":\\\"No\\\"} ] }\""));
        }
    }

    @Test
    void impersonatedUserIsLookedUpOnceAndCarriedByTheRequests() throws Exception {
        try (Connection c = connect("ImpersonatedUserId=2")) {
            // With no OwnerId in the insert, the impersonated user 2 becomes the owner.
            assertEquals("2", query(c, "INSERT INTO People (FirstName, EmailAddress) VALUES ('Imp', 'imp@x.example')").get(0).get("OwnerId"));
            query(c, "SELECT * FROM [FILTER_people_My VIPs]");
            query(c, "EXEC CreateConversationCall To = '+1', RecordingUrl = 'https://rec.example/2.mp3'");
        }
        String log = requests();
        // The closing \" limits the match to requests whose URI ends at /v2/users/2. Across the
        // three statements, the user is fetched exactly once.
        assertEquals(1, log.split("/v2/users/2\"").length - 1);
        // The saved view's "you" owner now resolves to user 2 instead of the /v2/me user.
        assertTrue(log.contains("/v2/people?owner_id[]=2&"));
        // The conversation call carries the impersonated user's guid, taken from that single
        // lookup.
        assertTrue(log.contains("\\\"user_guid\\\":\\\"0f1e2d3c-0000-4000-8000-000000000002\\\""));
    }
}
