package DraraLix;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys and maps of the metadata cache.
 */
public class KeyUtil {

    /** The cache key of a name: names match without regard to case; null is the empty key. */
    public static String normalizeKey(String name) {
        // Null and "" give the same key.
        return name == null ? "" : name.toLowerCase();
    }

    /** A synchronized copy of the map, in the same order. */
    public static <V> Map<String, V> copyMap(Map<String, V> map) {
        Map<String, V> copy = new LinkedHashMap<String, V>();
        // This locks on the source map, which is the lock a map from Collections.synchronizedMap
        // uses, so the copy is not taken mid-change.
        synchronized (map) {
            copy.putAll(map);
        }
        // The copy is a new map, so changes to it never reach the source.
        return Collections.synchronizedMap(copy);
    }
}
