package DraraLix;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A callable statement: a stored procedure run as {call Name(?, ...)} or EXEC Name @p = ?, ....
 * The {call} form gives its arguments to the procedure's inputs in the order of its schema file.
 * Parameters are bound by position; the procedure's outputs are the rows of its result set, so
 * out parameters are registered for nothing and not read here.
 */
public class SalesloftCallableStatement extends SalesloftPreparedStatement implements CallableStatement {
    /**
     * Matches "{call Name}" or "{call Name(args)}" in any case; DOTALL lets the arguments span
     * lines, and the name stops at whitespace, "(" or "}".
     */
    private static final Pattern CALL = Pattern.compile("\\s*\\{\\s*call\\s+([^\\s(}]+)\\s*(?:\\((.*)\\))?\\s*}\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    SalesloftCallableStatement(SalesloftConnection connection, String sql) throws SQLException {
        // The conversion is static because it has to finish before the super constructor prepares
        // the statement.
        super(connection, toExec(connection, sql));
    }

    /** The {call} form as EXEC Name Input1 = arg1, ...; other text as it is. */
    private static String toExec(SalesloftConnection connection, String sql) throws SQLException {
        Matcher m = CALL.matcher(sql);
        // Text that is not in the {call} form, such as "EXEC Name @p = ?", is passed on unchanged.
        if (!m.matches()) return sql;
        List<String> inputs = new ArrayList<>();
        try {
            for (FieldDefinition field : connection.getConnectionInfo().getProcedureFields("", "", m.group(1)))
                if (field.getKind() != DatabaseMetaData.procedureColumnResult) inputs.add(field.getName());
        } catch (ConnectorException e) {
            // A failed lookup of the procedure's fields surfaces as an SQLException.
            throw new SQLException(e.getMessage(), e);
        }
        StringBuilder exec = new StringBuilder("EXEC ").append(m.group(1));
        String args = m.group(2) == null ? "" : m.group(2).trim();
        // Commas inside quoted text do not separate arguments.
        String[] values = args.isEmpty() ? new String[0] : args.split(",(?=(?:[^']*'[^']*')*[^']*$)");
        // More arguments than inputs is an error; fewer is allowed, and the trailing inputs are
        // then left out.
        if (values.length > inputs.size()) throw new SQLException("The procedure " + m.group(1) + " takes " + inputs.size() + " parameters.");
        for (int i = 0; i < values.length; i++)
            exec.append(i == 0 ? " " : ", ").append(inputs.get(i)).append(" = ").append(values[i].trim());
        return exec.toString();
    }

    private static SQLException unsupported() {
        // One message for every named or output accessor, as this statement supports neither.
        return new SQLFeatureNotSupportedException("Not supported: parameters are set by position and the outputs are the rows of the result set.");
    }

