/*
 * Connects through DriverManager with a Salesloft URL and checks that the values given in the URL,
 * and defaults for the properties not given, reach the connection's ConnectionInfo. It also checks
 * the driver's property metadata and that it returns null for URLs of other drivers.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class DriverStartTest {

    @Test
    void connectsThroughDriverManagerWithGivenValuesAndTableDefaults() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:salesloft:AuthScheme=APIKey;APIKey=k1")) {
            ConnectionInfo info = c.unwrap(SalesloftConnection.class).getConnectionInfo();
            // The URL says APIKey but the lookup uses apikey, so ConnectionInfo matches names
            // regardless of case.
            assertEquals("k1", info.get("apikey"));
            assertEquals("APIKey", info.get("AuthScheme"));
            // AutoCache was not in the URL, so this value is the table default.
            assertEquals("False", info.get("AutoCache"));
        }
        DriverPropertyInfo[] props = DriverManager.getDriver("jdbc:salesloft:").getPropertyInfo("jdbc:salesloft:", null);
        DriverPropertyInfo scheme = Arrays.stream(props).filter(p -> p.name.equals("AuthScheme")).findFirst().orElseThrow();
        // No properties are passed here, so value is the default, with the allowed choices listed
        // in order.
        assertEquals("OAuth", scheme.value);
        assertArrayEquals(new String[] {"OAuth", "OAuthClient", "APIKey"}, scheme.choices);
        assertTrue(scheme.description.startsWith("Whether to use APIKey"));
        assertEquals(ConnectionProperties.instance.getConnectionProperties().length / 19, props.length);
    }

    @Test
    void otherUrlsAreLeftToOtherDrivers() throws Exception {
        // Under the JDBC contract connect returns null for a URL it does not accept, which lets
        // DriverManager try other drivers.
        assertNull(new SalesloftDriver().connect("jdbc:mysql://x", null));
    }
}
