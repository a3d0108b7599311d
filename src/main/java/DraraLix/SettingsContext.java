package DraraLix;

/**
 * Typed engine settings of a connection.
 */
public interface SettingsContext {
    /** The setting's value (for example a Boolean), or null when it is not set. */
    Object get(ConfigKey key);
}
