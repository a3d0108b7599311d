package DraraLix;

/**
 * Listener that CallbackForwarder2 passes the EngineCallback events on to.
 */
public interface EngineListener {
    /**
     * This interface mirrors EngineCallback one to one, so change both together.
     */
    void onCode(int type, String code);

    void onData(byte[] data);

    void onRecord(int type, String name, int status, String key, String data, String chunk, int extra);
}
