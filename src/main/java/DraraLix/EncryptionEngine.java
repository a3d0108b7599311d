/*
 * Options are kept as text in a case-insensitive Settings map that both the typed setters and
 * apply write, while salt, passwords and input data live in byte-array fields. flush and
 * decryptText both go through run, which reads the settings on each call, derives the key and IV
 * from the user password and makes one javax.crypto pass. Each failure path goes through fail,
 * which reports the code and message to the events object and then throws them as an AmfException.
 * The result of the last flush stays readable through getOutput.
 */
package DraraLix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption behind EncryptionWrapper (javax.crypto AES-256). The key and IV are 48 bytes
 * derived from the user password by KDF1 or KDF2 (counter from 0 or 1) over the hash algorithm
 * (0 MD5, 1 SHA-1, 2 SHA-256, 3 SHA-384, 4 SHA-512), with the salt as shared info when UseSalt is
 * set. Cipher mode 0 ECB, 1 CBC, 2 CFB, 3 OFB; padding mode 0 PKCS#5, 1 none. Text is base64, or
 * hexadecimal when UseHex is set. flush() encrypts (EncryptText) or decrypts the input file, or
 * else the input data, into the output and the output file.
 */
public class EncryptionEngine {
    /**
     * Indexed by the HashAlgorithm setting, from 0 for MD5 to 4 for SHA-512.
     */
    private static final String[] HASHES = {"MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512"};
    /**
     * Indexed by the CipherMode setting; ECB is the only mode started without an IV.
     */
    private static final String[] MODES = {"ECB", "CBC", "CFB", "OFB"};
    /**
     * Indexed by PaddingMode; with NoPadding, ECB and CBC need input whose length is a multiple of
     * the 16-byte AES block.
     */
    private static final String[] PADDINGS = {"PKCS5Padding", "NoPadding"};

    /**
     * Receives the progress report from run and every error from fail.
     */
    private final EncryptionEvents events;
    private final Object owner;
    /** Raised while the wrapper sets the defaults. */
    public boolean initializing;

    private final Settings settings = new Settings();
    /**
     * Added to each derivation round only when UseSalt is true.
     */
    private byte[] salt = new byte[0];
    /**
     * Read by flush only when InputFile is empty or unset.
     */
    private byte[] inputData = new byte[0];
    private byte[] userPassword = new byte[0];
    private byte[] ownerPassword = new byte[0];
    /**
     * Replaced on each successful flush, before any output file is written.
     */
    private byte[] output = new byte[0];

    /** The engine's text settings by name; apply("Name=Value") sets one. */
    public static class Settings extends TreeMap<String, String> {
        Settings() {
            super(String.CASE_INSENSITIVE_ORDER);
        }

        /**
         * Splits at the first '=', so a value may itself contain '='; both sides are trimmed, so "
         * CipherMode = 1 " stores CipherMode as "1". Text without '=' fails with code 400 and,
         * unlike fail, is not reported to the events object.
         */
        public void apply(String nameValue) throws AmfException {
            int eq = nameValue.indexOf('=');
            if (eq < 0) throw new AmfException(400, "Expected Name=Value: " + nameValue);
            put(nameValue.substring(0, eq).trim(), nameValue.substring(eq + 1).trim());
        }

        /**
         * A missing setting parses as false, so an unset UseHex, UseSalt, EncryptText or Overwrite
         * counts as off.
         */
        boolean flag(String name) {
            return Boolean.parseBoolean(get(name));
        }

        /**
         * The setting must hold a decimal integer, as the typed setters write it; Integer.parseInt
         * throws NumberFormatException otherwise, which run does not catch.
         */
        int number(String name) {
            return Integer.parseInt(get(name));
        }
    }

    public EncryptionEngine(EncryptionEvents events, Object owner) {
        this.events = events;
        this.owner = owner;
    }

    /**
     * Values are stored as text under case-insensitive keys, so a later apply of the same name
     * replaces them.
     */
    public void setUseHex(boolean useHex) { settings.put("UseHex", String.valueOf(useHex)); }
    public void setCipherMode(int mode) { settings.put("CipherMode", String.valueOf(mode)); }
    public void setPaddingMode(int mode) { settings.put("PaddingMode", String.valueOf(mode)); }
    public void setRevision(int revision) { settings.put("Revision", String.valueOf(revision)); }
    public void setUseSalt(boolean useSalt) { settings.put("UseSalt", String.valueOf(useSalt)); }
    public void setSalt(byte[] salt) { this.salt = salt; }
    public void setInputData(byte[] data) { inputData = data; }
    public void setKeyFormat(int format) { settings.put("KeyFormat", String.valueOf(format)); }
    public void setInputFile(String file) { settings.put("InputFile", file); }
    public void setUserPassword(byte[] password) { userPassword = password; }
    public void setOwnerPassword(byte[] password) { ownerPassword = password; }
    public void setKdfAlgorithm(String algorithm) { settings.put("KdfAlgorithm", algorithm); }
    public void setHashAlgorithm(int algorithm) { settings.put("HashAlgorithm", String.valueOf(algorithm)); }
    public void setOutputFile(String file) { settings.put("OutputFile", file); }
    public void setOverwrite(boolean overwrite) { settings.put("Overwrite", String.valueOf(overwrite)); }
    public void setEncryptText(boolean encrypt) { settings.put("EncryptText", String.valueOf(encrypt)); }

