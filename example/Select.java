// Example: connects with the JDBC URL given first on the command line, runs the SQL statement given
// second and prints its rows (tab-separated, with a header line) or its update count.
//   java -cp target/salesloft-jdbc-1.0.0.jar example/Select.java "<jdbc:salesloft:... URL>" "<SQL>"
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class Select {
    public static void main(String[] args) throws SQLException {
        // Both resources close in reverse order, even when execute throws. A missing argument
        // fails with ArrayIndexOutOfBoundsException.
        try (Connection connection = DriverManager.getConnection(args[0]); Statement statement = connection.createStatement()) {
            // execute returns false when the first result is an update count rather than rows.
            if (!statement.execute(args[1])) {
                System.out.println(statement.getUpdateCount() + " row(s) affected");
                return;
            }
            ResultSet rows = statement.getResultSet();
            ResultSetMetaData columns = rows.getMetaData();
            StringBuilder line = new StringBuilder();
            // JDBC columns count from 1. A tab goes before every column but the first.
            for (int i = 1; i <= columns.getColumnCount(); i++) line.append(i > 1 ? "\t" : "").append(columns.getColumnLabel(i));
            System.out.println(line);
            while (rows.next()) {
                line.setLength(0);
                // A SQL NULL comes back from getString as null and prints as "null".
                for (int i = 1; i <= columns.getColumnCount(); i++) line.append(i > 1 ? "\t" : "").append(rows.getString(i));
                System.out.println(line);
            }
        }
    }
}
