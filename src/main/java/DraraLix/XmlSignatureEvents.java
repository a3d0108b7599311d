package DraraLix;

/**
 * Events of an XmlSignatureEngine.
 */
public interface XmlSignatureEvents {
    /**
     * XmlSignatureEngine.config raises this with code 0 and the setting text.
     */
    void onMessage(int code, String text);

    void onBinary(String name, byte[] data);
}
