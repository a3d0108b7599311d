/*
 * Forwards each log call to the target when it is a LogWriter; otherwise every message is dropped.
 */
package DraraLix;

class DelegatingLog extends LogBase {
   private LogWriter logger;

   public DelegatingLog(Object target, Object lock) {
      super(target, lock);
      if (target instanceof LogWriter) {
         this.logger = (LogWriter)target;
      }

   }

   @Override
   public void log(int level, String message) {
      if (this.logger != null) {
         this.logger.log(level, message);
      }

   }
}
