package DraraLix;

import java.util.HashMap;

/**
 * The objects a session keeps across the requests made on it, by name.
 */
public class SessionState extends HashMap<String, Object> {
}
