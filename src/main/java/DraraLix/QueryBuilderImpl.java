package DraraLix;

/**
 * A QueryBuilder that starts a new row after each build(), so one builder makes many rows.
 */
public class QueryBuilderImpl implements QueryBuilder {
    private AttributeSet row = PropertyMapFactory.create();

    @Override
    public QueryBuilder put(String column, String value) {
        row.set(column, value);
        return this;
    }

    @Override
    public AttributeSet build() {
        AttributeSet built = row;
        // The row is replaced rather than cleared, so later puts do not change the returned row.
        row = PropertyMapFactory.create();
        return built;
    }
}
