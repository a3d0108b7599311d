/*
 * Checks the driver's logging, secret masking, translated messages and licence status. The first
 * two tests run a SELECT through select and inspect what reached a log file or a java.util.logging
 * logger; the others call LocalizedMessages, AttributeSet, LicenseStatusChecker, ConnectionInfo's
 * logger and HttpConnection's masking methods directly. The translation test changes the JVM
 * default locale and restores it in finally.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.*;
import org.junit.jupiter.api.Test;

/** Logging, Japanese messages and the licence status. */
class LoggingAndMessagesTest extends StandInTestBase {



    static void select(String properties, String sql) throws Exception {
        // Each test supplies its own APIKey, Verbosity and Logfile; closing the connection before
        // returning means the log is complete when the caller reads it.
        try (Connection c = DriverManager.getConnection("jdbc:salesloft:URL=" + base + ";AuthScheme=APIKey;" + properties)) {
            c.createStatement().executeQuery(sql).close();
        }
    }

    @Test
    void selectWritesItsRequestLinesToTheLogfileWithTheApiKeyMasked() throws Exception {
        Path file = Files.createTempFile("salesloft", ".log");
        // The key used as a filter value reaches both the query line and the request URL.
        select("APIKey=k-9f3;Verbosity=3;Logfile=" + file, "SELECT Id FROM People WHERE EmailAddress = 'k-9f3'");
        String log = Files.readString(file);
        Files.delete(file);
        assertTrue(log.contains("[SSOHTTP] GET " + base + "/v2/people"), log);
        assertTrue(log.contains("[SSOHTTP] Response: 200"), log);
        // The key is masked as six asterisks even where it appears as a literal in the query text.
        assertTrue(log.contains("[SSOQUERY] Executing query: [SELECT Id FROM People WHERE EmailAddress = '******']"), log);
        // email_addresses is the filter name of EmailAddress, so the WHERE clause went into the
        // request.
        assertTrue(log.contains("email_addresses"), log);
        // The raw key must appear nowhere, the request URL carrying the filter included.
        assertFalse(log.contains("k-9f3"), log);
    }

    @Test
    void javalogLogfileSendsTheRequestLinesToJavaUtilLogging() throws Exception {
        List<String> messages = new ArrayList<>();
        Logger jul = Logger.getLogger("draralix.select");
        jul.setLevel(Level.ALL);
        jul.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { messages.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        // Verbosity=2 is enough for the request lines.
        select("APIKey=k;Verbosity=2;Logfile=JAVALOG://draralix.select", "SELECT Id FROM People");
        assertTrue(messages.stream().anyMatch(m -> m.startsWith("[SSOHTTP] GET " + base + "/v2/people")), messages.toString());
    }

    @Test
    void translatedMessagesComeOutInJapanese() {
        // The default locale is JVM-wide, so it is saved and restored in finally to keep other
        // tests in English.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPANESE);
            // {0} becomes Id and {1} Delete; the translation places them in its own order.
            assertEquals("Delete を実行するには、フィールド Id に値が設定されている必要があります。",
                    LocalizedMessages.createException("rsb:evaluation", "The field {0} is required to have a value in order to execute {1}.", "Id", "Delete").getMessage());
            // A message without a translation, like SingleValueResolver's, stays English.
            AttributeSet set = new AttributeSet();
            // Setting index 1 makes "a" an array, so reading it as a single value throws.
            set.setValueAt("a", "1", 1);
            ConnectorException e = assertThrows(ConnectorException.class, () -> set.getValue("a"));
            assertTrue(e.getMessage().startsWith("An array was accessed as a value."), e.getMessage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void withNoLicenceTheStatusIsNotLicensed() throws Exception {
        // One-element arrays serve as out parameters, filled with values the check must overwrite.
        String[] info = {null};
        boolean[] licensed = {true}, trial = {true};
        int[] days = {5};
        assertFalse(LicenseStatusChecker.checkLicense(info, licensed, trial, days));
        assertEquals("NOT LICENSED", info[0]);
        assertFalse(licensed[0] || trial[0]);
        assertEquals(0, days[0]);
    }

    @Test
    void secretsAreMaskedInLoggedLinesFormBodiesAndJsonResponses() throws Exception {
        Path file = Files.createTempFile("salesloft", ".log");
        // Without an API key the OAuth access token is the secret.
        new ConnectionInfo(Map.of("OAuthAccessToken", "tok-1", "Logfile", file.toString(), "Verbosity", "2"))
                .getLogger().log(2, LogCategory.HTTP, "Authorization: Bearer {0}", "tok-1");
        String log = Files.readString(file);
        Files.delete(file);
        // The masked line is the last in the file and ends with the platform's line separator.
        assertTrue(log.endsWith("[SSOHTTP] Authorization: Bearer ******" + System.lineSeparator()), log);
        // Without a Logfile no logger is created.
        assertNull(new ConnectionInfo(Map.of("APIKey", "k")).getLogger());

        HttpConnection connection = new HttpConnection((AttributeSet) null, null, null);
        connection.getMaskedRequestParams().add("client_secret");
        connection.getMaskedResponseFields().add("access_token");
        // Names are registered but masking is off, so the request comes back unchanged.
        assertEquals("client_secret=s&a=1", connection.maskRequest("client_secret=s&a=1"));
        connection.setMaskRequestParams(true);
        connection.setMaskResponseFields(true);
        // Only the exact parameter name is masked: its whole encoded value is replaced, order is
        // kept, and my_client_secret is left alone.
        assertEquals("a=1&client_secret=******&my_client_secret=x",
                connection.maskRequest("a=1&client_secret=s%3D&my_client_secret=x"));
        // The field's value is masked through its escaped quote, and a string value equal to the
        // field name is left alone.
        assertEquals("{\"access_token\": \"******\",\"n\":\"access_token\"}",
                connection.maskResponse("{\"access_token\": \"a\\\"b\",\"n\":\"access_token\"}"));
    }
}
