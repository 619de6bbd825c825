import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
   public static boolean enabled;

   public static boolean isEnabled() {
      return enabled;
   }

   public static boolean send(String number, String text) {
      MessageConnection connection = null;

      boolean result;
      try {
         connection = (MessageConnection)Connector.open("sms://" + number);
         TextMessage message = (TextMessage)connection.newMessage("text");
         message.setPayloadText(text);
         connection.send(message);
         result = true;
      } catch (Exception e) {
         result = false;
      } finally {
         if (connection != null) {
            try {
               connection.close();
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
