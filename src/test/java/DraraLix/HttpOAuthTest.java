/*
 * Starts a local HttpServer on a free port before each test and stops it after; its fixed handlers
 * serve a page, a 404, a form echo, OAuth endpoints that record the Authorization header, and a
 * paged people document. The tests use these to drive the HTTP facade, request error messages,
 * OAuth 1 request-token signing, OAuth 2 grants, JSON record reading and path navigation, and the
 * logging chain. Results are compared with what the server recorded or what the log sinks caught,
 * never with a remote service.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpOAuthTest {
    private HttpServer server;
    private String base;
    /**
     * Holds, in arrival order, the Authorization header of each /request_token call and of each
     * /token call with its form body; the tests read entry 0.
     */
    private final List<String> authorizations = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, so base is built from the actual port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", ex -> reply(ex, 200, "<html>hello</html>"));
        server.createContext("/missing", ex -> reply(ex, 404, "{\"error\":\"Not Found\"}"));
        // Echoes method, content type and body so the test can see exactly how fields were
        // encoded.
        server.createContext("/form", ex -> reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type")
                + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.createContext("/request_token", ex -> {
            authorizations.add(ex.getRequestHeaders().getFirst("Authorization"));
            reply(ex, 200, "oauth_token=tok&oauth_token_secret=sec&oauth_callback_confirmed=true");
        });
        server.createContext("/token", ex -> {
            authorizations.add(ex.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(ex, 200, "{\"access_token\":\"at\",\"expires_in\":7200,\"scope\":null}");
        });
        // Only the first record has owner and custom_fields, and the metadata gives a next page
        // number.
        server.createContext("/people", ex -> reply(ex, 200, "{\"data\":[{\"id\":1,\"owner\":{\"id\":5},"
                + "\"custom_fields\":{\"score\":9}},{\"id\":2}],\"metadata\":{\"paging\":{\"next_page\":2}}}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Sends the UTF-8 length as a fixed content length and adds X-Test so the header accessors can
     * be checked; close ends the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("X-Test", "yes");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void facadeFetchesAPageAndKeepsTheBodyOfAFailedOne() {
        HttpClientFacade http = new HttpClientFacade();
        http.setUrl(base + "/page");
        http.send();
        assertEquals(200, http.getResponseCode());
        assertEquals("<html>hello</html>", http.getBody());
        boolean found = false;
        for (int i = 0; i < http.getHeaderCount(); i++)
            found |= http.getHeaderName(i).equalsIgnoreCase("X-Test") && http.getHeaderValue(i).equals("yes");
        assertTrue(found);

        http.setUrl(base + "/missing");
        // A 404 throws with the status code, yet the body of the failed response can still be read
        // afterwards.
        UncheckedAmfException e = assertThrows(UncheckedAmfException.class, http::send);
        assertEquals(404, e.getCode());
        assertEquals("{\"error\":\"Not Found\"}", http.getBody());

        // Fields go out as a form POST, the facade's body being empty.
        http.setUrl(base + "/form");
        http.addField(0, "a b", "1&2", "");
        http.setRequestBody("c=3");
        http.send();
        // The field is form-encoded, the space as + and & as %26, and the request body text
        // follows after another &.
        assertEquals("POST application/x-www-form-urlencoded a+b=1%262&c=3", http.getBody());
    }

    @Test
    void requestErrorNamesTheStatusAndTheMessageAtTheErrorPath() {
        HttpConnection connection = ConfigParser.createConnection(new ConnectionInfo(Map.of()));
        // The server answers {"error":"Not Found"}, so the text at this path is appended to the
        // HTTP status in the message.
        connection.setErrorPath("/json/error");
        connection.setUrl(base + "/missing");
        HttpRequest request = new HttpRequest(connection);
        ConnectorException e = assertThrows(ConnectorException.class, request::execute);
        assertTrue(e.getMessage().contains("404 Not Found. Not Found"), e.getMessage());
        assertEquals(404, request.getStatusCode());
    }

    @Test
    void oauth1RequestTokenIsSignedWithHmacSha1() throws Exception {
        OAuthClient client = new OAuthClient(ConfigParser.createConnection(new ConnectionInfo(Map.of())));
        client.setClientId("key");
        client.setClientSecret("secret");
        client.setCallbackUrl("http://localhost/cb");
        // The query parameter b=1 is not in the header but must still enter the signature.
        client.fetchRequestToken(base + "/request_token?b=1");
        assertEquals("tok", client.getToken());
        assertEquals("sec", client.getTokenSecret());

        Map<String, String> p = new TreeMap<>();
        for (String pair : authorizations.get(0).substring("OAuth ".length()).split(",")) {
            String[] kv = pair.split("=", 2);
            // Header values are quoted and percent-encoded, so the quotes are stripped and the
            // values decoded before rebuilding.
            p.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), StandardCharsets.UTF_8));
        }
        String signature = p.remove("oauth_signature");
        // The TreeMap sorts the header parameters and the query parameter by name, the order the
        // signature base string uses.
        p.put("b", "1");
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet())
            params.append(params.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        // The base string joins the method, the URL without its query and the encoded parameter
        // string, each percent-encoded, with &.
        String baseString = "POST&" + enc(base + "/request_token") + "&" + enc(params.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the client secret plus & followed by an empty token secret, since no token
        // exists yet.
        mac.init(new SecretKeySpec("secret&".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, signature);
    }

    @Test
    void clientCredentialsGrantGetsTheAccessToken() throws Exception {
        AuthorizationRequest auth = new AuthorizationRequest();
        auth.setClientId("cid");
        auth.setClientSecret("cs");
        auth.setTokenUrl(base + "/token");
        auth.setConnection(ConfigParser.createConnection(new ConnectionInfo(Map.of())));
        auth.setGrantType("client");
        auth.setClientAuthentication("useBasicAuthToGetToken");
        auth.getParameters().put("scope", "people:read");
        auth.requestToken();
        assertEquals("at", auth.getAccessToken());
        // The numeric expires_in of the JSON answer is kept in the parameters as the text "7200".
        assertEquals("7200", auth.getParameters().get("expires_in"));
        // With this client authentication the id and secret go in a Basic header, not the body,
        // and the grant type client is sent as client_credentials after the extra scope parameter.
        assertEquals("Basic Y2lkOmNz scope=people%3Aread&grant_type=client_credentials", authorizations.get(0));
        // the answer has no refresh token: the stored one is saved again
        MetadataStore store = new MetadataStore();
        store.set("OAuthRefreshToken", "r1");
        SalesloftHelper.saveOAuthTokens(store, auth);
        assertEquals("r1", store.get("OAuthRefreshToken"));
    }

    @Test
    void passwordGrantsLogThePasswordMasked() throws Exception {
        List<String> lines = new ArrayList<>();
        DelegatingLog sink = new DelegatingLog((LogWriter) (level, message) -> lines.add(message), null);
        // Verbosity 3 keeps the request-body lines in which the passwords must show up masked.
        sink.setVerbosity(3);
        HttpConnection connection = ConfigParser.createConnection(new ConnectionInfo(Map.of()));
        connection.setLogger(new Logger2(sink));
        new OAuthClient(connection).authenticateWithPassword(base + "/token", "ann", "pw1", null, new Hashtable(), true);
        AuthorizationRequest auth = new AuthorizationRequest();
        auth.setTokenUrl(base + "/token");
        auth.setConnection(connection);
        auth.setGrantType("password");
        auth.getParameters().put("password", "pw2");
        auth.requestToken();
        // Both password paths log the body with the password replaced by six asterisks.
        assertTrue(lines.toString().contains("username=ann&password=******") && lines.toString().contains("password=******&grant_type=password"), lines.toString());
        assertFalse(lines.toString().contains("pw1") || lines.toString().contains("pw2"), lines.toString());
    }

    @Test
    void aFailedPollReportsItsOwnAnswerNotAnEarlierOne() throws Exception {
        OAuthClient client = new OAuthClient(ConfigParser.createConnection(new ConnectionInfo(Map.of())));
        client.setClientId("key");
        client.setClientSecret("secret");
        // This first call succeeds because /token answers 200, which leaves an earlier successful
        // answer behind before the failing poll.
        client.fetchRequestToken(base + "/token");
        ConnectorException e = assertThrows(ConnectorException.class, () -> client.fetchAccessTokenWithTimeout(base + "/missing"));
        // The error must quote the 404 body of the poll itself.
        assertTrue(e.getMessage().contains("OAuth server error (HTTP 404): Not Found"), e.getMessage());
    }

    @Test
    void jsonReaderCutsRecordsMergesInnerObjectsAndReadsTheNextPage() throws Exception {
        MetadataStore store = new MetadataStore();
        JsonReader reader = new JsonReader(store);
        // Records are cut at each data element and at its custom_fields object; because only two
        // rows come out, the inner object is merged into its parent record rather than made a row
        // of its own.
        reader.setPaths(List.of("/json/data", "/json/data/custom_fields"));
        reader.addMappings(Map.of("/json/data/score", "Score"));
        reader.setNextPagePath("/json/metadata/paging/next_page");
        // Flattening with '_' turns the nested owner.id into the column owner_id.
        reader.setFlatten(true);
        reader.setSeparator('_');
        HttpConnection connection = ConfigParser.createConnection(new ConnectionInfo(Map.of()));
        connection.setUrl(base + "/people");
        new HttpRequest(connection, reader).execute();
        assertEquals("2", reader.getNextPage());
        assertEquals(2, store.getRows().size());
        assertEquals("5", store.getRows().get(0).getValue("owner_id"));
        assertEquals("9", store.getRows().get(0).getValue("Score"));
        // The second record has no custom_fields, so Score stays null.
        assertNull(store.getRows().get(1).getValue("Score"));
    }

    private static String enc(String s) {
        // URLEncoder does form encoding, so +, * and %7E are rewritten to give the %20, %2A and ~
        // forms the signature base string needs.
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    @Test
    void jsonCursorNavigatesByPath() {
        JsonCursor json = new JsonCursor();
        json.parse("{\"errors\":{\"email\":[\"is invalid\",\"is taken\"]},\"data\":[{\"id\":7,\"ok\":true,\"x\":null}]}");
        // A /json path addresses the root object, and each slash step names a child or, in
        // brackets, an array index.
        json.setPath("/json/errors");
        assertEquals(1, json.getChildCount());
        assertEquals("email", json.getChildName(0));
        json.setPath("/json/errors/email");
        assertEquals(JsonNodeType.ARRAY, json.getNodeType());
        assertEquals("is taken", json.getChildText(1));
        // A $ path with a quoted bracketed name also works, and 'ID' finds "id", so names match
        // regardless of case.
        json.setPath("$.data[0]['ID']");
        assertEquals("7", json.getValue());
        json.setPath("/json/data/[0]/x");
        // A JSON null reports the type NULL instead of failing.
        assertEquals("NULL", json.getValueType());
        // exists returns false for an index past the end, while setPath to a missing name throws.
        assertFalse(json.exists("/json/data/[1]"));
        assertThrows(AmfException.class, () -> json.setPath("/json/nothing"));
        // a wildcard path: a bracketed name after a dotted one is a step of its own
        assertEquals("1,2", JsonQueryBuilder.create("{\"a\":{\"b\":{\"c\":1,\"d\":2}}}").build("$.a['b'].*"));
    }

    @Test
    void secretMaskingLoggerHidesCredentials() {
        List<String> lines = new ArrayList<>();
        DelegatingLog sink = new DelegatingLog((LogWriter) (level, message) -> lines.add(message), null);
        sink.setVerbosity(3);
        // Six asterisks replace the set secret anywhere in a line, the values of accessToken and
        // refreshToken in JSON, and clientSecret element text in XML, while empty elements stay as
        // they are.
        SecretMaskingLogger log = new SecretMaskingLogger(sink);
        log.setSecret("s3cr3t");
        log.log(2, "{\"accessToken\":\"abc\",\"refreshToken\":\"def\",\"user\":\"u\"}", "Auth");
        log.log(2, "<clientSecret>xyz</clientSecret><clientSecret></clientSecret>", "Auth");
        log.log(2, "key s3cr3t used");
        // Each line starts with [SSO followed by the category given, or [SSO] with no category.
        assertEquals("[SSOAuth] {\"accessToken\":\"******\",\"refreshToken\":\"******\",\"user\":\"u\"}", lines.get(0));
        assertEquals("[SSOAuth] <clientSecret>******</clientSecret><clientSecret></clientSecret>", lines.get(1));
        assertEquals("[SSO] key ****** used", lines.get(2));

        // With masking off the text passes through unchanged.
        log.setMaskingEnabled(false);
        log.log(2, "{\"accessToken\":\"abc\"}", "");
        assertEquals("[SSO] {\"accessToken\":\"abc\"}", lines.get(3));
    }

    @Test
    void javalogLogfileReachesJavaUtilLogging() {
        List<LogRecord> records = new ArrayList<>();
        Logger jul = Logger.getLogger("draralix.test");
        jul.setLevel(Level.ALL);
        jul.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { records.add(r); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        // Verbosity 2 lets the level-2 message through and drops the level-3 one.
        DelegatingLog sink = new DelegatingLog(DriverLogBase.create("conn", "JAVALOG://draralix.test", null), null);
        sink.setVerbosity(2);
        Logger2 logger = new Logger2(sink);
        logger.log(2, LogCategory.HTTP, "GET {0}", "/v2/people");
        logger.log(3, LogCategory.HTTP, "not kept at verbosity 2");
        assertEquals(1, records.size());
        // Level 2 comes out as CONFIG, the {0} placeholder is filled in and the category is
        // prefixed in brackets.
        assertEquals(Level.CONFIG, records.get(0).getLevel());
        assertEquals("[HTTP] GET /v2/people", records.get(0).getMessage());
        // The connection name passed to create is carried as the record's source method name.
        assertEquals("conn", records.get(0).getSourceMethodName());
    }
}
