/*
 * Passes each ProtocolEvents callback on to the one SessionController given at construction. Every
 * event maps to a single target method with the same arguments, and the listener keeps no state
 * besides that target.
 */
package DraraLix;

class DelegatingListener extends ProtocolEvents
   {
   /**
    * Set by the constructor.
    */
   private SessionController target;

   /**
    * The target is stored unchecked; if it is null, every callback below throws
    * NullPointerException.
    */
   DelegatingListener(SessionController target)
      {
      this.target = target;
      }

   @Override
   public void onLog(int priority, String message)
      {
      target.logMessage(priority, message);
      }

   @Override
   public void onLine(String host, int port, String text, String id)
      {
      // The id is dropped; only the host, the port and the text reach the target.
      target.logEntry(host, port, text);
      }

   @Override
   public void onData(byte[] data, boolean isText)
      {
      target.receiveBytes(data, isText);
      }

   @Override
   public void onError(int code, String message)
      {
      target.logError(code, message);
      }

   @Override
   public void onStateChange(int state, String description)
      {
      // The numeric state and its description are handed to logLine unchanged.
      target.logLine(state, description);
      }

   @Override
   public void onReset()
      {
      target.onReset();
      }

   @Override
   public void onText(String text)
      {
      target.logRaw(text);
      }

   @Override
   public void onFrame(byte[] data, String presence, String keyInfo, String dataInfo,

                 boolean[] flags)
      {
      // The flags array is passed as the same reference, not copied.
      target.receiveFrame(data, presence, keyInfo, dataInfo, flags);
      }
   }
