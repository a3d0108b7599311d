package DraraLix;

/**
 * Listener that ScriptCallbackAdapter passes the SecureEngineCallback events on to.
 */
public interface SecureEngineListener {
    /**
     * The signatures are the same as SecureEngineCallback's, so events reach here with their
     * arguments as received.
     */
    void onBlob(byte[] blob, String type, String version, String tag, boolean[] flags);

    void onMessage(String msg);
}
