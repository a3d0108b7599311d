package DraraLix;

/**
 * Builds result rows column by column: put the values, then build() takes the row.
 */
public interface QueryBuilder {
    QueryBuilder put(String column, String value);

    /**
     * In QueryBuilderImpl, later puts go to a new row.
     */
    AttributeSet build();
}
