package DraraLix;

import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the XML signature engine behind XmlSignatureWrapper, which reaches it only through
 * config(String): it keeps the settings ("Name" reads one, "Name=Value" sets it and reports
 * the change through onMessage; bytes as hexadecimal) and signs nothing.
 */
public class XmlSignatureEngine {
    private final XmlSignatureEvents events;
    private final Object owner;
    /** Raised while the wrapper sets the defaults. */
    public boolean initializing;

    /**
     * Keys compare case-insensitively, so config("debugmode") reads what setDebugMode stored.
     */
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public XmlSignatureEngine(XmlSignatureEvents events, Object owner) {
        this.events = events;
        this.owner = owner;
    }

    public void setDebugMode(boolean debug) { settings.put("DebugMode", String.valueOf(debug)); }
    public void setInputXml(String xml) { settings.put("InputXml", xml); }
    /**
     * HexFormat.of() writes lower-case hex without separators: bytes 0x0A, 0xFF give "0aff".
     */
    public void setCertificate(byte[] certificate) { settings.put("Certificate", HexFormat.of().formatHex(certificate)); }
    public void setDigestAlgorithm(String algorithm) { settings.put("DigestAlgorithm", algorithm); }
    public void setSignatureAlgorithm(String algorithm) { settings.put("SignatureAlgorithm", algorithm); }
    public void setValidationStatus(String status) { settings.put("ValidationStatus", status); }
    public void setPrivateKey(byte[] key) { settings.put("PrivateKey", HexFormat.of().formatHex(key)); }
    public void setReferenceUri(String uri) { settings.put("ReferenceUri", uri); }
    public void setOutputXml(String xml) { settings.put("OutputXml", xml); }

    /** "Name" reads a setting; "Name=Value" sets it, reports it and returns "". */
    public String config(String text) throws AmfException {
        int eq = text.indexOf('=');
        // A setting that was never stored reads as "".
        if (eq < 0) return settings.getOrDefault(text.trim(), "");
        // Splits at the first '=' and trims both sides. "A = b=c" stores "b=c" under "A".
        settings.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
        // Only config reports a change, with code 0 and the text as given, untrimmed. The typed
        // setters report nothing.
        events.onMessage(0, text);
        return "";
    }
}
