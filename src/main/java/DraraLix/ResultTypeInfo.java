package DraraLix;

/**
 * The SQL type (java.sql.Types code) and scale a function's result is expected to have.
 */
public class ResultTypeInfo {
    public final int sqlType;
    public final int scale;

    public ResultTypeInfo(int sqlType, int scale) {
        this.sqlType = sqlType;
        this.scale = scale;
    }
}
