package DraraLix;

/**
 * SQL Server through the jTDS driver.
 */
class JtdsDriver extends SqlServerDriver {

    @Override public String getDefaultDriverClass() { return "net.sourceforge.jtds.jdbc.Driver"; }

    /**
     * Each call returns a new driver.
     */
    @Override public DatabaseDriver createInstance() { return new JtdsDriver(); }
}
