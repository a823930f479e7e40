package com.meltavex.api;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.LoginScreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Sends every Request over HttpConnection on worker threads: one for text calls, one for photo
 * uploads (queued), and the fallback worker for images (queued). Each answer goes to the request's
 * listener: status 1 with the body, or 0 on any failure; a failed text or upload exchange is
 * passed on once ListPage.updateTimers has timed it out. A worker that was stopped, or timed out,
 * is replaced, and the reply it still gets is passed on as a failure.
 */
public final class RequestManager {
   public static Worker textWorker;
   public static Worker uploadWorker;
   private static Worker fallbackWorker;
   public static long textRequestTime;
   public static long uploadStartTime;
   public static boolean uploading;
   /** Uploads waiting behind the one being sent. */
   public static Vector uploadQueue = new Vector();
   public static Vector priorityQueue = uploadQueue;
   public static boolean priorityMode;
   public static int bytesSent;
   public static int bytesReceived;
   /** The login form's 使用代理 box: send through the CMWAP gateway 10.0.0.172:80. */
   public static boolean useProxy;
   public static ConnectionWatchdog watchdog;
   public static ApiClient currentServer;

   private static Vector textQueue = new Vector();
   private static Vector imageQueue = new Vector();

   private RequestManager() {
   }

   public static synchronized void submit(Request request, int mode) {
      queueOf(request.kind).addElement(request);
      Worker worker = workerOf(request.kind);
      // A worker still waiting on a request that was given up is left behind.
      if (worker == null || worker.request != null && !worker.active) {
         startWorker(request.kind);
      }
   }

   private static Vector queueOf(int kind) {
      return kind == Request.TEXT ? textQueue : kind == Request.UPLOAD ? uploadQueue : imageQueue;
   }

   private static Worker workerOf(int kind) {
      return kind == Request.TEXT ? textWorker : kind == Request.UPLOAD ? uploadWorker : fallbackWorker;
   }

   private static void startWorker(int kind) {
      Worker worker = null;
      if (!queueOf(kind).isEmpty()) {
         worker = new Worker(kind);
      }
      if (kind == Request.TEXT) {
         textWorker = worker;
      } else if (kind == Request.UPLOAD) {
         uploadWorker = worker;
         uploading = worker != null;
      } else {
         fallbackWorker = worker;
      }
      if (worker != null) {
         worker.start();
      }
   }

   /** The next request for this worker, or null when it is done or was replaced. */
   private static synchronized Request next(Worker worker) {
      Vector queue = queueOf(worker.kind);
      if (workerOf(worker.kind) != worker) {
         return null;
      }
      if (queue.isEmpty()) {
         startWorker(worker.kind);
         return null;
      }
      Request request = (Request) queue.elementAt(0);
      queue.removeElementAt(0);
      worker.active = true;
      worker.request = request;
      if (worker.kind == Request.TEXT) {
         textRequestTime = System.currentTimeMillis();
      } else if (worker.kind == Request.UPLOAD) {
         uploadStartTime = System.currentTimeMillis();
      }
      return request;
   }

   /** Drops the waiting requests of this kind and the reply of the running one (as failures). */
   private static void stop(int kind) {
      Vector dropped = new Vector();
      synchronized (RequestManager.class) {
         Vector queue = queueOf(kind);
         for (int i = 0; i < queue.size(); i++) {
            dropped.addElement(queue.elementAt(i));
         }
         queue.removeAllElements();
         Worker worker = workerOf(kind);
         if (worker != null) {
            worker.active = false;
         }
         startWorker(kind);
      }
      for (int i = 0; i < dropped.size(); i++) {
         deliver((Request) dropped.elementAt(i), 0, null, null);
      }
   }

   public static void stopTextWorker() {
      stop(Request.TEXT);
   }

   public static void stopFallbackWorker() {
      stop(Request.IMAGE);
   }

   /** Gives up the running upload; the queued ones go on with a new worker. */
   public static synchronized void cancelUpload() {
      if (uploadWorker != null) {
         uploadWorker.active = false;
      }
      startWorker(Request.UPLOAD);
   }

   /** Moves the REST calls to the other of the two hosts LoginScreen picks from. */
   public static void switchServer() {
      LoginScreen.serverIndex = 1 - LoginScreen.serverIndex;
      LoginScreen.restServerUrl = LoginScreen.serverIndex == 0
            ? "http://m1.api.sns.example/restserver.do"
            : "http://m3.api.sns.example/restserver.do";
   }

