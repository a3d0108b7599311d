package DraraLix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 *	Utility class for building generic objects from definition meta-data
 *
 */
public class MetadataUtils
{
	/**
	 * Length of the "other:" prefix (6), used to strip it from attribute names.
	 */
	private static final int OTHER_PREFIX_LENGTH = "other:".length();

	// Table attributes that may be given with the "other:" prefix
	private static final String[] KNOWN_TABLE_ATTRIBUTES = new String[]
	{
		"IsHidden",
		"IsStandardTable",
		"IsInsertable",
		"IsUpdateable",
		"IsDeletable",
	};

	/**
	 *	Copy attributes from an AttributeSet object to another
	 *
	 */
	public static void copyProperties(final AttributeSet source,final AttributeSet target) throws ConnectorException
	{
		// The target is cleared first, so it ends up holding exactly the source's values, index by
		// index.
		target.reset(null);
		target.setKind(source.getKind());

		for(final String aname : source.getNames())
		{
			for(int i=0;i<source.getValueCount(aname);i++)
			{
				target.setValueAt(aname,source.getValueAt(aname,i),i);
			}
		}
	}

	/**
	 *	Build the processor pipeline required to communicate with the server for a request.
	 *	If <i>predecessor</i> is given, a new instance of its class is created around the pipeline.
	 *
	 */
	public static Pipeline createPipeline(final Context c,final PipelineOption option,final Pipeline predecessor) throws Exception
	{
		return createPipeline(c,option,ProcessorKind.DEFAULT,predecessor);
	}

	/**
	 *	Build the processor pipeline required to communicate with the server for a request.
	 *	If <i>predecessor</i> is given, a new instance of its class is created around the pipeline.
	 *
	 */
	public static Pipeline createPipeline(final Context c,final PipelineOption option,final ProcessorKind kind,final Pipeline predecessor) throws Exception
	{
		// Authentication mode
		boolean isOAuth = !OAuthUtil.isNullOrEmpty( ((ConfigContext)c).getSetting(ConfigKey.UseOAuth, null) );

		// Identifier normalization for this object type
		boolean normIdentifiers = (option == PipelineOption.NORMALIZED);

		// Session management API
		SessionBuilder sb = new SessionBuilder(c, null);
		SessionStep sessionStep = new SessionStep(c, sb);
		Pipeline currentPipeline = sessionStep;

		// Identifier normalization
		if(normIdentifiers) currentPipeline = new IdentifierNormalizer(c,currentPipeline,kind);

		// OAuth authentication
		if(isOAuth) currentPipeline = new OAuthStep(c,currentPipeline);

		// Chaining to another processor
		if(predecessor != null) currentPipeline = predecessor.getClass().getConstructor(Context.class,Pipeline.class).newInstance(c,currentPipeline);

		// Logger
		if(LoggingPipeline.enabled) currentPipeline = new LoggingPipeline(c,currentPipeline);

		return currentPipeline;
	}

	/**
	 *	Search for a list of columns in the schema description of a table
	 *
	 * @param name base table name
	 * @param table name of the definition describing the table
	 * @return list of {@link ColumnMeta} instances describing the columns found for the table
	 */
	public static ArrayList<ColumnMeta> findColumns(final String name,final String table,final ConnectionInfo ci) throws ConnectorException
	{
		ArrayList<ColumnMeta> result = new ArrayList<ColumnMeta>();
		addColumns(name, table, result, ci);
		return result;
	}

	/**
	 *	Search for a list of columns in the schema description of a table
	 *
	 * @param name base table name
	 * @param table name of the definition describing the table
	 * @param columns list of {@link ColumnMeta} instances to be filled with the columns found for the table
	 */
	public static void addColumns(final String name,final String table,final ArrayList<ColumnMeta> columns, final ConnectionInfo ci) throws ConnectorException
	{
		collectColumns(name, table, columns, ci, false);
	}

	/**
	 *	Writes a list of columns into a MetadataStore instance
	 *
	 *	@param columns list of columns to be written
	 *	@param b the target MetadataStore instance
	 *	@param name table name
	 */
	public static void writeColumns(final List<ColumnMeta> columns,final MetadataStore b,final String name) throws ConnectorException
	{
		for(final ColumnMeta ci : columns) writeColumn(ci,b,name);
	}

