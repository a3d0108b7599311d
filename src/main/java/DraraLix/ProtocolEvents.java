package DraraLix;

/**
 * Events of a Protocol (its connection to a peer); DelegatingListener hands them to a
 * SessionController.
 */
abstract class ProtocolEvents
   {
   /** A log message with its priority. */
   public abstract void b(int priority, String message);

   /** A line of text from a peer host and port, with an id. */
   public abstract void a(String host, int port, String text, String id);

   /** Bytes received from the peer. */
   public abstract void a(byte[] data, boolean isText);

   /** An error with its code. */
   public abstract void c(int code, String message);

   /** The connection state changed: 1 connected, 0 disconnected. */
   public abstract void a(int state, String description);

   /** The protocol was reset. */
   public abstract void l();

   /** Raw text. */
   public abstract void b_(String text);

   /** A frame of bytes with its descriptions and flags. */
   public abstract void a(byte[] data, String presence, String keyInfo, String dataInfo, boolean[] flags);
   }
