package DraraLix;

/**
 * The names of the system tables the connector answers itself (INFORMATION_SCHEMA and the mysql
 * account tables), which no schema file describes.
 */
public final class TableNames {
    private static final String[] RESERVED = {"SCHEMATA", "TABLES", "VIEWS", "COLUMNS", "TRIGGERS", "STATISTICS",
            "ROUTINES", "PARAMETERS", "REFERENTIAL_CONSTRAINTS", "KEY_COLUMN_USAGE", "TABLE_CONSTRAINTS", "User", "db",
            "tables_priv", "columns_priv", "procs_priv", "proc", "CHARACTER_SETS", "COLLATIONS"};

    private TableNames() {
    }

    /**
     * True when name is one of the reserved system table names, which the connector answers
     * without any schema file.
     */
    public static boolean isReserved(String name) {
        return ConnectorUtils.contains(RESERVED, name, true);
    }
}
