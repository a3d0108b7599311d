package DraraLix;

/**
 * SingleStore, which takes MySQL's SQL.
 */
class SingleStoreDriver extends MysqlDriver {

    @Override public String getDefaultDriverClass() { return "cdata.jdbc.singlestore.SingleStoreDriver"; }

    @Override public DatabaseDriver createInstance() { return new SingleStoreDriver(); }
}
