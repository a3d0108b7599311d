package DraraLix;

import java.sql.DatabaseMetaData;

/**
 * A field of a stored procedure from its schema file: an input parameter (kind 1) or an output
 * filled from the response (kind 3, as DatabaseMetaData.procedureColumnResult), with its schema
 * type and its attributes (other:internalname, other:isaggregate ...).
 */
public class FieldDefinition {
    private final AttributeSet definition;
    private final String name;
    private final String sqlType;
    private final int kind;

    public FieldDefinition(AttributeSet definition) throws ConnectorException {
        this.definition = definition;
        this.name = definition.getValue("info:name");
        String type = definition.getValue("info:datatype");
        // An absent or empty info:datatype is read as "string", so getSqlType never returns null
        // or empty.
        this.sqlType = type == null || type.isEmpty() ? "string" : type;
        // Any info:type other than "output" (in any case), and a missing one, makes an input
        // parameter.
        this.kind = "output".equalsIgnoreCase(definition.getValue("info:type")) ? DatabaseMetaData.procedureColumnResult : DatabaseMetaData.procedureColumnIn;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    /** The schema type name (string, int ...). */
    public String getSqlType() {
        return sqlType;
    }

    /** The java.sql.Types code of the schema type. */
    public int getDataType() {
        return SchemaTypes.toSqlType(sqlType);
    }

    /** The value of one of the field's attributes (by name in any case, as the schema file's are read lower-cased), or null. */
    public String getOption(String name) throws ConnectorException {
        return definition.getValue(name.toLowerCase());
    }
}
