package DraraLix;

/**
 * This class wraps ResponseSessionCore providing easy to use methods.
 */
public class ResponseSessionWrapper implements ResponseSessionEvents {
    private ResponseSessionCore session = null;
    private ResponseSessionListener listener = null;

    /**
     * Creates a new instance of <code>ResponseSessionWrapper</code>.
     */
    public ResponseSessionWrapper() {
        this(null);
    }

    /**
     * Creates a new instance of <code>ResponseSessionWrapper</code> and
     * registers the specified listener.
     *
     * @param listener A response session listener.
     */
    public ResponseSessionWrapper(ResponseSessionListener listener) {
        this(listener, null);
    }

    /**
     * Creates a new instance of <code>ResponseSessionWrapper</code> and
     * registers the specified listener.
     *
     * @param listener A response session listener.
     * @param outer The Object which contains the session object.
     */
    public ResponseSessionWrapper(ResponseSessionListener listener, Object outer) {
        this.listener = listener;

        try {
            // The core receives this wrapper as its event sink, so every event it raises lands in
            // the on* methods below; when no outer object is given, the wrapper itself is passed
            // as the owner.
            this.session = new ResponseSessionCore(this, outer == null ? this : outer);

            // The defaults below are applied while the initializing flag is set, and the flag is
            // cleared once they are all in place.
            this.session.initializing = true;

            session.setDebugMode(false);
            session.setCharset("");
            session.setLocalPort(0);
            session.setProxyUser("");
            session.setUseSsl(false);
            session.setConnectTimeout(0);
            // Read timeout defaults to 60 while the connect timeout stays at 0.
            session.setReadTimeout(60);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }

        this.session.initializing = false;
    }

    /**
     * Sends a command.
     *
     * @param command The command.
     */
    public void sendCommand(String command) {
        try {
            this.session.send(new RequestEntry(command));
        } catch (AmfException e) {
            // Checked core exceptions are rethrown unchecked so callers need no throws clause; the
            // original is kept as the cause.
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sends a request.
     *
     * @param number The numeric part of the request.
     * @param command The command.
     * @param arguments The arguments for the command.
     * @param state The state for this request.
     */
    public void sendRequest(int number, String command, String arguments, String state) {
        try {
            this.session.send(new RequestEntry(number, command, arguments, state));

            return;
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Gets the value of a session property.
     *
     * @param name The name of the property to fetch.
     *
     * @return The value of the specified property.
     */
    public String getProperty(String name) {
        try {
            // Exceptions thrown by the core surface as UncheckedAmfException.
            return this.session.config(name);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    // ++ ResponseSessionEvents implementation ++ //

    @Override
    public void onTransferEnd(int direction) {
        // The listener is optional: with none registered, events are dropped silently. The same
        // rule holds for every event method below.
        if (this.listener != null) {
            this.listener.onTransferEnd(direction);
        }
    }

    @Override
    public void onError(int code, String description) {
        if (this.listener != null) {
            this.listener.onError(code, description);
        }
    }

    @Override
    public void onResponseCode(int code, int codeType, boolean[] flags) {
        if (this.listener != null) {
            this.listener.onResponseCode(code, codeType, flags);
        }
    }

    @Override
    public void onHeader(String name, String value) {
        if (this.listener != null) {
            this.listener.onHeader(name, value);
        }
    }

    @Override
    public void onLog(int level, String message, String type) {
        if (this.listener != null) {
            this.listener.onLog(level, message, type);
        }
    }

    @Override
    public void onProgress(int direction, long bytesTransferred, long rate, int percentDone) {
        if (this.listener != null) {
            this.listener.onProgress(direction, bytesTransferred, rate, percentDone);
        }
    }

    @Override
    public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
        if (this.listener != null) {
            this.listener.onServerCertificate(certificate, subject, issuer, status, accept);
        }
    }

    @Override
    public void onSslStatus(String message) {
        if (this.listener != null) {
            this.listener.onSslStatus(message);
        }
    }

    @Override
    public void onTransferStart(int direction) {
        if (this.listener != null) {
            this.listener.onTransferStart(direction);
        }
    }

    @Override
    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
        if (this.listener != null) {
            this.listener.onTransfer(direction, bytesTransferred, percentDone, data);
        }
    }
}
