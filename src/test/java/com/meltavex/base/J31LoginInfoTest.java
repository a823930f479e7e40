/*
 * Checks what the client reports to the server once logged in. A first manual login with
 * auto-login ticked stores the cell id, version, origin and an XML device description for alice. A
 * second start then logs in automatically and reports the login fields again, but not the device
 * description. Both tests share one run in name order, so the second relies on the login the first
 * saved. Each start passes "--rms file".
 */
package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.ui.InputForm;

/** J31: the login and device information sent once the home feed has loaded. One run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J31LoginInfoTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start("--rms", "file");
   }

   @Test
   public void a_theFirstLoginSendsLoginAndDeviceInfo() {
      waitScreen(LoginScreen.class);
      press(RIGHT_SOFT);
      form("alice", "alice123");
      ((InputForm) current()).optionGroup.setSelectedIndex(0, true); // 自动登录
      command("登录");
      Map<String, String> info = server.user("alice").info;
      waitFor("the device info", () -> info.containsKey("device_info") && info.containsKey("cellid"));
      assertEquals("0", info.get("cellid"));
      assertEquals("1.0.0.20091201", info.get("ver"));
      assertEquals("0", info.get("from"));
      String device = info.get("device_info");
      assertTrue(device, device.startsWith("<deviceinfo><platform_type>j2me</platform_type><version>1.0.0</version>"));
      assertTrue(device, device.contains("<fs_support>1</fs_support>") && device.contains("<take_picture_support>1</take_picture_support>"));
   }

   @Test
   public void b_anAutoLoginSendsTheLoginInfoOnly() throws Exception {
      Map<String, String> info = server.user("alice").info;
      // Cleared first, so the keys waited for below can only come from the restart's automatic
      // login and not from the earlier manual one.
      info.clear();
      String shown = nextStart("--rms", "file");
      assertTrue(shown, shown.startsWith("StatusFeedScreen | 新鲜事 | [你正在做什么？"));
      waitFor("the login info", () -> info.containsKey("cellid"));
      assertTrue(info.containsKey("login_time"));
      assertFalse(info.toString(), info.containsKey("device_info"));
   }
}
