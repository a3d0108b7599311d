/*
 * Declares a store of catalog metadata with a get and a matching put for catalogs, schemas,
 * tables, parent and child keys, columns, references in both directions and column details. Each
 * put takes the lookup arguments of its get followed by the array to store, and every method may
 * throw Exception.
 */
package DraraLix;

/**
 * Where catalog metadata is read from and stored to: catalogs, schemas, tables, columns, keys and
 * references, each looked up by catalog, schema and table.
 */
public interface MetadataSource {
    CatalogInfo[] getCatalogs() throws Exception;

    /**
     * The single argument here is called name, while putSchemas calls the matching argument
     * catalog.
     */
    SchemaInfo[] getSchemas(String name) throws Exception;

    /**
     * Because types is a varargs parameter, callers may pass no types at all; putTables takes the
     * same filter as a plain array.
     */
    TableInfo[] getTables(String catalog, String schema, String table, String... types) throws Exception;

    KeyRelation[] getParentKeys(String catalog, String schema, String table) throws Exception;

    KeyRelation[] getChildKeys(String catalog, String schema, String table) throws Exception;

    ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

    TableReference[] getReferences(String catalog, String schema, String table) throws Exception;

    TableReference[] getReferencedBy(String catalog, String schema, String table) throws Exception;

    ColumnDetail[] getColumnDetails(String catalog, String schema, String table) throws Exception;

    void putCatalogs(CatalogInfo[] catalogs) throws Exception;

    void putSchemas(String catalog, SchemaInfo[] schemas) throws Exception;

    void putTables(String catalog, String schema, String table, String[] tableTypes, TableInfo[] tables) throws Exception;

    void putParentKeys(String catalog, String schema, String table, KeyRelation[] parents) throws Exception;

    void putChildKeys(String catalog, String schema, String table, KeyRelation[] children) throws Exception;

    void putColumns(String catalog, String schema, String table, ColumnInfo[] columns) throws Exception;

    void putReferences(String catalog, String schema, String table, TableReference[] references) throws Exception;

    void putReferencedBy(String catalog, String schema, String table, TableReference[] references) throws Exception;

    void putColumnDetails(String catalog, String schema, String table, ColumnDetail[] columns) throws Exception;
}
