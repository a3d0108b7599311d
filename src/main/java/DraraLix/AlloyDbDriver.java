package DraraLix;

/**
 * AlloyDB, which takes PostgreSQL's SQL.
 */
class AlloyDbDriver extends PostgresDriver {

    @Override public String getDefaultDriverClass() { return "cdata.jdbc.alloydb.AlloyDBDriver"; }

    @Override public DatabaseDriver createInstance() { return new AlloyDbDriver(); }
}
