package DraraLix;

/**
 * Translates an English message template into a language.
 */
public interface MessageTranslator {
    /**
     * language is a Locale language code, such as the "ja" that LocalizedErrors passes.
     */
    String translate(String language, String message);
}
