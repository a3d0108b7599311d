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
}
