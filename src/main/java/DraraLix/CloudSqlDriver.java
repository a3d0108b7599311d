package DraraLix;

/**
 * Google Cloud SQL for MySQL, which takes MySQL's SQL.
 */
class CloudSqlDriver extends MysqlDriver {

    @Override public String getDefaultDriverClass() { return "com.google.cloud.sql.Driver"; }

    /**
     * A new instance keeps all of MysqlDriver apart from the driver class.
     */
    @Override public DatabaseDriver createInstance() { return new CloudSqlDriver(); }
}
