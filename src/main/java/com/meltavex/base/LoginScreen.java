/*
 * Login screen that, on construction, reads device and app properties, picks one of two REST
 * server addresses at random, restores the saved account record, and then either starts auto-login
 * or shows the guest menu. The static fields hold the account, session and server settings that
 * other screens read. The account record is a UTF user name, a UTF password and two booleans
 * (remember, proxy). The constructor reads it and onFormConfirm writes it in that same order, so
 * both must change together. onBackPressed, onDragEnd and key 5 open the login form, whose
 * confirmation lands in onFormConfirm.
 */
package com.meltavex.base;

import com.meltavex.api.ApiClient;
import com.meltavex.api.RequestManager;
import com.meltavex.core.storage.RecordStoreUtil;
import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.HelpMenu;
import com.meltavex.ui.InputForm;
import com.meltavex.ui.ScrollMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 登录页面。展示品牌图标、登录表单入口，
 * 以及服务器地址配置（调试模式）。
 */
public final class LoginScreen extends ListPage {

    /** 是否记住账号 */
    public static boolean rememberAccount = true;

    public static boolean loggingIn = false;

    /** 登录图标绘制起始坐标 */
    private int loginIconX;
    /**
     * Both icon coordinates are computed once in the constructor from the screen and icon sizes,
     * and paintList uses them.
     */
    private int loginIconY;

    /** 登录服务器地址 */
    public static String loginUrl = "http://login.api.sns.example/CL.do";

    /** REST API 服务器地址 */
    public static String restServerUrl = "http://m1.api.sns.example/restserver.do";

    /** 当前选用的服务器索引（0 或 1） */
    public static int serverIndex = 0;

    /** 聊天服务器地址 */
    public static String talkUrl = "http://m.talk.sns.example";

    /** 当前登录用户名 */
    public static String userName = "";

    /** 当前登录用户 id（登录成功时写入） */
    public static String userId = "";

    public static String sessionKey = "";

    /** 当前登录密码 */
    public static String password = "";

    public static String deviceKey = "";

    /**
     * The message and feed screens make their first data request only once this is non-empty;
     * clearAccount resets it to empty.
     */
    public static String sessionParams = "";

    public static String signKey = "";

    public static String authToken = "";

    /** 机型（应用属性 Model） */
    public static String model = "";

    /** 版本号 */
    public static String version = "";

    /** 构建号 */
    public static String build = "";

    /** 是否未能读取本地保存的账号 */
    public static boolean noSavedAccount = false;

    /** 关于页面文本 */
    public static String aboutText;

    public LoginScreen() {

        if((ListPage.platformName=System.getProperty("microedition.platform"))==null) ListPage.platformName ="";

        // Assigning through this still writes the static field that every instance shares; a
        // missing or empty Model property both fall back to the same default.
        if ((this.model = GameCanvas.midlet.getAppProperty("Model")) == null
                        || this.model.equals("")) {
            this.model = "J2ME_GEN";
        }

        // nextInt can be negative, so the unsigned shift clears the sign bit and the modulo below
        // yields only 0 or 1. Example: nextInt() = -3 gives 2147483646 after >>> 1, and 2147483646
        // % 2 = 0.
        this.serverIndex = new Random(System.currentTimeMillis()).nextInt() >>> 1;
        this.serverIndex = this.serverIndex % 2;

        // Index 0 keeps the first REST host and index 1 switches to the alternate one.
        if (this.serverIndex == 0) {
            restServerUrl = "http://m1.api.sns.example/restserver.do";
        } else {
            restServerUrl = "http://m3.api.sns.example/restserver.do";
        }


        String property;
        if ((property = GameCanvas.midlet
                .getAppProperty("MIDlet-Version")) != null) this.version = property;

        if ((property = GameCanvas.midlet.getAppProperty("Build")) != null) this.build = property;

        // The two parts are joined even when a property is missing: version 1.2 with build 305
        // gives 1.2.305, while neither property gives just ".".
        this.version = this.version + "." + this.build;

        this.aboutText = "平台：\nGeneric-MIDP2.0" + "\n版本：\n"+ this.version + "\n"+"版权所有"+"\n"+"(c) 2008-" + "2009" + "  示例软件" + "\n"+"保留所有权利";

        ScrollMenu.loadFlowStats();

        try {
            byte[] data;
            if ((data = RecordStoreUtil.readRecord("account")) != null) {
                DataInputStream stream = new DataInputStream(
                        new ByteArrayInputStream(data));
                this.userName = stream.readUTF();
                this.password = stream.readUTF();
                // The remember flag is stored in rememberAccount in the same step; when it is
                // false the saved password is discarded, so the auto-login test below cannot pass.
                if (!(this.rememberAccount = stream.readBoolean())) {
                    this.password = "";
                }

                // Any failure while reading, such as a record with fewer than the four fields,
                // sets noSavedAccount in the catch below, but fields read before the failure keep
                // their values.
                RequestManager.useProxy = stream.readBoolean();

            } else {
                this.noSavedAccount = true;
            }
        } catch (Exception e) {
            this.noSavedAccount = true;
            e.printStackTrace();
        }

        this.contentEndY = ListPage.screenHeight - 27;

        // Auto-login needs a name, a password and the remember flag. The feed screen is made
        // current and pushed before checkLogin, so in this branch the login screen never becomes
        // current.
        if (this.userName.length() > 0 && this.password.length() > 0 && this.rememberAccount) {
            // 有存储的账号密码，直接走自动登录流程
            GameCanvas.currentScreen = AppManager.statusFeedScreen;
            GameCanvas.screens.push(
                    GameCanvas.currentScreen);
            this.apiClient.checkLogin();
        } else {
            // 没有存储账号，显示登录菜单
            this.setSoftKeys("菜单", "登录");
            this.setMenu(this, UiStrings.guestMenuItems);
            GameCanvas.currentScreen = this;
        }

        // Shift binds more loosely than minus, so this is (screenWidth - iconWidth) / 2: a
        // 240-pixel screen with a 100-pixel icon gives 70.
        this.loginIconX = ListPage.screenWidth
                        - ListPage.loginIcon.getWidth() >> 1;

        // On taller screens the icon sits two thirds of the way down the free height, e.g. (320 -
        // 80) * 2 / 3 = 160. On others it sits just above the bottom 27-pixel band with a 5-pixel
        // gap, e.g. 240 - 80 - 27 - 5 = 128.
        if (ListPage.screenHeight > 240) {
            this.loginIconY = (ListPage.screenHeight
                            - ListPage.loginIcon.getHeight() << 1) / 3;
        } else {
            this.loginIconY = ListPage.screenHeight
                            - ListPage.loginIcon.getHeight() - 27 - 5;
        }

    }

