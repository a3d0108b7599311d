/*
 * Tests drive RequestHandler directly with a MetadataStore that holds connection settings and a
 * parsed query, then check the rows it fills in and the URIs the test service logged. received()
 * keeps a static count of log entries already handed out, so each test calls it once first to drop
 * earlier requests and again to see only its own. select() runs the handler once per page, passing
 * each page's cursor through the "rows@next" property until the PageProvider returns null.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The service provider (RequestHandler and its listeners) against the stand-in API in stubs/. */
class ProviderTest extends StandInTestBase {




    /** The URIs of the API requests the stand-in received since the last call. */
    static List<String> received() throws Exception {
        List<String> uris = new ArrayList<>();
        // Pulls each "uri" value out of the JSON request log, oldest first.
        Matcher m = Pattern.compile("\"uri\":\"([^\"]*)\"").matcher(requests());
        while (m.find()) uris.add(m.group(1));
        // Only the entries past the previous call's count are returned, and the copy keeps the
        // result apart from the full list.
        List<String> fresh = new ArrayList<>(uris.subList(seen, uris.size()));
        seen = uris.size();
        return fresh;
    }

    /**
     * Shared by all tests: the number of log entries received() has already returned.
     */
    static int seen;

    static MetadataStore store(String sql) throws Exception {
        MetadataStore store = new MetadataStoreFactory().create();
        // API key authentication against the test service's base URL, stored under "connection"
        // for the handler to read.
        store.setObject("connection", new ConnectionInfo(Map.of("URL", base, "AuthScheme", "APIKey", "APIKey", "k")));
        store.setObject("input", new QueryContext((Query) new QueryParser().parse(sql)));
        return store;
    }

    /** Runs a SELECT page by page as the pipeline's bottom step does; the pages are also asked for by pages. */
    static List<AttributeSet> select(String sql, int pagesAfterFirst) throws Exception {
        MetadataStore store = store(sql);
        PageProvider pages = new OffsetPageProvider();
        store.setObject("PageProvider", pages);
        // This first run has no "rows@next" cursor; pages.next(0) then supplies the first one.
        new RequestHandler().handle(store);
        String cursor = pages.next(0);
        for (int read = 0; cursor != null; ) {
            store.getProperties().set("rows@next", cursor);
            new RequestHandler().handle(store);
            // getRows() accumulates over pages, so subtracting the rows read before gives this
            // page's count, e.g. 3 after the first page with read at 0.
            int rows = store.getRows().size() - read;
            read += rows;
            // Reporting a full page of 100 makes the provider hand out another cursor. The
            // post-decrement does this for pagesAfterFirst iterations, after which the real count
            // ends the loop; with 1, the test sees requests for page=1 and page=2.
            cursor = pages.next(pagesAfterFirst-- > 0 ? 100 : rows);
        }
        return store.getRows();
    }

    @Test
    void selectReadsRowsByColumnAndAsksForEachPage() throws Exception {
        received();
        List<AttributeSet> rows = select("SELECT * FROM People", 1);
        assertEquals(3, rows.size());
        AttributeSet kim = rows.get(2);
        assertEquals("Kim", kim.getValue("FirstName"));
        assertEquals("3", kim.getValue("AccountId"));
        List<String> people = new ArrayList<>();
        for (String uri : received()) if (uri.startsWith("/v2/people")) people.add(uri);
        assertEquals(2, people.size());
        // The pattern needs page=1 as a whole parameter, so page=10 would not match.
        assertTrue(people.get(0).matches(".*[?&]page=1(&.*|$)") && people.get(0).contains("per_page=100"), people.get(0));
        assertTrue(people.get(1).matches(".*[?&]page=2(&.*|$)") && people.get(1).contains("per_page=100"), people.get(1));
    }

    @Test
    void filterOnAFilterableColumnGoesIntoTheUrl() throws Exception {
        received();
        List<AttributeSet> rows = select("SELECT * FROM People WHERE EmailAddress = 'pat@acme.example'", 0);
        assertEquals(1, rows.size());
        // The @ in the address reaches the URL percent-encoded as %40.
        assertTrue(received().stream().anyMatch(u -> u.contains("email_addresses") && u.contains("pat%40acme.example")));
    }

    @Test
    void apiErrorsGiveTheirMessages() throws Exception {
        ConnectorException notFound = assertThrows(ConnectorException.class, () -> select("SELECT * FROM CadenceStats WHERE Id = 999", 0));
        assertTrue(notFound.getMessage().contains("The resource was not found"), notFound.getMessage());

        MetadataStore exec = store("EXEC CadenceImport");
        ConnectorException invalid = assertThrows(ConnectorException.class, () -> new RequestHandler().handle(exec));
        // EXEC with no parameters makes the service reply with a validation error, and its field
        // name and text come through in the exception.
        assertTrue(invalid.getMessage().contains("[cadence_content] : can't be blank"), invalid.getMessage());
    }

    @Test
    void rateLimitedRequestIsSentAgainAfterTheWait() throws Exception {
        // Arms the service to answer the next request as rate limited, once.
        stub("POST", "/_stub/ratelimit?count=1", null);
        received();
        assertEquals(3, select("SELECT * FROM People", 0).size());
        List<String> uris = received();
        // The refused request and its retry are the first two logged and carry the same URI.
        assertEquals(uris.get(0), uris.get(1));
    }
}
