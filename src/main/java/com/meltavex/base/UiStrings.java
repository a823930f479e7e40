/*
 * Holds shared constants that implementing classes such as GameCanvas and MainMenu use without a
 * prefix: the small system font and several menu label arrays. The fields are filled once, when
 * the interface is first initialized, partly through the static init methods below.
 */
package com.meltavex.base;

import javax.microedition.lcdui.Font;

public interface UiStrings {
   public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   
   public static final String[] guestMenuItems = initGuestMenuItems();
   public static final String[] mainMenuLabels = { "改状态", "拍照上传", "本地上传", "发表日志", "检查新版本", "帮助", "切换用户", "退出" };
   public static final String[] friendMenuItems = initFriendMenuItems();
   public static final String[] sessionMenuLabels = { "结束当前会话", "关闭全部会话" };
   
   /**
    * Fixed to true, since initEmoticons always returns true.
    */
   public static final boolean emoticonsLoaded = initEmoticons();
   
   
   public static String[] initGuestMenuItems() {
      // These two calls only request the medium and large fonts; their results are not kept.
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      // Only the small font is kept, as the font field.
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      return new String[] { "免费注册", "帮助", "退出" };
   }   
   
   public static String[] initFriendMenuItems() {
      return new String[] {"改状态", "拍照上传", "本地上传", "发表日志" };
   }
   
   public static boolean initEmoticons() {
      return true;
   }
}
