package DraraLix;

/**
 * Listener of XmlSignatureWrapper; receives the XmlSignatureEvents under the same names.
 */
public interface XmlSignatureListener {
    /**
     * Matches XmlSignatureEvents member for member, so each event can be forwarded unchanged.
     */
    void onMessage(int code, String text);

    void onBinary(String name, byte[] data);
}
