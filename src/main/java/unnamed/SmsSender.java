/*
 * Sends one text message on a new thread through the Wireless Messaging API. The success callback
 * runs after send returns; any Throwable, including a failed open or an exception from the success
 * callback itself, runs the failure callback instead. The connection is closed in finally either
 * way, and both callbacks run on the worker thread, not the caller's.
 */
package unnamed;

import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public class SmsSender implements Runnable {
   private String address;
   private String message;
   private Action successCallback;
   private Action failureCallback;

   public SmsSender(String msg, String addr, Action success, Action failure) {
      this.message = msg;
      this.address = addr;
      this.successCallback = success;
      this.failureCallback = failure;
   }

   public void start() {
      (new Thread(this)).start();
   }

   public void run() {
      String url = "sms://" + this.address;
      MessageConnection conn = null;

      try {
         conn = (MessageConnection) Connector.open(url);
         TextMessage msg = (TextMessage)conn.newMessage("text");
         msg.setAddress(url);
         msg.setPayloadText(this.message);
         conn.send(msg);
         if(this.successCallback != null) {
            this.successCallback.perform();
         }
      } catch (Throwable e) {
         if(this.failureCallback != null) {
            this.failureCallback.perform();
         }
      } finally {
         try {
            if(conn != null) {
               conn.close();
            }
         } catch (IOException ignored) {
            ;
         }

      }

   }

   public static void send(String msg, String addr, Action success, Action failure) {
      (new SmsSender(msg, addr, success, failure)).start();
   }
}
