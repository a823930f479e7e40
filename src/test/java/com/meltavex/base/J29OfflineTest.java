package com.meltavex.base;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;

import com.meltavex.ui.AlbumPage;
import com.meltavex.ui.DiaryPage;
import com.meltavex.ui.StatusListForm;

/**
 * J29: what the pages loaded is kept in the record stores (on file, as in the phone window) and shown at the next
 * start, which here finds no server at all.
 */
public class J29OfflineTest extends AppHarness {
   @Test
   public void pagesSeenOnlineShowAtTheNextStartWithoutServer() throws Exception {
      start("--rms", "file");
      act("alice", "alice123", "method=users.setStatus&type=1&status=阿爱的新状态");
      act("alice", "alice123", "method=phoneclient.sendMessage&s_id=&to_ids=1002&title=问候&content=你好波");
      act("bob", "bob123", "method=users.setStatus&type=1&status=波在写代码");
      logIn("bob", "bob123");
      waitFor("the feed", () -> rows().toString().contains("阿爱的新状态"));
      tab(HomePage.class);
      waitFor("the profile", () -> HomePage.ownLabels != null);
      for (Class<? extends ListPage> page : Arrays.asList(StatusListForm.class, DiaryPage.class, AlbumPage.class)) {
         select(page == StatusListForm.class ? "状态" : page == DiaryPage.class ? "日志" : "相册");
         press(FIRE);
         waitScreen(page);
         press(RIGHT_SOFT);
         waitScreen(HomePage.class);
      }
      tab(MessageScreen.class);
      waitFor("the inbox", () -> rows().toString().contains("你好波"));
      menu("退出");
      press(LEFT_SOFT);
      waitFor("the program to end", AppHarness::destroyed);

      ServerSocket free = new ServerSocket(0); // a port where nothing answers
      free.close();
      String next = nextStart(J29OfflineTest.class, free.getLocalPort(), "--rms", "file");
      assertTrue(next, next.matches("feed: \\[你正在做什么？.*阿爱的新状态.* profile: \\[波在写代码 .*李小波.* statuses: \\[.*波在写代码.*"
            + " blogs: \\[.*私密日志.* albums: \\[.*私密相册.*手机相册.* messages: \\[你好波.*"));
   }

   /**
    * The next start: the rows of each page, opened as a user opens them. With no server the requests stay under way
    * until their time-out, so the pages are read without waiting for them.
    */
   public static void main(String[] args) throws Exception {
      try {
         startApp(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
         waitFor("the feed", () -> GameCanvas.currentScreen == AppManager.statusFeedScreen);
         StringBuilder seen = new StringBuilder("feed: " + rows());
         turnTo(HomePage.class);
         seen.append(" profile: ").append(rows());
         for (String row : new String[] { "状态", "日志", "相册" }) {
            select(row);
            press(FIRE);
            waitFor("the page", () -> !(GameCanvas.currentScreen instanceof HomePage) && GameCanvas.currentScreen.itemCount > 0);
            seen.append(row.equals("状态") ? " statuses: " : row.equals("日志") ? " blogs: " : " albums: ").append(rows());
            press(RIGHT_SOFT);
            waitFor("the home page", () -> GameCanvas.currentScreen instanceof HomePage);
         }
         turnTo(MessageScreen.class);
         System.out.println("SETTLED " + seen.append(" messages: ").append(rows()));
      } finally {
         System.exit(0);
      }
   }

   /** Turns the tab strip to the right until this tab page shows. */
   static void turnTo(Class<? extends ListPage> page) {
      while (!page.isInstance(GameCanvas.currentScreen)) {
         press(RIGHT);
         waitFor("the tab strip", () -> get(com.meltavex.ui.ImageCarousel.class, "scrollingLeft").equals(false));
      }
   }
}