	/**
	 *	Writes a column into a MetadataStore instance
	 *
	 *	@param c table column descriptor
	 *	@param mb the target MetadataStore instance
	 *	@param table table name
	 */
	public static void writeColumn(final ColumnMeta c,final MetadataStore mb,final String table) throws ConnectorException
	{
		final ConnectionInfo ci = (ConnectionInfo)mb.getObject("connection");

		mb.setAttribute("TableName", table);
		mb.setAttribute("BaseCatalogName", OAuthUtil.isNullOrEmpty(c.getCatalog()) ? ci.getCatalog() : c.getCatalog());
		mb.setAttribute("BaseSchemaName", OAuthUtil.isNullOrEmpty(c.getSchema()) ? ci.getSchema() : c.getSchema());
		mb.setAttribute("IsKey", OAuthUtil.formatBoolean(c.isKey()));
		mb.setAttribute("IsReadOnly", OAuthUtil.formatBoolean(c.isReadOnly()));
		// A forced required flag overrides the definition's plain required flag.
		if(c.isForcedRequired()) mb.setAttribute("IsRequired", OAuthUtil.formatBoolean(c.isForcedRequired()));
		else mb.setAttribute("IsRequired", OAuthUtil.formatBoolean(c.isRequired()));
		final Boolean nullable = c.getNullable();
		// IsNullable is written only when the definition gave it; otherwise it stays unset.
		if(nullable != null) mb.setAttribute("IsNullable", OAuthUtil.formatBoolean(nullable));
		mb.setAttribute("IsDBGenerated", OAuthUtil.formatBoolean(c.isDbGenerated()));
		mb.setAttribute("IsHidden", OAuthUtil.formatBoolean(c.isHidden()));
		mb.setAttribute("ColumnName", c.getName());
		mb.setAttribute("DataTypeName", c.getDataType());
		mb.setAttribute("IsPseudoColumn", OAuthUtil.formatBoolean(c.isPseudoColumn()));
		mb.setAttribute("other:internalname", c.getInternalName());
		mb.setAttribute("other:filterable", OAuthUtil.formatBoolean(c.isFilterable()));
		mb.setAttribute("other:filtername", c.getFilterName());
		mb.setAttribute("other:aggregate", c.getAggregate());
		mb.setAttribute("Description", c.getDescription());
		mb.setAttribute("Values", c.getValues());
		mb.setAttribute("default", c.getDefault());
		mb.setAttribute("References", c.getReferences());
		mb.setAttribute("NumericPrecision", c.getPrecision());
		mb.setAttribute("NumericScale", c.getScale());
		// Size -1 means unknown, so no ColumnSize attribute is written.
		if(c.getColumnSize() > -1) mb.setAttribute("ColumnSize", c.getColumnSize() + "");
		mb.setAttribute("IsStandardColumn", OAuthUtil.formatBoolean(c.isStandardColumn()));

		// Extra properties are written last, so they override any standard attribute with the same
		// key.
		final Enumeration e = c.getExtraProperties().keys();
		while(e.hasMoreElements())
		{
			final String key = (String)e.nextElement();
			mb.setAttribute(key, c.getExtraProperties().get(key));
		}

		// Commits the attributes set above as one row.
		mb.commitRow();
	}

	/**
	 *	Writes a result column into a MetadataStore instance
	 *
	 *	@param c result column descriptor
	 *	@param mb the target MetadataStore instance
	 *	@param table table name
	 */
	public static void writeResultColumn(final ColumnInfo c,final MetadataStore mb,final String table) throws ConnectorException
	{
		final ConnectionInfo ci = (ConnectionInfo)mb.getObject("connection");

		mb.setAttribute("TableName", table);
		mb.setAttribute("BaseCatalogName", OAuthUtil.defaultIfEmpty(c.getCatalog(), ci.getCatalog()));
		mb.setAttribute("BaseSchemaName", OAuthUtil.defaultIfEmpty(c.getSchema(), ci.getSchema()));
		mb.setAttribute("IsKey", c.isKey() + "");
		mb.setAttribute("IsReadOnly", c.isReadOnly() + "");
		mb.setAttribute("IsHidden", c.isHidden() + "");
		mb.setAttribute("ColumnName", c.getName());
		mb.setAttribute("DataTypeName", c.getDataTypeName());
		mb.setAttribute("Description", c.getDescription());
		mb.setAttribute("References", c.getReferences());
		mb.setAttribute("NumericPrecision", c.getPrecision() + "");
		mb.setAttribute("NumericScale", c.getScale() + "");
		if(c.getColumnSize() > -1) mb.setAttribute("ColumnSize", c.getColumnSize() + "");

		for(final String key : c.getPropertyNames()) mb.setAttribute(key,c.getProperty(key));

		mb.commitRow();
	}

