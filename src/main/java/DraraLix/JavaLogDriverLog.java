/*
 * Driver log that writes through java.util.logging under a logger named from the location. Each
 * message's verbosity is mapped to a Level, and logp is called with driver as source class and the
 * source name as method; open and close do nothing.
 */
package DraraLix;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

class JavaLogDriverLog extends DriverLogBase {
   private Logger logger;

   public JavaLogDriverLog(String name, String location, Vector listeners) {
      super(name, location, listeners);
      String loggerName = location.substring("JAVALOG://".length());
      if (loggerName.length() == 0) {
         loggerName = "CData";
      }

      this.logger = Logger.getLogger(loggerName);
   }

   @Override
   protected void logMessage(int verbosity, String message, boolean flush) throws Exception {
      Level level = this.toLevel(verbosity);
      // OFF is no level to log at (the logger would take it as the most severe), so the message
      // is dropped.
      if (level != Level.OFF) {
         this.logger.logp(level, "driver", this.getSourceName(), message);
      }
   }

   @Override
   protected void open() throws Exception {
   }

   @Override
   protected void close() throws Exception {
   }

   /**
    * Verbosity 0 to 5 runs from WARNING to FINEST; any other value gives OFF, which drops the
    * message.
    */
   private Level toLevel(int verbosity) {
      switch(verbosity) {
      case 0:
         return Level.WARNING;
      case 1:
         return Level.INFO;
      case 2:
         return Level.CONFIG;
      case 3:
         return Level.FINE;
      case 4:
         return Level.FINER;
      case 5:
         return Level.FINEST;
      default:
         return Level.OFF;
      }
   }
}
