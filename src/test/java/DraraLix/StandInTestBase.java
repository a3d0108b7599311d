package DraraLix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
        h.setRequestProperty("Authorization", "Bearer k");
        if (body != null) {
            h.setDoOutput(true);
            h.setRequestProperty("Content-Type", "application/json");
            h.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The stand-in's record of the requests it received, as JSON text. */
    static String requests() throws IOException {
        return stub("GET", "/_stub/requests", null);
    }
}
