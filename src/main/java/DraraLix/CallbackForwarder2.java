/*
 * Wraps a ScriptEngine, acting as the engine's callback and passing its onCode, onData and
 * onRecord events to an optional listener. The constructor creates the engine with itself as
 * callback and, when no host is given, as host too, then writes the engine's starting settings.
 * translate returns the engine's config answer for a setting name.
 */
package DraraLix;

public class CallbackForwarder2 implements EngineCallback {
    private ScriptEngine engine = null;
    private EngineListener listener = null;

    public CallbackForwarder2() {
        this(null);
    }

    public CallbackForwarder2(EngineListener target) {
        this(target, null);
    }

    /**
     * Engine setup failures are rethrown unchecked as UncheckedAmfException.
     */
    public CallbackForwarder2(EngineListener target, Object host) {
        this.listener = target;

        try {
            // With no host given, this object is the host as well as the callback.
            this.engine = new ScriptEngine(this, host == null ? this : host);
            // The flag stays true only while the starting settings are written; it is cleared
            // after all of them succeed, since a failure leaves the constructor by exception.
            this.engine.initializing = true;
            this.engine.setEnabled(false);
            this.engine.setTimeout(0);
            this.engine.setCommand("");
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }

        this.engine.initializing = false;
    }

    /**
     * Engine errors are rethrown unchecked as UncheckedAmfException.
     */
    public String translate(String setting) {
        try {
            return this.engine.config(setting);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    @Override
    public void onCode(int type, String code) {
        // With no listener, events are dropped.
        if (this.listener != null) {
            this.listener.onCode(type, code);
        }

    }

    @Override
    public void onData(byte[] data) {
        if (this.listener != null) {
            this.listener.onData(data);
        }

    }

    @Override
    public void onRecord(int type, String name, int status, String key, String data, String chunk, int extra) {
        if (this.listener != null) {
            this.listener.onRecord(type, name, status, key, data, chunk, extra);
        }

    }
}
