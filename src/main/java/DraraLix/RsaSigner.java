package DraraLix;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * RSA-SHA1 signer of the OAuth 1.0 base string. The private key is PEM text (PKCS#8, encrypted
 * PKCS#8 with the key password, or PKCS#1 "RSA PRIVATE KEY"), or the path of a PKCS#12 or JKS
 * key store opened with the key store password; the alias "*" takes the first key there.
 */
public class RsaSigner {
    private String inputData = "";
    private int encoding;
    private String privateKey = "";
    private String keyPassword = "";
    private String keyStorePassword = "";
    private String keyAlias = "*";
    private byte[] signature;

    public void setInputData(String inputData) {
        this.inputData = inputData;
    }

    /** How the input data is given: 0 text (UTF-8), 1 Base64. */
    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    /** Clears the key settings and the signature; the input data stays. */
    public void reset() {
        privateKey = "";
        keyPassword = "";
        keyStorePassword = "";
        // The alias goes back to "*", so after a reset the first key in a key store is taken.
        keyAlias = "*";
        signature = null;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey == null ? "" : privateKey;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword == null ? "" : keyPassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword == null ? "" : keyStorePassword;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public void sign() throws ConnectorException {
        try {
            Signature rsa = Signature.getInstance("SHA1withRSA");
            rsa.initSign(loadKey());
            rsa.update(encoding == 1 ? Base64.getDecoder().decode(inputData) : inputData.getBytes(StandardCharsets.UTF_8));
            signature = rsa.sign();
        } catch (ConnectorException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.create(e, 196609, ErrorSource.OAUTH, "Unable to sign with the RSA private key: {0}",
                    new Object[] {e.getMessage()});
        }
    }

    public byte[] getSignature() {
        return signature;
    }

    private PrivateKey loadKey() throws Exception {
        if (privateKey.contains("-----BEGIN")) {
            // The type is the text between "-----BEGIN " and the next "-----", so "-----BEGIN RSA
            // PRIVATE KEY-----" gives "RSA PRIVATE KEY".
            String type = privateKey.substring(privateKey.indexOf("-----BEGIN ") + 11, privateKey.indexOf("-----", privateKey.indexOf("-----BEGIN ") + 11));
            // Strips every BEGIN/END line and all whitespace, which leaves only the Base64 body.
            String base64 = privateKey.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
            byte[] der = Base64.getDecoder().decode(base64);
            if (type.equals("ENCRYPTED PRIVATE KEY")) {
                EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
                Cipher cipher = Cipher.getInstance(info.getAlgName());
                // The password-based key is built with the algorithm the encrypted key names and
                // is used to decrypt its PKCS#8 body.
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(info.getAlgName())
                        .generateSecret(new PBEKeySpec(keyPassword.toCharArray())), info.getAlgParameters());
                return KeyFactory.getInstance("RSA").generatePrivate(info.getKeySpec(cipher));
            }
            if (type.equals("RSA PRIVATE KEY")) {
                // Java's KeyFactory takes only PKCS#8, so a PKCS#1 key is wrapped first.
                der = pkcs1ToPkcs8(der);
            }
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        // Text that is not PEM is a key store path: a ".jks" ending (in any case) opens it as JKS,
        // anything else as PKCS#12.
        KeyStore store = KeyStore.getInstance(privateKey.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
        try (InputStream in = new FileInputStream(privateKey)) {
            store.load(in, keyStorePassword.toCharArray());
        }
        // An empty key password falls back to the key store password.
        char[] password = (keyPassword.length() > 0 ? keyPassword : keyStorePassword).toCharArray();
        Enumeration<String> aliases = store.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            // Aliases are compared without regard to case, and a key entry whose key is not a
            // private key is passed over.
            if ((keyAlias.equals("*") || alias.equalsIgnoreCase(keyAlias)) && store.isKeyEntry(alias)) {
                Key key = store.getKey(alias, password);
                if (key instanceof PrivateKey) {
                    return (PrivateKey) key;
                }
            }
        }
        // Reached when no alias matches, or none of the matches holds a private key.
        throw ErrorFactory.create(196609, ErrorSource.OAUTH, "No private key {0} in {1}.", new Object[] {keyAlias, privateKey});
    }

    /** Wraps a PKCS#1 RSAPrivateKey in a PKCS#8 PrivateKeyInfo. */
    private static byte[] pkcs1ToPkcs8(byte[] pkcs1) {
        byte[] algorithm = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};
        // PrivateKeyInfo is SEQUENCE { version 0, algorithm, OCTET STRING holding the PKCS#1 key
        // }, built from the inside out.
        byte[] octets = concat(new byte[] {0x04}, length(pkcs1.length), pkcs1);
        byte[] body = concat(new byte[] {0x02, 0x01, 0x00}, algorithm, octets);
        // The outer SEQUENCE's length covers the version, the algorithm and the octet string.
        return concat(new byte[] {0x30}, length(body.length), body);
    }

    private static byte[] length(int n) {
        // DER short form: lengths under 128 take one byte.
        if (n < 0x80) {
            return new byte[] {(byte) n};
        }
        if (n < 0x100) {
            // Long form: 0x81, 0x82 or 0x83 followed by one to three length bytes; 300 becomes
            // 0x82 0x01 0x2C.
            return new byte[] {(byte) 0x81, (byte) n};
        }
        if (n < 0x10000) {
            return new byte[] {(byte) 0x82, (byte) (n >> 8), (byte) n};
        }
        return new byte[] {(byte) 0x83, (byte) (n >> 16), (byte) (n >> 8), (byte) n};
    }

    private static byte[] concat(byte[]... parts) {
        int size = 0;
        for (byte[] p : parts) {
            size += p.length;
        }
        byte[] out = new byte[size];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, at, p.length);
            at += p.length;
        }
        return out;
    }
}
