/*
 * Wraps a MetadataSource and keeps two of its lookups in memory: table lists and column lists.
 * Both are stored in hashtables keyed by CacheKeys.build of catalog, schema and table, and table
 * keys also carry the requested table types. Every other read and every put goes straight to the
 * delegate. Lifecycle calls and lock and timestamp queries are forwarded only when the delegate is
 * a MetadataCache, or for getTableLock a LockingMetadataStore. All cache reads and writes
 * synchronize on one private lock object, which is also handed out as the fallback lock, and a
 * whole-schema invalidate evicts that schema's cached table lists.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CachingSchemaDelegate extends MetadataCache
{
	/**
	 * Answers every cache miss and every call this class does not cache itself.
	 */
	private MetadataSource delegate;
	/**
	 * Guards both hashtables; getLock and getTableLock return it when the delegate offers no lock
	 * of its own, so outside callers can hold the same monitor the cache uses.
	 */
	private Object lock = new Object();
	/**
	 * Keyed by the catalog/schema/table key plus the table types joined with a NUL character; a
	 * null delegate result is never stored.
	 */
	private Hashtable<String, TableInfo[]> tableCache;
	/**
	 * Keyed by the catalog/schema/table key alone, with no type suffix.
	 */
	private Hashtable<String, ColumnInfo[]> columnCache;

	public CachingSchemaDelegate(MetadataSource delegate, ConfigContext configContext)
	{
		super(configContext);

		this.delegate = delegate;
		this.tableCache = new Hashtable<String, TableInfo[]>();
		this.columnCache = new Hashtable<String, ColumnInfo[]>();
	}

	@Override
	public void initialize() throws Exception
	{
		if (delegate instanceof MetadataCache)
			((MetadataCache)delegate).initialize();
	}

	@Override
	public void clearCache() throws Exception
	{
		synchronized (this.lock)
		{
			this.columnCache.clear();

			// Forwarded while the lock is still held, so no cache read in this class interleaves
			// with the delegate's clearing.
			if (delegate instanceof MetadataCache)
				((MetadataCache) delegate).clearCache();
		}
	}

	@Override
	public void invalidate(String catalog, String schema, String table, String objectType, String newName) throws Exception
	{
		if (delegate instanceof MetadataCache)
			((MetadataCache) delegate).invalidate(catalog, schema, table, objectType, newName);

		// remove cached tables if any
		if (table == null && OAuthUtil.sameText(objectType, "SCHEMA"))
			this.removeCachedTables(catalog, schema);
	}

	@Override
	public void refresh() throws Exception
	{
		if (delegate instanceof MetadataCache)
			((MetadataCache) delegate).refresh();
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception
	{
		return delegate.getCatalogs();
	}

	@Override
	public SchemaInfo[] getSchemas(String name) throws Exception
	{
		return delegate.getSchemas(name);
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception
	{
		TableInfo[] result = null;

		// Lookup, fetch and store happen under one lock, so a second caller for the same key waits
		// and then finds the stored array instead of fetching again.
		synchronized (this.lock)
		{
			result = this.getCachedTables(catalog, schema, table, types);

			// An empty array counts as a hit, so a table list that came back empty is served from
			// the cache until its schema is invalidated; a null result is not stored and is
			// fetched again on every call.
			if (result == null)
			{
				result = delegate.getTables(catalog,
						schema,
						table,
						types);

				this.putTablesCache(catalog,
						schema,
						table,
						types,
						result);
			}

		}

		return result;
	}

	@Override
	public KeyRelation[] getParentKeys(String catalog, String schema, String table) throws Exception
	{
		return delegate.getParentKeys(catalog, schema, table);
	}

	@Override
	public KeyRelation[] getChildKeys(String catalog, String schema, String table) throws Exception
	{
		return delegate.getChildKeys(catalog, schema, table);
	}

	@Override
	public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception
	{
		ColumnInfo[] result = null;

		synchronized (this.lock)
		{
			result = this.getCachedColumns(catalog, schema, table);

			// Unlike getTables, an empty cached array is treated as a miss: a table that returned
			// no columns is asked for again on every call, and the new array replaces the old
			// entry.
			if (result == null || result.length == 0)
			{
				result = delegate.getColumns(catalog, schema, table);

				this.putColumnsCache(catalog, schema, table, result);
			}
		}

		return result;
	}

	@Override
	public TableReference[] getReferences(String catalog, String schema, String table) throws Exception
	{
		return delegate.getReferences(catalog, schema, table);
	}

	@Override
	public TableReference[] getReferencedBy(String catalog, String schema, String table) throws Exception
	{
		return delegate.getReferencedBy(catalog, schema, table);
	}

	@Override
	public ColumnDetail[] getColumnDetails(String catalog, String schema, String table) throws Exception
	{
		return delegate.getColumnDetails(catalog, schema, table);
	}

	@Override
	public void putCatalogs(CatalogInfo[] catalogs) throws Exception
	{
		delegate.putCatalogs(catalogs);
	}

	@Override
	public void putSchemas(String catalog, SchemaInfo[] schemas) throws Exception
	{
		delegate.putSchemas(catalog, schemas);
	}

	@Override
	public void putTables(String catalog, String schema, String table, String[] tableTypes, TableInfo[] tables) throws Exception
	{
		// Writes through to the delegate only; tableCache is not touched, so a list already cached
		// here under the same key keeps being returned by getTables.
		delegate.putTables(catalog, schema, table, tableTypes, tables);
	}

	@Override
	public void putParentKeys(String catalog, String schema, String table, KeyRelation[] parents) throws Exception
	{
		delegate.putParentKeys(catalog, schema, table, parents);
	}

	@Override
	public void putChildKeys(String catalog, String schema, String table, KeyRelation[] children) throws Exception
	{
		delegate.putChildKeys(catalog, schema, table, children);
	}

	@Override
	public void putColumns(String catalog, String schema, String table, ColumnInfo[] columns) throws Exception
	{
		delegate.putColumns(catalog, schema, table, columns);
	}

	@Override
	public void putReferences(String catalog, String schema, String table, TableReference[] references) throws Exception
	{
		delegate.putReferences(catalog, schema, table, references);
	}

	@Override
	public void putReferencedBy(String catalog, String schema, String table, TableReference[] references) throws Exception
	{
		delegate.putReferencedBy(catalog, schema, table, references);
	}

	@Override
	public void putColumnDetails(String catalog, String schema, String table, ColumnDetail[] columns) throws Exception
	{
		delegate.putColumnDetails(catalog, schema, table, columns);
	}

	@Override
	public Object getLock(String catalog, String schema, String table, String tableType) throws Exception
	{
		// The arguments matter only to the delegate; without one, every caller gets the same cache
		// monitor whatever table it names.
		if (delegate instanceof MetadataCache)
			return ((MetadataCache)delegate).getLock(catalog, schema, table, tableType);

		return this.lock;
	}

	@Override
	public Object getTableLock(String catalog, String schema, String table, String tableName) throws Exception
	{
		if (delegate instanceof LockingMetadataStore)
			return ((LockingMetadataStore)delegate).getTableLock(catalog, schema, table, tableName);

		return this.lock;
	}

	@Override
	public long getTimestamp()
	{
		// The delegate's timestamp, or 0 when the delegate keeps none.
		if (delegate instanceof MetadataCache)
			return ((MetadataCache)delegate).getTimestamp();

		return 0;
	}

	/**
	 * Must build the same key as getCachedTables. For example, catalog c, schema s, table null and
	 * types {TABLE, VIEW} store under build(c, s, null) followed by TABLE, NUL, VIEW. The same
	 * types in the other order land under another key, and null or empty types leave the bare key.
	 */
	private void putTablesCache(String catalog, String schema, String table, String[] tableTypes, TableInfo[] tables)
	{
		// Re-enters the monitor that getTables already holds, which Java's reentrant locking
		// allows.
		synchronized (this.lock)
		{
			if (tables != null)
			{
				String tableKey = CacheKeys.build(catalog, schema, table);

				if (tableTypes != null && tableTypes.length > 0)
					tableKey += OAuthUtil.join("\0", tableTypes);

				this.tableCache.put(tableKey, tables);
			}
		}
	}

	private void putColumnsCache(String catalog, String schema, String table, ColumnInfo[] columns) throws Exception
	{
		synchronized (this.lock)
		{
			if (columns != null)
			{
				String tableKey = CacheKeys.build(catalog, schema, table);
				this.columnCache.put(tableKey, columns);
			}
		}
	}

	/**
	 * Called only from getTables with the lock held.
	 */
	private TableInfo[] getCachedTables(String catalog, String schema, String table, String[] types)
	{
		String tableKey = CacheKeys.build(catalog, schema, table);

		if (types != null && types.length > 0)
			tableKey += OAuthUtil.join("\0", types);

		if (this.tableCache.containsKey(tableKey))
			return this.tableCache.get(tableKey);
		else
			return null;
	}

	private ColumnInfo[] getCachedColumns(String catalog, String schema, String table)
	{
		String tableKey = CacheKeys.build(catalog, schema, table);

		if (this.columnCache.containsKey(tableKey))
			return this.columnCache.get(tableKey);
		else
			return null;
	}

	/**
	 * Evicts every table-list entry whose key starts with the catalog/schema key built with a null
	 * table, minus that key's last character.
	 */
	private void removeCachedTables(String catalog, String schema) throws Exception
	{
		String tablePrefix = CacheKeys.build(catalog, schema, null);

		// A null or empty built key is left unshortened.
		if (tablePrefix != null && tablePrefix.length() > 0)
			tablePrefix = tablePrefix.substring(0, tablePrefix.length() - 1);

		synchronized (this.lock)
		{
			// Matching keys are gathered first and removed afterwards, so the hashtable is not
			// modified while its key enumeration is being walked.
			ArrayList<String> toRemove = new ArrayList<String>();
			Enumeration<String> e = this.tableCache.keys();

			while (e.hasMoreElements())
			{
				String key = e.nextElement();

				if (key.startsWith(tablePrefix))
					toRemove.add(key);
			}

			for (int i = 0; i < toRemove.size(); i++)
				this.tableCache.remove(toRemove.get(i));
		}
	}
}
