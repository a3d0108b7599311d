/*
 * Tests OAuth sign-in through JDBC: building the authorization URL, exchanging its code for
 * tokens, refreshing them, reusing tokens saved in OAuthSettingsLocation, refreshing them when the
 * file is older than their lifetime, client credentials, and the error without any token. code
 * opens the authorization URL without following redirects and takes the code from the Location
 * header, and saved reads the settings file as Properties. All tests share one temporary
 * directory, each with its own file name.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OAuth through JDBC against the stand-in's /oauth endpoints in stubs/. */
class OAuthJdbcTest extends StandInTestBase {
    /**
     * Static, so one directory serves every test in the class.
     */
    @TempDir
    static Path dir;



    static Connection connect(String properties) throws SQLException {
        // Every connection carries the same client id and secret; properties adds the scheme and
        // flow settings.
        return DriverManager.getConnection("jdbc:salesloft:URL=" + base + ";OAuthClientId=stub-client;OAuthClientSecret=stub-secret;" + properties);
    }

    /** The first row of the statement's result. */
    static String[] row(Connection c, String sql) throws SQLException {
        try (java.sql.ResultSet r = c.createStatement().executeQuery(sql)) {
            // Fails the test if the result has no rows.
            assertTrue(r.next());
            String[] values = new String[r.getMetaData().getColumnCount()];
            // JDBC columns are numbered from 1.
            for (int i = 0; i < values.length; i++) values[i] = r.getString(i + 1);
            return values;
        }
    }

    static int people(Connection c) throws SQLException {
        return Integer.parseInt(row(c, "SELECT COUNT(*) FROM People")[0]);
    }

    /** The code the stand-in sends back to the callback when the user opens the URL. */
    static String code(String authorizationUrl) throws Exception {
        HttpURLConnection open = (HttpURLConnection) new URL(authorizationUrl).openConnection();
        // Redirects are off so the 302 and its Location header can be read; following them would
        // go to the callback URL.
        open.setInstanceFollowRedirects(false);
        assertEquals(302, open.getResponseCode());
        // Keeps only the code parameter's value; without one, replaceAll returns the whole header
        // unchanged.
        return open.getHeaderField("Location").replaceAll(".*[?&]code=([^&]*).*", "$1");
    }

    static Properties saved(Path file) throws Exception {
        Properties p = new Properties();
        try (var in = Files.newBufferedReader(file)) { p.load(in); }
        return p;
    }

    @Test
    void authorizationUrlCodeTokenSelectAndRefresh() throws Exception {
        try (Connection c = connect("AuthScheme=OAuth;InitiateOAuth=OFF;CallbackUrl=http://localhost:4711/cb;Scope=people:read;"
                + "OAuthSettingsLocation=" + dir.resolve("code.txt"))) {
            // InitiateOAuth=OFF keeps the connection from starting the flow itself, so the
            // procedure just builds the URL.
            String url = row(c, "EXEC GetOAuthAuthorizationURL")[0];
            assertTrue(url.startsWith(base + "/oauth/authorize?"), url);
            // Scope and CallbackUrl appear URL-encoded as scope and redirect_uri.
            assertTrue(url.contains("client_id=stub-client") && url.contains("response_type=code")
                    && url.contains("scope=people%3Aread") && url.contains("redirect_uri=http%3A%2F%2Flocalhost%3A4711%2Fcb"), url);

            // token[0] is the access token, token[1] the refresh token and token[2] the lifetime
            // in seconds.
            String[] token = row(c, "EXEC GetOAuthAccessToken Verifier = '" + code(url) + "'");
            assertTrue(token[0].startsWith("stub_at_"), token[0]);
            assertEquals("7200", token[2]);
            assertEquals(token[0], saved(dir.resolve("code.txt")).getProperty("OAuthAccessToken"));
            try (Connection d = connect("AuthScheme=OAuth;InitiateOAuth=OFF;OAuthAccessToken=" + token[0])) {
                assertEquals(3, people(d));
            }

            // A refresh returns a new access token and a new refresh token.
            String[] refreshed = row(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = '" + token[1] + "'");
            assertTrue(refreshed[0].startsWith("stub_at_") && !refreshed[0].equals(token[0]), refreshed[0]);
            assertNotEquals(token[1], refreshed[1]);
            // The old refresh token is rejected the second time, so each one works once.
            SQLException used = assertThrows(SQLException.class, () -> row(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = '" + token[1] + "'"));
            assertTrue(used.getMessage().contains("The refresh token is invalid"), used.getMessage());
        }
    }

    @Test
    void savedTokensServeALaterConnectionAndAreRefreshedWhenRunOut() throws Exception {
        Path file = dir.resolve("saved.txt");
        String settings = "AuthScheme=OAuth;OAuthSettingsLocation=" + file + ";";
        String url;
        try (Connection c = connect(settings + "InitiateOAuth=OFF")) {
            url = row(c, "EXEC GetOAuthAuthorizationURL")[0];
        }
        // GETANDREFRESH with OAuthVerifier exchanges the code while connecting and saves the
        // tokens to the file.
        try (Connection c = connect(settings + "InitiateOAuth=GETANDREFRESH;OAuthVerifier=" + code(url))) {
            assertEquals(3, people(c));
        }
        String first = saved(file).getProperty("OAuthAccessToken");
        assertTrue(first.startsWith("stub_at_"), first);

        try (Connection c = connect(settings + "InitiateOAuth=REFRESH")) {
            assertEquals(3, people(c));
        }
        // The file is still fresh, so REFRESH reuses the saved token unchanged.
        assertEquals(first, saved(file).getProperty("OAuthAccessToken"));

        // Backdating the file by 7300 s, past the 7200-second lifetime, makes the saved token
        // count as run out, so the next connection refreshes and saves a new one.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - 7300_000L));
        try (Connection c = connect(settings + "InitiateOAuth=REFRESH")) {
            assertEquals(3, people(c));
        }
        String second = saved(file).getProperty("OAuthAccessToken");
        assertTrue(second.startsWith("stub_at_") && !second.equals(first), second);
    }

    @Test
    void clientCredentialsConnectWithoutAUserStep() throws Exception {
        try (Connection c = connect("AuthScheme=OAuthClient;OAuthSettingsLocation=" + dir.resolve("client.txt"))) {
            assertEquals(3, people(c));
        }
    }

    @Test
    void oauthWithoutATokenGivesTheCodesError() {
        // The error may come while connecting or at the query, so both run inside the lambda.
        SQLException e = assertThrows(SQLException.class, () -> {
            try (Connection c = connect("AuthScheme=OAuth;OAuthSettingsLocation=" + dir.resolve("none.txt"))) {
                people(c);
            }
        });
        assertTrue(e.getMessage().contains("You must provide the OAuth credentials to connect"), e.getMessage());
    }
}
