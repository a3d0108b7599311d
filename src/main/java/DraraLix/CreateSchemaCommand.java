package DraraLix;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Command that creates an RSD (XML) schema file for the specified table.
 */
public class CreateSchemaCommand implements RequestProcessor {

    protected ConnectionInfo connection;
    protected MetadataStore context;
    protected TableInfo table;

    @Override
    public String getName() {
        return "<rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table.\">\r\n"
                + "  <input name=\"TableName\"       desc=\"The name of the table.\" required=\"True\"/>\r\n"
                + "  <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate. If not set the FileData output is used instead.\" />\r\n"
                + "  <input name=\"FileStream\"      desc=\"OutputStream to write the created schema.\"  streamoutput=\"true\"  />\r\n"
                + "  <input name=\"SimplifyNames\"   desc=\"Whether to output simple names for columns or not. Default is to simplify.\"/>\r\n"
                + "  <input name=\"GetOp\"           desc=\"The name of the op used for executing a get.\"/>\r\n"
                + "  <input name=\"PostOp\"          desc=\"The name of the op used for executing an insert.\"/>\r\n"
                + "  <input name=\"MergeOp\"         desc=\"The name of the op used for executing an update.\"/>\r\n"
                + "  <input name=\"DeleteOp\"        desc=\"The name of the op used for executing a delete.\"/>\r\n"
                + "  <input name=\"GetDeletedOp\"    desc=\"The name of the op used for executing a getdeleted.\"/>\r\n"
                + "  <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>\r\n"
                + "  <output name=\"FileData\"       desc=\"The generated schema encoded in base64. Only returned if FileName is not set.\"/>\r\n"
                + "</rsb:info>";
    }

    @Override
    public void handle(MetadataStore context) throws ConnectorException {
        this.context = context;
        this.connection = (ConnectionInfo) context.getObject("connection");

        connection.checkPermission("createschema", "CreateSchema");
        String fileName = context.getInput("FileName");
        if (!OAuthUtil.isNullOrEmpty(fileName)) {
            connection.checkPermission("diskio", "CreateSchema");
        }

        // Get the OutputStream, if specified
        OutputStream stream = (OutputStream) context.getObject("stream:FileStream");

        StringBuilder body = new StringBuilder();
        appendSchemaBody(body);
        String schema = body.toString();

        if (!OAuthUtil.isNullOrEmpty(fileName)) {
            if (!OAuthUtil.endsWith(fileName, ".rsd", true)) {
                fileName = fileName + ".rsd";
            }
            // Write the schema to the file
            FileOutput.writeText(context, schema, fileName, 2, false);
        } else {
            if (stream != null) {
                try {
                    stream.write(OAuthUtil.toBytes(schema));
                } catch (IOException ex) {
                    throw ExceptionFactory.wrap(ex, new ErrorInfo.Builder().setCategory(ErrorSource.CORE).setMessage(OAuthUtil.getMessage(ex))
                            .setProperty("exception.code", "500").build());
                } finally {
                    try {
                        stream.close();
                    } catch (Exception ex) {
                        // Ignore
                    }
                }
            } else {
                // Encode the schema as base64 and write to the output
                String encoded = OAuthUtil.toBase64(schema);
                context.setAttribute("filedata", encoded);
            }
        }

        // Indicate a successful execution
        context.setAttribute("result", "success");

        // Flush the output
        context.commitRow();
    }

