package DraraLix;

/**
 * One select expression of a plan before it is expanded into entries: its position, its alias and
 * the partition it reads (null: any of the plan's partitions).
 */
public class PlanStep {
    private final int index;
    private final String alias;
    private final Partition partition;

    /**
     * The index is the expression's position in the select list; the alias is null when the step
     * gives several columns.
     */
    public PlanStep(int index, String alias, Partition partition) {
        this.index = index;
        this.alias = alias;
        this.partition = partition;
    }

    /** The name of the step's result when it gives one column, or null. */
    public String getAlias() {
        return alias;
    }

    public Partition getPartition() {
        return partition;
    }
}
