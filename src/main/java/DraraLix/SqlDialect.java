package DraraLix;

/**
 * How SqlBuilder writes what differs between databases beyond quoting and placeholders (those
 * come from ConnectionSettings): the row bounds of a SELECT, either LIMIT n OFFSET m or
 * OFFSET m ROWS FETCH NEXT n ROWS ONLY, and the words that start an upsert needing no key
 * columns, or null where the database has no such statement, with the clause that then sets each
 * column of a row whose key is taken (its value a format of the quoted name), leaving the others.
 */
public class SqlDialect {
    /** The connector's own SQL, which SqlBuilder.getDefault writes. */
    static final SqlDialect DEFAULT = new SqlDialect("Default", false, "UPSERT INTO", null, null);
    /**
     * upsertValue formats the quoted name: for Sqlite a quoted column q is set from excluded.q;
     * for MySQL from VALUES(q).
     */
    static final SqlDialect SQLITE = new SqlDialect("Sqlite", false, "INSERT INTO", " ON CONFLICT DO UPDATE SET ", "excluded.%s");
    static final SqlDialect MYSQL = new SqlDialect("MySQL", false, "INSERT INTO", " ON DUPLICATE KEY UPDATE ", "VALUES(%s)");
    /** PostgreSQL and the other databases with LIMIT/OFFSET whose upserts need key columns. */
    static final SqlDialect POSTGRESQL = new SqlDialect("PostgreSQL", false, null, null, null);

    final String name;
    /**
     * True picks OFFSET m ROWS FETCH NEXT n ROWS ONLY over LIMIT n OFFSET m; none of the dialects
     * here set it.
     */
    final boolean fetchClause;
    /**
     * Null means the database has no upsert without key columns, and then upsertUpdate and
     * upsertValue are null too.
     */
    final String upsertPrefix;
    final String upsertUpdate;
    final String upsertValue;

    SqlDialect(String name, boolean fetchClause, String upsertPrefix, String upsertUpdate, String upsertValue) {
        this.name = name;
        this.fetchClause = fetchClause;
        this.upsertPrefix = upsertPrefix;
        this.upsertUpdate = upsertUpdate;
        this.upsertValue = upsertValue;
    }
}
