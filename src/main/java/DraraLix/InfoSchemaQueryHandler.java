/*
 * Acts as a pipeline stage that answers INFORMATION_SCHEMA-style and privilege-table queries from
 * in-memory schema and account data. executeQuery reads the single table named in the parsed
 * statement and picks a MetadataQuery subclass for it by name. It builds that exporter's fields
 * from the schema provider's column description of the same table, runs it and logs the outcome.
 * Most catalog, key and reference lookups return empty arrays, and transaction and lifecycle calls
 * do nothing. getColumns and executeQuery need setSchemaProvider to have been called first, and
 * parsing uses a fresh QueryParser bound to the current session on each call.
 */
package DraraLix;

import java.util.Hashtable;

class InfoSchemaQueryHandler implements QueryProcessor, Pipeline
{
	private final SchemaList schemas;
	private Context session;
	/**
	 * Account data, read only by the User and db exporters.
	 */
	private final AccountSet accounts;
	/**
	 * Extra tables keyed by normalized name; the stored instances are reused on every matching
	 * query rather than built anew.
	 */
	private final Hashtable<String, CustomTableQuery> customTables;
	private final String connectionId;
	/**
	 * May be null, which turns off this class's own success and failure logging.
	 */
	private final QueryLogger logger;
	/**
	 * Stays null until setSchemaProvider is called, since the constructor does not set it.
	 */
	private SessionStep schemaProvider;

	public InfoSchemaQueryHandler(Context session, AccountSet accounts, SchemaList schemas, Hashtable<String, CustomTableQuery> customTables, String connectionId, QueryLogger logger)
	{
		this.session = session;
		this.accounts = accounts;
		this.schemas = schemas;
		this.customTables = customTables;
		this.connectionId = connectionId;
		this.logger = logger;
	}

	public void setSchemaProvider(SessionStep schemaProvider)
	{
		this.schemaProvider = schemaProvider;
	}

	@Override
	public ParsedQuery parseAsQuery(SqlStatement statement) throws Exception
	{
		// Wraps the statement with the current session, the same way createQuery does, before
		// handing it to parseQuery.
		Query query = new ContextQuery(this.session, statement);
		return parseQuery(query);
	}

	@Override
	public ParsedQuery parseQuery(Query query) throws Exception
	{
		// A new parser per call, bound to whichever session setContext last installed.
		QueryParser parser = new QueryParser();
		parser.setContext(this.session);
		return parser.parseQuery(query);
	}

	@Override
	public ParsedQuery parseStatement(SqlStatement statement) throws Exception
	{
		QueryParser parser = new QueryParser();
		parser.setContext(this.session);
		return parser.parseStatement(statement);
	}

	@Override
	public void setContext(Context session)
	{
		this.session = session;
	}

	@Override
	public boolean isClosed() throws Exception
	{
		// Always reports open; the no-op methods below leave no state to change.
		return false;
	}

	@Override
	public void setAutoCommit(boolean flag) throws Exception
	{ }

	@Override
	public void commit() throws Exception
	{ }

	@Override
	public void rollback() throws Exception
	{ }

	@Override
	public void open() throws Exception
	{ }

	@Override
	public void setTimeout(int value) throws Exception
	{ }

	@Override
	public void close() throws Exception
	{ }

	@Override
	public CatalogInfo[] getCatalogs() throws Exception
	{
		// Catalog, schema, table, key, index and reference lookups on this stage return empty
		// arrays; only getColumns yields data.
		return new CatalogInfo[0];
	}

	@Override
	public SchemaInfo[] getSchemas(String name) throws Exception
	{
		return new SchemaInfo[0];
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception
	{
		return new TableInfo[0];
	}

	@Override
	public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		// Needs setSchemaProvider to have run first; all four arguments pass through unchanged.
		return schemaProvider.getColumns(catalog, schema, table, column);
	}

	@Override
	public KeyInfo[] getTableKeys(String catalog, String schema, String table) throws Exception
	{
		return new KeyInfo[0];
	}

	@Override
	public IndexInfo[] getIndexes(String catalog, String schema, String table, int flag) throws Exception
	{
		return new IndexInfo[0];
	}

	@Override
	public ColumnDetail[] getColumnDetails(String catalog, String schema, String table) throws Exception
	{
		return new ColumnDetail[0];
	}

	@Override
	public KeyRelation[] getParentKeys(String catalog, String schema, String table) throws Exception
	{
		return new KeyRelation[0];
	}

	@Override
	public TableReference[] getReferences(String catalog, String schema, String table) throws Exception
	{
		return new TableReference[0];
	}

	@Override
	public KeyRelation[] getChildKeys(String catalog, String schema, String table) throws Exception
	{
		return new KeyRelation[0];
	}

	@Override
	public TableReference[] getReferencedBy(String catalog, String schema, String table) throws Exception
	{
		return new TableReference[0];
	}

