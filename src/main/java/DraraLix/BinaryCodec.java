package DraraLix;

import java.util.Base64;
import java.util.HexFormat;

/**
 * Decodes binary values given as text: hexadecimal digits (an even number of them), else base64.
 */
public class BinaryCodec {

    public static byte[] decode(String text) {
        String s = text.trim();
        // Even-length hex text is always read as hex, even when it is also valid base64.
        if (s.length() % 2 == 0 && s.matches("[0-9a-fA-F]*")) return HexFormat.of().parseHex(s);
        return Base64.getMimeDecoder().decode(s);
    }
}
