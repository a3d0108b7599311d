package DraraLix;

import java.util.Map;

/**
 * What expressions read besides a row's columns: the variables, by name.
 */
interface RowContext {
    Map<String, Object> getVariables();
}
