package DraraLix;

/**
 * The SQL-standard dialect (DB2, Derby, Oracle, SQL Server and unknown databases): row bounds as
 * OFFSET m ROWS FETCH NEXT n ROWS ONLY, and no upsert without key columns (those drivers write
 * a MERGE in formatStatement where they have one).
 */
public class DefaultTypeMapper extends SqlDialect {

    public DefaultTypeMapper() {
        // The dialect is named "SQL"; the flag and the null arguments are handled by SqlDialect.
        super("SQL", true, null, null, null);
    }
}