    /**
     * Generates a schema string and appends it to the provided StringBuilder.
     *
     * @throws ConnectorException
     */
    protected void appendSchemaBody(StringBuilder sb) throws ConnectorException {
        // What catalog and schema should be used?
        String catalog = OAuthUtil.valueOrDefault(context.getInput("CatalogName"), null);
        String schema = OAuthUtil.valueOrDefault(context.getInput("SchemaName"), null);
        String tableName = context.getInput("TableName");

        // Suppress schema file generation while the metadata is read
        try {
            this.connection.setProperty("_ignore_generateschemafiles", "true");
        } catch (Exception ignore) {
        }

        // Get the table and its columns
        ColumnInfo[] columns;
        try {
            this.table = getTable(catalog, schema, tableName);
            this.table = withName(table, context.getInput("FileName"));
            columns = getColumns(catalog, schema, tableName);
        } finally {
            try {
                this.connection.setProperty("_ignore_generateschemafiles", "false");
            } catch (Exception ignore) {
            }
        }

        // Write the document to the StringBuilder
        sb.append("<api:script xmlns:api=\"http://scripting.example/ns?v1\" xmlns:xs=\"http://types.example/ns/script/2\" xmlns:other=\"http://scripting.example/ns?v1\">\r\n");
        appendTableInfo(sb, table, columns);
        appendSetAttributes(sb);
        appendMethod(sb, "GET", context.getInput("GetOp"), table);
        appendMethod(sb, "POST", context.getInput("PostOp"), table);
        appendMethod(sb, "MERGE", context.getInput("MergeOp"), table);
        appendMethod(sb, "DELETE", context.getInput("DeleteOp"), table);
        appendMethod(sb, "GETDELETED", context.getInput("GetDeletedOp"), table);
        sb.append("</api:script>");
    }

    protected void appendMethod(StringBuilder sb, String method, String opName, TableInfo table) throws ConnectorException {
        // Views only get the GET method
        if (OAuthUtil.equalsIgnoreCase(table.getType(), "VIEW")
                && !OAuthUtil.equalsIgnoreCase("GET", method)) {
            return;
        }
        sb.append(buildCallScript(method, opName));
    }

    protected void appendSetAttributes(StringBuilder sb) throws ConnectorException {
        // Add the rsdattr: inputs to the attributes, then write out every attribute
        AttributeSet attributeSet = context.getAttributes();
        if (attributeSet != null) {
            for (String connAttr : context.getInputs().findNames("rsdattr:*")) {
                attributeSet.set(connAttr.substring("rsdattr:".length()), context.getInput(connAttr));
            }
            for (String name : attributeSet.getNames()) {
                String value = "NULL";
                try {
                    value = attributeSet.getValue(name);
                } catch (ConnectorException e) {
                    // Value can't be retrieved.
                }
                value = escapeBackslashes(OAuthUtil.encodeXml(OAuthUtil.encodeXml(value)));
                sb.append("  <api:set attr=\"").append(OAuthUtil.escapeName(name, false, true)).append("\" value=\"").append(value).append("\" />\r\n");
            }
        }
    }

