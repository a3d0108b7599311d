package DraraLix;

import java.util.HashMap;

/**
 * The values of a statement's parameters by name ("1", "2" ... for ?, the name for @name).
 */
class ParameterSet extends HashMap<String, Object> {
}
