package DraraLix;

/**
 * One result column of a plan: its name and the column of a partition it takes its values from.
 */
public class PlanEntry {
    private final String name;
    private final Partition partition;
    private final int column;

    /**
     * The column is an index into each row of the partition, from 0 to getColumns().length - 1.
     */
    public PlanEntry(String name, Partition partition, int column) {
        this.name = name;
        this.partition = partition;
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public Partition getPartition() {
        return partition;
    }

    /** The position of the column in the partition's rows. */
    public int getColumn() {
        return column;
    }
}
