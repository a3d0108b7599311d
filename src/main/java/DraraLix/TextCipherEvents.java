/*
 * Callbacks of a TextCipherEngine; decrypt passes onMessage the decoded text and its length.
 */
package DraraLix;

/**
 * Events of a TextCipherEngine.
 */
public interface TextCipherEvents {
    void onMessage(int length, String text);

    void onAttribute(int count, String name, String value);

    void onTag(int count, String tagName);
}
