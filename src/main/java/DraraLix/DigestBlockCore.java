package DraraLix;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 64-byte block core of DigestBlockStream: XORs each block with the next 64-byte key stream block,
 * HMAC-SHA512 under the key of the salt and the running block counter. The salt is the IV, cut or
 * zero-filled to saltLength bytes when that is not 0. The same calls undo it.
 */
class DigestBlockCore {
    private Mac mac;
    private byte[] salt;
    private long counter;

    void init(byte[] key, byte[] iv, long counter, int saltLength) {
        try {
            mac = Mac.getInstance("HmacSHA512");
            // The key goes straight into the HMAC, so any key length the Mac accepts works.
            mac.init(new SecretKeySpec(key, "HmacSHA512"));
        } catch (GeneralSecurityException ex) {
            throw new DigestException(ex.getMessage());
        }
        // A saltLength of 0 keeps the whole IV. Otherwise copyOf cuts the IV or zero-fills it: a
        // 16-byte IV at 24 gains 8 zero bytes.
        salt = saltLength == 0 ? iv.clone() : Arrays.copyOf(iv, saltLength);
        this.counter = counter;
    }

    void transform(byte[] block) {
        mac.update(salt);
        // The counter is written as 8 big-endian bytes and advances once per block, so every block
        // gets a fresh stream. doFinal resets the Mac for the next block.
        byte[] stream = mac.doFinal(ByteBuffer.allocate(8).putLong(counter++).array());
        // The stream is 64 bytes, the HMAC-SHA512 output size, so a block must be no longer than
        // that.
        for (int i = 0; i < block.length; i++) {
            block[i] ^= stream[i];
        }
    }
}
