package DraraLix;

/**
 * How SqlBuilder writes what differs between databases beyond quoting and placeholders (those
 * come from ConnectionSettings): the row bounds of a SELECT, either LIMIT n OFFSET m or
 * OFFSET m ROWS FETCH NEXT n ROWS ONLY, and the words that start an upsert needing no key
 * columns, or null where the database has no such statement.
 */
public class SqlDialect {
    /** The connector's own SQL, which SqlBuilder.getDefault writes. */
    static final SqlDialect DEFAULT = new SqlDialect("Default", false, "UPSERT INTO");
    static final SqlDialect SQLITE = new SqlDialect("Sqlite", false, "INSERT OR REPLACE INTO");
    static final SqlDialect MYSQL = new SqlDialect("MySQL", false, "REPLACE INTO");
    /** PostgreSQL and the other databases with LIMIT/OFFSET whose upserts need key columns. */
    static final SqlDialect POSTGRESQL = new SqlDialect("PostgreSQL", false, null);

    final String name;
    final boolean fetchClause;
    final String upsertPrefix;

    SqlDialect(String name, boolean fetchClause, String upsertPrefix) {
        this.name = name;
        this.fetchClause = fetchClause;
        this.upsertPrefix = upsertPrefix;
    }
}
