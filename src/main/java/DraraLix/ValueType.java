package DraraLix;

import java.sql.Types;

/**
 * The type of a value in an expression, with its java.sql.Types code.
 */
public enum ValueType {
    NULL(Types.NULL),
    STRING(Types.VARCHAR),
    INTEGER(Types.INTEGER),
    LONG(Types.BIGINT),
    DOUBLE(Types.DOUBLE),
    DECIMAL(Types.DECIMAL),
    BOOLEAN(Types.BOOLEAN),
    DATETIME(Types.TIMESTAMP);

    /**
     * Each constant carries its java.sql.Types code: LONG gives BIGINT and DATETIME gives
     * TIMESTAMP.
     */
    private final int sqlType;

    ValueType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getSqlType() {
        return sqlType;
    }
}
