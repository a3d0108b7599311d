package DraraLix;

/**
 * Events of a Protocol (its connection to a peer); DelegatingListener hands them to a
 * SessionController.
 */
abstract class ProtocolEvents
   {
   /** A log message with its priority. */
   public abstract void onLog(int priority, String message);

   /** A line of text from a peer host and port, with an id. */
   public abstract void onLine(String host, int port, String text, String id);

   /** Bytes received from the peer. */
   public abstract void onData(byte[] data, boolean isText);

   /** An error with its code. */
   public abstract void onError(int code, String message);

   /** The connection state changed: 1 connected, 0 disconnected. */
   public abstract void onStateChange(int state, String description);

   /** The protocol was reset. */
   public abstract void onReset();

   /** Raw text. */
   public abstract void onText(String text);

   /** A frame of bytes with its descriptions and flags. */
   public abstract void onFrame(byte[] data, String presence, String keyInfo, String dataInfo, boolean[] flags);
   }
