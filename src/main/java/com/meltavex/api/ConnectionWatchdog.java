package com.meltavex.api;

import com.meltavex.base.LoginScreen;

/**
 * Keeps the chat poller running between login and logout: starts it, restarts it when it
 * gives up after an error (reconnect), and once a minute replaces a poller whose connection has
 * hung for five minutes (the poller touches the watchdog on every connection it opens).
 */
public final class ConnectionWatchdog extends Thread {
   private CometPoller poller;
   long lastTouch = System.currentTimeMillis();

   ConnectionWatchdog() {
      start();
   }

   /** Starts a poller for the logged-in user unless one is running. */
   synchronized void startPoller() {
      if (poller == null || CometPoller.isStopped(poller)) {
         lastTouch = System.currentTimeMillis();
         poller = CometPoller.create(LoginScreen.userId, LoginScreen.authToken);
      }
   }

   synchronized void stopPoller() {
      if (poller != null) {
         poller.reset();
         poller = null;
      }
   }

   /** The running poller, for SendListThread. */
   synchronized CometPoller getPoller() {
      return poller;
   }

   /** Called by a poller that stopped after an error. */
   static void reconnect() {
      ConnectionWatchdog watchdog = RequestManager.watchdog;
      if (watchdog != null) {
         watchdog.startPoller();
      }
   }

   public void run() {
      do {
         try {
            Thread.sleep(60000);
         } catch (InterruptedException e) {
         }
         synchronized (this) {
            if (RequestManager.watchdog == this && poller != null && !CometPoller.isStopped(poller)
                  && !poller.polling && System.currentTimeMillis() - lastTouch > 300000L) {
               poller.requestStop();
               poller = null;
               startPoller();
            }
         }
      } while (RequestManager.watchdog == this);
   }
}
