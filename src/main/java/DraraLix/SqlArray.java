/*
 * Wraps a caller's list and a type code so the values can be passed as a JDBC array. Every
 * getArray variant returns the values as an Object[] and ignores any type map. Every getResultSet
 * variant throws SQLFeatureNotSupportedException.
 */
package DraraLix;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;
import java.util.Map;

/**
 * A java.sql.Array over a list of values of one SQL type.
 */
public class SqlArray implements Array {
    private final int baseType;
    private final String baseTypeName;
    /**
     * Kept as given, not copied, so later changes to the caller's list show up in getArray.
     */
    private final List<Object> values;

    public SqlArray(int baseType, String baseTypeName, List<Object> values) {
        this.baseType = baseType;
        this.baseTypeName = baseTypeName;
        this.values = values;
    }

    @Override
    public String getBaseTypeName() {
        return baseTypeName;
    }

    @Override
    public int getBaseType() {
        return baseType;
    }

    @Override
    public Object getArray() {
        return values.toArray();
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) {
        // The type map is ignored, and elements come back exactly as stored.
        return getArray();
    }

    /** The count values from the 1-based index on. */
    @Override
    public Object getArray(long index, int count) {
        // Converts JDBC's 1-based index to subList's 0-based range: index 2 with count 3 gives
        // subList(1, 4), the second to fourth values. A window past the end makes subList throw
        // IndexOutOfBoundsException.
        return values.subList((int) index - 1, (int) index - 1 + count).toArray();
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) {
        return getArray(index, count);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * The list is not released, so the array still answers getArray after free.
     */
    @Override
    public void free() {
    }
}
