package DraraLix;

/**
 * Names of engine settings.
 */
public enum ConfigKey {
    UseOAuth, UseRSBTime, AllowDateLiterals
}
