import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
   /**
    * Only reported by isEnabled; send does not check it.
    */
   public static boolean enabled;

   public static boolean isEnabled() {
      return enabled;
   }

   public static boolean send(String number, String text) {
      MessageConnection connection = null;

      boolean result;
      try {
         TextMessage message;
         (message = (TextMessage)(connection = (MessageConnection)Connector.open(new StringBuffer().append("sms://").append(number).toString())).newMessage("text")).setPayloadText(text);
         connection.send(message);
         result = true;
      } catch (Exception e) {
         result = false;
      } finally {
         if (connection != null) {
            try {
               ((Connection)connection).close();
            } catch (Exception e) {
               ;
            }
         }

      }

      return result;
   }

   static {
      enabled = false;
   }
}
