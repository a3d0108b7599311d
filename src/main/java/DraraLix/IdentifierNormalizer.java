package DraraLix;

/**
 * Pipeline step that strips identifier quoting ("name", [name], `name`) from the catalog, schema
 * and table names of catalog calls before they reach the next step.
 */
class IdentifierNormalizer extends ForwardingPipeline {
    public IdentifierNormalizer(Context context, Pipeline next, ProcessorKind kind) {
        super(context, next);
    }

    static String normalize(String name) {
        // Null and one-character names are returned unchanged.
        if (name == null || name.length() < 2) return name;
        char first = name.charAt(0), last = name.charAt(name.length() - 1);
        // Only a matching pair is stripped, one layer only: "[[a]]" gives "[a]", "[a\"" stays.
        // Doubled quotes inside are not unescaped.
        if ((first == '"' && last == '"') || (first == '[' && last == ']') || (first == '`' && last == '`'))
            return name.substring(1, name.length() - 1);
        return name;
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        // Types are passed on unchanged.
        return next.getTables(normalize(catalog), normalize(schema), normalize(table), types);
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        return next.getColumns(normalize(catalog), normalize(schema), normalize(table), normalize(column));
    }
}
