package DraraLix;

import java.util.List;

/**
 * A cache of values by key.
 */
public interface Cache {
    /** Stores the value unless the key already has one. */
    void addIfAbsent(Key key, Value value);

    /** The value of the key, or null. */
    Value lookup(Key key);

    /** Removes the keys' values; a null list removes all. */
    void removeAll(List<Key> keys);
}
