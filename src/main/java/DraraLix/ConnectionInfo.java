package DraraLix;

import java.util.Map;
import java.util.TreeMap;

/**
 * The connection: its properties by case-insensitive name, values as given, and the defaults of the
 * connection property table for what was not given.
 */
public class ConnectionInfo {
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> defaults = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ConnectionInfo(Map<String, String> given) {
        String[] table = ConnectionProperties.instance.getConnectionProperties();
        for (int i = 0; i + 18 < table.length; i += 19) defaults.put(table[i], table[i + 3]);
        properties.putAll(given);
    }

    /** The given value of the property, else its default, else null. */
    public String get(String name) {
        String value = properties.get(name);
        return value != null ? value : defaults.get(name);
    }

    /** The properties as given. */
    public Map<String, String> getProperties() {
        return properties;
    }
}
