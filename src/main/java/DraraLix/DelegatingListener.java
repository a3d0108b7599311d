package DraraLix;

/**
 * Every callback is passed straight to one SessionController method, with no filtering and no
 * change to the arguments.
 */
class DelegatingListener extends ProtocolEvents
   {
   /**
    * Set by the constructor.
    */
   private SessionController target;

   DelegatingListener(SessionController target)
      {
      this.target = target;
      }

   @Override
   public void b(int stateChange, String clientAddress)
      {
      target.logMessage(stateChange, clientAddress);
      }

   @Override
   public void a(String remoteUser, int stateChange, String url, String sessionID)
      {
      // The session ID is dropped; only the user, the state and the URL reach the target.
      target.logEntry(remoteUser, stateChange, url);
      }

   @Override
   public void a(byte[] b, boolean isText)
      {
      target.sendBytes(b, isText);
      }

   @Override
   public void c(int err, String errmessage)
      {
      target.logError(err, errmessage);
      }

   @Override
   public void a(int stateChange, String clientID)
      {
      target.logLine(stateChange, clientID);
      }

   @Override
   public void l()
      {
      target.onReset();
      }

   @Override
   public void b_(String mess)
      {
      target.logRaw(mess);
      }

   @Override
   public void a(byte[] b, String inBlockArray, String asCurrTime, String outHex64,

                 boolean[] chresultBoolArray)
      {
      target.sendFrame(b, inBlockArray, asCurrTime, outHex64, chresultBoolArray);
      }
   }
