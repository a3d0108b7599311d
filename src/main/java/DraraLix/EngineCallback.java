package DraraLix;

/**
 * Events a ScriptEngine reports to its sink (CallbackForwarder2).
 */
public interface EngineCallback {
    void onCode(int type, String code);

    void onData(byte[] data);

    /**
     * The signature is the same as EngineListener.onRecord, so the arguments can be passed on in
     * order.
     */
    void onRecord(int type, String name, int status, String key, String data, String chunk, int extra);
}