    protected void appendTableInfo(StringBuilder sb, TableInfo table, ColumnInfo[] columns) throws ConnectorException {
        // Name formatting settings
        boolean useSimpleNames = OAuthUtil.toBoolean(context.getInput("SimplifyNames"), true);
        if (useSimpleNames) {
            useSimpleNames = OAuthUtil.toBoolean(connection.get("UseSimpleNames"), true);
        }
        String catalog = formatName(useSimpleNames, table.getCatalog(), true, false, false);
        String schema = formatName(useSimpleNames, table.getSchema(), false, true, false);
        String tableName = formatName(useSimpleNames, table.getTableName(), false, false, true);

        // Build the table tag
        sb.append("  <api:info title=\"" + tableName + "\" ");
        if (!OAuthUtil.isNullOrEmpty(catalog)) {
            sb.append("other:catalog=\"" + catalog + "\" ");
        }
        if (!OAuthUtil.isNullOrEmpty(schema)) {
            sb.append("other:schema=\"" + schema + "\" ");
        }
        StringBuilder otherAttrs = new StringBuilder();
        appendOtherAttributes(table, otherAttrs);
        if (otherAttrs.length() > 0) {
            otherAttrs.append(" ");
        }
        String rsbVersion = "20";
        otherAttrs.append(" other:version=\"").append(rsbVersion).append("\"");
        sb.append("description=\"" + OAuthUtil.encodeXml(OAuthUtil.encodeXml(table.getDescription())) + "\"" + otherAttrs.toString() + ">\r\n");

        // Widest value of each attribute, used to align the columns.
        Hashtable<String, Integer> attributeMaxLengths = new Hashtable<String, Integer>();

        // Attributes of the regular columns.
        ArrayList<Hashtable<String, String>> columnAttrs = new ArrayList<Hashtable<String, String>>();

        // Attributes of the pseudo-columns, which come last
        ArrayList<Hashtable<String, String>> pseudoColumnAttrs = new ArrayList<Hashtable<String, String>>();

        // Capture column info
        for (ColumnInfo col : columns) {
            boolean isPseudocolumn = false;
            try {
                isPseudocolumn = OAuthUtil.toBoolean(col.getProperty("IsPseudoColumn"), false);
            } catch (Exception e) {
                // Property not found - column is not a pseudocolumn
            }
            if (isPseudocolumn) {
                pseudoColumnAttrs.add(buildColumnAttributes(attributeMaxLengths, col, this.table.getType(), useSimpleNames));
            } else {
                columnAttrs.add(buildColumnAttributes(attributeMaxLengths, col, this.table.getType(), useSimpleNames));
            }
        }

        /* 
		 * Determine the order that the attributes will be printed
		 * Iterate through the attrs and indent them according to the format.
         */
        int indent = 3;  // Extra spaces after each attribute
        ArrayList<String> orderedAttrNames = new ArrayList<String>();
        orderedAttrNames.add("name");
        orderedAttrNames.add("xs:type");
        orderedAttrNames.add("key");
        orderedAttrNames.add("isrequired");
        orderedAttrNames.add("columnsize");
        orderedAttrNames.add("precision");
        orderedAttrNames.add("scale");
        orderedAttrNames.add("readonly");
        orderedAttrNames.add("references");
        orderedAttrNames.add("description");
        orderedAttrNames.add("isnullable");
        for (String s : OAuthUtil.getKeys(attributeMaxLengths)) {
            if (!orderedAttrNames.contains(s)) {
                orderedAttrNames.add(s);
            }
        }

        // Columns first...
        for (int j = 0; j < columnAttrs.size(); j++) {
            sb.append(formatRow(indent, attributeMaxLengths, orderedAttrNames, columnAttrs.get(j), false));
        }

        // Pseudo-columns second...
        if (pseudoColumnAttrs.size() > 0) {
            sb.append("\r\n");
            for (int j = 0; j < pseudoColumnAttrs.size(); j++) {
                sb.append(formatRow(indent, attributeMaxLengths, orderedAttrNames, pseudoColumnAttrs.get(j), true));
            }
        }

        // Close the table element
        sb.append("  </api:info>\r\n\r\n");
    }

    protected static void appendOtherAttributes(TableInfo table, StringBuilder attributes) {
        // Table attributes...
        attributes.setLength(0);
        for (String attr : OAuthUtil.sortNames(table.getAttributeNames())) {
            // other:catalog, other:schema and other:version (of a table read from a written file) are written once, by appendTableInfo.
            if (attr.toLowerCase().startsWith("other:") && !Arrays.asList("other:catalog", "other:schema", "other:version").contains(attr.toLowerCase())) {
                String val = table.getProperty(attr);
                attributes.append(" " + attr.toLowerCase() + "=\"" + OAuthUtil.encodeXml(val) + "\"");
            }
        }
    }

    private static void putAttribute(Hashtable<String, Integer> attributeMaxLengths, Hashtable<String, String> attributes, String name, String value, boolean force) {
        if (value.length() > 0 || force) {
            value = escapeBackslashes(value);
            String attribute = name + "=\"" + value + "\"";
            updateMaxWidth(attributeMaxLengths, name, attribute);
            attributes.put(name, attribute);
        }
    }

