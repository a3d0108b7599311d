package DraraLix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the records of a JSON response into the current record of a MetadataStore and hands each
 * one to the ConnectorPlugin; without a plugin a record is committed as a row unless keepRecords
 * is off. Record paths such as "/json/data" say where the records are: each element of an array
 * there, or the object itself, is one record. A record path below another that names an object
 * adds that object's fields to the outer record (as "/json/data/custom_fields" does); one that
 * names an array gives the records instead of the outer object. In SINGLE_MODE, and with no record
 * paths, the whole document is one record.
 * A record holds the fields of its object by name: nested objects as "parent{separator}child"
 * fields when flatten is set, else as JSON text, arrays as JSON text. Mappings (path to attribute
 * name) add values: a path below the record path is read in the record, another path in the whole
 * document. Aggregates are mappings whose last value stays for the following records. The value
 * at the next-page path is the next page.
 */
public class JsonReader extends PageResponse {
    public static final int SINGLE_MODE = 2;

    private final MetadataStore store;
    private ConnectorPlugin plugin;
    private final List<String> paths = new ArrayList<>();
    private final Map<String, String> mappings = new LinkedHashMap<>();
    private final Map<String, String> aggregates = new LinkedHashMap<>();
    private final Map<String, String> aggregateValues = new LinkedHashMap<>();
    private String nextPagePath;
    private char separator = '.';
    private boolean flatten;
    private boolean keepRecords = true;
    private JsonCursor.Node root;

    public JsonReader(MetadataStore store) {
        this.store = store;
    }

    public void setPaths(List<String> paths) {
        this.paths.clear();
        for (String p : paths) {
            // The trailing "/" is dropped so that "/json/data/" works as a prefix of
            // "/json/data/x".
            this.paths.add(trim(p));
        }
    }

    public void setPlugin(ConnectorPlugin plugin) {
        this.plugin = plugin;
    }

