/*
 * Shows a help list whose rows open a feedback URL or a NoticePage with traffic figures or fixed
 * help text. The page that built the menu is kept and restored by goBack. onDragEnd also watches
 * releases in the bottom left corner, counting them in a static counter shared by every instance,
 * to turn GameCanvas.debugMode on, and while debug mode is on it uses the release position to turn
 * it off or show the log.
 */
package com.meltavex.ui;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;
import com.meltavex.base.Renren;
import com.meltavex.api.RequestManager;

/**
 * Help list with six entries. The order the constructor adds them fixes the selectedIndex values 0
 * to 5 that onSelect switches on, so reordering items means renumbering the cases.
 */
public final class HelpMenu extends ListPage
{
    /* The parent page. */
    private ListPage parentPage;

    /**
     * Constructor.
     */
    public HelpMenu(ListPage parent)
    {
        // Kept only so goBack can put this page back as the current screen.
        parentPage = parent;

        // Set page title.
        setTextStrip("帮助");

        // Add list items.
        ListItem item;

        // Each row is built the same way: a text item with a null icon is appended and itemCount
        // raised by one, so itemCount stays equal to the number of rows.
        item = new ListItem();
        item.setIconItem("意见反馈", null);
        menuItems.addElement(item);
        itemCount++;

        item = new ListItem();
        item.setIconItem("流量统计", null);
        menuItems.addElement(item);
        itemCount++;

        item = new ListItem();
        item.setIconItem("流量说明", null);
        menuItems.addElement(item);
        itemCount++;

        item = new ListItem();
        item.setIconItem("登录说明", null);
        menuItems.addElement(item);
        itemCount++;

        item = new ListItem();
        item.setIconItem("常见问题解答(FAQ)", null);
        menuItems.addElement(item);
        itemCount++;

        item = new ListItem();
        item.setIconItem("关于", null);
        menuItems.addElement(item);
        itemCount++;
    }

    /**
     * Restores the stored parent rather than building a new page.
     */
    public final void goBack()
    {
        GameCanvas.currentScreen = parentPage;
    }

