package DraraLix;

/**
 * A foreign-key relation: a column of the child table that refers to a key column of the parent.
 */
public record KeyRelation(String parentCatalog, String parentSchema, String parentTable, String parentColumn,
        String childCatalog, String childSchema, String childTable, String childColumn, String keyName, int sequence) {
}