    private static void updateMaxWidth(Hashtable<String, Integer> maxLengths, String attrName, String attrValue) {
        Integer currentMax = 0;
        if (maxLengths.containsKey(attrName)) {
            currentMax = maxLengths.get(attrName);
        }
        maxLengths.put(attrName, Math.max(attrValue.length(), currentMax));
    }

    protected static Hashtable<String, String> buildColumnAttributes(Hashtable<String, Integer> attributeMaxLengths, ColumnInfo col, String tableType, boolean useSimpleNames) {
        Hashtable<String, String> columnAttributes = new Hashtable<String, String>();

        // column name
        String colName = col.getName();
        colName = (useSimpleNames ? OAuthUtil.simplifyName(colName) : OAuthUtil.escapeName(colName, false, true));
        putAttribute(attributeMaxLengths, columnAttributes, "name", colName, true);

        // xs:type
        int javaType = col.getDataType();
        String rsdType = SchemaTypes.fromSqlType(javaType);
        putAttribute(attributeMaxLengths, columnAttributes, "xs:type", rsdType, true);

        // key
        putAttribute(attributeMaxLengths, columnAttributes, "key", col.isKey() ? "true" : "", false);

        // isrequired
        String isRequired = OAuthUtil.valueOrDefault(col.getProperty("IsRequired"), "");
        if (OAuthUtil.isNullOrEmpty(isRequired)) {
            // Fall back to the "required" attribute.
            isRequired = OAuthUtil.valueOrDefault(col.getProperty("required"), "");
        }
        putAttribute(attributeMaxLengths, columnAttributes, "isrequired", isRequired, false);

        // columnsize, precision and scale vary depending on the DataType
        String[] colsize = getColumnSizes(col);
        putAttribute(attributeMaxLengths, columnAttributes, "columnsize", colsize[0], false);
        putAttribute(attributeMaxLengths, columnAttributes, "precision", colsize[1], false);
        putAttribute(attributeMaxLengths, columnAttributes, "scale", colsize[2], false);

        // readonly
        String readOnly = getReadOnlyValue(col, tableType);
        putAttribute(attributeMaxLengths, columnAttributes, "readonly", readOnly, false);

        // references
        putAttribute(attributeMaxLengths, columnAttributes, "references", OAuthUtil.valueOrDefault(col.getReferences(), ""), false);

        // description
        String colDesc = OAuthUtil.valueOrDefault(col.getDescription(), "");
        putAttribute(attributeMaxLengths, columnAttributes, "description", OAuthUtil.encodeXml(colDesc), true);

        // isnullable
        putAttribute(attributeMaxLengths, columnAttributes, "isnullable", col.isNullable() ? "true" : "", false);

        // other:isinsertable
        putAttribute(attributeMaxLengths, columnAttributes, "other:isinsertable", OAuthUtil.valueOrDefault(col.getProperty("IsInsertable"), ""), false);

        // other:isupdateable
        putAttribute(attributeMaxLengths, columnAttributes, "other:isupdateable", OAuthUtil.valueOrDefault(col.getProperty("IsUpdateable"), ""), false);

        // remaining other: attributes
        for (String attr : col.getPropertyNames()) {
            String lowerAttr = attr.toLowerCase();
            if (lowerAttr.startsWith("other:")) {
                String val = col.getProperty(attr);
                val = OAuthUtil.encodeXml(OAuthUtil.encodeXml(val));
                putAttribute(attributeMaxLengths, columnAttributes, lowerAttr, val, true);
            }
        }

        return columnAttributes;
    }

