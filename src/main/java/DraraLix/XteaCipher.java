/*
 * Encrypts or decrypts one 64-bit block in place with the XTEA scheme, using two round variants
 * that differ in operator grouping. A block and a key are read and written as big-endian 32-bit
 * words. decrypt undoes encrypt only when it is given the same key, round count and cryptMethod.
 */
package DraraLix;

/**
 * XTEA block cipher routines.
 */
public class XteaCipher extends BlockCipher {

    private static int readInt(byte[] scratchpad, int address) {
        // Combines four bytes into one big-endian int. Masking after each shift stops sign
        // extension. For example, bytes {0, 0, 1, 0xFF} give 511.
        return (scratchpad[address] << 24 & 0xFF000000)
                | (scratchpad[address + 1] << 16 & 0xFF0000)
                | (scratchpad[address + 2] << 8 & 0xFF00)
                | (scratchpad[address + 3] & 0xFF);
    }

    private static void writeInt(int value, byte[] scratchpad, int address) {
        scratchpad[address] = (byte) (value >>> 24);
        scratchpad[address + 1] = (byte) (value >>> 16);
        scratchpad[address + 2] = (byte) (value >>> 8);
        scratchpad[address + 3] = (byte) value;
    }

    /**
     * Expects at least 16 key bytes and a key array of length 4, because the rounds index key with
     * & 3.
     */
    static void readKey(byte[] keybuffer, int[] key) {
        for (int i = 0; i < 4; ++i) {
            key[i] = readInt(keybuffer, i * 4);
        }
    }

    /**
     * Works on bytes 0 to 7 of data only. The first half-round picks a key word with sum & 3
     * before sum advances, and the second uses (sum >>> 11) & 3 after it advances.
     */
    static void encrypt(byte[] data, int[] key, int numRounds, int cryptMethod) {
        int enc0 = readInt(data, 0);
        int enc1 = readInt(data, 4);
        int sum = 0;
        int delta = 0x9e3779b9;
        if (cryptMethod == 0) {
	        // Variant mixing: (v << 4) ^ ((v >>> 5) + v)
	        for (int i = 0; i < numRounds; i += 1) {
	            enc0 += (enc1 << 4) ^ ((enc1 >>> 5) + enc1) ^ (sum + key[sum & 3]);
	            sum += delta;
	            enc1 += (enc0 << 4) ^ ((enc0 >>> 5) + enc0) ^ (sum + key[(sum >>> 11) & 3]);
	        }
        } else {
	        // Here the shift results are XORed first and v is added afterwards, so this variant
	        // yields a different ciphertext from the one above.
	        for (int i = 0; i < numRounds; i ++) {
	            enc0 += ((((enc1 << 4) ^ ((enc1 >>> 5))) + enc1) ^ (sum + key[sum & 3]));
	            sum += delta;
	            enc1 += ((((enc0 << 4) ^ ((enc0 >>> 5))) + enc0) ^ (sum + key[(sum >>> 11) & 3]));
	        }        	
        }
        writeInt(enc0, data, 0);
        writeInt(enc1, data, 4);
    }

    static void decrypt(byte[] data, int[] key, int numRounds, int cryptMethod) {
        int enc0 = readInt(data, 0);
        int enc1 = readInt(data, 4);
        int sum = 0;
        int delta = 0x9e3779b9;
        // 0xc6ef3720 equals delta times 32 truncated to 32 bits, the same value the else branch
        // computes. Either way, decryption starts from the sum that encryption reached.
        if (numRounds == 32)
        	sum = 0xc6ef3720;
        else
        	sum = delta * numRounds;
        if (cryptMethod == 0) {
	        // Variant mixing: (v << 4) ^ ((v >>> 5) + v)
	        for (int i = 0; i < numRounds; i += 1) {
	            // Undoes the half-rounds in reverse order, so sum steps back between them exactly
	            // as it advanced during encryption.
	            enc1 -= (enc0 << 4) ^ ((enc0 >>> 5) + enc0) ^ (sum + key[(sum >>> 11) & 3]);
	            sum -= delta;
	            enc0 -= (enc1 << 4) ^ ((enc1 >>> 5) + enc1) ^ (sum + key[sum & 3]);
	        }
        } else {
	        for (int i = 0; i < numRounds; i ++) {
	            enc1 -= ((((enc0 << 4) ^ ((enc0 >>> 5))) + enc0) ^ (sum + key[(sum >>> 11) & 3]));
	            sum -= delta;
	            enc0 -= ((((enc1 << 4) ^ ((enc1 >>> 5))) + enc1) ^ (sum + key[sum & 3]));
	        }        	
        }
        writeInt(enc0, data, 0);
        writeInt(enc1, data, 4);
    }

}
