/*
 * Inherits MysqlDriver's SQL handling and changes only the JDBC driver class and the instance
 * created.
 */
package DraraLix;

/**
 * SingleStore, which takes MySQL's SQL.
 */
class SingleStoreDriver extends MysqlDriver {

    @Override public String getDefaultDriverClass() { return "com.singlestore.jdbc.Driver"; }

    @Override public DatabaseDriver createInstance() { return new SingleStoreDriver(); }
}
