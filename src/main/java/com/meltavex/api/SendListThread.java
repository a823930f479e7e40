package com.meltavex.api;

import com.meltavex.base.LoginScreen;

import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends the chat lines queued by CometPoller.sendChatMessage, oldest first, as the bodies of
 * POSTs to the chat server's broadcast address for the poller's chat session. Waits while the
 * session is being set up; a 403 logs in to the chat server again. A line that fails three times
 * is dropped.
 */
public final class SendListThread extends Thread {

   public void run() {
      Vector pending = CometPoller.getPendingMessages();
      int failures = 0;
      while (!pending.isEmpty() && RequestManager.watchdog != null) {
         CometPoller poller = RequestManager.watchdog.getPoller();
         String sid = CometPoller.getSessionId();
         if (poller == null || CometPoller.isStopped(poller) || sid == null || sid.length() == 0) {
            pause(1000);
            continue;
         }
         String message = (String) pending.elementAt(0);
         int code = 0;
         HttpConnection connection = null;
         try {
            byte[] body = message.getBytes("UTF-8");
            connection = (HttpConnection) Connector.open(CometPoller.getBroadcastUrl(poller)
                  + LoginScreen.userId + "&sid=" + sid, Connector.READ_WRITE, false);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
            OutputStream os = connection.openOutputStream();
            os.write(body);
            os.close();
            RequestManager.bytesSent += body.length;
            code = connection.getResponseCode();
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            try {
               if (connection != null) {
                  connection.close();
               }
            } catch (Exception e) {
            }
         }
         if (code == HttpConnection.HTTP_OK) {
            pending.removeElementAt(0);
            failures = 0;
         } else if (code == HttpConnection.HTTP_FORBIDDEN) {
            CometPoller.triggerLogin(poller);
         } else if (++failures == 3) {
            pending.removeElementAt(0);
            failures = 0;
         } else {
            pause(5000);
         }
      }
   }

   private static void pause(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }
}
