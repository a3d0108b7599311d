package DraraLix;

import java.util.Map;
import java.util.TreeMap;

/**
 * Certificate session behind CertificateWrapper: holds a certificate store (by store type 0 the
 * store bytes name the store file, by 1 they are its content), its password and format ("PFX" is
 * PKCS#12, or any KeyStore type), and the certificate in use. Unless one was set directly, the
 * certificate is read from the store when first asked for; a wrong password fails there.
 */
public class CertificateSession {
    /**
     * Receives onMessage when reading the store fails.
     */
    private final CertificateEvents events;
    private final Object owner;
    /** Raised while the wrapper sets the defaults. */
    public boolean initializing;

    /**
     * Case-insensitive keys, so getValue("storetype") finds what setStoreType stored.
     */
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private byte[] store;
    private CertificateEntry certificate;
    private String lastError = "";

    public CertificateSession(CertificateEvents events, Object owner) {
        this.events = events;
        this.owner = owner;
    }

    public void setFilterEnabled(boolean enabled) {
        settings.put("FilterEnabled", String.valueOf(enabled));
    }

    /**
     * Each store setter drops the cached certificate, so the next getCertificate reads the store
     * again with the new value.
     */
    public void setStore(byte[] store) {
        this.store = store;
        certificate = null;
    }

    public void setStorePassword(String password) {
        settings.put("StorePassword", password);
        certificate = null;
    }

    public void setStoreType(int type) {
        settings.put("StoreType", String.valueOf(type));
        certificate = null;
    }

    public void setStoreFormat(String format) {
        settings.put("StoreFormat", format);
        certificate = null;
    }

    public void setActive(boolean active) {
        settings.put("Active", String.valueOf(active));
    }

    public void setCertificate(CertificateEntry certificate) {
        // A certificate set here is kept without reading the store, until a store setting changes
        // or reset runs.
        this.certificate = certificate;
    }

    public CertificateEntry getCertificate() throws AmfException {
        if (certificate == null) {
            try {
                // StoreType must have been set first; a missing value makes parseInt throw
                // NumberFormatException, which is not turned into an onMessage.
                certificate = CertificateEntry.select(Integer.parseInt(settings.get("StoreType")), store,
                        settings.get("StorePassword"), null, settings.get("StoreFormat"), events);
            } catch (AmfException e) {
                // On failure the certificate stays null, so the next call tries again; the error
                // is kept for getLastError, reported, then rethrown.
                lastError = e.getMessage();
                events.onMessage(e.getCode(), settings.get("StoreFormat"), lastError);
                throw e;
            }
        }
        return certificate;
    }

    /** The named setting (FilterEnabled, StorePassword, StoreType, StoreFormat, Active), or null. */
    public String getValue(String name) throws AmfException {
        return settings.get(name);
    }

    public String getLastError() throws AmfException {
        return lastError;
    }

    /** Drops the store, its password and the certificate. */
    public void reset() throws AmfException {
        store = null;
        certificate = null;
        lastError = "";
        // The password becomes empty rather than removed, so getValue gives "" not null; type,
        // format and the other settings stay.
        settings.put("StorePassword", "");
    }
}
