package DraraLix;

/**
 * The part of the connector a log message comes from; its name is the message's source.
 */
public enum LogCategory {
    /**
     * The constant's name() is the source, so QUERY shows as [QUERY].
     */
    PUSHDOWN, FUNCTION, HTTP, QUERY
}
