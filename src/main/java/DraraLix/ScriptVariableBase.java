package DraraLix;

/**
 * Base of script variables; name is the name the variable is known by in a script.
 */
public abstract class ScriptVariableBase implements ScriptVariable {
    protected String name;
}