    public void addMappings(Map<?, ?> mappings) {
        for (Map.Entry<?, ?> e : mappings.entrySet()) {
            // A null key or value becomes the text "null". A repeated path keeps its last name.
            this.mappings.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
    }

    public void setAggregates(Map<?, ?> aggregates) {
        for (Map.Entry<?, ?> e : aggregates.entrySet()) {
            this.aggregates.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
    }

    public void setNextPagePath(String nextPagePath) {
        this.nextPagePath = nextPagePath;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public void setFlatten(boolean flatten) {
        this.flatten = flatten;
    }

    public void setKeepRecords(boolean keepRecords) {
        this.keepRecords = keepRecords;
    }

    @Override
    public void read(String body) throws ConnectorException {
        // Parsing is lenient, so trailing text is ignored. Invalid JSON throws AmfException, not
        // ConnectorException.
        root = JsonCursor.parseText(body, false);
        JsonCursor.Node next = nextPagePath == null ? null : JsonCursor.find(root, nextPagePath);
        // An absent next-page value or a JSON null means no next page. An object or array gives
        // its JSON text.
        nextPage = next == null || next.type == JsonNodeType.NULL ? null : JsonCursor.text(next);
        // Aggregates start again on each page.
        aggregateValues.clear();
        // Only record paths that name objects add fields. With no paths the parts list is empty,
        // so values come only from absolute mappings and aggregates.
        if (mode == SINGLE_MODE || paths.isEmpty()) {
            List<JsonCursor.Node> parts = new ArrayList<>();
            for (String p : paths) {
                JsonCursor.Node node = JsonCursor.find(root, p);
                if (node != null && node.type == JsonNodeType.OBJECT) {
                    parts.add(node);
                }
            }
            emit("", parts);
            return;
        }
        for (String p : paths) {
            // Only outermost record paths start here; nested ones are reached through their outer
            // record.
            if (outerPath(p) == null) {
                JsonCursor.Node node = JsonCursor.find(root, p);
                if (node != null) {
                    records(p, node);
                }
            }
        }
    }

    private void records(String path, JsonCursor.Node node) throws ConnectorException {
        // Each array element is its own record, and nested arrays are flattened the same way.
        if (node.type == JsonNodeType.ARRAY) {
            for (JsonCursor.Node element : node.children) {
                records(path, element);
            }
            return;
        }
        List<JsonCursor.Node> parts = new ArrayList<>();
        parts.add(node);
        for (String p : paths) {
            if (path.equals(outerPath(p))) {
                // The path is taken relative to the record. "/json/data/custom_fields" under
                // "/json/data" is looked up as "/custom_fields".
                JsonCursor.Node inner = JsonCursor.find(node, p.substring(path.length()));
                // The first inner array found replaces the outer record, and later inner paths of
                // it are skipped.
                if (inner != null && inner.type == JsonNodeType.ARRAY) {
                    records(p, inner);
                    return;
                }
                if (inner != null && inner.type == JsonNodeType.OBJECT) {
                    parts.add(inner);
                }
            }
        }
        emit(path, parts);
    }

    /** The record path that the path is directly below, or null. */
    private String outerPath(String path) {
        String outer = null;
        for (String p : paths) {
            // The longest prefix wins: the outer path of "/a/b/c" is "/a/b" rather than "/a". The
            // required "/" keeps "/ab" from counting as below "/a".
            if (path.startsWith(p + "/") && (outer == null || p.length() > outer.length())) {
                outer = p;
            }
        }
        return outer;
    }

    private void emit(String path, List<JsonCursor.Node> parts) throws ConnectorException {
        Map<String, String> values = new LinkedHashMap<>();
        for (JsonCursor.Node part : parts) {
            // Parts are read in order, so a later field with the same name overwrites an earlier
            // one.
            if (part.type == JsonNodeType.OBJECT) {
                fields(part, "", values);
            } else if (part.type != JsonNodeType.ARRAY) {
                // A scalar array element is stored under the array's name.
                values.put(part.name, part.type == JsonNodeType.NULL ? null : part.text);
            }
        }
        // Mappings come after fields, so a mapped name overrides a field with the same name.
        for (Map.Entry<String, String> m : mappings.entrySet()) {
            JsonCursor.Node node = resolve(m.getKey(), path, parts);
            if (node != null) {
                values.put(m.getValue(), value(node));
            }
        }
        for (Map.Entry<String, String> a : aggregates.entrySet()) {
            JsonCursor.Node node = resolve(a.getKey(), path, parts);
            if (node != null) {
                // An aggregate changes only when its path is found; otherwise the previous
                // record's value carries over.
                aggregateValues.put(a.getValue(), value(node));
            }
        }
        // Aggregates are applied last, so they override both fields and mappings.
        values.putAll(aggregateValues);

        AttributeSet record = store.getAttributes();
        record.remove("*");
        for (Map.Entry<String, String> v : values.entrySet()) {
            record.set(v.getKey(), v.getValue());
        }
        // With a plugin, keepRecords is ignored and nothing is committed here.
        if (plugin != null) {
            plugin.handleResponse(store);
        } else if (keepRecords) {
            store.commitRow();
        }
    }

    /** A mapped path: below the record path it is read in the record's parts, else in the document. */
    private JsonCursor.Node resolve(String key, String path, List<JsonCursor.Node> parts) {
        String mapped = trim(key);
        boolean relative = !mapped.startsWith("/") && !mapped.startsWith("$");
        // A relative key, or an absolute one below the record path, is read in the record. With
        // path "/json/data", the key "/json/data/id" is read as "/id". When the path is empty,
        // every absolute key is read in the document.
        if (relative || path.length() > 0 && mapped.startsWith(path + "/")) {
            String rest = relative ? mapped : mapped.substring(path.length());
            for (JsonCursor.Node part : parts) {
                // The first part that has the value wins, and the record object comes first.
                JsonCursor.Node node = JsonCursor.find(part, rest);
                if (node != null) {
                    return node;
                }
            }
            return null;
        }
        return JsonCursor.find(root, mapped);
    }

    private void fields(JsonCursor.Node object, String prefix, Map<String, String> values) {
        for (JsonCursor.Node c : object.children) {
            // With '.' as the separator, {"a":{"b":1}} gives "a.b" = 1. Arrays are never
            // flattened.
            if (flatten && c.type == JsonNodeType.OBJECT) {
                fields(c, prefix + c.name + separator, values);
            } else {
                values.put(prefix + c.name, value(c));
            }
        }
    }

    private static String value(JsonCursor.Node node) {
        // A JSON null becomes a Java null, and strings come out decoded.
        return node.type == JsonNodeType.NULL ? null : JsonCursor.text(node);
    }

    private static String trim(String path) {
        // A lone "/" is kept as it is.
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
