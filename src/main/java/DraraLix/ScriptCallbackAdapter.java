/*
 * Wraps a SecureEngine, acting as the engine's callback and passing its onBlob and onMessage
 * events to an optional listener. The constructor creates the engine with itself as callback and,
 * when no host is given, as host too. It then disables the engine and sets its timeout to 0 and
 * its user, password, host, domain and path to empty strings. translate returns the engine's
 * config answer for a setting name.
 */
package DraraLix;

public class ScriptCallbackAdapter implements SecureEngineCallback {
    private SecureEngine engine = null;
    private SecureEngineListener listener = null;

    public ScriptCallbackAdapter() {
        this(null);
    }

    public ScriptCallbackAdapter(SecureEngineListener target) {
        this(target, null);
    }

    /**
     * Engine setup failures are rethrown unchecked as UncheckedAmfException.
     */
    public ScriptCallbackAdapter(SecureEngineListener target, Object host) {
        this.listener = target;

        try {
            // With no host given, this object is the host as well as the callback.
            this.engine = new SecureEngine(this, host == null ? this : host);
            // The flag stays true only while the starting settings are written; it is cleared
            // after all of them succeed, since a failure leaves the constructor by exception.
            this.engine.initializing = true;
            this.engine.setEnabled(false);
            this.engine.setTimeout(0);
            this.engine.setUser("");
            this.engine.setPassword("");
            this.engine.setHost("");
            this.engine.setDomain("");
            this.engine.setPath("");
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }

        this.engine.initializing = false;
    }

    /**
     * Engine errors surface unchecked as UncheckedAmfException.
     */
    public String translate(String setting) {
        try {
            return this.engine.config(setting);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    @Override
    public void onBlob(byte[] blob, String type, String version, String tag, boolean[] flags) {
        // With no listener, events are dropped.
        if (this.listener != null) {
            this.listener.onBlob(blob, type, version, tag, flags);
        }

    }

    @Override
    public void onMessage(String msg) {
        if (this.listener != null) {
            this.listener.onMessage(msg);
        }

    }
}