    /**
     * Resets the credentials, the session values and the model, version and build strings; userId,
     * the remember flag and the server URLs keep their values.
     */
    public static void clearAccount() {
        userName = "";
        sessionKey = "";
        password = "";
        authToken = "";
        model = "";
        version = "";
        build = "";
        deviceKey = "";
        sessionParams = "";
        signKey = "";
    }

    protected final void onDragEnd(int x, int y) {
        // Only a release above the bottom 27-pixel band counts, and it is routed through
        // handleKeyMove so a tap opens the same login form as key 5.
        if (y < ListPage.screenHeight - 27) {
                this.handleKeyMove(5);
        }
    }

    protected final void onBackPressed() {
        // Debug mode swaps the login form for the server configuration form. Otherwise the form is
        // prefilled with the current name and password plus the remember and proxy flags, in that
        // order.
        if (!GameCanvas.debugMode) {
            this.inputForm = new InputForm("登录", this);
            this.inputForm.setupLogin(this.userName, this.password,
                    new boolean[]{this.rememberAccount,RequestManager.useProxy});
            ListPage.openPage(this.inputForm);
        } else {
            this.inputForm = new InputForm("Debug Mode", this);
            this.inputForm.setupServerConfig();
            ListPage.openPage(this.inputForm);
        }
    }

    protected final void handleKeyMove(int key) {
        switch (key) {
            case 5 :
                this.inputForm = new InputForm("登录", this);
                this.inputForm.setupLogin(this.userName, this.password,
                                new boolean[]{this.rememberAccount, RequestManager.useProxy});
                ListPage.openPage(this.inputForm);
            default :
                break;
        }
    }

    public final void onMenuConfirm() {
        // The indices follow the order of UiStrings.guestMenuItems, and any other index does
        // nothing. The exit choice sets ApiClient.errorCode before showing its confirm dialog.
        switch (this.scrollMenu.selectedIndex) {
            case 0: // 注册
                GameCanvas.openUrl("http://m.sns.example/registermobile.do");
                return;
            case 1: // 帮助
                GameCanvas.currentScreen = new HelpMenu(this);
                return;
            case 2: // 退出
                ApiClient.errorCode = 911341;
                GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM,
                        "真的要退出手机友圈吗？");
                return;
        }
    }

    public final void onFormConfirm() {
        // Mode 3 reads the login fields, mode 5 reads three server addresses into loginUrl,
        // restServerUrl and talkUrl, and any other mode does nothing.
        if (this.inputForm.mode == 3) {
            // The feed screen becomes current before the credentials are saved and checkLogin
            // runs, matching the auto-login path in the constructor.
            GameCanvas.currentScreen =
                AppManager.statusFeedScreen;
            GameCanvas.screens.push(
                    GameCanvas.currentScreen);
            this.userName = this.inputForm.inputField.getString();
            this.password = this.inputForm.passwordField.getString();

            // Only the first two flags are read: remember and proxy, the same order setupLogin was
            // given.
            boolean[] flags = new boolean[3];
            this.inputForm.optionGroup.getSelectedFlags(flags);
            this.rememberAccount = flags[0];
            RequestManager.useProxy = flags[1];
            
            // Saving must come after the flag update above so that the record holds the chosen
            // values. A write failure is only printed, and login still proceeds.
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(this.userName);
                // The password is kept only for auto-login, that is while the account is remembered.
                dos.writeUTF(this.rememberAccount ? this.password : "");
                dos.writeBoolean(this.rememberAccount);
                dos.writeBoolean(RequestManager.useProxy);

                byte[] data = baos.toByteArray();
                baos.close();
                RecordStoreUtil.writeRecord(data, "account");

            } catch (Exception e) {
                e.printStackTrace();
            }

            this.inputForm = null;
            this.apiClient.checkLogin();
        } else if (this.inputForm.mode == 5) {
            this.loginUrl = this.inputForm.inputField.getString();
            this.restServerUrl = this.inputForm.passwordField.getString();
            this.talkUrl = this.inputForm.imIpField.getString();
        }
    }

    /**
     * 绘制登录页：白底 + Logo + 登录图标。
     */
    public final void paintList(Graphics g, int offset) {
        // The whole screen is filled white first so nothing of the previous page shows. Then the
        // logo is drawn centered at the top, and the icon at the constructor's coordinates with
        // anchor 0, which MIDP treats as top-left.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, ListPage.screenWidth, ListPage.screenHeight);

        // 在顶部画 Logo
        g.drawImage(ListPage.logoIcon, ListPage.screenCenterX, 0, Graphics.HCENTER | Graphics.TOP);
        // 画登录图标
        g.drawImage(ListPage.loginIcon, this.loginIconX, this.loginIconY, 0);
    }
}
