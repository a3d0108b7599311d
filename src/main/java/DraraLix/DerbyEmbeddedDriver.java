package DraraLix;

import java.util.List;

/**
 * Apache Derby, embedded or through its network client. Its SQL is DB2's, with row bounds as
 * OFFSET ... FETCH; DatabaseDriver.quoteName upper-cases its names.
 */
class DerbyEmbeddedDriver extends Db2Dialect {

    /**
     * Names the embedded driver; the network client needs a different class name.
     */
    @Override public String getDefaultDriverClass() { return "org.apache.derby.jdbc.EmbeddedDriver"; }

    @Override public DatabaseDriver createInstance() { return new DerbyEmbeddedDriver(); }

    @Override public boolean supportsLimit() { return true; }

    @Override public boolean supportsOffset() { return true; }

    /** The schema of a connection made without a user name. */
    @Override public String getDefaultSchema() { return "APP"; }

    /** DB2's MERGE without its closing semicolon, which Derby rejects. */
    @Override
    public String formatStatement(String tableName, String batchTableName, List<String> columns, int[] keyIndexes) throws Exception {
        String merge = super.formatStatement(tableName, batchTableName, columns, keyIndexes);
        // Drops the last character of DB2's MERGE. This relies on that text ending in the
        // semicolon, with nothing after it.
        return merge.substring(0, merge.length() - 1);
    }
}
