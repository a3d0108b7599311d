package DraraLix;

/**
 * What SQL for one database may hold, as a DatabaseDriver reports it: the pattern that quotes a
 * name, the parameter placeholder and the capability flags. SqlBuilder reads the quote pattern,
 * the placeholder, LIMIT, OFFSET, catalogs and named parameters; batches and RETURNING are for
 * the code that runs the statements.
 */
public class ConnectionSettings {
    final String quotePattern;
    final String placeholder;
    final boolean supportsBatch;
    final boolean supportsLimit;
    final boolean supportsOffset;
    final boolean supportsCatalogs;
    final boolean supportsReturning;
    /** Parameters are written by name (@_0) rather than as the placeholder. */
    final boolean namedParameters;

    public ConnectionSettings(String quotePattern, String placeholder, boolean supportsBatch, boolean supportsLimit,
            boolean supportsOffset, boolean supportsCatalogs, boolean supportsReturning, boolean namedParameters) {
        this.quotePattern = quotePattern;
        this.placeholder = placeholder;
        this.supportsBatch = supportsBatch;
        this.supportsLimit = supportsLimit;
        this.supportsOffset = supportsOffset;
        this.supportsCatalogs = supportsCatalogs;
        this.supportsReturning = supportsReturning;
        this.namedParameters = namedParameters;
    }
}
