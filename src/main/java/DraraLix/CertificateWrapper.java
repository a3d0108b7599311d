/*
 * Builds a CertificateSession in the constructor, gives it fixed store defaults, and then exposes
 * it through thin methods that either set certificate and store parameters or read fields of the
 * session's current certificate. Every method that calls a throwing session method catches
 * AmfException and rethrows it as UncheckedAmfException, so callers see no checked exceptions. The
 * session reports progress, completion and messages back through this object's CertificateEvents
 * methods, which pass them to whatever listener is set at that moment.
 */
package DraraLix;

/**
 * Wraps a certificate session and forwards its events to an optional listener.
 */
public class CertificateWrapper implements CertificateEvents {

    /**
     * Created in the constructor and never replaced; every other method delegates to it.
     */
    private CertificateSession session = null;

    /**
     * May be null, in which case session events are dropped; setListener can swap it at any time,
     * including back to null.
     */
    private CertificateListener listener = null;

    public CertificateWrapper() {
        this(null);
    }

    public CertificateWrapper(CertificateListener listener) {
        this(listener, null);
    }

    /**
     * The session gets this wrapper as its event sink, and as its second argument either the given
     * instance or, when that is null, this wrapper.
     */
    public CertificateWrapper(CertificateListener listener, Object instance) {
        this.listener = listener;
        try {
            // The session is configured while it is flagged as initializing
            session = new CertificateSession(this, (instance != null) ? instance : this);
            session.initializing = true;
            // Configuration errors are rethrown unchecked.
            session.setFilterEnabled(false);

            // Defaults are store "MY", an empty password, store type 0 and format "PFX", all set
            // before the session is activated at the end of the block.
            session.setStore("MY".getBytes());
            session.setStorePassword("");
            session.setStoreType(0);
            session.setStoreFormat("PFX");
            session.setActive(true);

        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }

        // Cleared only after every configuration call has succeeded, since an exception leaves the
        // constructor before this line.
        session.initializing = false;
    }

    public void setListener(CertificateListener listener) {
        this.listener = listener;
    }

    public void importBytes(byte[] data) {
        try {
            // The array is cloned so later changes by the caller do not reach the entry; null is
            // passed on as null.
            session.setCertificate(new CertificateEntry((data != null) ? data.clone() : null));
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    public void addAttributes(int storeType, String store, String password, String subject) {
        try {
            // Builds the entry from a store reference and subject rather than from encoded bytes;
            // addAttributesWithExtra does the same with an added format string.
            session.setCertificate(new CertificateEntry(storeType, store, password, subject));
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    public void addAttributesWithExtra(int storeType, String store, String password, String subject, String format) {
        try {
            session.setCertificate(new CertificateEntry(storeType, store, password, subject, format));
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    public String getSubject() {
        // Each getter reads a field of whatever certificate the session holds at the time of the
        // call.
        return session.getCertificate().getSubject();
    }

    public String getIssuer() {
        return session.getCertificate().getIssuer();
    }

    public String getSerialNumber() {
        return session.getCertificate().getSerialNumber();
    }

    public String getThumbprint() {
        return session.getCertificate().getThumbprint();
    }

    public String getValidFrom() {
        return session.getCertificate().getValidFrom();
    }

    public String getValidTo() {
        return session.getCertificate().getValidTo();
    }

    public String getPrivateKeyAlgorithm() {
        return session.getCertificate().getPrivateKeyAlgorithm();
    }

    /**
     * The bytes are the store's file name or its content, by the store type (setFlags).
     */
    public void importCertificateBytes(byte[] data) {
        try {
            // Cloned as in importBytes, so the session keeps its own copy of the data.
            session.setStore((data != null) ? data.clone() : null);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * The store's password; it is checked when the certificate is next read from the store.
     */
    public void setPassword(String password) {
        try {
            session.setStorePassword(password);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    public void setFlags(int storeType) {
        try {
            session.setStoreType(storeType);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    public String getStringValue(String name) {
        try {
            // The lookup by name is done entirely by the session; its failures surface as
            // UncheckedAmfException.
            return session.getValue(name);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    public String getLastError() {
        try {
            return session.getLastError();
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    public void clear() {
        try {
            // Only the session is reset; the listener set on this wrapper is left as it is.
            session.reset();
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    // Session events, forwarded to the listener if one is set
    @Override
    public void onProgress(byte[] encoded, String alias, String subject, String issuer, int index, int count) {
        // The listener is checked on each event, so one set or cleared later takes effect from the
        // next event.
        if (listener != null)
            listener.onProgress(encoded, alias, subject, issuer, index, count);
    }

    @Override
    public void onComplete(byte[] encoded, String alias, String subject, String issuer, boolean success) {
        if (listener != null)
            listener.onComplete(encoded, alias, subject, issuer, success);
    }

    @Override
    public void onMessage(int code, String store, String message) {
        if (listener != null)
            listener.onMessage(code, store, message);
    }
}
