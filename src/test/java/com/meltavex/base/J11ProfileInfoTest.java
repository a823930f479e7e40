/*
 * Opens alice's profile information, then bob's through her visitors list, then hers again. It
 * checks that her row is unchanged after bob's page was loaded.
 */
package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.meltavex.ui.FreshNewsPage;
import com.meltavex.ui.RecentVisitorsForm;

/** J11: the profile information page (FreshNewsPage) of the own page and of another user's; theirs stays off the own. */
public class J11ProfileInfoTest extends HomeSteps {
   @Test
   public void profileInformationOfTheOwnPageAndAnotherUsers() throws Exception {
      start();
      // Bob's view puts him on alice's visitors list, which is how visit() reaches his page.
      act("bob", "bob123", "method=phoneclient.getProfile&uid=1001");
      home("alice", "alice123");
      open("个人信息", FreshNewsPage.class);
      assertEquals("我的个人信息", title());
      String own = rows().get(0);
      assertTrue(own, own.contains("生日：1988-03-14") && own.contains("好友：2 人") && own.contains("ID：1001"));
      back(HomePage.class);

      open("最近来访", RecentVisitorsForm.class);
      visit("李小波");
      open("个人信息", FreshNewsPage.class);
      assertEquals("李小波 的个人信息", title());
      assertTrue(rows().get(0), rows().get(0).contains("生日：1990-07-02") && rows().get(0).contains("ID：1002"));
      // Three backs retrace bob's page, the visitors list and alice's home page.
      back(HomePage.class);
      back(RecentVisitorsForm.class);
      back(HomePage.class);
      open("个人信息", FreshNewsPage.class);
      assertEquals(own, rows().get(0));
   }
}
