package DraraLix;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A prepared statement: the SQL with ? parameters, bound by position when it runs.
 */
public class SalesloftPreparedStatement extends SalesloftStatement implements PreparedStatement {
    private final String sql;
    private final Map<String, Object> parameters = new HashMap<>();
    private final List<Map<String, Object>> batchParameters = new ArrayList<>();

    SalesloftPreparedStatement(SalesloftConnection connection, String sql) {
        super(connection);
        this.sql = sql;
    }

    private void set(int index, int type, Object value) {
        parameters.put(String.valueOf(index), ValueConverters.prepareValue(type, value, false));
    }

    @Override public java.sql.ResultSet executeQuery() throws SQLException {
        if (!run(sql, parameters)) throw new SQLException("The statement returned no result set.");
        return getResultSet();
    }

    @Override public int executeUpdate() throws SQLException { return updated(run(sql, parameters)); }

    @Override public boolean execute() throws SQLException { return run(sql, parameters); }
    @Override public void addBatch() { batchParameters.add(new HashMap<>(parameters)); }

    @Override
    public int[] executeBatch() throws SQLException {
        int[] counts = new int[batchParameters.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = updated(run(sql, batchParameters.get(i)));
        }
        batchParameters.clear();
        return counts;
    }

    @Override public void clearParameters() { parameters.clear(); }
    @Override public void setNull(int i, int sqlType) { set(i, sqlType, null); }
    @Override public void setNull(int i, int sqlType, String typeName) { set(i, sqlType, null); }
    @Override public void setBoolean(int i, boolean x) { set(i, Types.BOOLEAN, x); }
    @Override public void setByte(int i, byte x) { set(i, Types.TINYINT, x); }
    @Override public void setShort(int i, short x) { set(i, Types.SMALLINT, x); }
    @Override public void setInt(int i, int x) { set(i, Types.INTEGER, x); }
    @Override public void setLong(int i, long x) { set(i, Types.BIGINT, x); }
    @Override public void setFloat(int i, float x) { set(i, Types.REAL, x); }
    @Override public void setDouble(int i, double x) { set(i, Types.DOUBLE, x); }
    @Override public void setBigDecimal(int i, BigDecimal x) { set(i, Types.DECIMAL, x); }
    @Override public void setString(int i, String x) { set(i, Types.VARCHAR, x); }
    @Override public void setNString(int i, String x) { set(i, Types.VARCHAR, x); }
    @Override public void setBytes(int i, byte[] x) { set(i, Types.VARBINARY, x); }
    @Override public void setDate(int i, Date x) { set(i, Types.DATE, x); }
    @Override public void setTime(int i, Time x) { set(i, Types.TIME, x); }
    @Override public void setTimestamp(int i, Timestamp x) { set(i, Types.TIMESTAMP, x); }
    @Override public void setDate(int i, Date x, Calendar cal) { set(i, Types.DATE, x); }
    @Override public void setTime(int i, Time x, Calendar cal) { set(i, Types.TIME, x); }
    @Override public void setTimestamp(int i, Timestamp x, Calendar cal) { set(i, Types.TIMESTAMP, x); }
    @Override public void setObject(int i, Object x) { set(i, Types.OTHER, x); }
    @Override public void setObject(int i, Object x, int targetSqlType) { set(i, targetSqlType, x); }
    @Override public void setObject(int i, Object x, int targetSqlType, int scale) { set(i, targetSqlType, x); }
    @Override public void setURL(int i, URL x) { set(i, Types.VARCHAR, x == null ? null : x.toString()); }
    @Override public void setAsciiStream(int i, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setBinaryStream(int i, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setCharacterStream(int i, Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setAsciiStream(int i, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setBinaryStream(int i, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setCharacterStream(int i, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setAsciiStream(int i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setBinaryStream(int i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setCharacterStream(int i, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setNCharacterStream(int i, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setNCharacterStream(int i, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setRef(int i, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setBlob(int i, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setBlob(int i, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setBlob(int i, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setClob(int i, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setClob(int i, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setClob(int i, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setNClob(int i, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setNClob(int i, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setNClob(int i, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setArray(int i, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setRowId(int i, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setSQLXML(int i, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public ResultSetMetaData getMetaData() throws SQLException { return getResultSet() == null ? null : getResultSet().getMetaData(); }
    @Override public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
