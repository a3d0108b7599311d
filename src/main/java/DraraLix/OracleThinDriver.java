package DraraLix;

/**
 * Oracle's thin driver under its old class name; the SQL is Oracle's.
 */
class OracleThinDriver extends OracleDriver {

    /**
     * Only the driver class differs; the dialect and batch and bound support are inherited.
     */
    @Override public String getDefaultDriverClass() { return "oracle.jdbc.driver.OracleDriver"; }

    @Override public DatabaseDriver createInstance() { return new OracleThinDriver(); }
}
