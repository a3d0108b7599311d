package DraraLix;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the API session engine behind ApiSessionWrapper (a whole client product with no
 * server named in its callers): it keeps the settings ("Name" reads one, "Name=Value" sets it),
 * connects nowhere, and reports each entry sent: a command through onTextChunk, a record through
 * onEntry.
 */
public class ApiSession {
    private final ApiSessionEvents events;
    private final Object owner;
    /** Raised while the wrapper sets the defaults. */
    public boolean initializing;

    /**
     * Keys ignore case, so "url=..." through config replaces what setUrl stored.
     */
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ApiSession(ApiSessionEvents events, Object owner) {
        this.events = events;
        this.owner = owner;
    }

    public void setDebugMode(boolean debug) { settings.put("DebugMode", String.valueOf(debug)); }
    public void setUrl(String url) { settings.put("Url", url); }
    public void setUser(String user) { settings.put("User", user); }
    public void setPassword(String password) { settings.put("Password", password); }
    public void setProtocol(String protocol) { settings.put("Protocol", protocol); }
    public void setUseSsl(boolean useSsl) { settings.put("UseSsl", String.valueOf(useSsl)); }

    public void send(RequestEntry entry) throws AmfException {
        // A text entry goes out as its name only. A record goes out as name, value, index as text,
        // and state, in that order.
        if (entry.isText()) events.onTextChunk(entry.getName());
        else events.onEntry(entry.getName(), entry.getValue(), String.valueOf(entry.getIndex()), entry.getState());
    }

    /** "Name" reads a setting; "Name=Value" sets it and returns "". */
    public String config(String text) throws AmfException {
        // Only the first '=' splits, so a value may itself contain '='. Both parts are trimmed. An
        // unknown name reads as "".
        int eq = text.indexOf('=');
        if (eq < 0) return settings.getOrDefault(text.trim(), "");
        settings.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
        return "";
    }
}
