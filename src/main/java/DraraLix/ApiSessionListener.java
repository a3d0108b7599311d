/*
 * Declares the seven callbacks of ApiSessionEvents with the same signatures, for receivers of
 * ApiSessionWrapper events.
 */
package DraraLix;

/**
 * Listener of ApiSessionWrapper; receives the ApiSessionEvents under the same names.
 */
public interface ApiSessionListener {
    void onFlags(String channel, String fin, boolean[] rsv);

    void onMessage(int mask, String message);

    void onBinary(String message, byte[] data);

    /**
     * From an ApiSession send, type carries the entry name, id its index and name its state.
     */
    void onEntry(String type, String value, String id, String name);

    void onBinaryEntry(String message, String type, String name, byte[] data);

    void onFlaggedBlock(byte[] data, String type, String date, String id, boolean[] match);

    void onTextChunk(String text);
}