    private static String[] getColumnSizes(ColumnInfo col) {
        int javaType = col.getDataType();
        String[] colsize = new String[]{"", "", ""};
        switch (javaType) {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.DOUBLE:
                colsize[0] = col.getColumnSize() + "";
                colsize[1] = col.getPrecision() + "";
                break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.VARCHAR:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.BLOB:
                colsize[0] = col.getColumnSize() + "";
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                colsize[0] = col.getColumnSize() + "";
                colsize[1] = col.getPrecision() + "";
                colsize[2] = col.getScale() + "";
                break;
            case Types.TIME:
            case Types.TIMESTAMP:
                colsize[0] = col.getColumnSize() + "";
                colsize[2] = col.getScale() + "";
                break;
            default:
                colsize[0] = col.getColumnSize() + "";
                colsize[1] = col.getPrecision() + "";
                colsize[2] = col.getScale() + "";
        }
        return colsize;
    }

    private static String getReadOnlyValue(ColumnInfo col, String tableType) {
        String readOnly = "";
        if (!OAuthUtil.equalsIgnoreCase(tableType, "VIEW")) {
            readOnly = col.isReadOnly() ? "true" : "false";
        }
        return readOnly;
    }

    protected String formatName(boolean simpleNames, String name, boolean isCatalog, boolean isSchema, boolean isTable) {
        return (OAuthUtil.isNullOrEmpty(name) ? name : (simpleNames ? OAuthUtil.simplifyName(name) : OAuthUtil.escapeName(name, false, true)));
    }

    private static String escapeBackslashes(String val) {
        if (OAuthUtil.isNullOrEmpty(val)) {
            return val;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < val.length(); i++) {
            char c = val.charAt(i);
            if (c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String buildCallScript(String method, String op) {
        String callScript = "";
        if (!OAuthUtil.isNullOrEmpty(method) && !OAuthUtil.isNullOrEmpty(op)) {
            callScript = "\r\n"
                    + "  <api:script method=\"%1$s\">\r\n"
                    + "    <api:call op=\"%2$s\">\r\n"
                    + "      <api:push/>\r\n"
                    + "    </api:call>\r\n"
                    + "  </api:script>\r\n";
            callScript = String.format(callScript, method, op);
        }
        return callScript;
    }

    // Writes one column element, padding every attribute to its widest value.
    protected static String formatRow(int indent, Hashtable<String, Integer> attributeMaxLengths, ArrayList<String> attributeNames, Hashtable<String, String> attributeValues, boolean isPseudocolumn) {
        StringBuilder row = new StringBuilder(isPseudocolumn ? "    <input  " : "    <attr   ");
        for (String name : attributeNames) {
            if (attributeValues.containsKey(name)) {
                String value = attributeValues.get(name);
                int numSpaces = attributeMaxLengths.get(name) + indent - value.length();
                row.append(value).append(spaces(numSpaces));
            } else {
                if (attributeMaxLengths.containsKey(name) && attributeMaxLengths.get(name) > 0) {
                    row.append(spaces(attributeMaxLengths.get(name) + indent));
                }
            }
        }
        row.append("/>\r\n");
        return row.toString();
    }

    private static String spaces(int numSpaces) {
        char[] spaces = new char[numSpaces];
        return new String(spaces).replace('\u0000', ' ');
    }

    protected ColumnInfo[] getColumns(String catalog, String schema, String tableName) throws ConnectorException {
        // The columns the connector lists for the table (custom fields included).
        return SessionStep.listedColumns(this.connection, tableName);
    }

    protected TableInfo getTable(String catalog, String schema, String tableName) throws ConnectorException {
        return ConnectorUtils.getTable(this.connection, catalog, schema, tableName, true, false);
    }

    public TableInfo withName(TableInfo table, String filename) {
        if (OAuthUtil.isNullOrEmpty(filename)) {
            return table;
        }
        try {
            String tableName = OAuthUtil.getFileTitle(filename);
            return TableInfo.create(table, table.getCatalog(), table.getSchema(), tableName, table.getType(), table.getKind(), table.getDescription(), table.getProperties());
        } catch (Exception e) {
            // Keep the table's own name
        }
        return table;
    }
}
