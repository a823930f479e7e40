package com.meltavex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.base.HomePage;

/** J19: the address book (the stand-in PIM reads pim.contacts.file) backed up to the server; one program run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J19ContactBackupTest extends MediaSteps {
   static File book;

   @BeforeClass
   public static void startProgram() throws Exception {
      book = File.createTempFile("contacts", ".txt");
      // Set before start(), so the file is named for the whole run.
      System.setProperty("pim.contacts.file", book.getPath());
      start();
      login("alice", "alice123");
   }

   static void book(String text) throws Exception {
      // Overwrites the file whole, so each call replaces the book rather than adding to it.
      Files.write(book.toPath(), text.getBytes("UTF-8"));
   }

   /** The contacts the stand-in holds for alice, as name:number. */
   static String held() {
      StringBuilder b = new StringBuilder();
      // Every contact ends with ';', e.g. {"张三", "13800000001"} gives "张三:13800000001;"; no
      // contacts give "".
      for (String[] c : server.user("alice").contacts) b.append(c[0]).append(':').append(c[1]).append(';');
      return b.toString();
   }

   static void answered() {
      // String.valueOf turns a missing dialog into "null", so startsWith can't throw while none
      // shows.
      waitFor("the answer", () -> String.valueOf(dialogText()).startsWith("通讯簿同步成功，同步时间："));
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
   }

   @Test
   public void a_backUpThenSync() throws Exception {
      book("张三:13800000001\nLi Lei:+86 139 0000 0002\n");
      home();
      select("备份通讯簿");
      waitScreen(ContactBackupPage.class);
      select("备份通讯簿到网络");
      answered();
      assertEquals("张三:13800000001;Li Lei:+86 139 0000 0002;", held());
      press(RIGHT_SOFT);
      waitScreen(HomePage.class);
      select("通讯簿");
      waitScreen(ContactBackupPage.class);
      assertTrue(rows().get(2).startsWith("上次备份时间： " + HomePage.contactsBackupTime + " "));
      // Li Lei is dropped and 王五 added; after the sync the held list matches this book exactly.
      book("张三:13800000001\n王五:13700000003\n");
      select("同步通讯簿到网络");
      answered();
      assertEquals("张三:13800000001;王五:13700000003;", held());
   }

   @Test
   public void b_timedBackupSettings() {
      menu("定时备份设置");
      waitScreen(BackupSettingsScreen.class);
      select("每月备份");
      select("关闭定时备份");
      press(RIGHT_SOFT);
      waitScreen(ContactBackupPage.class);
      menu("定时备份设置");
      BackupSettingsScreen s = waitScreen(BackupSettingsScreen.class);
      boolean[] checked = new boolean[4];
      // Entry 0 is skipped; entries 1 to 4 are the four choices, and after picking 每月备份 then
      // 关闭定时备份 only the last stays checked.
      for (int i = 0; i < 4; i++) checked[i] = ((ListItem) s.menuItems.elementAt(i + 1)).checked;
      assertEquals("[false, false, false, true]", Arrays.toString(checked));
      assertEquals("启动定时备份", rows().get(5).trim());
      press(RIGHT_SOFT);
      waitScreen(ContactBackupPage.class);
   }

   /** Contacts without a number are left out; with none left, nothing is sent. */
   @Test
   public void c_bookWithoutNumbersSendsNothing() throws Exception {
      // A comment line, a bare name and a name with an empty number, so no contact has a number.
      book("# no numbers\nNobody\nSomeone:\n");
      select("同步通讯簿到网络");
      assertEquals("读取联系人错误，可能是设备不支持或目前手机中还没有联系人。", dialogText());
      assertEquals("张三:13800000001;王五:13700000003;", held());
   }
}
