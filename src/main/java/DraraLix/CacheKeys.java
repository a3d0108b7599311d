package DraraLix;

/**
 * Keys of the table and column caches: "catalog.schema.table", each part normalized, a null part
 * empty. The key of a schema (table null) ends with the separator.
 */
public class CacheKeys {

    public static String build(String catalog, String schema, String table) {
        // With a null table the key ends with the separator, as in "cat.sch.".
        return KeyUtil.normalizeKey(catalog) + "." + KeyUtil.normalizeKey(schema) + "." + KeyUtil.normalizeKey(table);
    }
}
