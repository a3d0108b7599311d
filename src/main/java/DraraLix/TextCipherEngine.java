package DraraLix;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Kerberos text cipher behind DocumentEncryptor: the real engine takes its key from
 * a Kerberos server (Server, Port, Realm, User, Password, ServiceName), a whole product on its own.
 * This one keeps those settings, reaches no server, and "decrypts" base64 text only, reporting the
 * text through onMessage.
 */
public class TextCipherEngine {
    private final TextCipherEvents events;
    private final Object owner;
    /** Raised while the wrapper sets the defaults. */
    public boolean initializing;

    /**
     * Setting names ignore case, and setting one again replaces the earlier value.
     */
    private final Map<String, Object> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public TextCipherEngine(TextCipherEvents events, Object owner) {
        this.events = events;
        this.owner = owner;
    }

    public void setSecure(boolean secure) { settings.put("Secure", secure); }
    public void setServer(String server) { settings.put("Server", server); }
    public void setPort(int port) { settings.put("Port", port); }
    public void setRealm(String realm) { settings.put("Realm", realm); }
    public void setUser(String user) { settings.put("User", user); }
    public void setPassword(String password) { settings.put("Password", password); }
    public void setTimeout(int seconds) { settings.put("Timeout", seconds); }
    public void setServiceName(String name) { settings.put("ServiceName", name); }
    public void setVerbose(boolean verbose) { settings.put("Verbose", verbose); }

    public String decrypt(String text) throws AmfException {
        try {
            // The MIME decoder ignores line breaks and other characters outside the base64
            // alphabet instead of rejecting them.
            String plain = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
            // The listener hears the text before it is returned; the length is counted in UTF-16
            // chars.
            events.onMessage(plain.length(), plain);
            return plain;
        } catch (IllegalArgumentException e) {
            // Malformed base64 becomes an AmfException with code 400, so callers get a checked
            // component error.
            throw new AmfException(400, "Not base64 text: " + e.getMessage());
        }
    }
}
