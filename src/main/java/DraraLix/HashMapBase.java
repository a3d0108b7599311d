package DraraLix;

import java.util.HashMap;

/**
 * A hash map made to the capacity of its MapConfig.
 */
public class HashMapBase<K, V> extends HashMap<K, V> {
    public HashMapBase(MapConfig config) {
        // The capacity is only the starting size; the map still grows past it.
        super(config.getCapacity());
    }
}