	@Override
	public Query createQuery(SqlStatement statement) throws Exception
	{
		return new ContextQuery(this.session, statement);
	}

	@Override
	public QueryDescription describeQuery(Query query) throws Exception
	{
		// No description is produced here; callers receive null.
		return null;
	}

	@Override
	public QueryResult executeQuery(Query query, QueryOptions options, int flags) throws Exception
	{
		QueryResult queryResult = null;
		SqlStatement statement = query.getStatement();
		QueryInfo queryInfo = statement.getInfo();

		// A statement with no parsed info or no target table skips all of this and gets the
		// column-less result built at the end.
		if (null != queryInfo && null != queryInfo.getTable())
		{
			// With no schema on the table reference, a DefaultQueryCommand runs the query over the
			// session instead, which requires the session to be a ConnectionInfo for the cast
			// below.
			if (null == queryInfo.getTable().getSchema())
			{
				// no database is specified
				DefaultQueryCommand cmd = new DefaultQueryCommand();
				cmd.setConnection((ConnectionInfo) session);
				cmd.setQueryInfo(queryInfo);
				cmd.setMode(1);
				cmd.prepare();

				return cmd.execute(options);
			}

			MetadataQuery exporter = null;
			String sql = null;

			// sql holds the SQL text used only in the log lines; when the statement carries no
			// text, it is regenerated from the syntax tree in MySQL syntax.
			if (statement.getInfo().getSql() != null)
			{
				sql = statement.getInfo().getSql();
			}
			else
			{
				sql = SqlBuilder.forDialectName("MySQL").build(statement.getInfo().getSyntaxTree());
			}

			// Elapsed time in the success log is measured from here, so it includes building and
			// preparing the exporter as well as running it.
			long start = System.currentTimeMillis();

			String tableName = queryInfo.getTable().getName();
			// Visits the table reference to gather LIKE patterns for table and column names; each
			// branch passes on only the patterns its exporter takes.
			LikePatternCollector patterns = new LikePatternCollector(tableName);

			queryInfo.getTable().accept(patterns);

			String tableLikePattern = patterns.getTablePattern();
			String columnLikePattern = patterns.getColumnPattern();

			// Each known name is matched through OAuthUtil.equalsIgnoreCase and gets an exporter
			// whose fields come from the provider's description of that same INFORMATION_SCHEMA
			// table. The result columns therefore follow that description, and SCHEMATA receives
			// no patterns.
			if (OAuthUtil.equalsIgnoreCase("SCHEMATA", tableName))
			{
				exporter = new SchemataQuery(this.schemas, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "SCHEMATA", null)));
				exporter.setQueryInfo(queryInfo);
				exporter.prepare();
			}
			else
			{
				if (OAuthUtil.equalsIgnoreCase("TABLES", tableName))
				{
					exporter = new TablesQuery(this.schemas, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "TABLES", null)));
					exporter.setTablePattern(tableLikePattern);
					exporter.setQueryInfo(queryInfo);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("VIEWS", tableName))
				{
					exporter = new ViewsQuery(this.schemas, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "VIEWS", null)));
					exporter.setQueryInfo(queryInfo);
					exporter.setTablePattern(tableLikePattern);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("COLUMNS", tableName))
				{
					exporter = new ColumnsQuery(this.schemas, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "COLUMNS", null)));
					exporter.setQueryInfo(queryInfo);
					exporter.setTablePattern(tableLikePattern);
					exporter.setColumnPattern(columnLikePattern);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("TRIGGERS", tableName))
				{
					// TRIGGERS, REFERENTIAL_CONSTRAINTS, tables_priv, columns_priv and procs_priv
					// are built as EmptyTableQuery from their fields alone; they get no query info
					// or patterns, and prepare is not called.
					exporter = new EmptyTableQuery(ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "TRIGGERS", null)));
				}
				else if (OAuthUtil.equalsIgnoreCase("STATISTICS", tableName))
				{
					exporter = new StatisticsQuery(this.schemas, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "STATISTICS", null)));
					exporter.setTablePattern(tableLikePattern);
					exporter.setColumnPattern(columnLikePattern);
					exporter.setQueryInfo(queryInfo);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("ROUTINES", tableName))
				{
					exporter = new RoutinesQuery(this.schemas, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "ROUTINES", null)));
					exporter.setQueryInfo(queryInfo);
					exporter.setTablePattern(tableLikePattern);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("PARAMETERS", tableName))
				{
					exporter = new ParametersQuery(this.schemas, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "PARAMETERS", null)));
					exporter.setQueryInfo(queryInfo);
					exporter.setTablePattern(tableLikePattern);
					exporter.setColumnPattern(columnLikePattern);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("REFERENTIAL_CONSTRAINTS", tableName))
				{
					exporter = new EmptyTableQuery(ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS", null)));
				}
				else if (OAuthUtil.equalsIgnoreCase("KEY_COLUMN_USAGE", tableName))
				{
					exporter = new KeyColumnUsageQuery(this.schemas, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE", null)));
					exporter.setQueryInfo(queryInfo);
					exporter.setTablePattern(tableLikePattern);
					exporter.setColumnPattern(columnLikePattern);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("TABLE_CONSTRAINTS", tableName))
				{
					// TABLE_CONSTRAINTS is served by PrimaryKeyReader, with both the table and
					// column patterns set before prepare.
					exporter = new PrimaryKeyReader(this.schemas, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS", null)));
					exporter.setTablePattern(tableLikePattern);
					exporter.setColumnPattern(columnLikePattern);
					exporter.setQueryInfo(queryInfo);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("User", tableName))
				{
					// User and db are filled from the account set rather than the schema list.
					exporter = new UserExportStatement(this.accounts, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "User", null)));
					exporter.setQueryInfo(queryInfo);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("db", tableName))
				{
					exporter = new DbPrivilegesQuery(this.accounts, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "db", null)));
					exporter.setQueryInfo(queryInfo);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("tables_priv", tableName))
				{
					exporter = new EmptyTableQuery(ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "tables_priv", null)));
				}
				else if (OAuthUtil.equalsIgnoreCase("columns_priv", tableName))
				{
					exporter = new EmptyTableQuery(ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "columns_priv", null)));
				}
				else if (OAuthUtil.equalsIgnoreCase("procs_priv", tableName))
				{
					exporter = new EmptyTableQuery(ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "procs_priv", null)));
				}
				else if (OAuthUtil.equalsIgnoreCase("proc", tableName))
				{
					exporter = new ProcQuery(this.schemas, ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "proc", null)));
					exporter.setQueryInfo(queryInfo);
					exporter.setTablePattern(tableLikePattern);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("CHARACTER_SETS", tableName))
				{
					exporter = new CharacterSetsQuery(ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "CHARACTER_SETS", null)));
					exporter.setQueryInfo(queryInfo);
					exporter.prepare();
				}
				else if (OAuthUtil.equalsIgnoreCase("COLLATIONS", tableName))
				{
					exporter = new CollationsQuery(ColumnConverter.toFields(this.schemaProvider.getColumns(null, "INFORMATION_SCHEMA", "COLLATIONS", null)));
					exporter.setQueryInfo(queryInfo);
					exporter.prepare();
				}
				else if (this.customTables.containsKey(OAuthUtil.normalize(tableName)))
				{
					exporter = this.customTables.get(OAuthUtil.normalize(tableName));
				}
			}

			// An unrecognised table name ends here with code 393220; the message shows the
			// statement's own SQL, or text rebuilt with the default builder when it has none.
			if (null == exporter)
			{
				String queryString = queryInfo.getSql();

				if (OAuthUtil.isNullOrEmpty(queryString))
				{
					queryString = SqlBuilder.getDefault().build(queryInfo.getSyntaxTree());
				}

				throw ExceptionUtil.create(ErrorBuilder.format("The SQL statement '{0}' is not supported.", queryString).withCode(393220).build());
			}

			// Set on every exporter, including shared custom-table instances, which therefore
			// carry the values of the most recent call.
			exporter.setLogger(this.logger);
			exporter.setConnectionId(this.connectionId);

			try
			{
				queryResult = exporter.execute();

				// Success is logged at level 2 with the result's affected count and the elapsed
				// milliseconds.
				if (this.logger != null)
					this.logger.log(2, this.connectionId, MessageFormatter.format("The {0} was successful: {1} affected results ({2} ms).", new Object[]
					{ "system query [" + SqlLogUtil.shorten(sql) + "]", queryResult.getAffectedCount(), System.currentTimeMillis() - start }));
			}
			catch (Exception ex)
			{
				// Failures are logged at level 0 with the exception name and message, then
				// rethrown unchanged.
				if (this.logger != null)
					this.logger.log(0, this.connectionId, MessageFormatter.format("The {0} failed. Error: {1}.", new Object[]
					{ "system query [" + SqlLogUtil.shorten(sql) + "]", OAuthUtil.getExceptionName(ex) + " - " + OAuthUtil.getExceptionMessage(ex) }));

				throw ex;
			}
		}
		else
		{
			// An EmptyTableQuery with zero columns supplies the result for statements that name no
			// table.
			queryResult = new EmptyTableQuery(new ColumnInfo[0]).execute();
		}

		return queryResult;
	}

	@Override
	public void cancel() throws Exception
	{ }

	@Override
	public void flush() throws Exception
	{ }

	@Override
	public void reset() throws Exception
	{ }

	@Override
	public Pipeline getNext() throws Exception
	{
		// There is no next stage, so this handler ends the pipeline.
		return null;
	}

	@Override
	public void closeQuery(Query query) throws Exception
	{ }
}
