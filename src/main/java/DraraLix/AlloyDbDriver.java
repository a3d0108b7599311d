package DraraLix;

/**
 * AlloyDB, which takes PostgreSQL's SQL.
 */
class AlloyDbDriver extends PostgresDriver {


    /**
     * Returns a new AlloyDbDriver, so instances keep this subclass rather than PostgresDriver.
     */
    @Override public DatabaseDriver createInstance() { return new AlloyDbDriver(); }
}
