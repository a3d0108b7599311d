package DraraLix;

import java.sql.SQLException;

/**
 * An error of a cache-database driver: its JDBC driver cannot be loaded, or it cannot write a
 * statement in its dialect.
 */
public class DriverException extends SQLException {

    public DriverException(String message) {
        // No SQLState or vendor code is set, so both keep SQLException's defaults.
        super(message);
    }
}
