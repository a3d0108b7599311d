package DraraLix;

/**
 * Source of values by key; callers should call isAvailable before resolving values.
 */
abstract class AbstractValueReader
{
    /* Returns the value for the specified key. */
    public abstract String resolveValue(String key)
            throws Exception;

    /* Returns a boolean value indicating if the source is available. */
    public abstract boolean isAvailable() throws Exception;
}
