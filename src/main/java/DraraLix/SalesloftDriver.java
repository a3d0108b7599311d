package DraraLix;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for URLs of the form jdbc:salesloft:Name=Value;Name=Value;...
 */
public class SalesloftDriver implements Driver {
    static final String PREFIX = "jdbc:salesloft:";

    static {
        try {
            DriverManager.registerDriver(new SalesloftDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        return new SalesloftConnection(new ConnectionInfo(parse(url, info)));
    }

    /** The URL's Name=Value pairs, then the given Properties over them. */
    static Map<String, String> parse(String url, Properties info) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String part : url.substring(PREFIX.length()).split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) values.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        if (info != null) for (String name : info.stringPropertyNames()) values.put(name, info.getProperty(name));
        return values;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    /** One entry for each property of the connection property table, with its value or default. */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        ConnectionInfo given = new ConnectionInfo(acceptsURL(url) ? parse(url, info) : Map.of());
        String[] table = ConnectionProperties.instance.getConnectionProperties();
        DriverPropertyInfo[] result = new DriverPropertyInfo[table.length / 19];
        for (int i = 0; i < result.length; i++) {
            int at = i * 19;
            DriverPropertyInfo p = new DriverPropertyInfo(table[at], given.get(table[at]));
            p.description = table[at + 5];
            p.required = Boolean.parseBoolean(table[at + 6]);
            p.choices = table[at + 4].isEmpty() ? null : table[at + 4].split(",");
            result[i] = p;
        }
        return result;
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
