/*
 * Reuses MysqlDriver unchanged except for the JDBC driver class and the instances it creates.
 */
package DraraLix;

/**
 * MariaDB, which takes MySQL's SQL.
 */
class MariaDbDriver extends MysqlDriver {

    @Override public String getDefaultDriverClass() { return "org.mariadb.jdbc.Driver"; }

    @Override public DatabaseDriver createInstance() { return new MariaDbDriver(); }
}
