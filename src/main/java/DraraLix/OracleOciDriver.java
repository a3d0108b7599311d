package DraraLix;

/**
 * Oracle through OCI; the SQL is Oracle's.
 */
class OracleOciDriver extends OracleDriver {


    /**
     * The default driver class and the SQL come from OracleDriver; only the instance type differs.
     */
    @Override public DatabaseDriver createInstance() { return new OracleOciDriver(); }
}
