package DraraLix;

/**
 * SQLite (org.sqlite.JDBC): double-quoted names, batches, LIMIT/OFFSET; with no dialect of its
 * own, DatabaseDriver writes its SQL with the Sqlite builder (upserts as INSERT ... ON CONFLICT
 * DO UPDATE).
 */
class SqliteDriver extends DatabaseDriver {

    @Override public String getDefaultDriverClass() { return "org.sqlite.JDBC"; }

    /**
     * Each call returns a fresh driver, sharing no state with this one.
     */
    @Override public DatabaseDriver createInstance() { return new SqliteDriver(); }

    @Override public boolean supportsBatch() { return true; }

    /**
     * Unlike SqlServerDriver, LIMIT and OFFSET are reported supported.
     */
    @Override public boolean supportsLimit() { return true; }

    @Override public boolean supportsOffset() { return true; }
}
