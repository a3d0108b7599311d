package DraraLix;

/**
 * The operator of a SqlComparison.
 */
public enum ComparisonType {
    EQUAL(FilterOperator.EQUAL);

    final FilterOperator operator;

    ComparisonType(FilterOperator operator) {
        this.operator = operator;
    }
}