    public Settings getSettings() {
        return settings;
    }

    /** Charset of the passwords given as text (Encoding setting; UTF-8 when empty). */
    public String getEncoding() {
        return settings.get("Encoding");
    }

    public byte[] getOutput() {
        return output;
    }

    /**
     * The text is read as hex when UseHex is set, else as base64 through the MIME decoder, which
     * skips line breaks; the plaintext is decoded as UTF-8 and output is left unchanged.
     */
    public String decryptText(String text) throws AmfException {
        byte[] data = settings.flag("UseHex") ? HexFormat.of().parseHex(text) : Base64.getMimeDecoder().decode(text);
        return new String(run(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
    }

    public void flush() throws AmfException {
        String in = settings.get("InputFile");
        String out = settings.get("OutputFile");
        try {
            // An empty or unset InputFile selects inputData instead of reading a file.
            byte[] data = StringUtils.isEmpty(in) ? inputData : Files.readAllBytes(Paths.get(in));
            // An unset EncryptText means decrypt.
            output = run(settings.flag("EncryptText") ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, data);
            if (!StringUtils.isEmpty(out)) {
                Path path = Paths.get(out);
                // An existing file is refused with code 409 unless Overwrite is true; output
                // already holds the result by then.
                if (Files.exists(path) && !settings.flag("Overwrite")) fail(409, "Output file exists: " + out);
                Files.write(path, output);
            }
        } catch (IOException e) {
            // Read and write errors become code 500.
            fail(500, e.getMessage());
        }
    }

    private byte[] run(int mode, byte[] data) throws AmfException {
        try {
            String kdf = settings.get("KdfAlgorithm");
            // Accepts only KDF1 or KDF2, in any case; the two differ only in the counter's first
            // value.
            if (!kdf.equalsIgnoreCase("KDF1") && !kdf.equalsIgnoreCase("KDF2")) fail(400, "Unknown KDF: " + kdf);
            MessageDigest md = MessageDigest.getInstance(HASHES[settings.number("HashAlgorithm")]);
            // 48 bytes: 32 for the AES-256 key and 16 for the IV.
            byte[] material = new byte[48];
            // Each round hashes the password, a 4-byte big-endian counter and, if enabled, the
            // salt; digest() resets md, so every round starts fresh. With SHA-256 and KDF2,
            // counter 1 fills bytes 0-31 and counter 2 gives its first 16 bytes for 32-47; MD5
            // takes three rounds and SHA-512 one.
            for (int n = 0, counter = kdf.equalsIgnoreCase("KDF2") ? 1 : 0; n < 48; counter++) {
                md.update(userPassword);
                md.update(new byte[] {(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
                if (settings.flag("UseSalt")) md.update(salt);
                byte[] block = md.digest();
                // The last digest is cut to the space left; n then reaches or passes 48, which
                // ends the loop.
                System.arraycopy(block, 0, material, n, Math.min(block.length, 48 - n));
                n += block.length;
            }
            String name = MODES[settings.number("CipherMode")];
            Cipher cipher = Cipher.getInstance("AES/" + name + "/" + PADDINGS[settings.number("PaddingMode")]);
            // The key is material bytes 0-31 and the IV is bytes 32-47.
            SecretKeySpec key = new SecretKeySpec(material, 0, 32, "AES");
            if (name.equals("ECB")) cipher.init(mode, key);
            else cipher.init(mode, key, new IvParameterSpec(material, 32, 16));
            byte[] result = cipher.doFinal(data);
            // Progress is reported once, with the input length, and only after doFinal succeeds.
            events.onProgress(data.length, 100);
            return result;
        } catch (GeneralSecurityException e) {
            // Unavailable algorithms, bad padding or a wrong block length end up here as code 401;
            // fail always throws, so the return after it is never reached.
            fail(401, "Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + ": " + e.getMessage());
            return null;
        }
    }

    private void fail(int code, String message) throws AmfException {
        // The events object hears of each error before the same code and message are thrown.
        events.onError(code, message);
        throw new AmfException(code, message);
    }
}
