package DraraLix;

import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the cipher component behind CipherInputWrapper, which reaches it only through
 * config(String): it keeps the settings ("Name" reads one, "Name=Value" sets it; bytes as
 * hexadecimal) and ciphers nothing.
 */
public class CipherInputComponent {
    private final CipherInputEvents events;
    private final Object owner;
    /** Raised while the wrapper sets the defaults. */
    public boolean initializing;

    /**
     * Case-insensitive, so config("key") reads what setKey stored.
     */
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public CipherInputComponent(CipherInputEvents events, Object owner) {
        this.events = events;
        this.owner = owner;
    }

    public void setDebugMode(boolean debug) { settings.put("DebugMode", String.valueOf(debug)); }
    /**
     * Stored as lowercase hexadecimal: bytes 0x0A, 0xFF give "0aff".
     */
    public void setKey(byte[] key) { settings.put("Key", HexFormat.of().formatHex(key)); }
    public void setCipherMode(int mode) { settings.put("CipherMode", String.valueOf(mode)); }
    public void setAlgorithm(String algorithm) { settings.put("Algorithm", algorithm); }
    public void setInputText(String text) { settings.put("InputText", text); }

    /** "Name" reads a setting; "Name=Value" sets it and returns "". */
    public String config(String text) throws AmfException {
        int eq = text.indexOf('=');
        // No '=' reads; an unknown name gives "" rather than null.
        if (eq < 0) return settings.getOrDefault(text.trim(), "");
        // Splits at the first '=', so a value may itself hold '='; name and value are both
        // trimmed.
        settings.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
        return "";
    }
}
