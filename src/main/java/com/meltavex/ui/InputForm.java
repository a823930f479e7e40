/*
 * One Form reused for several input dialogs: each setup method appends its own items, sets mode
 * and registers the commands, so exactly one setup call should follow construction. commandAction
 * validates according to mode, then calls owner.onFormConfirm, which reads the values from the
 * public fields. Cancel returns to the game canvas and calls owner.onFormCancel. For the server
 * settings the restore command writes default addresses straight into LoginScreen's static fields.
 */
package com.meltavex.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.GameLoop;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;

public final class InputForm extends Form
implements CommandListener {

    /**
     * Several setups replace sendCommand with a differently labelled one before adding it;
     * commandAction compares against the current field, so it matches whichever one was added.
     * restoreCommand is created only by setupServerConfig.
     */
    private Command sendCommand = new Command("确定", Command.OK, 1),
            cancelCommand = new Command("取消", Command.CANCEL, 2),
            restoreCommand;

    private ListPage owner;

    /**
     * Set by each setup method (0 setupText, 1 setupReply, 2 setupChat, 3 setupLogin, 4
     * setupComment, 5 setupServerConfig) and used by commandAction to choose the validation.
     */
    public int mode;

    public TextField inputField;
    public TextField passwordField;
    public TextField imIpField;
    public ChoiceGroup optionGroup;

    private StringItem hintItem;

    public InputForm(String title, ListPage page) {
        super(title);
        owner = page;
    }

    /**
     * Type 1 shows a fixed label and leaves optionGroup null; any other type shows it as a
     * checkbox the owner can read through optionGroup.
     */
    public final void setupReply(int type) {
        mode = 1;
        inputField = new TextField(null, null, 500, TextField.ANY);
        append(inputField);
        
        if(type == 1) {
            hintItem = new StringItem("", "悄悄话");
            append(hintItem);
        } else {
            String[] infoLabel = {"悄悄话"};
            optionGroup = new ChoiceGroup(null, Choice.MULTIPLE, infoLabel, null);
            append(optionGroup);
        }
        // The replacement must happen before addCommand so the identity check in commandAction
        // sees the command actually on screen.
        sendCommand = new Command("发送", Command.OK, 1);
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public final void setupText(String title, String text, int size, int constraints) {
        mode = 0;
        inputField = new TextField(title, text, size, constraints);
        append(inputField);
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public final void setupChat(String name, String content, int size, int constraints) {
        mode = 2;
        // The field has no label and a fixed length of 100.
        inputField = new TextField(null, content, 100, constraints);
        append(inputField);
        sendCommand = new Command("发送", Command.OK, 1);
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * autoLogin sets the initial check states in label order (index 0 auto login, index 1 use
     * proxy); per MIDP, setSelectedFlags rejects an array shorter than the two choices.
     */
    public final void setupLogin(String id, String pwd, boolean[] autoLogin) {
        mode = 3;
        inputField = new TextField("帐号：", id, 30, TextField.ANY);
        passwordField = new TextField("密码：", pwd, 30, TextField.ANY|TextField.PASSWORD);
        String[] infoLabel = {"自动登录", "使用代理"};
        optionGroup = new ChoiceGroup(null, Choice.MULTIPLE, infoLabel, null);
        optionGroup.setSelectedFlags(autoLogin);
        sendCommand = new Command("登录", Command.OK, 1);
        append(inputField);
        append(passwordField);
        append(optionGroup);
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * The three fields are prefilled from LoginScreen's static addresses, with inputField and
     * passwordField reused for URLs. Confirming here only calls owner.onFormConfirm, so copying
     * the edited values back is up to the owner.
     */
    public final void setupServerConfig() {
        mode = 5;
        inputField = new TextField("LoginUrl：", LoginScreen.loginUrl, 100, TextField.ANY);
        passwordField = new TextField("ApiUrl：", LoginScreen.restServerUrl, 100, TextField.ANY);
        imIpField = new TextField("ImIp：", LoginScreen.talkUrl, 100, TextField.ANY);
        restoreCommand = new Command("恢复默认", Command.ITEM, 3);
        append(inputField);
        append(passwordField);
        append(imIpField);
        addCommand(sendCommand);
        addCommand(cancelCommand);
        addCommand(restoreCommand);
        setCommandListener(this);
    }

    /**
     * The permission popup offers a single choice, so its selected index is always 0.
     */
    public final void setupComment() {
        mode = 4;
        inputField = new TextField("添加评论：", "", 500, TextField.ANY);
        
        String[] perm = {"所有人"};
        optionGroup = new ChoiceGroup("浏览权限：", Choice.POPUP, perm, null);
        append(inputField);
        append(optionGroup);
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * In modes 0 to 3 an empty or whitespace-only field raises an alert over this form and
     * returns, leaving it open; modes 4 and 5 confirm without checks. onFormConfirm runs before
     * the screen switch, while the fields still hold the input.
     */
    public final void commandAction(Command cmd, Displayable c) {
        if(cmd == sendCommand) {
            if(mode == 3) {
                if(inputField.getString().equals("") || inputField.getString().trim().equals("")) {
                    Alert alert = new Alert("信息提示", "帐号不能为空...", null, AlertType.INFO);
                    GameCanvas.midlet.display.setCurrent(alert, this);
                    return;
                }
                // The password gets the same whitespace-only check as the account field.
                if(passwordField.getString().equals("") || passwordField.getString().trim().equals("")) {
                    Alert alert = new Alert("信息提示", "密码不能为空...", null, AlertType.INFO);
                    GameCanvas.midlet.display.setCurrent(alert, this);
                    return;
                }

                owner.onFormConfirm();
                GameCanvas.midlet.setScreen(GameLoop.canvas);

            } else if(mode == 1) {
                if(inputField.getString().equals("") || inputField.getString().trim().equals("")) {
                    Alert alert = new Alert("信息提示", "内容不能为空...", null, AlertType.INFO);
                    GameCanvas.midlet.display.setCurrent(alert, this);
                    return;
                }
                owner.onFormConfirm();
                GameCanvas.midlet.setScreen(GameLoop.canvas);

            } else if(mode == 2) {
                if(inputField.getString().equals("") || inputField.getString().trim().equals("")) {
                    Alert alert = new Alert("信息提示", "聊天内容不能为空...", null, AlertType.INFO);
                    GameCanvas.midlet.display.setCurrent(alert, this);
                    return;
                }
                owner.onFormConfirm();
                GameCanvas.midlet.setScreen(GameLoop.canvas);

            } else if(mode == 0) {
                if(inputField.getString().equals("") || inputField.getString().trim().equals("")) {
                    Alert alert = new Alert("信息提示", "内容不能为空...", null, AlertType.INFO);
                    GameCanvas.midlet.display.setCurrent(alert, this);
                    return;
                }
                owner.onFormConfirm();
                GameCanvas.midlet.setScreen(GameLoop.canvas);
            } else if(mode == 5) {

                owner.onFormConfirm();
                GameCanvas.midlet.setScreen(GameLoop.canvas);
            } else if(mode == 4) {

                owner.onFormConfirm();
                GameCanvas.midlet.setScreen(GameLoop.canvas);
            }
        } else if(cmd == cancelCommand) {
            // 取消
            GameCanvas.midlet.setScreen(GameLoop.canvas);
            // Unlike confirm, cancel switches to the canvas first and notifies the owner
            // afterwards.
            owner.onFormCancel();
        } else if(cmd == restoreCommand) {
            // 恢复
            LoginScreen.loginUrl = "http://login.api.social.example/CL.do";
            // The defaults are written into LoginScreen immediately, before any confirm, and the
            // three fields are then refreshed to show them.
            LoginScreen.restServerUrl = "http://m1.api.social.example/restserver.do";
            LoginScreen.talkUrl = "http://m.talk.social.example";

            inputField.setString(LoginScreen.loginUrl);
            passwordField.setString(LoginScreen.restServerUrl);
            imIpField.setString(LoginScreen.talkUrl);
        }
    }

}
