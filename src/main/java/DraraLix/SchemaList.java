package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * The schemas the system tables describe, each with the metadata source of its tables.
 */
public class SchemaList {
    public List<SchemaEntry> entries = new ArrayList<SchemaEntry>();

    /** The schema of the name in any case, or null. */
    public SchemaEntry find(String name) {
        // This is a linear scan where the first match wins. If two names are equal ignoring case,
        // the earlier entry is returned.
        for (SchemaEntry entry : entries)
            if (entry.name.equalsIgnoreCase(name)) return entry;
        return null;
    }
}
