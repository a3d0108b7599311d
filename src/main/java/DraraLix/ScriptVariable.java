package DraraLix;

import java.util.Vector;

/**
 * A variable of a schema script, holding values by key.
 */
public interface ScriptVariable {
    /** The variable the key leads to. */
    ScriptVariable select(String key, boolean remove);

    String getValue(String key, boolean remove);

    void setValue(String key, String value);

    /** The keys the variable holds. */
    Vector listKeys(String key, boolean remove);
}
