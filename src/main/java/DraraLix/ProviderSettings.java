package DraraLix;

/**
 * Settings that hold for the whole process, read from the Java system property of the key's name
 * (for example -DAllowDateLiterals=None).
 */
class ProviderSettings {
    public static final ProviderSettings instance = new ProviderSettings();

    public String getSetting(ConfigKey key, String defaultValue) {
        // Read on every call, so a property set later is seen; an unset property gives
        // defaultValue.
        return System.getProperty(key.name(), defaultValue);
    }
}