  private static void collectColumns(final String name,final String table,final List columns, final ConnectionInfo ci, final boolean fullDefinitions) throws ConnectorException
  {
    collectDataColumns(null, null, name, table, columns, ci, fullDefinitions);
  }

	/**
	 * Only "data" and "input" definitions become columns; input ones are marked as pseudo-columns.
	 * Any failure is swallowed, leaving the columns gathered so far.
	 */
	private static void collectDataColumns(final String catalogName,final String schemaName,final String name,final String table,final List columns, final ConnectionInfo ci, final boolean fullDefinitions) throws ConnectorException
	{
		if(OAuthUtil.isNullOrEmpty(table)) return;

		try
		{
            ResourceReader reader = new ResourceReader( ci, null );

            for( AttributeSet attrs : reader.load( reader.resolve( table ) ) )
			{
				final String type = attrs.getValue("info:type");
				if(type != null && (type.equalsIgnoreCase("data") || type.equalsIgnoreCase("input")))
				{
					// Missing attributes fall back to defaults: type "string", size -1,
					// standardColumn true, other flags false.
					final ColumnMeta.ColumnBuilder b = new ColumnMeta.ColumnBuilder()
                .name(attrs.getValue("info:name"))
                .tableName(name)
                .schema(OAuthUtil.defaultIfEmpty(schemaName, ci.getSchema()))
                .catalog(OAuthUtil.defaultIfEmpty(catalogName, ci.getCatalog()))
                .key(OAuthUtil.parseBoolean(attrs.getValue("info:iskey"), false))
                .dataType(OAuthUtil.defaultIfEmpty(attrs.getValue("info:datatype"),"string"))
                .description(OAuthUtil.defaultIfEmpty(attrs.getValue("info:description"),""))
                .filterable(Boolean.valueOf(OAuthUtil.parseBoolean(attrs.getValue("info:filterable"), false)))
                .internalName(OAuthUtil.defaultIfEmpty(attrs.getValue("other:internalname"),""))
                .filterName(OAuthUtil.defaultIfEmpty(attrs.getValue("other:filtername"),""))
                .aggregate(OAuthUtil.defaultIfEmpty(attrs.getValue("other:aggregate"),""))
                .hidden(OAuthUtil.parseBoolean(attrs.getValue("other:ishidden"), false))
                .columnSize(OAuthUtil.parseInt(attrs.getValue("info:columnsize"), -1))
                .readOnly(OAuthUtil.parseBoolean(attrs.getValue("info:isreadonly"), false))
                .required(OAuthUtil.parseBoolean(attrs.getValue("info:required"), false))
                .forcedRequired(OAuthUtil.parseBoolean(attrs.getValue("other:isrequired"), false))
                .references(OAuthUtil.defaultIfEmpty(attrs.getValue("info:references"), ""))
                .values(OAuthUtil.defaultIfEmpty(attrs.getValue("info:values"), ""))
                .defaultValue(OAuthUtil.defaultIfEmpty(attrs.getValue("info:default"), ""))
                .pseudoColumn(OAuthUtil.textEquals(attrs.getValue("info:type"), "input"))
                .precision(OAuthUtil.defaultIfEmpty(attrs.getValue("info:precision"), ""))
                .scale(OAuthUtil.defaultIfEmpty(attrs.getValue("info:scale"), ""))
                .dbGenerated(OAuthUtil.parseBoolean(attrs.getValue("info:isdbgenerated"), false))
                .standardColumn(OAuthUtil.parseBoolean(attrs.getValue("info:isstandardcolumn"), true));

					if(!OAuthUtil.isNullOrEmpty(attrs.getValue("info:isnullable"))) b.nullable(OAuthUtil.parseBoolean(attrs.getValue("info:isnullable"),false));

					// Repeated info:value entries are joined with commas and replace info:values;
					// for "a","b" the result is "a,b".
					final StringBuilder sb = new StringBuilder();
					final int count = attrs.getValueCount("info:value");
					for(int i=0;i<count;i++) sb.append(attrs.getValueAt("info:value",i)).append(",");
					if(sb.length() > 0) b.values(sb.substring(0,sb.length() - 1));

					for(final String name1 : attrs.findNames("other:*")) b.property(name1, attrs.getValue(name1));

					// fullDefinitions adds builders instead of built columns, so the list mixes
					// types depending on the flag.
					if(fullDefinitions) columns.add(b);
					else columns.add(b.build());
				}
			}
		}catch(final Exception ex){}
	}

