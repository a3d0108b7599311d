package DraraLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cached metadata of one catalog: one value for each object type, schema and table (a null
 * schema or table is a level of its own). The catalog's own value is its name.
 */
public class CatalogEntry {
    private final ObjectName name;
    /**
     * Single calls are synchronized; iterating the key set still needs the lock on the map, which
     * invalidate takes.
     */
    private final Map<String, Object> values = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    /**
     * The owner is not kept.
     */
    public CatalogEntry(ObjectName name, CatalogOwner owner) {
        this.name = name;
    }

    public Object getValue() {
        return name;
    }

    public void put(ObjectType type, String schema, String table, Object value) {
        values.put(key(type, schema, table), value);
    }

    /**
     * The value cached for the type, schema and table, an array value giving its elements; null
     * when nothing is cached. The select parameters are not part of the key.
     */
    public List<Object> fetch(ObjectType type, String schema, String table, String[] selectParams) {
        String key = key(type, schema, table);
        // containsKey tells "not cached" (null) apart from a cached null, which comes back as a
        // list holding one null.
        if (!values.containsKey(key)) return null;
        Object value = values.get(key);
        // The elements are copied into a new list, so changing the result leaves the cached array
        // untouched.
        if (value instanceof Object[]) return new ArrayList<Object>(Arrays.asList((Object[]) value));
        List<Object> result = new ArrayList<Object>();
        result.add(value);
        return result;
    }

    /** Drops the values of the type: those of one table, of a whole schema, or (schema null) all. */
    public void invalidate(ObjectType type, String schema, String table) {
        // The prefix ends in \0, so schema "ab" does not also drop schema "abc". A null schema
        // leaves only type + "\0", which matches every key of the type.
        String prefix = type + "\0" + (schema == null ? "" : KeyUtil.normalizeKey(schema) + "\0");
        String exact = table == null ? null : key(type, schema, table);
        synchronized (values) {
            // When a table is given, only that exact key is dropped.
            values.keySet().removeIf(k -> exact != null ? k.equals(exact) : k.startsWith(prefix));
        }
    }

    private static String key(ObjectType type, String schema, String table) {
        return type + "\0" + KeyUtil.normalizeKey(schema) + "\0" + KeyUtil.normalizeKey(table);
    }
}
