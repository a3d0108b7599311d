package DraraLix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * The fields of one X.509 certificate: from its encoded bytes (DER or PEM), or taken from a
 * certificate store (PFX/PKCS#12 or another KeyStore format) by subject.
 * Store type 0: the store text names the store file; 1: it is the store's content (base64 as text).
 */
public class CertificateEntry {
    private final X509Certificate certificate;
    private final String privateKeyAlgorithm;

    public CertificateEntry(byte[] encoded) throws AmfException {
        // Null bytes give an entry with no certificate.
        this(encoded == null ? null : parse(encoded), null);
    }

    public CertificateEntry(int storeType, String store, String password, String subject) throws AmfException {
        this(storeType, store, password, subject, "PFX");
    }

    public CertificateEntry(int storeType, String store, String password, String subject, String format)
            throws AmfException {
        // Store type 1 is base64 content; the MIME decoder accepts line breaks. Type 0 is the file
        // path, passed as bytes and turned back into text in select.
        this(select(storeType, storeType == 1 ? Base64.getMimeDecoder().decode(store) : store.getBytes(), password,
                subject, format, null));
    }

    CertificateEntry(X509Certificate certificate, String privateKeyAlgorithm) {
        this.certificate = certificate;
        this.privateKeyAlgorithm = privateKeyAlgorithm;
    }

    private CertificateEntry(CertificateEntry selected) {
        this(selected.certificate, selected.privateKeyAlgorithm);
    }

    /**
     * Opens the store and returns the first certificate whose subject contains the given text (any
     * when empty). Each certificate listed is reported to events.onProgress, the one taken to
     * onComplete. A wrong password fails.
     */
    static CertificateEntry select(int storeType, byte[] store, String password, String subject, String format,
            CertificateEvents events) throws AmfException {
        // A null password opens the store with an empty one.
        char[] pass = password == null ? new char[0] : password.toCharArray();
        try {
            // An empty format or "PFX" opens the store as PKCS12.
            KeyStore ks = KeyStore.getInstance(StringUtils.isEmpty(format) || format.equalsIgnoreCase("PFX")
                    ? "PKCS12" : format);
            ks.load(new ByteArrayInputStream(storeType == 1 ? store : Files.readAllBytes(Paths.get(new String(store)))),
                    pass);
            List<String> aliases = Collections.list(ks.aliases());
            CertificateEntry found = null;
            String foundAlias = null;
            for (int i = 0; i < aliases.size(); i++) {
                String alias = aliases.get(i);
                // Entries that are not X.509 certificates are neither reported nor matched.
                if (!(ks.getCertificate(alias) instanceof X509Certificate)) continue;
                X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                String name = cert.getSubjectX500Principal().getName();
                // Every X.509 certificate is reported with its index and the alias count, even
                // after a match, so the loop runs over the whole store.
                if (events != null)
                    events.onProgress(cert.getEncoded(), alias, name, cert.getIssuerX500Principal().getName(), i,
                            aliases.size());
                // The first match is kept and later ones are only reported. The subject match is a
                // case-sensitive substring of the RFC 2253 name.
                if (found != null || (!StringUtils.isEmpty(subject) && !name.contains(subject))) continue;
                // The private key is read with the store password.
                Key key = ks.isKeyEntry(alias) ? ks.getKey(alias, pass) : null;
                found = new CertificateEntry(cert, key == null ? null : key.getAlgorithm());
                foundAlias = alias;
            }
            if (found == null) throw new AmfException(404, "No certificate matches the subject \"" + subject + "\".");
            if (events != null)
                events.onComplete(found.certificate.getEncoded(), foundAlias, found.getSubject(), found.getIssuer(), true);
            return found;
        } catch (IOException | GeneralSecurityException e) {
            // KeyStore.load reports a wrong password as an IOException whose cause is UnrecoverableKeyException.
            throw new AmfException(e.getCause() instanceof UnrecoverableKeyException ? 401 : 400,
                    "Cannot open the certificate store: " + e.getMessage());
        }
    }

    private static X509Certificate parse(byte[] encoded) throws AmfException {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (GeneralSecurityException e) {
            throw new AmfException(400, "Not a certificate: " + e.getMessage());
        }
    }

    public String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }

    public String getIssuer() {
        return certificate.getIssuerX500Principal().getName();
    }

    /** Hexadecimal, upper case. */
    public String getSerialNumber() {
        // Leading zeros are dropped: a serial of 0x0A gives "A".
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }

    /** SHA-1 of the encoded certificate, hexadecimal upper case. */
    public String getThumbprint() {
        try {
            StringBuilder sb = new StringBuilder();
            // Each digest byte is two hex digits, so a SHA-1 thumbprint is 40 characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()))
                sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new AmfException(e.getMessage());
        }
    }

    /** ISO-8601 instant (UTC). */
    public String getValidFrom() {
        // Instant text always ends in "Z".
        return certificate.getNotBefore().toInstant().toString();
    }

    public String getValidTo() {
        return certificate.getNotAfter().toInstant().toString();
    }

    /** Algorithm of the private key held with the certificate, or null when none is held. */
    public String getPrivateKeyAlgorithm() {
        return privateKeyAlgorithm;
    }
}
