package DraraLix;

import java.sql.SQLException;
import java.util.List;

/**
 * DB2 dialect: double-quoted identifiers, batch support, no LIMIT/OFFSET support, and upserts
 * written as MERGE statements.
 */
class Db2Dialect extends DatabaseDriver
{
    private static final SqlDialect dialect = new DefaultTypeMapper();

    @Override
    public SqlDialect getSqlDialect()
    {
        return Db2Dialect.dialect;
    }
    
    @Override
    public String getDefaultDriverClass() 
    { 
        return "com.ibm.db2.jcc.DB2Driver"; 
    }
    
    @Override
    public String getQuotePattern() 
    { 
        return "\"%s\""; 
    }

    /**
     * Each call returns a fresh driver; the SQL dialect is static and shared by every instance.
     */
    @Override public DatabaseDriver createInstance() { return new Db2Dialect(); }

    /**
     * Values go to the driver unchanged, whatever the SQL type.
     */
    @Override
    public Object adaptValue(Object value, int sqlType) throws SQLException
    {
    	return value;        
    }
    
    @Override public boolean supportsBatch() { return true; }

    /**
     * With both LIMIT and OFFSET reported unsupported, callers cannot rely on this dialect to
     * bound result rows.
     */
    @Override public boolean supportsLimit() { return false; }
 
    @Override public boolean supportsOffset() { return false; }

    @Override
    public String renderSql(QueryContext queryContext) throws Exception
    { 
        SqlBuilder builder = SqlBuilder.forDialect(getSqlDialect());
        builder.setSettings(getSettings());
        return builder.build(queryContext.getQuery());
    }   

	@Override
	public String getDefaultSchema() throws Exception 
	{
		return "9.7.0";
	}    

	/**
	 * Builds one MERGE that upserts rows from batchTableName into tableName; keyIndexes holds indexes
	 * into columns that form the ON join. For cols [id,name] and keys [0]: ON (A."id"=B."id") WHEN
	 * MATCHED THEN UPDATE SET A."name"=B."name" WHEN NOT MATCHED THEN INSERT ("id","name") VALUES
	 * (B."id",B."name").
	 */
	@Override
	public String formatStatement(String tableName, String batchTableName, List<String> columns, int[] keyIndexes)
			throws Exception {
		StringBuilder res = new StringBuilder();

		StringBuilder setClauses = new StringBuilder();
        StringBuilder joinClause = new StringBuilder();
        StringBuilder colList = new StringBuilder();
        StringBuilder inVals = new StringBuilder();

        for (int i = 0; i < columns.size(); i ++) {
            String col = columns.get(i);
            if (colList.length() > 0) colList.append(",");
            colList.append(quoteName(col));
            
            boolean isKey = false;
            
            // A key index repeated in keyIndexes adds the same equality to the join twice.
            for (int j = 0; j < keyIndexes.length; j ++) {
                if (keyIndexes[j] == i) {
                    isKey = true;
                    if (joinClause.length() > 0) joinClause.append(" AND ");
                    joinClause.append("A.").append(quoteName(col)).append("=B.").append(quoteName(col));
                }
            }
            // Key columns are left out of the SET list, since they only identify the row.
            if (!isKey) {
                if (setClauses.length() > 0) setClauses.append(",");
                setClauses.append("A.").append(quoteName(col)).append("=B.").append(quoteName(col));
            }
            if (inVals.length() > 0) inVals.append(",");
            inVals.append("B.").append(quoteName(col));
        }
        
        // The UPDATE branch is dropped when every column is a key, so the statement only inserts.
        // An empty keyIndexes gives an empty ON ().
        res.append("MERGE INTO ").append(tableName).append(" AS A USING ").append(batchTableName)
            .append(" AS B ON (").append(joinClause.toString()).append(")")
            .append(setClauses.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + setClauses.toString() : "")
            .append(" WHEN NOT MATCHED THEN INSERT (").append(colList.toString()).append(") VALUES (").append(inVals.toString()).append(");");

        return res.toString();
	}    

	
}
