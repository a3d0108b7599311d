package DraraLix;

import java.sql.Types;

/**
 * The data type names of schema files (xs:type) and the java.sql.Types they stand for.
 */
public class SchemaTypes {

    /** The schema type name of a java.sql.Types code; "string" for the text and unknown types. */
    public static String fromSqlType(int sqlType) {
        // This is not the inverse of toSqlType, so a round trip can change the code. SMALLINT
        // gives "int", which maps back to INTEGER. BLOB gives "binary", which maps back to
        // VARBINARY. FLOAT and REAL both come back as DOUBLE.
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "boolean";
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "long";
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return "double";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "decimal";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "datetime";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "binary";
            default:
                return "string";
        }
    }

    /** The java.sql.Types code of a schema type name (any case); VARCHAR for text and unknown names. */
    public static int toSqlType(String name) {
        // A null name is matched as the empty string, so it falls through to VARCHAR. Because of
        // lower-casing, "Int", "INT" and "integer" all give INTEGER.
        String type = name == null ? "" : name.toLowerCase();
        switch (type) {
            case "bool":
            case "boolean":
                return Types.BOOLEAN;
            case "int":
            case "integer":
                return Types.INTEGER;
            case "long":
            case "bigint":
                return Types.BIGINT;
            case "double":
            case "float":
            case "number":
                return Types.DOUBLE;
            case "decimal":
                return Types.DECIMAL;
            case "date":
                return Types.DATE;
            case "time":
                return Types.TIME;
            case "datetime":
            case "timestamp":
                return Types.TIMESTAMP;
            case "binary":
                return Types.VARBINARY;
            default:
                return Types.VARCHAR;
        }
    }
}
