package DraraLix;

/**
 * A row filter: the WHERE condition rows are kept by.
 */
public interface Filter {
    /**
     * The condition a row must meet to be kept.
     */
    Expression getCondition();
}
