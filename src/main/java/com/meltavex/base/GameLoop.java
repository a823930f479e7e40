/*
 * Runs the tick thread that drives the current page's timers and held-key repeats and asks the
 * canvas to repaint about every 80 ms. The constructor builds the shared GameCanvas before it
 * starts the thread, so run can use GameLoop.canvas. The loop runs until running is set false,
 * which Renren.quit does.
 */
package com.meltavex.base;

public final class GameLoop extends Thread {
   public static GameCanvas canvas;
   public boolean running;
   
   public GameLoop(Renren midlet) {
      canvas = new GameCanvas(midlet);   
      this.running = true;      
      this.start();
   }

   /**
    * Each pass does one tick and then sleeps for the rest of 80 ms. A pass that took 30 ms sleeps
    * 50; one that took 80 ms or more only yields.
    */
   public final void run() {
      while ( this.running ) {
         long frameStart = System.currentTimeMillis();
         // When there is no page yet, or a dialog is up, only the dialog ticks; page timers and
         // repeats pause.
         if ( GameCanvas.currentScreen != null && !GameCanvas.dialog.visible ) {
            if ( ( GameCanvas.currentScreen.scrollMenu != null && GameCanvas.currentScreen.scrollMenu.visible ) || 
                  ( GameCanvas.currentScreen.subMenu != null && GameCanvas.currentScreen.subMenu.visible) ) {
               // An open menu takes the hold repeat instead of the page.
               GameCanvas.currentScreen.onMenuKeyHeld();               
            } else if ( GameCanvas.currentScreen.imageCarousel != null && 
                  GameCanvas.currentScreen.imageCarousel.title == null ) {
               // keyMode 8 or 16 means left or right is held down, so onSideKeyHeld repeats every
               // tick until release.
               if (GameCanvas.keyMode == 8 || GameCanvas.keyMode == 16 ) {
                  GameCanvas.currentScreen.onSideKeyHeld();                  
               } else {
                  GameCanvas.currentScreen.updateTimers();
               }
            } else {
               GameCanvas.currentScreen.updateTimers();
            }            
         } else {
            GameCanvas.dialog.tick();
         }
         if ( GameCanvas.needsRepaint ) {
            canvas.repaint();
         }
         long elapsed = System.currentTimeMillis() - frameStart;
         if ( elapsed < 80L ) {
            try {
               Thread.sleep(80L - elapsed);
            } catch ( InterruptedException ignore ) {
            }
         } else {
            Thread.yield();
         }
      }      
   }

}
