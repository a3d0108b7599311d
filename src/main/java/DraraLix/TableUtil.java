package DraraLix;

import java.util.Hashtable;

/**
 * Hashtable access that tolerates null keys and values (a null key reads nothing, a null value
 * removes the key).
 */
final class TableUtil {
    public static Object get(Hashtable table, Object key) {
        // Hashtable.get throws on a null key; this returns null instead.
        return key == null ? null : table.get(key);
    }

    public static void put(Hashtable table, Object key, Object value) {
        if (key == null) return;
        // Hashtable rejects null values, so a null value removes the key instead of storing it.
        if (value == null) table.remove(key);
        else table.put(key, value);
    }
}
