/*
 * Collects a blog title, body and category and posts them to the REST server as a
 * phoneclient.addBlog call. The category list is fetched through phoneclient.getBlogCateInfo and
 * kept in static arrays, so later forms fill the popup at once without a request. The form is the
 * listener for both of its requests, and onResponse tells them apart by reference. Sending returns
 * the display to the game canvas before the server answers; on success a dialog is shown and a
 * DiaryPage parent reloads from page one.
 */
package com.meltavex.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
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
import com.meltavex.core.json.JsonArray;
import com.meltavex.core.json.JsonException;
import com.meltavex.core.json.JsonObject;
import com.meltavex.core.json.JsonValue;
import com.meltavex.api.ApiClient;
import com.meltavex.api.Request;
import com.meltavex.api.RequestManager;
import com.meltavex.api.ResponseCallback;
import com.meltavex.core.util.TextUtil;

/**
 * 写日志表单，包括文字输入框、日志分类下拉框。
 */
public final class BlogWriteForm extends Form 
implements ResponseCallback, CommandListener {

    private Command sendCommand = new Command("发送", Command.OK, 1);
    private Command cancelCommand = new Command("取消", Command.CANCEL, 2);
    private TextField titleField = null;
    private TextField contentField = null;
    private ChoiceGroup categoryGroup = null;

    private ListPage parentScreen;

    /**
     * Parallel arrays shared by every instance, filled by the category response: popup index i
     * maps to categoryIds[i], and index 0 is always the default category with id 0.
     */
    private static String[] categoryNames = null;
    private static long[] categoryIds = null;

    /**
     * Both requests are kept so onResponse can match a callback to its request by identity.
     */
    private Request addBlogRequest = null;
    private Request categoryRequest = null;

    public BlogWriteForm(String title, String content, ListPage parent) {
        super("写日志");
        parentScreen = parent;
        titleField = new TextField("标题：", title, 50, TextField.ANY);
        contentField = new TextField("内容：", content, 10000, TextField.ANY);
        append(titleField);
        append(contentField);
        categoryGroup = new ChoiceGroup("选择分类", ChoiceGroup.POPUP);
        // When an earlier form already loaded the categories, the popup is appended now; otherwise
        // it is appended only when categoryRequest answers, and until then the form has no
        // category item.
        if(categoryNames != null && categoryIds != null) {
            fillCategories();
        } else {
            categoryRequest = new Request(LoginScreen.restServerUrl, LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.getBlogCateInfo");
            categoryRequest.setListener(this);
            RequestManager.submit(categoryRequest, Request.MODE_CROP_SMALL);
        }
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }
    
    /**
     * Appends names in array order, so the popup's selected index is also the index into
     * categoryIds, then appends the group itself to the form.
     */
    private void fillCategories() {
        for(int i = 0 ; i < categoryNames.length; i++) {
            categoryGroup.append(categoryNames[i], null);
        }
        append(categoryGroup);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if(cmd == sendCommand) {
            String title = titleField.getString().trim();
            String content = contentField.getString().trim();
            if(title == null || title.equals("")) {
                Alert alert = new Alert("信息提示", "请输入标题", null, AlertType.INFO);
                GameCanvas.midlet.display.setCurrent(alert, this);
                return;
            }
            if(content == null || content.equals("")) {
                Alert alert = new Alert("信息提示", "请输入日志内容", null, AlertType.INFO);
                GameCanvas.midlet.display.setCurrent(alert, this);
                return;
            }
            // If categories never loaded, 0 is sent, the same id the default entry carries.
            long categoryId = 0;
            if(categoryNames != null && categoryIds != null) {
                // Works only because fillCategories appended names in array order; with 3 server
                // categories, popup index 2 maps to the second server category's cate_id.
                categoryId = categoryIds[categoryGroup.getSelectedIndex()];
            }
            // Title and content are URL-encoded before being appended to the query; cate_id goes
            // in as a plain decimal number.
            addBlogRequest = new Request(LoginScreen.restServerUrl, LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.addBlog&title=" + TextUtil.urlEncode(title) + "&content=" + TextUtil.urlEncode(content) + "&cate_id=" + categoryId);
            addBlogRequest.setListener(this);
            RequestManager.submit(addBlogRequest, Request.MODE_CROP_SMALL);
            GameCanvas.midlet.setScreen(GameLoop.canvas);
        } else {
            GameCanvas.midlet.setScreen(GameLoop.canvas);
        }
    }

    /**
     * Returns true for either of this form's two requests and false for any other. Only status 1
     * is processed; any other status, or a result that does not parse to a JSON object, is dropped
     * without a message.
     */
    public final boolean onResponse(Request request, int status, String result, Image image) {
        if(request == addBlogRequest) {
            if(status == 1) {
                JsonValue json;
                if ((json = JsonValue.parse(result)) != null && json instanceof JsonObject){
                    try{
                        JsonObject data = (JsonObject)json;
                        // A true result from ApiClient.checkResponseError is taken as a successful
                        // add.
                        if(ApiClient.checkResponseError(data)) {
                            // 添加成功
                            GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "添加日志成功^^");
                            // Only a DiaryPage parent is refreshed: the list is emptied, counters
                            // reset, fixed items re-added and the page set to 1 before
                            // loadDiaries, so the new post is fetched with the first page.
                            if(parentScreen instanceof DiaryPage) {
                                parentScreen.menuItems.removeAllElements();
                                parentScreen.itemCount = 0;
                                parentScreen.selectedIndex = 0;
                                parentScreen.addFixedItems();
                                parentScreen.pageNumber = 1;
                                ((DiaryPage)parentScreen).loadDiaries();
                            }
                        } else {
                            GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "添加日志失败:(");
                        }
                    } catch (JsonException e){
                        e.printStackTrace();
                    }
                }

            }
            return true;
        }
        if(request == categoryRequest) {
            if(status == 1) {
                JsonValue json;
                if ((json = JsonValue.parse(result)) != null && json instanceof JsonObject){
                    try{
                        JsonObject data = (JsonObject)json;
                        JsonArray categories;
                        // A missing or empty cate_info leaves the static arrays null, so the next
                        // form requests the categories again.
                        if((categories = data.getArray("cate_info")) != null && categories.size() > 0) {
                            JsonObject[] cates = new JsonObject[categories.size()];
                            categories.fill(cates);
                            // One extra slot is added for the default category: 3 server
                            // categories give arrays of length 4.
                            categoryNames = new String[cates.length + 1];
                            categoryIds = new long[cates.length + 1];
                            categoryNames[0] = "默认分类";
                            categoryIds[0] = 0;
                            for(int i = 0; i < cates.length; i++) {
                                categoryNames[i + 1] = cates[i].getString("cate_name");
                                categoryIds[i + 1] = cates[i].getLong("cate_id");
                            }
                            fillCategories();
                        }
                    } catch (JsonException e){
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }
        
}