	public static TableMeta findTableInfo(final String name, final String schemaName, final String table, final ConnectionInfo ci)
	{
		return (TableMeta)lookupTable(name,schemaName,table,ci,true,false);
	}

	/**
	 * Only the first loaded resource is used. Any error or an empty table name gives null.
	 */
	private static Object lookupTable(final String name,final String schemaName,final String table,final ConnectionInfo ci,final boolean resultAsBuilt,final boolean requireInternalTable)
	{
		if(OAuthUtil.isNullOrEmpty(table)) return null;

		try
		{
            ResourceReader reader = new ResourceReader( ci, null );
            List resources = reader.load( reader.resolve( table ) );
			if(resources.size() == 0) return null;

			final AttributeSet attrs = (AttributeSet)resources.get(0);

			// Only internal tables, when requested
			//
			if(requireInternalTable && !OAuthUtil.parseBoolean(attrs.getValue("other:isinternal"),false)) return null;

			final TableMeta.TableBuilder b = new TableMeta.TableBuilder();

			// With no methods listed, the table is read-only "get" and is reported as a VIEW.
			final String methods = OAuthUtil.defaultIfEmpty(attrs.getValue("info:methods"),"get");

			b.catalog(OAuthUtil.isNullOrEmpty(name) ? ci.getCatalog() : name)
      .schema(OAuthUtil.isNullOrEmpty(schemaName) ? ci.getSchema() : schemaName)
      .title(attrs.getValue("info:title"))
      .description(attrs.getValue("info:description"))
      .tableType(OAuthUtil.textEquals(methods, "get") ? "VIEW" : "TABLE")
      .property("rsb:filename", table);

			b.property("info:methods", methods);

			// Copy the "other:" attributes
			//
			for(final String name1 : attrs.findNames("other:*"))
			{
				addTableProperty(b, name1, attrs.getValue(name1) );
			}

			// Explicit other: flags are copied before these calls, so they win over the flags
			// derived from methods.
			final String[] methodList = OAuthUtil.split(methods, true, ",", true);

			putDefaultedProperty(b, "IsInsertable", OAuthUtil.contains(methodList, "post", true) ? "true" : "false");
			putDefaultedProperty(b, "IsUpdateable", OAuthUtil.contains(methodList, "merge", true) ? "true" : "false");
			putDefaultedProperty(b, "IsDeletable", OAuthUtil.contains(methodList, "delete", true) ? "true" : "false");

			putDefaultedProperty(b, "IsStandardTable", "true");

			if(!resultAsBuilt) return b;

			return b.build();
		}
		catch(final Exception ex)
		{
		}

		return null;
	}

	/**
	 * Known names carry over from "other:" without the prefix, in canonical case when
	 * regionMatches ignores case. For "other:IsHidden" the key is "IsHidden"; other names keep the
	 * prefix.
	 */
	private static void addTableProperty(final TableMeta.TableBuilder b, final String name, final String value)
	{
		final int unprefixedLength = name.length() - OTHER_PREFIX_LENGTH;

		for( final String known : KNOWN_TABLE_ATTRIBUTES )
		{
			if(known.length() != unprefixedLength) continue;

			if(OAuthUtil.regionMatches(name,OTHER_PREFIX_LENGTH,known,0,unprefixedLength))
			{
				b.property(known,value);
				return;
			}
		}

		b.property(name,value);
	}

	private static void putDefaultedProperty(final TableMeta.TableBuilder b,final String aname,final String avalue)
	{
		// Only fills in the value when the property is empty.
		b.property(aname, OAuthUtil.defaultIfEmpty(b.getProperty(aname),avalue));
	}
}
