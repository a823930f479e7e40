/*
 * A form for writing a site message. Its send command checks that subject and body are not blank,
 * submits a sendMessage request with URL-encoded fields and returns to the game canvas without
 * waiting. The reply arrives later through onResponse, which matches the request and shows a
 * success or failure dialog.
 */
package com.meltavex.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.GameLoop;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;
import com.meltavex.api.ApiClient;
import com.meltavex.api.Request;
import com.meltavex.api.RequestManager;
import com.meltavex.api.ResponseCallback;
import com.meltavex.core.json.JsonException;
import com.meltavex.core.json.JsonObject;
import com.meltavex.core.json.JsonValue;
import com.meltavex.core.util.TextUtil;

public final class SiteMessageForm extends Form implements ResponseCallback, CommandListener {
	private Command sendCommand = new Command("发送", Command.OK, 1);
	private Command cancelCommand = new Command("取消", Command.CANCEL, 2);
	private TextField subjectField = null, bodyField = null;
	private Request request;
	private String recipientIds;

	/**
	 * recipients is placed into to_ids as given, without URL encoding.
	 */
	public SiteMessageForm(String recipients, ListPage prevPage) {
		super("写站内信");

		recipientIds = recipients;
		subjectField = new TextField("主题：", "", 50, TextField.ANY);
		bodyField = new TextField("正文：", "", 10000, TextField.ANY);
		append(subjectField);
		append(bodyField);

		addCommand(sendCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Both commands end on the game canvas. Send gets there only after both fields pass the
	 * checks, and a blank field shows an alert before returning to this form.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == sendCommand) {
			String subject = subjectField.getString().trim();
			String body = bodyField.getString().trim();

			Alert alert;
			if (subject == null || subject.equals("")) {
				alert = new Alert("信息提示", "请输入主题", null, AlertType.INFO);
				GameCanvas.midlet.display.setCurrent(alert, this);
				return;
			}
			if (body == null || body.equals("")) {
				alert = new Alert("信息提示", "请输入正文", null, AlertType.INFO);
				GameCanvas.midlet.display.setCurrent(alert, this);
				return;
			}

			// r_id and s_id are sent empty. Only the subject and body are URL-encoded.
			request = new Request(LoginScreen.restServerUrl, LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.sendMessage&r_id="
					+ "&s_id=" + "&to_ids=" + recipientIds + "&title=" + TextUtil.urlEncode(subject) + "&content=" + TextUtil.urlEncode(body));
			request.setListener(this);
			RequestManager.submit(request, Request.MODE_CROP_SMALL);

			// go back
			GameCanvas.midlet.setScreen(GameLoop.canvas);
		} else
			GameCanvas.midlet.setScreen(GameLoop.canvas);
	}

	/**
	 * Returns false for any request other than the one this form sent last, and true for its own
	 * request whatever the status.
	 */
	public final boolean onResponse(Request req, int status, String result, Image image) {
		if (req != this.request)
			return false;

		switch (status) {
		// Only status 1 is parsed. Any other status shows nothing.
		case 1:
			JsonValue value;
			if ((value = JsonValue.parse(result)) != null && value instanceof JsonObject) {
				try {
					JsonObject data = (JsonObject) value;
					// A dialog appears only when checkResponseError returns true. A result of 1
					// means the message was sent, and any other value means it failed.
					if (ApiClient.checkResponseError(data)) {
						if (data.getLong("result") == 1L)
							GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "站内信已发送^^");
						else
							GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "站内信发送失败^^");
					}
				} catch (JsonException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		return true;
	}
}
