package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.ui.RecentVisitorsForm;

/**
 * J10: recent visitors (RecentVisitorsForm), made by profile views: the own list, another user's list kept apart from
 * it (issue 9 slip 3), and the cached list shown offline at the next start with one online suffix (slip 15).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J10RecentVisitorsTest extends HomeSteps {
   static final String OWN = "[1002  李小波 ", CAROL = "1003  王可乐 ";

   @BeforeClass
   public static void startProgram() throws Exception {
      start("--rms", "file");
      act("carol", "carol123", "method=phoneclient.getProfile&uid=1001");
      act("bob", "bob123", "method=phoneclient.getProfile&uid=1001");
      J20FriendListTest.chatLogin("bob", "bob123"); // bob chats
      home("alice", "alice123");
   }

   /** The visitors' names and on-line marks, newest first. */
   static String visitors() {
      return rows().toString().replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "");
   }

   @Test
   public void a_ownVisitorsComeFromProfileViews() {
      open("最近来访", RecentVisitorsForm.class);
      assertEquals("我的最近来访", title());
      assertEquals(OWN + " 在线  , " + CAROL + " 离线  ]", visitors());
   }

   @Test
   public void b_anotherUsersVisitorsStayOffTheOwnList() {
      visit("李小波");
      open("最近来访", RecentVisitorsForm.class);
      assertEquals("李小波 的最近来访", title());
      assertTrue(visitors(), visitors().startsWith("[1001  张小爱 "));
      back(HomePage.class);
      back(RecentVisitorsForm.class);
      back(HomePage.class);
      open("最近来访", RecentVisitorsForm.class);
      assertEquals(OWN + " 在线  , " + CAROL + " 离线  ]", visitors());
   }

   @Test
   public void c_cachedVisitorsShowOnceMarkedOfflineAtTheNextStart() throws Exception {
      back(HomePage.class);
      menu("退出");
      press(LEFT_SOFT);
      waitFor("the program to end", AppHarness::destroyed);
      ServerSocket gone = new ServerSocket(0);
      gone.close();
      assertEquals(OWN + " 在线  , " + CAROL + " 离线  ]", nextStart(J10RecentVisitorsTest.class, gone.getLocalPort(), "--rms", "file"));
   }

   /** issue 17 find 6: at a next start with the server up, the own page's rows show its cache until its profile is in. */
   @Test
   public void d_cachedVisitorsShowBeforeTheProfileIsIn() throws Exception {
      assertEquals("我的最近来访 " + OWN + " 在线  , " + CAROL + " 离线  ]", nextStart(ProfileUnderWay.class, server.port(), "--rms", "file"));
   }

   /** The next start's JVM: logged in again by the stored account, then the profile request gets no answer. */
   public static class ProfileUnderWay {
      public static void main(String[] args) throws Exception {
         try {
            startApp(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
            waitFor("the feed", () -> LoginScreen.userId.equals("1001") && !AppManager.statusFeedScreen.waitingForResponse);
            System.setProperty("http.proxyPort", String.valueOf(new ServerSocket(0).getLocalPort()));
            J29OfflineTest.turnTo(HomePage.class);
            open("最近来访", RecentVisitorsForm.class);
            System.out.println("SETTLED " + title() + " " + visitors());
         } finally {
            System.exit(0);
         }
      }
   }

   /** The next start's JVM, with no server to reach: the own visitors as the cache holds them. */
   public static void main(String[] args) throws Exception {
      try {
         startApp(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
         tab(HomePage.class);
         open("最近来访", RecentVisitorsForm.class);
         System.out.println("SETTLED " + visitors());
      } finally {
         System.exit(0);
      }
   }
}
