package com.meltavex.base;

import javax.microedition.lcdui.Font;

public interface UiStrings {
   /**
    * Face 0, style 0 and size 8 are the system face, plain style and small size.
    */
   public static final Font font = Font.getFont(0, 0, 8);
   
   public static final String[] guestMenuItems = initGuestMenuItems();
   public static final String[] mainMenuLabels = { "改状态", "拍照上传", "本地上传", "发表日志", "检查新版本", "帮助", "切换用户", "退出" };
   public static final String[] friendMenuItems = initFriendMenuItems();
   public static final String[] sessionMenuLabels = { "结束当前会话", "关闭全部会话" };
   
   public static final boolean emoticonsLoaded = initEmoticons();
   
   
   public static String[] initGuestMenuItems() {
      // Sizes 0 and 16 are medium and large. These two calls only request the fonts; their results
      // are not kept.
      Font.getFont(0, 0, 0);
      Font.getFont(0, 0, 16);
      return new String[] { "免费注册", "帮助", "退出" };
   }   
   
   public static String[] initFriendMenuItems() {
      final String[] newFriendMenuLabels = new String[1]; 
      newFriendMenuLabels[0] = "查看全部好友";
      return new String[] {"改状态", "拍照上传", "本地上传", "发表日志" };
   }
   
   public static boolean initEmoticons() {
      final String[] s = {
            ":-O", "/撇嘴", "/色", ":'(", ":~(", "/尴尬", "/怒", ":P", "/谄笑",
            ":)", ":(", "/酷", "/生病", "/吐", "/偷笑", "/吻", "/舔", "/淘气", ":D", 
            "/可爱", "/口水", "/囧", ":S", "/闭嘴", "/饿", "/困", "/惊恐", "/汗", "/憨笑",
            "/大兵", "/思考", "/疑问", "/OK", "/No", "/强", "/弱", "/赞", "/鄙视",
            "/握手", "/再见", "/叹气", "/敲打", "/吃饭", "/电话", "/献花", "/加油", 
            "/猪头", "/猫咪" 
      };
      return true;
   }
}
