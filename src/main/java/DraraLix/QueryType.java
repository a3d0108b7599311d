package DraraLix;

/**
 * The kind of a statement.
 */
public enum QueryType {
    /**
     * The constants' order fixes their ordinals, so a constant added in between shifts every
     * ordinal after it.
     */
    SELECT, INSERT, UPDATE, DELETE, UPSERT, EXECUTE
}
