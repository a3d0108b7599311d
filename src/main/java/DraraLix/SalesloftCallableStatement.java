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
    private static final Pattern CALL = Pattern.compile("\\s*\\{\\s*call\\s+([^\\s(}]+)\\s*(?:\\((.*)\\))?\\s*}\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    SalesloftCallableStatement(SalesloftConnection connection, String sql) throws SQLException {
        super(connection, toExec(connection, sql));
    }

    /** The {call} form as EXEC Name Input1 = arg1, ...; other text as it is. */
    private static String toExec(SalesloftConnection connection, String sql) throws SQLException {
        Matcher m = CALL.matcher(sql);
        if (!m.matches()) return sql;
        List<String> inputs = new ArrayList<>();
        try {
            for (FieldDefinition field : connection.getConnectionInfo().getProcedureFields("", "", m.group(1)))
                if (field.getKind() != 3) inputs.add(field.getName());
        } catch (ConnectorException e) {
            throw new SQLException(e.getMessage(), e);
        }
        StringBuilder exec = new StringBuilder("EXEC ").append(m.group(1));
        String args = m.group(2) == null ? "" : m.group(2).trim();
        // Commas inside quoted text do not separate arguments.
        String[] values = args.isEmpty() ? new String[0] : args.split(",(?=(?:[^']*'[^']*')*[^']*$)");
        if (values.length > inputs.size()) throw new SQLException("The procedure " + m.group(1) + " takes " + inputs.size() + " parameters.");
        for (int i = 0; i < values.length; i++)
            exec.append(i == 0 ? " " : ", ").append(inputs.get(i)).append(" = ").append(values[i].trim());
        return exec.toString();
    }

    private static SQLException unsupported() {
        return new SQLFeatureNotSupportedException("Not supported: parameters are set by position and the outputs are the rows of the result set.");
    }

    @Override public void registerOutParameter(int p1, int p2) { }
    @Override public void registerOutParameter(int p1, int p2, int p3) { }
    @Override public boolean wasNull() throws SQLException { throw unsupported(); }
    @Override public String getString(int p1) throws SQLException { throw unsupported(); }
    @Override public boolean getBoolean(int p1) throws SQLException { throw unsupported(); }
    @Override public byte getByte(int p1) throws SQLException { throw unsupported(); }
    @Override public short getShort(int p1) throws SQLException { throw unsupported(); }
    @Override public int getInt(int p1) throws SQLException { throw unsupported(); }
    @Override public long getLong(int p1) throws SQLException { throw unsupported(); }
    @Override public float getFloat(int p1) throws SQLException { throw unsupported(); }
    @Override public double getDouble(int p1) throws SQLException { throw unsupported(); }
    @Override public BigDecimal getBigDecimal(int p1, int p2) throws SQLException { throw unsupported(); }
    @Override public byte[] getBytes(int p1) throws SQLException { throw unsupported(); }
    @Override public Date getDate(int p1) throws SQLException { throw unsupported(); }
    @Override public Time getTime(int p1) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(int p1) throws SQLException { throw unsupported(); }
    @Override public Object getObject(int p1) throws SQLException { throw unsupported(); }
    @Override public BigDecimal getBigDecimal(int p1) throws SQLException { throw unsupported(); }
    @Override public Object getObject(int p1, Map<String, Class<?>> p2) throws SQLException { throw unsupported(); }
    @Override public Ref getRef(int p1) throws SQLException { throw unsupported(); }
    @Override public Blob getBlob(int p1) throws SQLException { throw unsupported(); }
    @Override public Clob getClob(int p1) throws SQLException { throw unsupported(); }
    @Override public Array getArray(int p1) throws SQLException { throw unsupported(); }
    @Override public Date getDate(int p1, Calendar p2) throws SQLException { throw unsupported(); }
    @Override public Time getTime(int p1, Calendar p2) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(int p1, Calendar p2) throws SQLException { throw unsupported(); }
    @Override public void registerOutParameter(int p1, int p2, String p3) { }
    @Override public void registerOutParameter(String p1, int p2) { }
    @Override public void registerOutParameter(String p1, int p2, int p3) { }
    @Override public void registerOutParameter(String p1, int p2, String p3) { }
    @Override public URL getURL(int p1) throws SQLException { throw unsupported(); }
    @Override public void setURL(String p1, URL p2) throws SQLException { throw unsupported(); }
    @Override public void setNull(String p1, int p2) throws SQLException { throw unsupported(); }
    @Override public void setBoolean(String p1, boolean p2) throws SQLException { throw unsupported(); }
    @Override public void setByte(String p1, byte p2) throws SQLException { throw unsupported(); }
    @Override public void setShort(String p1, short p2) throws SQLException { throw unsupported(); }
    @Override public void setInt(String p1, int p2) throws SQLException { throw unsupported(); }
    @Override public void setLong(String p1, long p2) throws SQLException { throw unsupported(); }
    @Override public void setFloat(String p1, float p2) throws SQLException { throw unsupported(); }
    @Override public void setDouble(String p1, double p2) throws SQLException { throw unsupported(); }
    @Override public void setBigDecimal(String p1, BigDecimal p2) throws SQLException { throw unsupported(); }
    @Override public void setString(String p1, String p2) throws SQLException { throw unsupported(); }
    @Override public void setBytes(String p1, byte[] p2) throws SQLException { throw unsupported(); }
    @Override public void setDate(String p1, Date p2) throws SQLException { throw unsupported(); }
    @Override public void setTime(String p1, Time p2) throws SQLException { throw unsupported(); }
    @Override public void setTimestamp(String p1, Timestamp p2) throws SQLException { throw unsupported(); }
    @Override public void setAsciiStream(String p1, InputStream p2, int p3) throws SQLException { throw unsupported(); }
    @Override public void setBinaryStream(String p1, InputStream p2, int p3) throws SQLException { throw unsupported(); }
    @Override public void setObject(String p1, Object p2, int p3, int p4) throws SQLException { throw unsupported(); }
    @Override public void setObject(String p1, Object p2, int p3) throws SQLException { throw unsupported(); }
    @Override public void setObject(String p1, Object p2) throws SQLException { throw unsupported(); }
    @Override public void setCharacterStream(String p1, Reader p2, int p3) throws SQLException { throw unsupported(); }
    @Override public void setDate(String p1, Date p2, Calendar p3) throws SQLException { throw unsupported(); }
    @Override public void setTime(String p1, Time p2, Calendar p3) throws SQLException { throw unsupported(); }
    @Override public void setTimestamp(String p1, Timestamp p2, Calendar p3) throws SQLException { throw unsupported(); }
    @Override public void setNull(String p1, int p2, String p3) throws SQLException { throw unsupported(); }
    @Override public String getString(String p1) throws SQLException { throw unsupported(); }
    @Override public boolean getBoolean(String p1) throws SQLException { throw unsupported(); }
    @Override public byte getByte(String p1) throws SQLException { throw unsupported(); }
    @Override public short getShort(String p1) throws SQLException { throw unsupported(); }
    @Override public int getInt(String p1) throws SQLException { throw unsupported(); }
    @Override public long getLong(String p1) throws SQLException { throw unsupported(); }
    @Override public float getFloat(String p1) throws SQLException { throw unsupported(); }
    @Override public double getDouble(String p1) throws SQLException { throw unsupported(); }
    @Override public byte[] getBytes(String p1) throws SQLException { throw unsupported(); }
    @Override public Date getDate(String p1) throws SQLException { throw unsupported(); }
    @Override public Time getTime(String p1) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(String p1) throws SQLException { throw unsupported(); }
    @Override public Object getObject(String p1) throws SQLException { throw unsupported(); }
    @Override public BigDecimal getBigDecimal(String p1) throws SQLException { throw unsupported(); }
    @Override public Object getObject(String p1, Map<String, Class<?>> p2) throws SQLException { throw unsupported(); }
    @Override public Ref getRef(String p1) throws SQLException { throw unsupported(); }
    @Override public Blob getBlob(String p1) throws SQLException { throw unsupported(); }
    @Override public Clob getClob(String p1) throws SQLException { throw unsupported(); }
    @Override public Array getArray(String p1) throws SQLException { throw unsupported(); }
    @Override public Date getDate(String p1, Calendar p2) throws SQLException { throw unsupported(); }
    @Override public Time getTime(String p1, Calendar p2) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(String p1, Calendar p2) throws SQLException { throw unsupported(); }
    @Override public URL getURL(String p1) throws SQLException { throw unsupported(); }
    @Override public RowId getRowId(int p1) throws SQLException { throw unsupported(); }
    @Override public RowId getRowId(String p1) throws SQLException { throw unsupported(); }
    @Override public void setRowId(String p1, RowId p2) throws SQLException { throw unsupported(); }
    @Override public void setNString(String p1, String p2) throws SQLException { throw unsupported(); }
    @Override public void setNCharacterStream(String p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
    @Override public void setNClob(String p1, NClob p2) throws SQLException { throw unsupported(); }
    @Override public void setClob(String p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
    @Override public void setBlob(String p1, InputStream p2, long p3) throws SQLException { throw unsupported(); }
    @Override public void setNClob(String p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
    @Override public NClob getNClob(int p1) throws SQLException { throw unsupported(); }
    @Override public NClob getNClob(String p1) throws SQLException { throw unsupported(); }
    @Override public void setSQLXML(String p1, SQLXML p2) throws SQLException { throw unsupported(); }
    @Override public SQLXML getSQLXML(int p1) throws SQLException { throw unsupported(); }
    @Override public SQLXML getSQLXML(String p1) throws SQLException { throw unsupported(); }
    @Override public String getNString(int p1) throws SQLException { throw unsupported(); }
    @Override public String getNString(String p1) throws SQLException { throw unsupported(); }
    @Override public Reader getNCharacterStream(int p1) throws SQLException { throw unsupported(); }
    @Override public Reader getNCharacterStream(String p1) throws SQLException { throw unsupported(); }
    @Override public Reader getCharacterStream(int p1) throws SQLException { throw unsupported(); }
    @Override public Reader getCharacterStream(String p1) throws SQLException { throw unsupported(); }
    @Override public void setBlob(String p1, Blob p2) throws SQLException { throw unsupported(); }
    @Override public void setClob(String p1, Clob p2) throws SQLException { throw unsupported(); }
    @Override public void setAsciiStream(String p1, InputStream p2, long p3) throws SQLException { throw unsupported(); }
    @Override public void setBinaryStream(String p1, InputStream p2, long p3) throws SQLException { throw unsupported(); }
    @Override public void setCharacterStream(String p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
    @Override public void setAsciiStream(String p1, InputStream p2) throws SQLException { throw unsupported(); }
    @Override public void setBinaryStream(String p1, InputStream p2) throws SQLException { throw unsupported(); }
    @Override public void setCharacterStream(String p1, Reader p2) throws SQLException { throw unsupported(); }
    @Override public void setNCharacterStream(String p1, Reader p2) throws SQLException { throw unsupported(); }
    @Override public void setClob(String p1, Reader p2) throws SQLException { throw unsupported(); }
    @Override public void setBlob(String p1, InputStream p2) throws SQLException { throw unsupported(); }
    @Override public void setNClob(String p1, Reader p2) throws SQLException { throw unsupported(); }
    @Override public <T> T getObject(int p1, Class<T> p2) throws SQLException { throw unsupported(); }
    @Override public <T> T getObject(String p1, Class<T> p2) throws SQLException { throw unsupported(); }
}