    /**
     * Registering an out parameter does nothing and never fails, so callers that register outputs
     * still run; the outputs are read from the result set.
     */
    @Override public void registerOutParameter(int i, int sqlType) { }
    @Override public void registerOutParameter(int i, int sqlType, int scale) { }
    /**
     * Every getter by index throws, because no out parameter value is ever held.
     */
    @Override public boolean wasNull() throws SQLException { throw unsupported(); }
    @Override public String getString(int i) throws SQLException { throw unsupported(); }
    @Override public boolean getBoolean(int i) throws SQLException { throw unsupported(); }
    @Override public byte getByte(int i) throws SQLException { throw unsupported(); }
    @Override public short getShort(int i) throws SQLException { throw unsupported(); }
    @Override public int getInt(int i) throws SQLException { throw unsupported(); }
    @Override public long getLong(int i) throws SQLException { throw unsupported(); }
    @Override public float getFloat(int i) throws SQLException { throw unsupported(); }
    @Override public double getDouble(int i) throws SQLException { throw unsupported(); }
    @Override public BigDecimal getBigDecimal(int i, int scale) throws SQLException { throw unsupported(); }
    @Override public byte[] getBytes(int i) throws SQLException { throw unsupported(); }
    @Override public Date getDate(int i) throws SQLException { throw unsupported(); }
    @Override public Time getTime(int i) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(int i) throws SQLException { throw unsupported(); }
    @Override public Object getObject(int i) throws SQLException { throw unsupported(); }
    @Override public BigDecimal getBigDecimal(int i) throws SQLException { throw unsupported(); }
    @Override public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    @Override public Ref getRef(int i) throws SQLException { throw unsupported(); }
    @Override public Blob getBlob(int i) throws SQLException { throw unsupported(); }
    @Override public Clob getClob(int i) throws SQLException { throw unsupported(); }
    @Override public Array getArray(int i) throws SQLException { throw unsupported(); }
    @Override public Date getDate(int i, Calendar cal) throws SQLException { throw unsupported(); }
    @Override public Time getTime(int i, Calendar cal) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { throw unsupported(); }
    /**
     * The named and typed forms of registerOutParameter also do nothing, for the same reason.
     */
    @Override public void registerOutParameter(int i, int sqlType, String typeName) { }
    @Override public void registerOutParameter(String name, int sqlType) { }
    @Override public void registerOutParameter(String name, int sqlType, int scale) { }
    @Override public void registerOutParameter(String name, int sqlType, String typeName) { }
    @Override public URL getURL(int i) throws SQLException { throw unsupported(); }
    /**
     * Named setters throw, because parameters are bound only by position through the inherited
     * setters.
     */
    @Override public void setURL(String name, URL x) throws SQLException { throw unsupported(); }
    @Override public void setNull(String name, int sqlType) throws SQLException { throw unsupported(); }
    @Override public void setBoolean(String name, boolean x) throws SQLException { throw unsupported(); }
    @Override public void setByte(String name, byte x) throws SQLException { throw unsupported(); }
    @Override public void setShort(String name, short x) throws SQLException { throw unsupported(); }
    @Override public void setInt(String name, int x) throws SQLException { throw unsupported(); }
    @Override public void setLong(String name, long x) throws SQLException { throw unsupported(); }
    @Override public void setFloat(String name, float x) throws SQLException { throw unsupported(); }
    @Override public void setDouble(String name, double x) throws SQLException { throw unsupported(); }
    @Override public void setBigDecimal(String name, BigDecimal x) throws SQLException { throw unsupported(); }
    @Override public void setString(String name, String x) throws SQLException { throw unsupported(); }
    @Override public void setBytes(String name, byte[] x) throws SQLException { throw unsupported(); }
    @Override public void setDate(String name, Date x) throws SQLException { throw unsupported(); }
    @Override public void setTime(String name, Time x) throws SQLException { throw unsupported(); }
    @Override public void setTimestamp(String name, Timestamp x) throws SQLException { throw unsupported(); }
    @Override public void setAsciiStream(String name, InputStream x, int length) throws SQLException { throw unsupported(); }
    @Override public void setBinaryStream(String name, InputStream x, int length) throws SQLException { throw unsupported(); }
    @Override public void setObject(String name, Object x, int targetSqlType, int scale) throws SQLException { throw unsupported(); }
    @Override public void setObject(String name, Object x, int targetSqlType) throws SQLException { throw unsupported(); }
    @Override public void setObject(String name, Object x) throws SQLException { throw unsupported(); }
    @Override public void setCharacterStream(String name, Reader reader, int length) throws SQLException { throw unsupported(); }
    @Override public void setDate(String name, Date x, Calendar cal) throws SQLException { throw unsupported(); }
    @Override public void setTime(String name, Time x, Calendar cal) throws SQLException { throw unsupported(); }
    @Override public void setTimestamp(String name, Timestamp x, Calendar cal) throws SQLException { throw unsupported(); }
    @Override public void setNull(String name, int sqlType, String typeName) throws SQLException { throw unsupported(); }
    /**
     * Getters by name throw, like the getters by index.
     */
    @Override public String getString(String name) throws SQLException { throw unsupported(); }
    @Override public boolean getBoolean(String name) throws SQLException { throw unsupported(); }
    @Override public byte getByte(String name) throws SQLException { throw unsupported(); }
    @Override public short getShort(String name) throws SQLException { throw unsupported(); }
    @Override public int getInt(String name) throws SQLException { throw unsupported(); }
    @Override public long getLong(String name) throws SQLException { throw unsupported(); }
    @Override public float getFloat(String name) throws SQLException { throw unsupported(); }
    @Override public double getDouble(String name) throws SQLException { throw unsupported(); }
    @Override public byte[] getBytes(String name) throws SQLException { throw unsupported(); }
    @Override public Date getDate(String name) throws SQLException { throw unsupported(); }
    @Override public Time getTime(String name) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(String name) throws SQLException { throw unsupported(); }
    @Override public Object getObject(String name) throws SQLException { throw unsupported(); }
    @Override public BigDecimal getBigDecimal(String name) throws SQLException { throw unsupported(); }
    @Override public Object getObject(String name, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    @Override public Ref getRef(String name) throws SQLException { throw unsupported(); }
    @Override public Blob getBlob(String name) throws SQLException { throw unsupported(); }
    @Override public Clob getClob(String name) throws SQLException { throw unsupported(); }
    @Override public Array getArray(String name) throws SQLException { throw unsupported(); }
    @Override public Date getDate(String name, Calendar cal) throws SQLException { throw unsupported(); }
    @Override public Time getTime(String name, Calendar cal) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(String name, Calendar cal) throws SQLException { throw unsupported(); }
    @Override public URL getURL(String name) throws SQLException { throw unsupported(); }
    /**
     * The JDBC 4 accessors, both getters and named setters, throw the same way.
     */
    @Override public RowId getRowId(int i) throws SQLException { throw unsupported(); }
    @Override public RowId getRowId(String name) throws SQLException { throw unsupported(); }
    @Override public void setRowId(String name, RowId x) throws SQLException { throw unsupported(); }
    @Override public void setNString(String name, String x) throws SQLException { throw unsupported(); }
    @Override public void setNCharacterStream(String name, Reader reader, long length) throws SQLException { throw unsupported(); }
    @Override public void setNClob(String name, NClob x) throws SQLException { throw unsupported(); }
    @Override public void setClob(String name, Reader reader, long length) throws SQLException { throw unsupported(); }
    @Override public void setBlob(String name, InputStream x, long length) throws SQLException { throw unsupported(); }
    @Override public void setNClob(String name, Reader reader, long length) throws SQLException { throw unsupported(); }
    @Override public NClob getNClob(int i) throws SQLException { throw unsupported(); }
    @Override public NClob getNClob(String name) throws SQLException { throw unsupported(); }
    @Override public void setSQLXML(String name, SQLXML x) throws SQLException { throw unsupported(); }
    @Override public SQLXML getSQLXML(int i) throws SQLException { throw unsupported(); }
    @Override public SQLXML getSQLXML(String name) throws SQLException { throw unsupported(); }
    @Override public String getNString(int i) throws SQLException { throw unsupported(); }
    @Override public String getNString(String name) throws SQLException { throw unsupported(); }
    @Override public Reader getNCharacterStream(int i) throws SQLException { throw unsupported(); }
    @Override public Reader getNCharacterStream(String name) throws SQLException { throw unsupported(); }
    @Override public Reader getCharacterStream(int i) throws SQLException { throw unsupported(); }
    @Override public Reader getCharacterStream(String name) throws SQLException { throw unsupported(); }
    @Override public void setBlob(String name, Blob x) throws SQLException { throw unsupported(); }
    @Override public void setClob(String name, Clob x) throws SQLException { throw unsupported(); }
    @Override public void setAsciiStream(String name, InputStream x, long length) throws SQLException { throw unsupported(); }
    @Override public void setBinaryStream(String name, InputStream x, long length) throws SQLException { throw unsupported(); }
    @Override public void setCharacterStream(String name, Reader reader, long length) throws SQLException { throw unsupported(); }
    @Override public void setAsciiStream(String name, InputStream x) throws SQLException { throw unsupported(); }
    @Override public void setBinaryStream(String name, InputStream x) throws SQLException { throw unsupported(); }
    @Override public void setCharacterStream(String name, Reader reader) throws SQLException { throw unsupported(); }
    @Override public void setNCharacterStream(String name, Reader reader) throws SQLException { throw unsupported(); }
    @Override public void setClob(String name, Reader reader) throws SQLException { throw unsupported(); }
    @Override public void setBlob(String name, InputStream x) throws SQLException { throw unsupported(); }
    @Override public void setNClob(String name, Reader reader) throws SQLException { throw unsupported(); }
    @Override public <T> T getObject(int i, Class<T> type) throws SQLException { throw unsupported(); }
    @Override public <T> T getObject(String name, Class<T> type) throws SQLException { throw unsupported(); }
}
