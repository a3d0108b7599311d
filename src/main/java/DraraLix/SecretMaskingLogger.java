/*
 * Logger that hides credentials before passing messages to a LogSink, prefixing the source with
 * SSO. Verbosity and the masking flag are copied from the sink once, at construction. log rewrites
 * the values of known credential keys in JSON- or XML-shaped text, and maskValue replaces every
 * occurrence of the one secret given through setSecret.
 */
package DraraLix;

class SecretMaskingLogger extends LogBase {
   private LogSink sink = null;
   private String secretValue = "";

   public SecretMaskingLogger(LogSink sink) {
      super(null, new Object());
      this.sink = sink;
      if (sink != null) {
         this.setVerbosity(sink.getVerbosity());
         this.setMaskingEnabled(sink.isMaskingEnabled());
      }

   }

   public void setSecret(String secret) {
      this.secretValue = secret;
   }

   @Override
   protected String maskValue(String message) {
      // The starting empty secret turns replacement off until setSecret supplies a non-empty
      // value.
      return this.secretValue.length() > 0 && this.isMaskingEnabled() ? message.replace(this.secretValue, "******") : message;
   }

   // Masks the values of known credential fields in JSON and XML payloads.
   @Override
   public void log(int level, String message, String source) {
      if (this.isMaskingEnabled()) {
         String[] keys = new String[]{"clientSecret", "accessToken", "refreshToken", "secretAccessKey", "sessionToken", "SecretAccessKey", "SessionToken"};

         for(int i = 0; i < keys.length; ++i) {
            int keyIndex;
            // Only the first occurrence of each key is masked, and only a string value, with
            // nothing but whitespace between the colon and its opening quote: "accessToken": "abc"
            // becomes "accessToken": "******", while a number value is left alone. When a key
            // appears in JSON form, its XML form is not checked.
            if (message.contains("\"" + keys[i] + "\":")) {
               String jsonKey = "\"" + keys[i] + "\":";
               keyIndex = message.indexOf(jsonKey);
               if (keyIndex >= 0) {
                  int valueStart = message.indexOf("\"", keyIndex + jsonKey.length());
                  if (valueStart >= 0 && message.substring(keyIndex + jsonKey.length(), valueStart).trim().isEmpty()) {
                     int valueEnd = message.indexOf("\"", valueStart + 1);
                     if (valueEnd >= 0) {
                        message = message.substring(0, valueStart + 1) + "******" + message.substring(valueEnd);
                     }
                  }
               }
            } else if (message.contains("<" + keys[i] + ">")) {
               // Masks the first element only, e.g. <SessionToken>x</SessionToken> becomes
               // <SessionToken>******</SessionToken>.
               String xmlTag = "<" + keys[i] + ">";
               keyIndex = message.indexOf(xmlTag);
               if (keyIndex >= 0) {
                  keyIndex += xmlTag.length();
                  int closeIndex = message.indexOf("</" + keys[i] + ">", keyIndex + 1);
                  if (closeIndex >= 0) {
                     message = message.substring(0, keyIndex) + "******" + message.substring(closeIndex);
                  }
               }
            }
         }
      }

      if (this.sink != null) {
         this.sink.log(level, message, "SSO" + source);
      }

   }
}
