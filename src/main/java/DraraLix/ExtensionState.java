package DraraLix;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects kept for the lifetime of one connection, by name.
 */
public class ExtensionState extends ConcurrentHashMap<String, Object> {
}