   /** Starts the chat poller after login, or restarts it if it has stopped. */
   public static synchronized void startWatchdog() {
      if (watchdog == null) {
         watchdog = new ConnectionWatchdog();
      }
      watchdog.startPoller();
   }

   /** Stops the chat poller at logout. */
   public static synchronized void stopWatchdog() {
      if (watchdog != null) {
         watchdog.stopPoller();
         watchdog = null;
      }
   }

   /** Called by the poller on each connection it opens. */
   public static void touchWatchdog() {
      ConnectionWatchdog w = watchdog;
      if (w != null) {
         w.lastTouch = System.currentTimeMillis();
      }
   }

   /** Sends a chat line to peerId through the chat server. */
   public static void sendChatMessage(String peerId, String text) {
      CometPoller.sendChatMessage(peerId, text);
   }

   private static void deliver(Request request, int status, String text, Image image) {
      ResponseCallback listener = request.getListener();
      if (listener != null) {
         try {
            listener.onResponse(request, status, text, image);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * One HTTP exchange: text = POST of the form string as UTF-8, upload = POST of the multipart
    * body, image = GET. Returns the body of a 200 answer; anything else throws.
    */
   private static byte[] send(Request request) throws IOException {
      String url = request.url;
      String host = null;
      if (useProxy) {
         int start = url.indexOf("://") + 3;
         int end = url.indexOf('/', start);
         if (end < 0) {
            end = url.length();
         }
         host = url.substring(start, end);
         url = "http://10.0.0.172:80" + url.substring(end);
      }
      long time = System.currentTimeMillis();
      HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
      GameCanvas.connectTime = System.currentTimeMillis() - time;
      time = System.currentTimeMillis();
      try {
         if (host != null) {
            connection.setRequestProperty("X-Online-Host", host);
         }
         byte[] out = null;
         if (request.kind == Request.TEXT) {
            out = request.body.getBytes("UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         } else if (request.kind == Request.UPLOAD) {
            if (request.data == null) {
               throw new IOException("no upload body");
            }
            out = request.data;
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=FlPm4LpSXsE");
         }
         if (out != null) {
            connection.setRequestMethod(HttpConnection.POST);
            OutputStream os = connection.openOutputStream();
            os.write(out);
            os.close();
            bytesSent += out.length;
         } else {
            connection.setRequestMethod(HttpConnection.GET);
         }
         GameCanvas.requestTime = System.currentTimeMillis() - time;
         time = System.currentTimeMillis();
         int code = connection.getResponseCode();
         GameCanvas.responseTime = System.currentTimeMillis() - time;
         if (code != HttpConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
         }
         time = System.currentTimeMillis();
         InputStream is = connection.openInputStream();
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         int length;
         while ((length = is.read(buffer)) > 0) {
            bos.write(buffer, 0, length);
         }
         is.close();
         bytesReceived += bos.size();
         GameCanvas.receiveTime = System.currentTimeMillis() - time;
         return bos.toByteArray();
      } finally {
         connection.close();
      }
   }

   /** A worker thread; active is set while a request is under way. */
   public static final class Worker extends Thread {
      public boolean active;
      final int kind;
      Request request;

      Worker(int kind) {
         this.kind = kind;
      }

      public void run() {
         Request request;
         while ((request = next(this)) != null) {
            int status = 0;
            String text = null;
            Image image = null;
            try {
               byte[] answer = send(request);
               if (kind == Request.IMAGE) {
                  image = Image.createImage(answer, 0, answer.length);
               } else {
                  text = new String(answer, "UTF-8");
               }
               status = 1;
            } catch (Throwable e) {
               e.printStackTrace();
            }
            // A failed text or upload exchange stays the running one, as a hung one does, until
            // ListPage.updateTimers times it out or it is stopped.
            while (status == 0 && active && kind != Request.IMAGE) {
               try {
                  Thread.sleep(200);
               } catch (InterruptedException e) {
               }
            }
            if (!active) {
               // Stopped or timed out meanwhile: the reply is not wanted any more.
               status = 0;
               text = null;
               image = null;
            }
            active = false;
            deliver(request, status, text, image);
            this.request = null;
         }
      }
   }
}
