/*
 * Message translator holding Japanese versions of four English message templates, keyed by exact
 * template text. translate returns the Japanese template for the Japanese language and the input
 * otherwise. createException hands the shared instance, along with the code, message and
 * arguments, to LocalizedErrors.
 */
package DraraLix;

import java.util.Hashtable;

public class LocalizedMessages implements MessageTranslator {
   public static LocalizedMessages instance = new LocalizedMessages();
   private Hashtable<String, String> translations = null;

   protected LocalizedMessages() {
      this.translations = new Hashtable();
      this.translations.put("The field {0} is required to have a value in order to execute {1}.", "{1} を実行するには、フィールド {0} に値が設定されている必要があります。");
      this.translations.put("The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", "操作{0}は、属性{1}のために以下のいずれかを必要とします。有効値:{2}");
      this.translations.put("The operation {0} expects a single value for the attribute {1}. More than one value was provided.", "操作{0}は、属性{1}のために1つのみの値を必要とします。1つ以上の値が指定されました。");
      this.translations.put("At least one attribute matching {0} is required to call the operation {1}.", "操作{1}を呼び出すには、{0}に一致する最低1つの属性が必要です。");
   }

   @Override
   public String translate(String language, String message) {
      String result = message;
      if (language.equals(LocalizedErrors.JAPANESE)) {
         String translated = this.translations.get(message);
         if (!OAuthUtil.isNullOrEmpty(translated)) {
            result = translated;
         }
      }

      return result;
   }

   public static ConnectorException createException(String errorCode, String message, Object... args) {
      return LocalizedErrors.createException(instance, errorCode, message, args);
   }
}
