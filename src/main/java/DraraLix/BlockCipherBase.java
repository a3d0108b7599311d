/*
 * Runs a block transform over data that arrives in pieces. update joins the bytes left over from
 * the last call with the new input, processes the whole segments and keeps the rest in pending;
 * doFinal flushes pending and adds or strips the PKCS#7 padding. The register carries the chaining
 * state between calls: the IV, then the previous ciphertext (CBC), the last transform output (OFB)
 * or a shifted ciphertext window (CFB). initialized and keyReady must both be set before update or
 * doFinal.
 */
package DraraLix;

import java.util.Arrays;

/**
 * Base of the block transforms: buffers the data into blocks, applies the chaining mode (1 CBC, 2 ECB,
 * 3 OFB, 4 CFB with feedbackSize-byte segments) and, in CBC and ECB, the padding (1 none, 2 PKCS#7),
 * and has the subclass transform the block buffer in place with processBlock(). Sizes are in bytes;
 * the IV is the first register, zero-filled to the block size.
 */
abstract class BlockCipherBase implements CipherTransform {
    protected byte[] block;
    protected int mode;
    protected int padding;
    protected boolean initialized;
    protected boolean keyReady;
    /** Direction; false decrypts. */
    protected boolean encrypting;
    private final int blockSize;
    private final int segmentSize;
    private final byte[] register;
    private byte[] pending = ByteConstants.EMPTY;

    BlockCipherBase(byte[] iv, int blockSize, int bufferSize, int mode, int padding, int feedbackSize) {
        if (mode < 1 || mode > 4) {
            throw new AmfException("Unsupported cipher mode: " + mode);
        }
        if (padding != 1 && padding != 2) {
            throw new AmfException("Unsupported padding mode: " + padding);
        }
        this.blockSize = blockSize;
        this.mode = mode;
        this.padding = padding;
        // In CFB each step consumes feedbackSize bytes (1 means one byte per step); the other
        // modes work a whole block at a time.
        this.segmentSize = mode == 4 ? feedbackSize : blockSize;
        block = new byte[bufferSize];
        // A short IV is zero-filled and a long one cut; for example, an 8-byte IV with a 16-byte
        // block gets 8 zero bytes appended.
        register = Arrays.copyOf(iv, blockSize);
    }

    /** Transforms block[0..blockSize) in place. */
    protected abstract void processBlock() throws Exception;

    @Override
    public byte[] update(byte[] input) throws Exception {
        if (!initialized || !keyReady) {
            throw new AmfException("The cipher is not initialized.");
        }
        byte[] data = concat(pending, input);
        // For example, 5 pending bytes plus 30 new ones with 16-byte segments gives keep 3, so 32
        // bytes are processed now.
        int keep = data.length % segmentSize;
        // A last whole block may be the padding block, so it waits for doFinal.
        if (keep == 0 && data.length > 0 && !encrypting && padding == 2 && mode <= 2) {
            keep = segmentSize;
        }
        pending = Arrays.copyOfRange(data, data.length - keep, data.length);
        return process(data, data.length - keep);
    }

    @Override
    public byte[] doFinal(byte[] input) throws Exception {
        // The input goes through update first, so while decrypting with PKCS#7 the final block is
        // still in pending here.
        byte[] out = update(input);
        byte[] tail = pending;
        pending = ByteConstants.EMPTY;
        if (mode > 2) {
            return concat(out, process(tail, tail.length));
        }
        if (encrypting && padding == 2) {
            // pad is always 1 to blockSize: 5 tail bytes with a 16-byte block add 11 bytes of
            // value 11, and an aligned tail gets a full block of padding.
            int pad = blockSize - tail.length % blockSize;
            tail = Arrays.copyOf(tail, tail.length + pad);
            Arrays.fill(tail, tail.length - pad, tail.length, (byte) pad);
        }
        if (tail.length % blockSize != 0) {
            throw new AmfException("The data length is not a multiple of the block size.");
        }
        byte[] last = process(tail, tail.length);
        if (!encrypting && padding == 2) {
            // An empty result reads as pad 0 and is rejected with the invalid-padding error.
            int pad = last.length == 0 ? 0 : last[last.length - 1] & 0xFF;
            if (pad < 1 || pad > blockSize) {
                throw new AmfException("Invalid padding.");
            }
            last = Arrays.copyOf(last, last.length - pad);
        }
        return concat(out, last);
    }

    private byte[] process(byte[] data, int length) throws Exception {
        byte[] out = new byte[length];
        for (int off = 0; off < length; off += segmentSize) {
            int n = Math.min(segmentSize, length - off);
            if (mode <= 2) {
                System.arraycopy(data, off, block, 0, n);
                // CBC encryption XORs the plaintext with the previous ciphertext (the IV at first)
                // before the transform, then keeps the new ciphertext as the register.
                if (mode == 1 && encrypting) {
                    xor(block, register, n);
                }
                processBlock();
                if (mode == 1 && encrypting) {
                    System.arraycopy(block, 0, register, 0, n);
                } else if (mode == 1) {
                    // Decryption XORs after the transform, and the register takes the ciphertext
                    // from data, because block now holds the plaintext.
                    xor(block, register, n);
                    System.arraycopy(data, off, register, 0, n);
                }
                System.arraycopy(block, 0, out, off, n);
            } else {
                // In OFB and CFB the register, not the data, is transformed; the output is the
                // data XOR'd with the first n bytes of the result.
                System.arraycopy(register, 0, block, 0, blockSize);
                processBlock();
                for (int i = 0; i < n; i++) {
                    out[off + i] = (byte) (data[off + i] ^ block[i]);
                }
                if (mode == 3) {
                    System.arraycopy(block, 0, register, 0, blockSize);
                } else {
                    // CFB shifts the register left by n and appends the n ciphertext bytes: the
                    // output when encrypting, the input when decrypting.
                    System.arraycopy(register, n, register, 0, blockSize - n);
                    System.arraycopy(encrypting ? out : data, off, register, blockSize - n, n);
                }
            }
        }
        return out;
    }

    private static void xor(byte[] target, byte[] source, int length) {
        for (int i = 0; i < length; i++) {
            target[i] ^= source[i];
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