    public final void onSelect()
    {
        switch (selectedIndex)
        {
            case 0: // Feedback.
                // Opens a URL built from the session key, the platform name with the model in
                // brackets, and the version; the current screen is left unchanged here.
                GameCanvas.openUrl("http://m.sns.example/help/guestbook.do?sid=" +
                    LoginScreen.sessionKey +
                    "&mode=" + platformName + "(" + LoginScreen.model + ")" +
                    "&ver=" + LoginScreen.version +
                    "&stage=client");
                
                break;

            case 1: // Traffic.
                // Byte counts since the last save of the stats. They are added to Renren.currentTraffic
                // to give the current month's total.
                int sessionBytes = RequestManager.bytesSent + RequestManager.bytesReceived;
                StringBuffer sb = new StringBuffer();
                // Integer division truncates to whole KB. For example, currentTraffic 2048 plus 1536
                // session bytes gives 3584 / 1024 = 3 KB.
                sb.append("当月流量：" + ((Renren.currentTraffic + sessionBytes) / 1024) + "KB").append(" \n");
                // Last month uses only the saved total with no session bytes added, and truncates
                // the same way, so 1023 bytes shows as 0KB.
                sb.append("上月流量：" + (Renren.previousTraffic / 1024) + "KB");

                // Each notice page gets this menu as its first argument and a title matching the
                // selected row.
                GameCanvas.currentScreen = new NoticePage(this, "流量统计", sb.toString());
                break;

            case 2: // Traffic info.
                GameCanvas.currentScreen = new NoticePage(this, "流量说明",
                    "　　人人手机客户端通过无线互联网络登录人人网，浏览和发布相关信息。客户端的使用是完全免费的，其它费用主要来自上网数据流量费。上网数据流量费根据客户手机上网的流量来计算，每个省资费标准不一样，具体情况可以致电当地运营商，建议使用流量包月服务。");
                break;
                
            case 3: // Login info.
                GameCanvas.currentScreen = new NoticePage(this, "登录说明",
                    "　　人人手机客户端是由人人网（www.sns.example）推出的手机软件，人人已注册用户直接输入帐号和密码即可登录；非人人用户，通过[选项]菜单即可“免费注册”成为人人网用户。");
                break;

            case 4: // FAQ
                GameCanvas.currentScreen = new NoticePage(this, "常见问题解答(FAQ)",
                    "Q:人人手机客户端要收费吗？\n" +
                    "A:客户端的下载和使用是完全免费的。\n\n" +
                    "Q:联通用户接入点如何设置：\n" +
                    "A:联通2G手机接入点设置：" +
                    "连接名称：联通2G手机上网，" +
                    "接入点： uniwap，" +
                    "代理服务器地址为： 10.0.0.172，" +
                    "端口： 80。" +
                    "联通3G手机接入点设置： " +
                    "连接名称：联通3G手机上网，" +
                    "接入点： 3gwap，" +
                    "代理服务器地址为： 10.0.0.172，" +
                    "端口： 80。\n\n" +
                    "Q:移动用户接入点如何设置：\n" +
                    "A:CMWAP和CMNET是移动提供的两种GPRS的接入方式，中国移动CMWAP接入也叫“移动梦网”，因为是使用代理接入互联网的方式，所以速度相比CMNET要慢些。并不是所有品牌的卡都支持CMNET的接入方式，详细可咨询当地运营商。\n\n" +
                    "Q:登录界面的“使用代理”有什么作用?\nA:因为地区网络差异，移动用户在使用移动梦网（CMWAP）如果出现不能登录的情况，勾选“使用代理”后再尝试登录，使用CMNET或WIFI的用户，不用勾选这个选项。\n\n" +
                    "Q:提示“安全设置不允许进行网络访问！”是怎么回事?\nA:客户端在访问网络时，手机系统出于安全考虑会询问您“是否允许应用程序使用网络收发数据”，如果您不小心选择了“否”，手机人人将不能访问网络，再次发生网络请求时，有些手机系统将不再提示用户，这时您只能通过重启程序，在下次询问时选“是”。\n\n" +
                    "Q：为什么上传照片时提示“连接服务器失败”？\n" +
                    "A：一种情况是有可能您当时的网络服务出现中断，可以稍后再试；\n" +
                    "另一种情况是由于您的手机采用了cmwap方式接入网络，而照片的大小过大，造成上传失败。建议采用cmnet方式接入网络。");

                break;

            case 5:
                // The about text is read from LoginScreen at the moment the row is chosen.
                GameCanvas.currentScreen = new NoticePage(this, "关于", LoginScreen.aboutText);
                break;
        }
    }

    /**
     * Static, so the count is shared by all HelpMenu instances and persists when the menu is left
     * and reopened.
     */
    private static int tapCount = 0;

    protected final void onDragEnd(int x, int y)
    {
        // The debug check runs before the tap counter, so the release that turns debug mode on
        // does not also show the log; while debug mode is on, corner taps show the log and still
        // count.
        if (GameCanvas.debugMode)
        {
            // While debug mode is on, a release with y below screenCenterY turns it off. Any other
            // release shows the log.
            if (y < screenCenterY)
            {
                GameCanvas.debugMode = false;
                GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "Debug mode was closed...");
            }
            else
            {
                // The log is shown in an InputForm that receives the current screen, and it is
                // shown through the midlet rather than through GameCanvas.currentScreen.
                InputForm log = new InputForm("Debug", GameCanvas.currentScreen);
                log.setupText("", GameCanvas.getLog(), 10000, 0);
                GameCanvas.midlet.setScreen(log);
            }
        }

        // Five taps in the bottom left corner turn debug mode on.
        if (x < 50 && y > screenHeight - 50)
        {
        	// Only releases with x below 50 and y within 50 pixels of the bottom count; on a 240
        	// pixel high screen that means y from 191 up.
        	tapCount++;
        	
        	// The counter is reset after the fifth tap, so a sixth corner tap starts a new count
        	// rather than reaching 6.
        	if (tapCount == 5)
        	{
	            GameCanvas.debugMode = true;
	            GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "Debug mode is opening...");
	            tapCount = 0;
        	}
        }
        else
        {
        	// Any release outside the corner resets the count, so the five taps must come in a
        	// row.
        	tapCount = 0;
        }

        // Called last, so normal list handling runs for every release, including the ones used for
        // debug mode.
        super.onDragEnd(x, y);
    }
}
