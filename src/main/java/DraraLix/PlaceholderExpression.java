package DraraLix;

/**
 * A select expression standing for every column of a partition, such as the result of a UNION;
 * made without a partition it only holds the place until the plan binds one.
 */
public class PlaceholderExpression extends Expression {
    /** The partition it stands for, or null while it is not bound. */
    private final Partition partition;

    public PlaceholderExpression() {
        // The field is final, so binding means making a new expression with the partition.
        this(null);
    }

    public PlaceholderExpression(Partition partition) {
        this.partition = partition;
    }
}
