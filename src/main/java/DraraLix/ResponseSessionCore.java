package DraraLix;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the response session engine behind ResponseSessionWrapper (a whole network client
 * with no peer named in its callers): it keeps the settings ("Name" reads one, "Name=Value" sets
 * it), connects nowhere, and reports each entry sent through onLog (number, command, arguments).
 */
public class ResponseSessionCore {
    private final ResponseSessionEvents events;
    private final Object owner;
    /** Raised while the wrapper sets the defaults. */
    public boolean initializing;

    /**
     * Setting names are matched without regard to case, so "charset" and "Charset" are one
     * setting.
     */
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ResponseSessionCore(ResponseSessionEvents events, Object owner) {
        this.events = events;
        this.owner = owner;
    }

    /**
     * The setters only record values in the settings map, under the names that config() reads.
     */
    public void setDebugMode(boolean debug) { settings.put("DebugMode", String.valueOf(debug)); }
    public void setCharset(String charset) { settings.put("Charset", charset); }
    public void setLocalPort(int port) { settings.put("LocalPort", String.valueOf(port)); }
    public void setProxyUser(String user) { settings.put("ProxyUser", user); }
    public void setUseSsl(boolean useSsl) { settings.put("UseSsl", String.valueOf(useSsl)); }
    public void setConnectTimeout(int seconds) { settings.put("ConnectTimeout", String.valueOf(seconds)); }
    public void setReadTimeout(int seconds) { settings.put("ReadTimeout", String.valueOf(seconds)); }

    public void send(RequestEntry entry) throws AmfException {
        // The entry's index, name and value go into onLog's level, message and type.
        events.onLog(entry.getIndex(), entry.getName(), entry.getValue());
    }

    /** "Name" reads a setting; "Name=Value" sets it and returns "". */
    public String config(String text) throws AmfException {
        int eq = text.indexOf('=');
        // An unknown setting reads as "", not null.
        if (eq < 0) return settings.getOrDefault(text.trim(), "");
        // The text is split at its first '=' and both sides are trimmed, so "A = b=c" sets A to
        // "b=c".
        settings.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
        return "";
    }
}
