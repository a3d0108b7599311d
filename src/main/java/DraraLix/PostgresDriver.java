package DraraLix;

import java.util.List;

/**
 * PostgreSQL: double-quoted names, batches, LIMIT/OFFSET, RETURNING, and upserts from a batch
 * table written as INSERT ... SELECT ... ON CONFLICT.
 */
class PostgresDriver extends DatabaseDriver {

    @Override public SqlDialect getSqlDialect() { return SqlDialect.POSTGRESQL; }

    @Override public String getDefaultDriverClass() { return "org.postgresql.Driver"; }

    @Override public DatabaseDriver createInstance() { return new PostgresDriver(); }

    @Override public boolean supportsBatch() { return true; }

    @Override public boolean supportsLimit() { return true; }

    @Override public boolean supportsOffset() { return true; }

    @Override public boolean supportsReturning() { return true; }

    /**
     * Upserts the rows of batchTableName into tableName; keyIndexes holds indexes into columns that
     * form the conflict target. For cols [id,name] and keys [0]: INSERT INTO t ("id","name")
     * SELECT "id","name" FROM b ON CONFLICT ("id") DO UPDATE SET "name"=EXCLUDED."name". When
     * every column is a key the row is left as it is (DO NOTHING).
     */
    @Override
    public String formatStatement(String tableName, String batchTableName, List<String> columns, int[] keyIndexes) throws Exception {
        StringBuilder colList = new StringBuilder();
        StringBuilder keyList = new StringBuilder();
        StringBuilder setClauses = new StringBuilder();

        for (int i = 0; i < columns.size(); i++) {
            // Quoted once and reused in the column list, the key list and SET.
            String col = quoteName(columns.get(i));
            if (colList.length() > 0) colList.append(",");
            colList.append(col);

            boolean isKey = false;
            // Any index outside 0 to columns.size() - 1 never matches, so it is ignored.
            for (int key : keyIndexes) {
                if (key == i) isKey = true;
            }
            if (isKey) {
                if (keyList.length() > 0) keyList.append(",");
                keyList.append(col);
            } else {
                if (setClauses.length() > 0) setClauses.append(",");
                // EXCLUDED is the row the insert proposed, so non-key columns take the batch
                // table's values.
                setClauses.append(col).append("=EXCLUDED.").append(col);
            }
        }

        // Table names are used as given; only column names go through quoteName.
        return "INSERT INTO " + tableName + " (" + colList + ") SELECT " + colList + " FROM " + batchTableName
                + " ON CONFLICT (" + keyList + ") DO " + (setClauses.length() > 0 ? "UPDATE SET " + setClauses : "NOTHING");
    }
}
