package DraraLix;

/**
 * Listener of DocumentEncryptor; receives the TextCipherEvents under the same names.
 */
public interface TextCipherListener {
    /**
     * Takes the same arguments as TextCipherEvents.onMessage.
     */
    void onMessage(int length, String text);

    void onAttribute(int count, String name, String value);

    void onTag(int count, String tagName);
}
