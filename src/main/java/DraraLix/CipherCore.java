/*
 * Rijndael cipher done by hand, with the two S-boxes derived at class load rather than written
 * out. expandKey must run first: it fills two caller-owned arrays of nb*(rounds+1) words and
 * returns the round count that forwardBlock and inverseBlock then need, together with the same
 * block size. Blocks change in place, byte 4*c+row holding row row of column c.
 */
package DraraLix;

/**
 * Rijndael key schedule and block transforms for 16-, 24- and 32-byte blocks and keys (AES is the
 * 16-byte block). Round keys are big-endian words, one per state column; the inverse schedule holds
 * the same rounds in reverse order.
 */
final class CipherCore {
    private static final byte[] SBOX = new byte[256];
    private static final byte[] INVERSE_SBOX = new byte[256];
    private static final int[] MIX = {2, 3, 1, 1};
    private static final int[] INVERSE_MIX = {14, 11, 13, 9};

    static {
        // Each entry takes the GF(2^8) inverse of a, found by trying every b, then the affine step
        // of rotations; 0 has no inverse and is taken as 0.
        for (int a = 0; a < 256; a++) {
            int inverse = 0;
            for (int b = 1; b < 256 && a != 0; b++) {
                if (multiply(a, b) == 1) {
                    inverse = b;
                    break;
                }
            }
            int s = inverse ^ rotate(inverse, 1) ^ rotate(inverse, 2) ^ rotate(inverse, 3) ^ rotate(inverse, 4) ^ 0x63;
            SBOX[a] = (byte) s;
            INVERSE_SBOX[s] = (byte) a;
        }
    }

    /** Fills both schedules and returns the number of rounds. */
    static int expandKey(byte[] key, int blockSize, int[] encryptKeys, int[] decryptKeys) {
        int nk = key.length / 4;
        int nb = blockSize / 4;
        // A 16-byte key and block give 10 rounds and 44 words; a 32-byte key with a 16-byte block
        // gives 14 rounds and 60 words.
        int rounds = Math.max(nk, nb) + 6;
        int rcon = 1;
        for (int i = 0; i < nb * (rounds + 1); i++) {
            int w;
            if (i < nk) {
                w = (key[4 * i] & 0xFF) << 24 | (key[4 * i + 1] & 0xFF) << 16 | (key[4 * i + 2] & 0xFF) << 8 | key[4 * i + 3] & 0xFF;
            } else {
                w = encryptKeys[i - 1];
                // Every nk-th word is rotated a byte, substituted and mixed with the round
                // constant, which doubles in GF(2^8): 0x80 becomes 0x1B.
                if (i % nk == 0) {
                    w = substituteWord(w << 8 | w >>> 24) ^ rcon << 24;
                    rcon = multiply(rcon, 2);
                } else if (nk > 6 && i % nk == 4) {
                    w = substituteWord(w);
                }
                w ^= encryptKeys[i - nk];
            }
            encryptKeys[i] = w;
        }
        for (int r = 0; r <= rounds; r++) {
            // Decryption round r uses encryption round rounds - r unchanged.
            System.arraycopy(encryptKeys, (rounds - r) * nb, decryptKeys, r * nb, nb);
        }
        return rounds;
    }

    static void forwardBlock(byte[] block, int[] keys, int rounds, int blockSize) {
        int nb = blockSize / 4;
        addRoundKey(block, keys, 0, nb);
        for (int r = 1; r <= rounds; r++) {
            substitute(block, SBOX, blockSize);
            shiftRows(block, nb, false);
            // The last round leaves out the column mix.
            if (r < rounds) {
                mixColumns(block, nb, MIX);
            }
            addRoundKey(block, keys, r, nb);
        }
    }

    static void inverseBlock(byte[] block, int[] keys, int rounds, int blockSize) {
        int nb = blockSize / 4;
        addRoundKey(block, keys, 0, nb);
        for (int r = 1; r <= rounds; r++) {
            // Reverses forwardBlock's steps, mixing after the round key since the decryption keys
            // are not premixed.
            shiftRows(block, nb, true);
            substitute(block, INVERSE_SBOX, blockSize);
            addRoundKey(block, keys, r, nb);
            if (r < rounds) {
                mixColumns(block, nb, INVERSE_MIX);
            }
        }
    }

    private static void addRoundKey(byte[] block, int[] keys, int round, int nb) {
        for (int c = 0; c < nb; c++) {
            int w = keys[round * nb + c];
            for (int row = 0; row < 4; row++) {
                block[4 * c + row] ^= (byte) (w >>> (24 - 8 * row));
            }
        }
    }

    private static void substitute(byte[] block, byte[] box, int length) {
        for (int i = 0; i < length; i++) {
            block[i] = box[block[i] & 0xFF];
        }
    }

    /** Row r moves left by r places (rows 2 and 3 by 3 and 4 in 32-byte blocks). */
    private static void shiftRows(byte[] block, int nb, boolean inverse) {
        // Reads come from a copy because the shift overwrites bytes not yet read.
        byte[] copy = block.clone();
        for (int row = 1; row < 4; row++) {
            int shift = nb == 8 && row > 1 ? row + 1 : row;
            for (int c = 0; c < nb; c++) {
                int from = (c + shift) % nb;
                // The inverse writes each byte back to where the forward pass read it.
                if (inverse) {
                    block[4 * from + row] = copy[4 * c + row];
                } else {
                    block[4 * c + row] = copy[4 * from + row];
                }
            }
        }
    }

    private static void mixColumns(byte[] block, int nb, int[] coefficients) {
        int[] column = new int[4];
        for (int c = 0; c < nb; c++) {
            for (int i = 0; i < 4; i++) {
                column[i] = block[4 * c + i] & 0xFF;
            }
            for (int i = 0; i < 4; i++) {
                int v = 0;
                for (int j = 0; j < 4; j++) {
                    // The coefficients form a circulant matrix: with MIX, output 0 is 2*c0 ^ 3*c1
                    // ^ c2 ^ c3.
                    v ^= multiply(coefficients[(j - i + 4) % 4], column[j]);
                }
                block[4 * c + i] = (byte) v;
            }
        }
    }

    private static int substituteWord(int w) {
        return (SBOX[w >>> 24] & 0xFF) << 24 | (SBOX[w >>> 16 & 0xFF] & 0xFF) << 16
                | (SBOX[w >>> 8 & 0xFF] & 0xFF) << 8 | SBOX[w & 0xFF] & 0xFF;
    }

    private static int rotate(int x, int n) {
        return (x << n | x >>> (8 - n)) & 0xFF;
    }

    /** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
    private static int multiply(int a, int b) {
        int p = 0;
        while (b != 0) {
            if ((b & 1) != 0) {
                p ^= a;
            }
            // Doubling with reduction keeps a within a byte; the loop stops once b runs out of
            // bits, at most eight passes for byte input.
            a = (a & 0x80) != 0 ? a << 1 ^ 0x11B : a << 1;
            b >>>= 1;
        }
        return p;
    }
}
