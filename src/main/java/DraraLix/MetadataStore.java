package DraraLix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of one request: its inputs, the record being read or written, the rows written so
 * far, and named objects such as "connection". Input and record names ignore case.
 */
public class MetadataStore {
    private final AttributeSet inputs = newAttributes();
    /**
     * Not final, because commitRow swaps in a new set after each row.
     */
    private AttributeSet attributes = newAttributes();
    private final List<AttributeSet> rows = new ArrayList<>();
    private final Map<String, Object> objects = new HashMap<>();

    public AttributeSet getInputs() {
        return inputs;
    }

    /** The value of an input, or null when it was not given. */
    public String getInput(String name) throws ConnectorException {
        return inputs.getValue(name);
    }

    /** The current record; it is also the row that commitRow writes. */
    public AttributeSet getAttributes() {
        return attributes;
    }

    /** Sets a column of the current row. */
    public void setAttribute(String name, String value) {
        attributes.set(name, value);
    }

    /** Adds the current row to the rows and starts a new, empty one. */
    public void commitRow() {
        // The set itself is added, not a copy, so the swap below is what keeps later setAttribute
        // calls out of the committed row.
        rows.add(attributes);
        attributes = newAttributes();
    }

    public List<AttributeSet> getRows() {
        return rows;
    }

    /** A new, empty attribute set whose names ignore case. */
    public AttributeSet newAttributes() {
        AttributeSet set = new AttributeSet();
        set.setIgnoreCase(true);
        return set;
    }

    /** The settings of the request, such as the OAuth properties of the connection. */
    public AttributeSet getProperties() {
        return properties;
    }

    private final AttributeSet properties = newAttributes();

    public Object getObject(String name) {
        return objects.get(name);
    }

    public void setObject(String name, Object value) {
        objects.put(name, value);
    }

    /** The value of an input, else of a setting; null when neither is set. */
    public String get(String name) throws ConnectorException {
        // An input with the name wins over a setting of the same name.
        String value = inputs.getValue(name);
        return value != null ? value : properties.getValue(name);
    }

    /** Sets a setting; null removes it. */
    public void set(String name, String value) {
        properties.set(name, value);
    }

    /**
     * Writes the settings as a properties file to the OAuthSettingsLocation of the "connection"
     * object; nothing is written when it names no file.
     */
    public void save() throws ConnectorException {
        Object connection = getObject("connection");
        // Any other kind of "connection" object, or none, means no file and nothing saved.
        String location = connection instanceof ConnectionInfo ? ((ConnectionInfo) connection).get("OAuthSettingsLocation") : null;
        if (location == null || location.isEmpty()) return;
        java.util.Properties saved = new java.util.Properties();
        for (String name : properties.getNames()) {
            String value = properties.getValue(name);
            // java.util.Properties rejects null values, so unset names are left out of the file.
            if (value != null) saved.setProperty(name, value);
        }
        // The whole file is overwritten, so only the settings in this store survive. A missing
        // folder makes the write fail with the OAuth error.
        try (java.io.Writer out = java.nio.file.Files.newBufferedWriter(java.nio.file.Paths.get(location))) {
            saved.store(out, null);
        } catch (java.io.IOException e) {
            throw ErrorFactory.create(e, 196611, ErrorSource.OAUTH, "Cannot save the OAuth settings to {0}: {1}", location, e.getMessage());
        }
    }

    /** The current record as fields to be mapped to columns. */
    public Record getRecord() {
        // Wraps the current set itself, so after commitRow the record still points at the
        // committed row.
        return new Record(attributes);
    }

    /** A record's field names (getColumnMap: each to itself) and its values (the current record). */
    public static class Record {
        private final AttributeSet values;

        Record(AttributeSet values) {
            this.values = values;
        }

        public HashMap<String, String> getColumnMap() {
            HashMap<String, String> map = new HashMap<>();
            // Each name maps to itself, so each field goes to the column of the same name.
            for (String name : values.getNames()) map.put(name, name);
            return map;
        }

        public AttributeSet getValues() {
            return values;
        }
    }
}
