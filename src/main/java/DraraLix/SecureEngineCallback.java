package DraraLix;

/**
 * Events a SecureEngine reports to its sink (ScriptCallbackAdapter).
 */
public interface SecureEngineCallback {
    /**
     * These signatures match SecureEngineListener's one for one, so the adapter can pass each
     * event on unchanged.
     */
    void onBlob(byte[] blob, String type, String version, String tag, boolean[] flags);

    void onMessage(String msg);
}
