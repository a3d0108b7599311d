package DraraLix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Base of the tests that run against the stand-in API server of stubs/: one server a test class. */
abstract class StandInTestBase {
    static Process server;
    static String base;

    @BeforeAll
    static void startStandIn() throws IOException {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SalesloftStandIn.java", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The first stdout line is the base address. Blocking on it means no test starts before
        // the server listens.
        base = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }

    @AfterAll
    static void stopStandIn() {
        server.destroy();
    }

    /** Calls the stand-in's own REST API with a JSON body (or none) and gives the answer's body. */
    static String stub(String method, String path, String body) throws IOException {
        HttpURLConnection h = (HttpURLConnection) new URL(base + path).openConnection();
        h.setRequestMethod(method);
        // The key must be among the seed file's api_keys, or every /v2 call answers 401.
        h.setRequestProperty("Authorization", "Bearer k");
        if (body != null) {
            h.setDoOutput(true);
            h.setRequestProperty("Content-Type", "application/json");
            h.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here for a 4xx or 5xx status, so an error answer
        // fails the calling test.
        return new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The rows of a query on the connection, each as its column values. */
    static List<List<Object>> rows(Connection c, String sql) throws SQLException {
        List<List<Object>> rows = new ArrayList<>();
        try (ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.add(rs.getObject(i));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The rows of a query on a new connection with the stand-in's API key. */
    static List<List<Object>> rows(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:salesloft:AuthScheme=APIKey;APIKey=k;URL=" + base)) {
            return rows(c, sql);
        }
    }

    /** The stand-in's record of the requests it received, as JSON text. */
    static String requests() throws IOException {
        return stub("GET", "/_stub/requests", null);
    }
}
