package DraraLix;

/**
 * An insert that replaces the row with the same key, written in the dialect's upsert form.
 */
public class SqlUpsert extends InsertStatement {

    /**
     * The SQL text is handed to InsertStatement unchanged.
     */
    public SqlUpsert(String sql) {
        super(sql);
    }
}
