/*
 * Builds form-encoded REST calls for a mobile social client and routes each server reply back
 * through a single callback. Each public method assembles a parameter string, usually
 * LoginScreen.sessionParams plus a method name and arguments, stores a new Request in a field kept
 * for that call kind, registers this object as listener and submits it to RequestManager. When a
 * reply arrives, onResponse compares the Request by identity with those fields, parses the JSON,
 * screens it with checkResponseError, and writes results into the ListPage given at construction
 * or into static caches on HomePage, AppManager and LoginScreen. checkLogin's handler sets the
 * session key and sessionParams that later calls read, so a successful login has to come first.
 */
package com.meltavex.api;

import com.meltavex.ui.AlbumPage;
import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.ListItem;
import com.meltavex.ui.FeedEntry;
import com.meltavex.ui.FeedScreen;
import com.meltavex.ui.DiaryPage;
import com.meltavex.ui.DiaryViewPage;
import com.meltavex.ui.GuestbookScreen;
import com.meltavex.ui.AlbumScreen;
import com.meltavex.ui.PhotoCommentPage;
import com.meltavex.ui.ScrollMenu;
import com.meltavex.ui.SiteMessagePage;
import com.meltavex.ui.StatusListForm;
import com.meltavex.ui.CameraCapture;
import com.meltavex.core.util.DateUtil;
import com.meltavex.core.util.Digest;
import com.meltavex.core.util.TextUtil;
import com.meltavex.core.json.JsonArray;
import com.meltavex.core.json.JsonException;
import com.meltavex.core.json.JsonObject;
import com.meltavex.core.json.JsonValue;
import com.meltavex.core.json.XmlValue;
import com.meltavex.base.Renren;
import com.meltavex.base.LoginScreen;
import com.meltavex.base.GameCanvas;
import com.meltavex.base.ListPage;
import com.meltavex.base.AppManager;
import com.meltavex.base.HomePage;
import com.meltavex.base.StatusFeedScreen;
import com.meltavex.base.MessageScreen;

import javax.microedition.lcdui.Image;

/**
 * Each call kind has exactly one Request field, so issuing the same call again before its reply
 * returns replaces that field. The earlier reply then matches no branch in onResponse, and control
 * reaches the final return false without touching the page. All builders except uploadPhoto submit
 * with Request.MODE_CROP_SMALL, and every one sets this object as the listener.
 */
public final class ApiClient implements ResponseCallback {

    /**
     * The page supplies pageNumber and pageSize to the paged builders, carries the
     * waitingForResponse flag, and receives parsed rows. Handler branches cast it to a specific
     * screen type, so the bound page must match the kind of call made through this instance; for
     * example, profile replies cast it to HomePage and status lists cast it to StatusListForm.
     */
    public ApiClient(ListPage page) {
        this.page = page;
    }

    /**
     * Reports the device's cell id together with the session key and the client version. Unlike
     * most builders it never touches page.waitingForResponse, and its reply is only logged in
     * onResponse.
     */
    public final void uploadLoginInfo() {
        String cellIdString;
        // Vendor-specific system properties are probed in a fixed order, and the first non-null
        // value wins. A device that exposes none of the four keys leaves cellIdString null, which
        // the next check handles.
        if ((cellIdString = System.getProperty("com.nokia.mid.cellid")) == null
                && (cellIdString = System.getProperty("Cell-ID")) == null
                && (cellIdString = System.getProperty("CellID")) == null)
            cellIdString = System.getProperty("com.sonyericsson.net.cellid");
        // A missing cell id is logged and replaced by "0", so the cellid parameter is never the
        // literal text "null".
        if (cellIdString == null) {
            GameCanvas.log("Can not gain cellId");
            cellIdString = "0";
        }

        // This call uses the raw LoginScreen.sessionKey rather than sessionParams and sends from
        // as the constant 0. The cell id is appended without URL encoding, so a value containing &
        // or = would change the form fields.
        String data = "method=phoneclient.saveLoginInfo&api_key=YOUR_API_KEY&v=1.0&session_key=" + LoginScreen.sessionKey + "&format=json&cellid=" + cellIdString
            + "&ver=" + LoginScreen.version + "&from=" + 0;
        GameCanvas.log("Cell id = " + cellIdString);
        // The request is kept in loginInfoRequest so that onResponse can recognise its reply by
        // reference. That branch logs success and returns false.
        loginInfoRequest = new Request(LoginScreen.restServerUrl, data);
        loginInfoRequest.setListener(this);
        RequestManager.submit(loginInfoRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * Collects the handset's multimedia and optional-API capabilities as an XML fragment and posts
     * it with the session key. The handler for deviceInfoRequest only logs the outcome.
     */
    public final void uploadDeviceInfo() {
        // The upload goes ahead only while LoginScreen.noSavedAccount is true. In every other case
        // the method returns before any property is read or any request is built.
        if (!LoginScreen.noSavedAccount) {
            LoginScreen.noSavedAccount = false;
            return;
        }
        System.out.println("Device Info");
        String version;
        // The application's own MIDlet-Version attribute is preferred. When the descriptor lacks
        // it, "2.0" is reported instead.
        if ((version = GameCanvas.midlet.getAppProperty("MIDlet-Version")) == null)
            version = "2.0";

        int videoSupport = 1;
        String videoEncode;
        // A null video.encodings property means the device supports no video, so the flag becomes
        // 0 and the tag stays empty. A non-null value longer than 255 characters keeps only its
        // first 254; for example, a 300-character list is sent as characters 0 to 253.
        if ((videoEncode = System.getProperty("video.encodings")) == null) {
            videoEncode = "";
            videoSupport = 0;
        }
        else if (videoEncode.length() > 255)
            videoEncode = videoEncode.substring(0, 254);
        // Audio encodings follow the same rule as video: null gives a 0 flag and an empty tag, and
        // a list longer than 255 characters is cut to its first 254.
        int audioSupport = 1;
        String audioEncode;
        if ((audioEncode = System.getProperty("audio.encodings")) == null) {
            audioEncode = "";
            audioSupport = 0;
        }
        else if (audioEncode.length() > 255)
            audioEncode = audioEncode.substring(0, 254);
        // From here to the snapshot check, each optional API is reported as 1 when its version
        // property exists and 0 when it is null. The property's value itself is never sent.
        int addressRwSupport;
        String addressRw = System.getProperty("microedition.pim.version");
        if (addressRw == null)
            addressRwSupport = 0;
        else
            addressRwSupport = 1;
        int threeDSupport;
        String threeD = System.getProperty("microedition.m3g.version");
        if (threeD == null)
            threeDSupport = 0;
        else
            threeDSupport = 1;
        int positionSupport;
        String position = System.getProperty("microedition.location.version");
        if (position == null)
            positionSupport = 0;
        else
            positionSupport = 1;
        int bluetoothSupport;
        String bluetooth = System.getProperty("Bluetooth.api.version");
        if (bluetooth == null)
            bluetoothSupport = 0;
        else
            bluetoothSupport = 1;
        int fsSupport;
        String fs = System.getProperty("microedition.io.file.FileConnection.version");
        if (fs == null)
            fsSupport = 0;
        else
            fsSupport = 1;
        int sipSupport;
        String sip = System.getProperty("microedition.sip.version");
        if (sip == null)
            sipSupport = 0;
        else
            sipSupport = 1;
        // Mixing, audio capture and video capture count as supported only when the property is
        // exactly the string "true". Any other value, including "TRUE" or "false", gives 0.
        int mixSupport;
        String mix = System.getProperty("supports.mixing");
        if (mix != null && mix.equals("true"))
            mixSupport = 1;
        else
            mixSupport = 0;
        int recordSupport;
        String audioCapture = System.getProperty("supports.audio.capture");
        if (audioCapture != null && audioCapture.equals("true"))
            recordSupport = 1;
        else
            recordSupport = 0;
        int filmSupport;
        String videoCapture = System.getProperty("supports.video.capture");
        if (videoCapture != null && videoCapture.equals("true"))
            filmSupport = 1;
        else
            filmSupport = 0;
        // A snapshot-encodings property of any value, even an empty one, counts as camera support.
        int takePictureSupport;
        String snapshotEncoding = System.getProperty("video.snapshot.encodings");
        if (snapshotEncoding == null)
            takePictureSupport = 0;
        else
            takePictureSupport = 1;
        // Streamable content types are handled like the audio and video lists: absent gives a 0
        // flag and an empty tag, and over-long text is cut to 254 characters.
        int streamSupport = 1;
        String streamEncode;
        if ((streamEncode = System.getProperty("streamable.contents")) == null) {
            streamEncode = "";
            streamSupport = 0;
        }
        else if (streamEncode.length() > 255) {
            streamEncode = streamEncode.substring(0, 254);
        }
        // SMS and call support are not probed. Both are always sent as 1.
        int smsSupport = 1;
        int callSupport = 1;

        // Values are concatenated into the XML as they are, with no escaping. The device id,
        // terminal model and wifi tags are always empty, and the bluetooth flag goes into a tag
        // spelled bluetooch_support.
        String deviceInfo = "<deviceinfo><platform_type>j2me</platform_type>"
          + "<version>" + version + "</version>"
          + "<device_id>" + "" + "</device_id>"
          + "<terminal_model>" + "" + "</terminal_model>"
          + "<video_support>" + videoSupport + "</video_support>"
          + "<video_encode>" + videoEncode + "</video_encode>"
          + "<audio_support>" + audioSupport + "</audio_support>"
          + "<audio_encode>" + audioEncode + "</audio_encode>"
          + "<address_rw_support>" + addressRwSupport + "</address_rw_support>"
          + "<three_d_support>" + threeDSupport + "</three_d_support>"
          + "<position_support>" + positionSupport + "</position_support>"
          + "<bluetooch_support>" + bluetoothSupport + "</bluetooch_support>"
          + "<wifi_support>" + "" + "</wifi_support>"
          + "<fs_support>" + fsSupport + "</fs_support>"
          + "<sip_support>" + sipSupport + "</sip_support>"
          + "<mix_support>" + mixSupport + "</mix_support>"
          + "<record_support>" + recordSupport + "</record_support>"
          + "<film_support>" + filmSupport + "</film_support>"
          + "<take_picture_support>" + takePictureSupport + "</take_picture_support>"
          + "<stream_media_support>" + streamSupport + "</stream_media_support>"
          + "<stream_media_encode>" + streamEncode + "</stream_media_encode>"
          + "<sms_support>" + smsSupport + "</sms_support>"
          + "<call_support>" + callSupport + "</call_support>"
          + "</deviceinfo>";
        // The XML is placed in the form body without URL encoding, so each & is swapped for | to
        // keep it from splitting the device_info parameter. For example, an encoding list "a&b" is
        // sent as "a|b". Other reserved characters such as = or + pass through unchanged.
        String data = "method=phoneclient.saveDeviceInfo&api_key=YOUR_API_KEY&v=1.0&session_key=" + LoginScreen.sessionKey
          + "&format=json&device_info=" + deviceInfo.replace('&', '|');
        GameCanvas.log("deviceInfo :" + deviceInfo);
        // Kept in deviceInfoRequest for identity matching; onResponse only logs a successful
        // upload.
        deviceInfoRequest = new Request(LoginScreen.restServerUrl, data);
        deviceInfoRequest.setListener(this);
        RequestManager.submit(deviceInfoRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 登录
     */
    public final void checkLogin() {
        // loggingIn is set here and cleared in the checkLoginRequest branch, but only when that
        // reply arrives with status 1. The page's waiting flag is cleared on any reply by
        // onResponse's finally block.
        LoginScreen.loggingIn = true;
        page.waitingForResponse = true;

        // Only the lowercase form of the Digest hash is sent, never the typed password. The user
        // name is URL-encoded, but the model and build values are appended as they are.
        String passwordHash = Digest.hash(LoginScreen.password).toLowerCase();
        String data = "api_key=YOUR_API_KEY&format=json&check=0&clientName=renren&model=" + LoginScreen.model
          + "&version=" + LoginScreen.build + "&user=" + TextUtil.urlEncode(LoginScreen.userName) + "&password=" + passwordHash;

        // Login goes to LoginScreen.loginUrl. Every other session call in this class goes to
        // restServerUrl or, for contact upload, a fixed address.
        checkLoginRequest = new Request(LoginScreen.loginUrl, data);
        checkLoginRequest.setListener(this);
        RequestManager.submit(checkLoginRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入首页
     */
    public final void loadHome(int destWidth, int destHeight) {
        // Requests the home bundle: pending friend requests, birthdays, wall notices ("fangles")
        // and the first slice of the news feed. The width and height arguments do not appear in
        // the request.
        page.waitingForResponse = true;

        // At most 20 feed items and 50 fangles are asked for. The home handler shows "more feeds"
        // only when page.addItemIfRoom allows it.
        String data = LoginScreen.sessionParams + "&v=1.2&format=json&method=phoneclient.getHome"
            + "&feeds_limit=" + 20 + "&fangles_limit=" + 50;

        homeRequest = new Request(LoginScreen.restServerUrl, data);
        homeRequest.setListener(this);
        RequestManager.submit(homeRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 检查升级
     */
    public final void checkUpdate(int auto) {
        // Asks the server whether a newer build exists, identified by the fixed softid 10000 and
        // LoginScreen.build as pubdate. The auto flag is passed through unchanged and is not read
        // by the handler.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.0&format=json&method=phoneclient.getUpdateInfo"
            + "&softid=" + 10000 + "&pubdate=" + LoginScreen.build + "&auto=" + auto;

        updateInfoRequest = new Request(LoginScreen.restServerUrl, data);
        updateInfoRequest.setListener(this);
        RequestManager.submit(updateInfoRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入加好友请求
     */
    public final void loadFriendRequests() {
        // Fetches one page of incoming friend requests using the bound page's pageNumber and
        // pageSize. The reply is either an error object or a bare JSON array of requests.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.getFriendRequestInfo"
            + "&page=" + page.pageNumber + "&count=" + page.pageSize;

        friendRequestsRequest = new Request(LoginScreen.restServerUrl, data);
        friendRequestsRequest.setListener(this);
        RequestManager.submit(friendRequestsRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 受理加好友
     */
    public final void dealFriendRequest(String type, String uid) {
        // Accepts or otherwise handles a friend request. Both type and uid go into the body
        // without encoding. On a result of 1, the handler removes the entry from the
        // FriendRequestPage.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=requests.dealFriendRequest"
            + "&type=" + type + "&uid=" + uid;

        dealFriendRequestRequest = new Request(LoginScreen.restServerUrl, data);
        dealFriendRequestRequest.setListener(this);
        RequestManager.submit(dealFriendRequestRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 读取所有新鲜事
     */
    public final void loadFeedList() {
        // Loads further news-feed pages after the home call. The server's offset parameter is
        // given page.pageNumber directly, not pageNumber multiplied by pageSize.
        page.waitingForResponse = true;

        // An empty uid is sent, which asks for the signed-in user's own feed view.
        String data = LoginScreen.sessionParams + "&v=1.2&format=json&method=phoneclient.getFeedList"
            + "&uid=" + "" + "&offset=" + page.pageNumber + "&limit=" + page.pageSize;

        feedListRequest = new Request(LoginScreen.restServerUrl, data);
        feedListRequest.setListener(this);
        RequestManager.submit(feedListRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 标记新鲜事已读
     */
    public final void readFeed(String feedId) {
        // Marks one feed item as read. The call does not set page.waitingForResponse, and the
        // handler reads the result field but ignores its value.
        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=feed.read"
            + "&type=0&fid=" + feedId;

        readFeedRequest = new Request(LoginScreen.restServerUrl, data);
        readFeedRequest.setListener(this);
        RequestManager.submit(readFeedRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入个人信息
     */
    public final void loadProfile(String uid) {
        // Loads a profile; the reply fills either the signed-in user's static caches on HomePage
        // or the fields of the bound HomePage, depending on whether the returned uid matches
        // LoginScreen.userId.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.2&format=json&method=phoneclient.getProfile"
            + "&uid=" + uid;

        profileRequest = new Request(LoginScreen.restServerUrl, data);
        profileRequest.setListener(this);
        RequestManager.submit(profileRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入留言
     */
    public final void loadGossipWall(String uid) {
        // Loads one page of guestbook messages for uid. The handler appends the rows and keeps the
        // server's gossip_count in page.totalCount.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.getGossipWall"
            + "&page=" + page.pageNumber + "&count=" + page.pageSize + "&uid=" + uid;

        gossipWallRequest = new Request(LoginScreen.restServerUrl, data);
        gossipWallRequest.setListener(this);
        RequestManager.submit(gossipWallRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 发表留言
     */
    public final void postGossip(String uid, String rid, String content, int whisper) {
        // Posts a guestbook message. The content is URL-encoded, whisper is sent as the type
        // parameter, and rid carries the message being replied to.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.postGossip"
            + "&uid=" + uid + "&r_id=" + rid + "&content=" + TextUtil.urlEncode(content) + "&type=" + whisper;

        postGossipRequest = new Request(LoginScreen.restServerUrl, data);
        postGossipRequest.setListener(this);
        RequestManager.submit(postGossipRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入状态
     */
    public final void loadStatus(String ownerId) {
        // Loads one page of status updates for ownerId. When the owner is the signed-in user and
        // this is page 1, the handler also refreshes the cached copy on HomePage.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.getStatus"
            + "&uid=" + ownerId + "&page=" + page.pageNumber + "&count=" + page.pageSize;

        statusRequest = new Request(LoginScreen.restServerUrl, data);
        statusRequest.setListener(this);
        RequestManager.submit(statusRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * Publishes a new status for the signed-in user. The text is remembered so the success handler
     * can put it into the profile header without another round trip.
     */
    public final void setStatus(String status) {
        // The value is read back only when setStatusRequest succeeds. A second setStatus before
        // that reply overwrites both this text and the request field.
        lastStatus = status;
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=users.setStatus"
            + "&type=1&status=" + TextUtil.urlEncode(status);

        setStatusRequest = new Request(LoginScreen.restServerUrl, data);
        setStatusRequest.setListener(this);
        RequestManager.submit(setStatusRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入状态回复
     */
    public final void loadStatusReply(String ownerId, String statusId) {
        // Loads replies to one status. The handler writes the reply count back to
        // AppManager.statusFeedScreen so the feed row's counter matches.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.getStatusReply"
            + "&doingId=" + statusId + "&page=" + page.pageNumber + "&count=" + page.pageSize + "&uid=" + ownerId;

        statusReplyRequest = new Request(LoginScreen.restServerUrl, data);
        statusReplyRequest.setListener(this);
        RequestManager.submit(statusReplyRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * Posts a reply to a status. Only the content is URL-encoded. On success the handler bumps the
     * feed row's reply count to totalCount + 1.
     */
    public final void replyStatus(String replyId, String ownerId, String statusId, String content) {
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=users.replyStatus"
            + "&status_id=" + statusId
            + "&r_id=" + replyId + "&uid=" + ownerId + "&content=" + TextUtil.urlEncode(content);

        replyStatusRequest = new Request(LoginScreen.restServerUrl, data);
        replyStatusRequest.setListener(this);
        RequestManager.submit(replyStatusRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * Fetches the whole friend list in a single call by asking for page 1 with count 5000. The
     * page's own paging values are not used here.
     */
    public final void loadFriendList() {
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.getFriendList"
            + "&kw=" + "" + "&type=" + 0 + "&page=" + 1 + "&count=" + 5000;

        friendListRequest = new Request(LoginScreen.restServerUrl, data);
        friendListRequest.setListener(this);
        RequestManager.submit(friendListRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入站内信
     */
    public final void loadMessages() {
        // Loads one page of the inbox. On page 1 the handler replaces the list and saves it
        // through ScrollMenu.saveMessages.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.getMessages"
            + "&page=" + page.pageNumber + "&count=" + page.pageSize;

        messagesRequest = new Request(LoginScreen.restServerUrl, data);
        messagesRequest.setListener(this);
        RequestManager.submit(messagesRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 单一站内信
     */
    public final void loadMessage(String id) {
        // Loads one message thread by id. The handler builds the recipient row, one row per body
        // entry, and a trailing reply row.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.getOneMessage"
            + "&mid=" + id;

        messageRequest = new Request(LoginScreen.restServerUrl, data);
        messageRequest.setListener(this);
        RequestManager.submit(messageRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 发送站内信
     */
    public final void sendMessage(String ownerId, String replyId, String content, String toIds, String title) {
        // Sends or answers a message. Only title and content are URL-encoded, so toIds must
        // already be in a form that is valid inside a URL.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.sendMessage"
            + "&r_id=" + replyId + "&s_id=" + ownerId + "&to_ids=" + toIds + "&title=" + TextUtil.urlEncode(title) + "&content=" + TextUtil.urlEncode(content);

        sendMessageRequest = new Request(LoginScreen.restServerUrl, data);
        sendMessageRequest.setListener(this);
        RequestManager.submit(sendMessageRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入日志
     */
    public final void loadBlogs(String ownerId) {
        // Loads one page of blog entries for ownerId. A reply with error_code 200 is shown as a
        // privacy notice instead of a list.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.getBlogs"
            + "&page=" + page.pageNumber + "&count=" + page.pageSize + "&uid=" + ownerId;

        blogsRequest = new Request(LoginScreen.restServerUrl, data);
        blogsRequest.setListener(this);
        RequestManager.submit(blogsRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * The page parameter shadows the field, so the field is reached as this.page. The password is
     * appended without encoding, and the order argument does not appear in the request.
     */
    public final void loadBlogAbout(String type, String ownerId, String blogId, int page, int count, String password, int order, int commentsLimit) {
        this.page.waitingForResponse = true;

        // comment_order is always sent as 1, and comments_limit caps how many comments arrive with
        // the blog body.
        String data = LoginScreen.sessionParams + "&v=1.2&format=json&method=phoneclient.getBlogAbout"
            + "&type=" + type + "&uid=" + ownerId + "&bid=" + blogId
            + "&page=" + page + "&count=" + count + "&password=" + password + "&comment_order=" + 1
            + "&comments_limit=" + commentsLimit;

        blogAboutRequest = new Request(LoginScreen.restServerUrl, data);
        blogAboutRequest.setListener(this);
        RequestManager.submit(blogAboutRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 评论日志回复
     */
    public final void addBlogComment(String ownerId, String blogId, String replyId, String content, int whisper) {
        // Adds a comment or reply to a blog. When result is not 1, or when checkResponseError
        // fails, the handler removes the last item of a DiaryViewPage.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.addBlogComment"
            + "&uid=" + ownerId + "&bid=" + blogId
            + "&rid=" + replyId + "&content=" + TextUtil.urlEncode(content) + "&type=" + whisper;

        addBlogCommentRequest = new Request(LoginScreen.restServerUrl, data);
        addBlogCommentRequest.setListener(this);
        RequestManager.submit(addBlogCommentRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * Deletes a blog by id. On success the handler removes the selected row from the DiaryPage
     * directly beneath the current screen and closes the viewer.
     */
    public final void deleteBlog(String blogId) {
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=blog.delete"
            + "&id=" + blogId;

        deleteBlogRequest = new Request(LoginScreen.restServerUrl, data);
        deleteBlogRequest.setListener(this);
        RequestManager.submit(deleteBlogRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 分享
     */
    public final void shareItem(int shareType, String id, String ownerId, String content, int privacy) {
        // Shares an object identified by id, ownerId and shareType with an optional comment. The
        // handler shows success only when result is 1.
        page.waitingForResponse = true;

        // The auth parameter is always sent as 99, whatever privacy value is passed in.
        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.share"
            + "&id=" + id + "&uid=" + ownerId + "&content=" + TextUtil.urlEncode(content) + "&type=" + shareType
            + "&auth=" + 99;

        shareRequest = new Request(LoginScreen.restServerUrl, data);
        shareRequest.setListener(this);
        RequestManager.submit(shareRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入相册
     */
    public final void loadAlbums(String ownerId) {
        // Loads one page of photo albums. This call uses API version 1.0, while most other list
        // calls use 1.1 or 1.2.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.0&format=json&method=phoneclient.getAlbums"
            + "&page=" + page.pageNumber + "&count=" + page.pageSize + "&uid=" + ownerId;

        albumsRequest = new Request(LoginScreen.restServerUrl, data);
        albumsRequest.setListener(this);
        RequestManager.submit(albumsRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 新建相册
     */
    public final void createAlbum(String title) {
        // Creates an album with a URL-encoded title. Any error-free reply counts as success in the
        // handler.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.createAlbum"
            + "&title=" + TextUtil.urlEncode(title);

        createAlbumRequest = new Request(LoginScreen.restServerUrl, data);
        createAlbumRequest.setListener(this);
        RequestManager.submit(createAlbumRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入相册内照片
     */
    public final void loadPhotos(String albumId, String ownerId, int page, int count, String password) {
        // Loads one page of photos in an album. Paging comes from the arguments rather than the
        // bound page, and the password is sent without encoding.
        this.page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.2&format=json&method=phoneclient.getPhotos"
            + "&page=" + page + "&count=" + count + "&aid=" + albumId + "&uid=" + ownerId + "&password=" + password;

        photosRequest = new Request(LoginScreen.restServerUrl, data);
        photosRequest.setListener(this);
        RequestManager.submit(photosRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 相册删除
     */
    public final void deleteAlbum(String albumId) {
        // photos.delete with type=1 removes a whole album, while deletePhoto calls the same method
        // with type=0 for a single photo.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=photos.delete"
            + "&type=1&ids=" + albumId;

        deleteAlbumRequest = new Request(LoginScreen.restServerUrl, data);
        deleteAlbumRequest.setListener(this);
        RequestManager.submit(deleteAlbumRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 载入照片评论
     */
    public final void loadPhotoAbout(String ownerId, String photoId, int page, int count, String password, int order) {
        // Loads comments on one photo. type is fixed at 1 and comment_order at 1, and the order
        // argument does not appear in the request.
        this.page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.2&format=json&method=phoneclient.getPhotoAbout"
            + "&type=1&page=" + page + "&count=" + count + "&pid=" + photoId + "&uid=" + ownerId + "&password=" + password + "&comment_order=" + 1;

        photoAboutRequest = new Request(LoginScreen.restServerUrl, data);
        photoAboutRequest.setListener(this);
        RequestManager.submit(photoAboutRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 照片删除
     */
    public final void deletePhoto(String photoId) {
        // Same server method as deleteAlbum, but type=0 makes ids refer to a photo.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=photos.delete"
            + "&type=0&ids=" + photoId;

        deletePhotoRequest = new Request(LoginScreen.restServerUrl, data);
        deletePhotoRequest.setListener(this);
        RequestManager.submit(deletePhotoRequest, Request.MODE_CROP_SMALL);
    }


    /**
     * 照片评论回复
     */
    public final void addPhotoComment(String ownerId, String photoId, String replyId, String content, int whisper) {
        // Posts a comment on a photo. Only the content is encoded, and whisper goes out as the
        // type parameter.
        page.waitingForResponse = true;

        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.addCommentOfPic"
            + "&uid=" + ownerId + "&pid=" + photoId + "&content=" + TextUtil.urlEncode(content) + "&rid=" + replyId + "&type=" + whisper;

        addPhotoCommentRequest = new Request(LoginScreen.restServerUrl, data);
        addPhotoCommentRequest.setListener(this);
        RequestManager.submit(addPhotoCommentRequest, Request.MODE_CROP_SMALL);
    }


    /**
     * 迷你动作处理
     */
    public final void dealWallFangles(String ids, int op) {
        // Acts on wall fangles: ids lists their ids, the op argument is sent as types, and the
        // separate op parameter is fixed at 0. No waiting flag is set, and the reply's result is
        // read and discarded.
        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=wall.dealFangles&ids=" + ids + "&types=" + op + "&op=0";
        dealWallFanglesRequest = new Request(LoginScreen.restServerUrl, data);
        dealWallFanglesRequest.setListener(this);
        RequestManager.submit(dealWallFanglesRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 加对方为好友
     */
    public final void sendFriendRequest(String uid, String reason) {
        // Sends a friend request with a URL-encoded reason. The handler turns the numeric status
        // of the reply into one of several dialog messages.
        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=requests.sendFriendRequest"
            + "&uid=" + uid + "&reason=" + TextUtil.urlEncode(reason);

        sendFriendRequestRequest = new Request(LoginScreen.restServerUrl, data);
        sendFriendRequestRequest.setListener(this);
        RequestManager.submit(sendFriendRequestRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 同步通讯录
     */
    public final void uploadContacts(String data) {
        // The data parameter is reused: the caller's contact text is URL-encoded and wrapped in
        // the session and method parameters before being sent.
        data = LoginScreen.sessionParams + "&v=1.0&format=json&method=phoneclient.uploadContact"
            + "&data=" + TextUtil.urlEncode(data);

        // Contact upload goes to a fixed server address instead of LoginScreen.restServerUrl. A
        // change to the configured REST server does not move this call.
        uploadContactRequest = new Request("http://203.0.113.1/restserver.do", data);
        uploadContactRequest.setListener(this);
        RequestManager.submit(uploadContactRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * Uploads JPEG or other image bytes into albumId. The request body is built entirely by
     * CameraCapture.buildUploadBody, so none of this class's parameter conventions apply to it.
     */
    public final void uploadPhoto(byte[] data, String albumId) {
        uploadPhotoRequest = new Request(LoginScreen.restServerUrl, CameraCapture.buildUploadBody(albumId, data));
        uploadPhotoRequest.setListener(this);
        // This is the only submission with mode 0 instead of MODE_CROP_SMALL. The handler resets
        // RequestManager.priorityMode whatever the reply status.
        RequestManager.submit(uploadPhotoRequest, 0);
    }

    /**
     * Called only from the photo-upload handler once an upload succeeds and page.uploadAsHeadPhoto
     * is set. It makes the new photo's pid the account's avatar.
     */
    private void setHeadPhoto(String photoId) {
        // The loading text is changed to show the second step of the upload. The
        // setHeadPhotoRequest handler switches it to the update text when the reply arrives.
        ListPage.setLoadingText("设置头像...");
        String data = LoginScreen.sessionParams + "&v=1.1&format=json&method=phoneclient.setHeadPhoto"
            + "&pid=" + photoId;
        setHeadPhotoRequest = new Request(LoginScreen.restServerUrl, data);
        setHeadPhotoRequest.setListener(this);
        RequestManager.submit(setHeadPhotoRequest, Request.MODE_CROP_SMALL);
    }

    /**
     * 客户端 API 调用统一处理
     */
    public final boolean onResponse(Request request, int status, String json, Image icon) {
        // Every path out of this method, including the many early returns and any exception thrown
        // by a cast, passes through the finally block that clears page.waitingForResponse.
        try {
            /**
             * 登录 *************************************************************
             */
            if (request == checkLoginRequest) {
                // Each branch acts only on status 1; for any other status it skips parsing and
                // still returns its usual boolean. The same pattern holds in every branch below.
                switch (status) {
                case 1:
                    // loggingIn is cleared before parsing, so a malformed or error reply still
                    // ends the login state.
                    LoginScreen.loggingIn = false;
                    System.currentTimeMillis();

                    JsonValue result;
                    // Replies that fail to parse or are not JSON objects are dropped silently. The
                    // branch still returns true.
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject loginObj;
                        if (checkResponseError(loginObj = (JsonObject) result)) {
                            ListPage.setLoadingText("更新...");
                            LoginScreen.sessionKey = loginObj.getString("session_key");
                            // sessionParams is rebuilt from the new session key, and almost every
                            // later builder prefixes its body with it. A request built before this
                            // point carries an empty or stale session.
                            LoginScreen.sessionParams = "api_key=YOUR_API_KEY&session_key=" + LoginScreen.sessionKey;
                            LoginScreen.authToken = loginObj.getString("ticket");
                            // The uid arrives as a number and is stored as its decimal string.
                            // Later handlers compare page userIds against this exact text.
                            LoginScreen.userId = String.valueOf(loginObj.getLong("uid"));
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }


            /**
             * 检查更新 *************************************************************
             */
            if (request == updateInfoRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // The time of the last check is recorded only for an error-free reply.
                            // A failed check leaves the previous timestamp.
                            ListPage.lastUpdateCheck = System.currentTimeMillis();
                            int type = (int) response.getLong("type");
                            String info = response.getString("info");
                            // Flow statistics are saved before any dialog is shown, whatever
                            // update type the server returns.
                            ScrollMenu.saveFlowStats();
                            // Type 0 gives an information dialog, type 1 a confirmation and type 2
                            // an error dialog. Any other type shows nothing.
                            switch (type) {
                                case 0:
                                    GameCanvas.dialog.show(DialogConstants.TYPE_INFO, info);
                                    break;
                                case 1:
                                    GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, info);
                                    // errorCode is set after checkResponseError has already reset
                                    // it to 0, so this value stays in the static field until
                                    // another error reply passes through checkResponseError.
                                    errorCode = 911341;
                                    break;
                                case 2:
                                    GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, info);
                                    errorCode = 911341;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }


            /**
             * 首页 *************************************************************
             */
            if (request == homeRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject homeObj;
                        if (checkResponseError(homeObj = (JsonObject) result)) {
                            // The request watchdog is started only after a successful home reply,
                            // so it does not run while login or the first home load is still
                            // failing.
                            RequestManager.startWatchdog();
                            // The friend request total overwrites the main menu's counter, then
                            // the badge is redrawn with it.
                            AppManager.mainMenu.friendRequestCount = (int) homeObj.getLong("friend_request_total");
                            AppManager.mainMenu.setFriendRequestBadge(AppManager.mainMenu.friendRequestCount, false);
                            JsonArray array;
                            // Each home reply replaces the page's birthday array outright. An
                            // empty or missing birthday list leaves the previous array in place.
                            if ((array = homeObj.getArray("birthday")) != null && array.size() > 0) {
                                JsonObject[] friends = new JsonObject[array.size()];
                                array.fill(friends);

                                ((StatusFeedScreen) page).birthdays = new ListItem[friends.length];
                                for (int j = 0; j < friends.length; j++) {
                                    ((StatusFeedScreen) page).birthdays[j] = new ListItem();
                                    ((StatusFeedScreen) page).birthdays[j].setUserSubtitle(
                                            String.valueOf(friends[j].getLong("uid")),
                                            friends[j].getString("user_name"),
                                            DateUtil.formatBirthday(friends[j].getLong("birth_month"),
                                                                    friends[j].getLong("birth_day")));
                                }
                            }
                            // Fangles are split into reply notices and guestbook notices by their
                            // numeric type. Types outside the two case groups are skipped without
                            // being counted.
                            if ((array = homeObj.getArray("fangles")) != null && array.size() > 0) {
                                JsonObject[] fangles = new JsonObject[array.size()];
                                array.fill(fangles);
                                for (int j = 0; j < fangles.length; j++) {
                                    int type = (int) fangles[j].getLong("type");
                                    FeedEntry action;
                                    // For example, a fangle of type 32 goes into replyNotices and
                                    // raises replyNoticeCount, one of type 512 goes into
                                    // guestbookNotices, and one of type 2 is ignored.
                                    switch (type) {
                                        case 1:
                                        case 4:
                                        case 32:
                                        case 128:
                                        case 65549:
                                        case 65552:
                                            action = new FeedEntry(
                                                    type,
                                                    String.valueOf(fangles[j].getLong("source_id")),
                                                    String.valueOf(fangles[j].getLong("uid")),
                                                    fangles[j].getString("user_name"),
                                                    String.valueOf(fangles[j].getLong("owner_id")),
                                                    "",
                                                    String.valueOf(fangles[j].getLong("aid")),
                                                    fangles[j].getString("title"),
                                                    fangles[j].getString("time"),
                                                    false);
                                            ((StatusFeedScreen) page).replyNotices.addElement(action);
                                            // The counters live on AppManager.mainMenu and are
                                            // only incremented in this branch, so counts from
                                            // earlier home replies remain in the totals.
                                            AppManager.mainMenu.replyNoticeCount++;
                                            break;
                                        case 16:
                                        case 512:
                                            action = new FeedEntry(
                                                    type,
                                                    String.valueOf(fangles[j].getLong("source_id")),
                                                    String.valueOf(fangles[j].getLong("uid")),
                                                    fangles[j].getString("user_name"),
                                                    String.valueOf(fangles[j].getLong("owner_id")),
                                                    "",
                                                    String.valueOf(fangles[j].getLong("aid")),
                                                    fangles[j].getString("title"),
                                                    fangles[j].getString("time"),
                                                    false);
                                            ((StatusFeedScreen) page).guestbookNotices.addElement(action);
                                            AppManager.mainMenu.guestbookNoticeCount++;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Badges are updated once after the loop rather than per fangle,
                                // and only when the fangle array was non-empty.
                                AppManager.mainMenu.setReplyNoticeBadge(AppManager.mainMenu.replyNoticeCount, false);
                                AppManager.mainMenu.setGuestbookNoticeBadge(AppManager.mainMenu.guestbookNoticeCount, false);
                            }

                            // 显示新鲜事
                            AppManager.mainMenu.addBirthdayItem();
                            // totalCount is set from newsfeed_total before the array is checked,
                            // so an empty feed still records the server's total.
                            array = homeObj.getArray("newsfeed");
                            page.totalCount = (int) homeObj.getLong("newsfeed_total");
                            if (array != null && array.size() > 0) {
                                JsonObject[] feeds = new JsonObject[array.size()];
                                array.fill(feeds);
                                // Only the first page clears the list and re-adds the fixed header
                                // items. Later pages append after what is already shown.
                                if (page.pageNumber == 1) {
                                    page.menuItems.removeAllElements();
                                    page.itemCount = 0;
                                    page.addFixedItems();
                                }
                                // The same field extraction appears in the feed-list and profile
                                // branches. A change to the feed JSON layout must be made in all
                                // three.
                                for (int j = 0; j < feeds.length; j++) {
                                    int feedType = (int) feeds[j].getLong("type");
                                    // Server feed types are translated into the client's
                                    // numbering; types without a mapping become 501.
                                    feedType = mapFeedType(feedType);
                                    String feedId = String.valueOf(feeds[j].getLong("feed_id"));
                                    String objectId = String.valueOf(feeds[j].getLong("id"));
                                    String content = feeds[j].getString("content");
                                    String action = feeds[j].getString("title");
                                    String albumName = feeds[j].getString("album_name");
                                    String attachment = String.valueOf(feeds[j].getLong("pic_id"));
                                    int attachmentCount = (int) feeds[j].getLong("pic_count");
                                    int replyCount = (int) feeds[j].getLong("reply_count");
                                    String fromId = "";
                                    String fromName = "";
                                    String friendId = "";
                                    String friendName = "";

                                    JsonArray users;
                                    // Only the first element of from and of friend is used. Feeds
                                    // with several actors show just that one.
                                    if ((users = feeds[j].getArray("from")) != null && users.size() > 0) {
                                        JsonObject[] from = new JsonObject[users.size()];
                                        users.fill(from);

                                        fromId = String.valueOf(from[0].getLong("id"));
                                        fromName = from[0].getString("name");
                                    }
                                    if ((users = feeds[j].getArray("friend")) != null && users.size() > 0) {
                                        JsonObject[] friends = new JsonObject[users.size()];
                                        users.fill(friends);
                                        friendId = String.valueOf(friends[0].getLong("id"));
                                        friendName = friends[0].getString("name");
                                    }
                                    String feedTime = feeds[j].getString("time");
                                    // Mapped type 501 marks an unsupported feed, so it is dropped
                                    // here; the other mapped types become rows.
                                    if (feedType != 501)
                                        ((StatusFeedScreen) page).addFeedItem(feedType, feedId, fromId, fromName, friendId, friendName, action, objectId, content, albumName, attachment, attachmentCount, replyCount, feedTime, false);
                                }
                                // Only page 1 is saved as the cached home list, so later pages are
                                // never persisted.
                                if (page.pageNumber == 1) ScrollMenu.saveHomeEntries();
                                // The "show more feeds" row is added through addItemIfRoom, which
                                // decides on its own whether it fits.
                                page.addItemIfRoom("显示更多新鲜事...");
                            }
                            else
                                page.addItem("还没有新鲜事...");

                            // Both flags are raised only after an error-free home reply, so the
                            // update check and info upload wait for the first successful home
                            // load.
                            ListPage.updateCheckPending = true;
                            ListPage.infoUploadPending = true;
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 加好友请求 ***********************************************************
             */
            if (request == friendRequestsRequest) {
                // This call's success reply is a bare array, so a JSON object here always means an
                // error. It is passed to checkResponseError and the switch is left.
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null) try {
                        if (result instanceof JsonObject) {
                            checkResponseError((JsonObject) result);
                            // break leaves the switch, not the try, and control reaches the
                            // branch's return true.
                            break;
                        }
                        else if (result instanceof JsonArray) {
                            JsonArray array;
                            // Each array entry becomes one row through
                            // FriendRequestPage.addRequestItem, so the bound page must be that
                            // type. An empty array adds the "no friend requests" row instead.
                            if ((array = (JsonArray) result) != null && array.size() > 0) {
                                JsonObject[] responseObj = new JsonObject[array.size()];
                                array.fill(responseObj);
                                for (int i = 0; i < responseObj.length; i++) {
                                    ((com.meltavex.ui.FriendRequestPage) page).addRequestItem(
                                            String.valueOf(responseObj[i].getLong("uid")),
                                            responseObj[i].getString("user_name"),
                                            responseObj[i].getString("content"));
                                }
                                break;
                            }
                            else
                                page.addItem("没有好友请求...");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 受理加好友 ***********************************************************
             */
            if (request == dealFriendRequestRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // Only result 1 counts as success; it shows the confirmation and
                            // removes the handled request from the page. Any other result shows an
                            // error dialog and leaves the list unchanged.
                            if (response.getLong("result") == 1) {
                                GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "操作已成功^^");
                                ((com.meltavex.ui.FriendRequestPage) page).removeRequest();
                                return true;
                            }
                            else
                                GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "受理好友请求失败，可能是网络中断");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 新鲜事列表 ***********************************************************
             */
            if (request == feedListRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        // Unlike the home branch, this never clears the list or adds fixed items.
                        // Every feed page appends to what is already on screen.
                        if (checkResponseError(response = (JsonObject) result)) {
                            JsonArray array = response.getArray("newsfeed");
                            page.totalCount = (int) response.getLong("newsfeed_total");
                            if (array != null && array.size() > 0) {
                                JsonObject[] feeds = new JsonObject[array.size()];
                                array.fill(feeds);
                                for (int j = 0; j < feeds.length; j++) {
                                    int feedType = (int) feeds[j].getLong("type");
                                    feedType = mapFeedType(feedType);
                                    String feedId = String.valueOf(feeds[j].getLong("feed_id"));
                                    String objectId = String.valueOf(feeds[j].getLong("id"));
                                    String content = feeds[j].getString("content");
                                    String action = feeds[j].getString("title");
                                    String albumName = feeds[j].getString("album_name");
                                    String attachment = String.valueOf(feeds[j].getLong("pic_id"));
                                    int attachmentCount = (int) feeds[j].getLong("pic_count");
                                    int replyCount = (int) feeds[j].getLong("reply_count");
                                    String fromId = "";
                                    String fromName = "";
                                    String friendId = "";
                                    String friendName = "";

                                    JsonArray users;
                                    if ((users = feeds[j].getArray("from")) != null && users.size() > 0) {
                                        JsonObject[] from = new JsonObject[users.size()];
                                        users.fill(from);

                                        fromId = String.valueOf(from[0].getLong("id"));
                                        fromName = from[0].getString("name");
                                    }
                                    if ((users = feeds[j].getArray("friend")) != null && users.size() > 0) {
                                        JsonObject[] friends = new JsonObject[users.size()];
                                        users.fill(friends);
                                        friendId = String.valueOf(friends[0].getLong("id"));
                                        friendName = friends[0].getString("name");
                                    }
                                    String feedTime = feeds[j].getString("time");
                                    if (feedType != 501)
                                        ((StatusFeedScreen) page).addFeedItem(feedType, feedId, fromId, fromName, friendId, friendName, action, objectId, content, albumName, attachment, attachmentCount, replyCount, feedTime, false);
                                }
                                // The "more feeds" row is offered again after each appended page.
                                page.addItemIfRoom("显示更多新鲜事...");
                            }
                            else
                                page.addItem("还没有新鲜事...");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 标记新鲜事已读
             */
            if (request == readFeedRequest) {
                // The reply is only checked for an error dialog; nothing on screen changes when a
                // feed is marked read.
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // The result value is read but discarded, so a result other than 1
                            // goes unnoticed.
                            response.getLong("result");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 个人信息 ***********************************************************
             */
            if (request == profileRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject fieldObj;
                        // Error code 200 is read before checkResponseError, so this case sets
                        // noAccess on the page without the generic error dialog. Every other error
                        // code still goes through the usual dialog.
                        if ((int) (fieldObj = (JsonObject) result).getLong("error_code") == 200) {
                            ((HomePage) page).noAccess = true;
                        }
                        else if (checkResponseError(fieldObj)) {
                            // A user who never posted a status has no status object.
                            JsonObject mapObj = fieldObj.getObject("status");
                            // The signed-in user's status text is taken from whichever profile was
                            // loaded, including another user's.
                            LoginScreen.statusText = mapObj != null ? mapObj.getString("content") : "";

                            ((HomePage) page).userId = String.valueOf(fieldObj.getLong("uid"));
                            // The profile is treated as another user's only when the returned uid
                            // is non-empty and differs from LoginScreen.userId; otherwise the name
                            // goes into the static ownName.
                            if (!((HomePage) page).userId.equals(LoginScreen.userId) && !((HomePage) page).userId.equals("")) {
                                ((HomePage) page).profileName = fieldObj.getString("user_name");
                            }
                            else {
                                HomePage.ownName = fieldObj.getString("user_name");
                            }
                            // The head URL is written to the static ownHeadUrl for both cases, and
                            // the header call below reads it for another user's profile as well.
                            HomePage.ownHeadUrl = fieldObj.getString("head_url");
                            // Element 0 of the page's menu is assumed to be the profile header
                            // ListItem, so the page must already hold that item when the reply
                            // arrives.
                            ListItem mainInfo = (ListItem) page.menuItems.elementAt(0);
                            if (!((HomePage) page).userId.equals(LoginScreen.userId) && !((HomePage) page).userId.equals("")) {
                                mainInfo.setProfileHeader(((HomePage) page).userId,
                                                          ((HomePage) page).profileName,
                                                          mapObj != null ? mapObj.getString("content") : null,
                                                          HomePage.ownHeadUrl);
                            }
                            else {
                                mainInfo.setProfileHeader(((HomePage) page).userId,
                                                          HomePage.ownName,
                                                          mapObj != null ? mapObj.getString("content") : null,
                                                          HomePage.ownHeadUrl);
                            }
                            ((HomePage) page).isFriend = fieldObj.getLong("is_my_friend") == 1;
                            JsonArray array;
                            // Profile info entries are filled into XmlValue objects, and only
                            // their value text is kept. They go into the static ownLabels for the
                            // signed-in user and into the page's labels otherwise.
                            if ((array = fieldObj.getArray("info")) != null && array.size() > 0) {
                                XmlValue[] infos = new XmlValue[array.size()];
                                array.fill(infos);
                                if (((HomePage) page).userId.equals(LoginScreen.userId)) {
                                    HomePage.ownLabels = new String[infos.length];
                                    for (int j = 0; j < infos.length; j++)
                                        HomePage.ownLabels[j] = infos[j].value;
                                }
                                else {
                                    ((HomePage) page).labels = new String[infos.length];
                                    for (int j = 0; j < infos.length; j++)
                                        ((HomePage) page).labels[j] = infos[j].value;
                                }
                            }
                            // Recent visitors go to the static HomePage.visitors for the signed-in
                            // user and to the page's profileVisitors otherwise. Each row carries
                            // uid, name, time and the online flag.
                            if ((array = fieldObj.getArray("recent_visitor")) != null && array.size() > 0) {
                                JsonObject[] profiles = new JsonObject[array.size()];
                                array.fill(profiles);
                                if (((HomePage) page).userId.equals(LoginScreen.userId)) {
                                    HomePage.visitors = new ListItem[profiles.length];
                                    for (int j = 0; j < profiles.length; j++) {
                                        HomePage.visitors[j] = new ListItem();
                                        HomePage.visitors[j].setVisitor(
                                                String.valueOf(profiles[j].getLong("uid")),
                                                profiles[j].getString("user_name"),
                                                profiles[j].getString("time"),
                                                (int) profiles[j].getLong("online"));
                                    }
                                }
                                else {
                                    ((HomePage) page).profileVisitors = new ListItem[profiles.length];
                                    for (int j = 0; j < profiles.length; j++) {
                                        ((HomePage) page).profileVisitors[j] = new ListItem();
                                        ((HomePage) page).profileVisitors[j].setVisitor(
                                                String.valueOf(profiles[j].getLong("uid")),
                                                profiles[j].getString("user_name"),
                                                profiles[j].getString("time"),
                                                (int) profiles[j].getLong("online"));
                                    }
                                }
                            }
                            // The array is sized to the full minifeed, but slots whose mapped type
                            // is 501 are left null. Any code that reads HomePage.feeds must skip
                            // null entries.
                            if ((array = fieldObj.getArray("minifeed")) != null && array.size() > 0) {
                                JsonObject[] feeds = new JsonObject[array.size()];
                                array.fill(feeds);
                                ((HomePage) page).feeds = new FeedEntry[feeds.length];
                                for (int j = 0; j < feeds.length; j++) {
                                    int feedType = (int) feeds[j].getLong("type");
                                    feedType = mapFeedType(feedType);
                                    String feedId = String.valueOf(feeds[j].getLong("feed_id"));
                                    String objectId = String.valueOf(feeds[j].getLong("id"));
                                    String content = feeds[j].getString("content");
                                    String action = feeds[j].getString("title");
                                    String albumName = feeds[j].getString("album_name");
                                    String attachment = String.valueOf(feeds[j].getLong("pic_id"));
                                    int attachmentCount = (int) feeds[j].getLong("pic_count");
                                    int replyCount = (int) feeds[j].getLong("reply_count");
                                    String fromId = "";
                                    String fromName = "";
                                    String friendId = "";
                                    String friendName = "";

                                    JsonArray users;
                                    if ((users = feeds[j].getArray("from")) != null && users.size() > 0) {
                                        JsonObject[] from = new JsonObject[users.size()];
                                        users.fill(from);

                                        fromId = String.valueOf(from[0].getLong("id"));
                                        fromName = from[0].getString("name");
                                    }
                                    if ((users = feeds[j].getArray("friend")) != null && users.size() > 0) {
                                        JsonObject[] friends = new JsonObject[users.size()];
                                        users.fill(friends);
                                        friendId = String.valueOf(friends[0].getLong("id"));
                                        friendName = friends[0].getString("name");
                                    }
                                    String feedTime = feeds[j].getString("time");
                                    if (feedType != 501)
                                        ((HomePage) page).feeds[j] = new FeedEntry(feedType, feedId, fromId, fromName, friendId, friendName, action, objectId, content, albumName, attachment, attachmentCount, replyCount, feedTime, false);
                                }
                            }
                            // The guestbook total is kept both on the page and in the static
                            // HomePage.guestbookCount.
                            page.totalCount = (int) fieldObj.getLong("gossip_count");
                            HomePage.guestbookCount = ((HomePage) page).totalCount;
                            array = fieldObj.getArray("gossip");
                            // The matching static cache is cleared before refilling, so a profile
                            // with no messages ends with null rather than the previous user's
                            // messages.
                            if (((HomePage) page).userId.equals(LoginScreen.userId))
                                HomePage.ownMessages = null;
                            else
                                HomePage.messages = null;
                            if (array != null && array.size() > 0) {
                                JsonObject[] messages = new JsonObject[array.size()];
                                array.fill(messages);
                                if (((HomePage) page).userId.equals(LoginScreen.userId)) {
                                    HomePage.ownMessages = new ListItem[messages.length];
                                    // insertAtTop is switched off before message rows are built,
                                    // as in the guestbook branch.
                                    page.insertAtTop = false;
                                    for (int j = 0; j < messages.length; j++) {
                                        HomePage.ownMessages[j] = new ListItem();
                                        HomePage.ownMessages[j].setGuestbookMessage(
                                                String.valueOf(messages[j].getLong("id")),
                                                String.valueOf(messages[j].getLong("uid")),
                                                messages[j].getString("user_name"),
                                                messages[j].getString("content"),
                                                messages[j].getString("time"),
                                                (int) messages[j].getLong("is_whisper"));
                                    }
                                }
                                else {
                                    HomePage.messages = new ListItem[messages.length];
                                    page.insertAtTop = false;
                                    for (int j = 0; j < messages.length; j++) {
                                        HomePage.messages[j] = new ListItem();
                                        HomePage.messages[j].setGuestbookMessage(
                                                String.valueOf(messages[j].getLong("id")),
                                                String.valueOf(messages[j].getLong("uid")),
                                                messages[j].getString("user_name"),
                                                messages[j].getString("content"),
                                                messages[j].getString("time"),
                                                (int) messages[j].getLong("is_whisper"));
                                    }
                                }
                            }
                            // Only the signed-in user's first page is persisted through
                            // ScrollMenu.saveProfile.
                            if (page.pageNumber == 1 && ((HomePage) page).userId.equals(LoginScreen.userId)) {
                                ScrollMenu.saveProfile();
                            }
                        }
                        // This runs after both the no-access path and the normal path, so another
                        // user's profile menu is rebuilt even when the server refused access.
                        if (!((HomePage) page).userId.equals(LoginScreen.userId) && !((HomePage) page).userId.equals("")) {
                            ((HomePage) page).buildMenu();
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 留言列表 ************************************************************
             */
            if (request == gossipWallRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // The total is recorded before the array is checked, so an empty page
                            // still updates page.totalCount.
                            page.totalCount = (int) response.getLong("gossip_count");
                            JsonArray array = response.getArray("gossip");
                            if (array != null && array.size() > 0) {
                                JsonObject[] responseObj = new JsonObject[array.size()];
                                array.fill(responseObj);
                                // Guestbook rows are appended below the existing ones rather than
                                // inserted at the top.
                                page.insertAtTop = false;
                                for (int i = 0; i < responseObj.length; i++) {
                                    ((GuestbookScreen) page).addMessage(
                                            String.valueOf(responseObj[i].getLong("id")),
                                            String.valueOf(responseObj[i].getLong("uid")),
                                            responseObj[i].getString("user_name"),
                                            responseObj[i].getString("content"),
                                            responseObj[i].getString("time"),
                                            (int) responseObj[i].getLong("is_whisper"));
                                }
                                // Unlike most list branches, an empty page also gets the "show
                                // more" row after the "no more messages" notice.
                                page.addItemIfRoom("显示更多留言...");
                            }
                            else {
                                page.addItem("没有更多留言...");
                                page.addItemIfRoom("显示更多留言...");
                            }
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 发表留言 ************************************************************
             */
            if (request == postGossipRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // Result 1 means the message was posted: a confirmation is shown and
                            // nothing else changes.
                            if (response.getLong("result") == 1) {
                                GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "留言成功");
                                return true;
                            }
                            // On any failure, the top reply of a GuestbookScreen is removed
                            // through removeFirstReply. This happens both when result is not 1 and
                            // when checkResponseError fails.
                            if (page instanceof GuestbookScreen)
                                ((GuestbookScreen) page).removeFirstReply();
                            GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "提交留言失败，可能是网络中断");
                            return true;
                        }
                        if (page instanceof GuestbookScreen)
                            ((GuestbookScreen) page).removeFirstReply();
                        GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "提交留言失败，可能是网络中断");
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 状态列表 ************************************************************
             */
            if (request == statusRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // doing_total is the server's status count for the owner and drives
                            // the page's "more" logic.
                            page.totalCount = (int) response.getLong("doing_total");
                            JsonArray array;
                            if ((array = response.getArray("status")) != null && array.size() > 0) {
                                JsonObject[] statuses = new JsonObject[array.size()];
                                array.fill(statuses);
                                // Page 1 replaces the list, and later pages append to it.
                                if (page.pageNumber == 1) {
                                    page.menuItems.removeAllElements();
                                    page.itemCount = 0;
                                }
                                for (int j = 0; j < statuses.length; j++)
                                    ((StatusListForm) page).addStatus(
                                            String.valueOf(statuses[j].getLong("doing_id")),
                                            statuses[j].getString("content"),
                                            DateUtil.formatTime((statuses[j].getString("time"))),
                                            (int) statuses[j].getLong("comment_count"), 0);
                                // For the signed-in user's first page, up to 20 entries are copied
                                // into HomePage.ownStatuses and saved. For example, 35 rows give
                                // 20 cached entries and 7 rows give 7. The cast to FeedEntry means
                                // rows 0 to j-1 must be FeedEntry objects.
                                if (page.pageNumber == 1 && ((StatusListForm) page).userId.equals(LoginScreen.userId)) {
                                    int j = page.menuItems.size();
                                    if (j > 20) j = 20;
                                    HomePage.ownStatuses = new FeedEntry[j];
                                    for (int i = 0; i < j; i++)
                                        HomePage.ownStatuses[i] = (FeedEntry) page.menuItems.elementAt(i);
                                    ScrollMenu.saveStatuses();
                                }
                                page.addItemIfRoom("显示更多状态...");
                            }
                            else
                                page.addItem("还没有发布过状态...");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 发布状态 ************************************************************
             */
            if (request == setStatusRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // On result 1 the signed-in user's header on AppManager.homePage is
                            // refreshed with lastStatus, and LoginScreen.statusText is updated to
                            // match.
                            if (response.getLong("result") == 1) {
                                GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "更新状态成功^^");
                                // Element 0 of the home page menu must be the profile header
                                // ListItem.
                                ListItem myProfile = (ListItem) AppManager.homePage.menuItems.elementAt(0);
                                myProfile.setProfileHeader(AppManager.homePage.userId, HomePage.ownName, lastStatus, HomePage.ownHeadUrl);
                                LoginScreen.statusText = lastStatus;
                                return true;
                            }
                            else
                                GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "更新状态失败，可能是网络中断:(");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 状态回复 ************************************************************
             */
            if (request == statusReplyRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // The server's reply count is pushed to the status feed row for this
                            // status, so the list counter stays in step with the reply page.
                            page.totalCount = (int) response.getLong("reply_count");
                            AppManager.statusFeedScreen.updateReplyStatus(((FeedScreen) page).statusId, page.totalCount);
                            JsonArray array;
                            if ((array = response.getArray("reply")) != null && array.size() > 0) {
                                JsonObject[] feeds = new JsonObject[array.size()];
                                array.fill(feeds);
                                // Reply rows are appended with formatted times; the last two
                                // arguments are always 0.
                                for (int j = 0; j < feeds.length; j++) {
                                    ((FeedScreen) page).addReply(String.valueOf(feeds[j].getLong("reply_id")),
                                            String.valueOf(feeds[j].getLong("uid")),
                                            feeds[j].getString("user_name"),
                                            feeds[j].getString("content"),
                                            DateUtil.formatTime((feeds[j].getString("time"))),
                                            0, 0);
                                }
                                page.addItemIfRoom("显示更多回复...");
                            }
                            else
                                page.addItem("该条状态目前没有回复...");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 回复状态 ************************************************************
             */
            if (request == replyStatusRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // On success the feed row's count becomes the page's current total
                            // plus one; for example, 4 shown replies become 5. The page's own
                            // totalCount is not changed.
                            if (response.getLong("result") == 1) {
                                if (page instanceof FeedScreen)
                                    AppManager.statusFeedScreen.updateReplyStatus(((FeedScreen) page).statusId, page.totalCount + 1);
                                return true;
                            }
                            // On any failure, the last reply of a FeedScreen is removed through
                            // removeLastReply, and an error dialog follows.
                            if (page instanceof FeedScreen)
                                ((FeedScreen) page).removeLastReply();
                            GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "回复失败，可能是网络中断:(");
                            return true;
                        }
                        if (page instanceof FeedScreen) {
                            ((FeedScreen) page).removeLastReply();
                        }
                        GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "回复失败，可能是网络中断:(");
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 好友列表 ************************************************************
             */
            if (request == friendListRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            JsonArray array;
                            // Every friend is added to the AllFriendsScreen with only name, uid
                            // and a grouping initial. The other three text fields are left empty.
                            if ((array = response.getArray("friends")) != null && array.size() > 0) {
                                JsonObject[] friends = new JsonObject[array.size()];
                                array.fill(friends);
                                // The initial is derived from the first character of each name
                                // through FriendListScreen.getInitial.
                                for (int h = 0; h < array.size(); h++) {
                                    String userName = friends[h].getString("user_name");
                                    ((com.meltavex.ui.AllFriendsScreen) page).addEntry(
                                            "",
                                            "",
                                            userName,
                                            "",
                                            String.valueOf(friends[h].getLong("uid")),
                                            com.meltavex.chat.FriendListScreen.getInitial(userName.substring(0, 1)));
                                }
                                // A non-empty list returns at once. An empty or missing list
                                // instead sets the screen's emptyListText for it to show.
                                return true;
                            }
                            else
                                ((com.meltavex.ui.AllFriendsScreen) page).emptyListText = "还没有好友";
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 站内信 ************************************************************
             */
            if (request == messagesRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // messages_count drives the page's "more" logic and is recorded before
                            // the array is checked.
                            page.totalCount = (int) response.getLong("messages_count");
                            JsonArray array;
                            if ((array = response.getArray("messages")) != null && array.size() > 0) {
                                JsonObject[] responseObj = new JsonObject[array.size()];
                                array.fill(responseObj);
                                // Page 1 replaces the inbox, and later pages append to it.
                                if (page.pageNumber == 1) {
                                    page.menuItems.removeAllElements();
                                    page.itemCount = 0;
                                }
                                for (int i = 0; i < responseObj.length; i++) {
                                    ((MessageScreen) page).addInboxItem(
                                            String.valueOf(responseObj[i].getLong("id")),
                                            String.valueOf(responseObj[i].getLong("uid")),
                                            responseObj[i].getString("user_name"),
                                            responseObj[i].getString("time"),
                                            responseObj[i].getString("content"),
                                            responseObj[i].getString("title"),
                                            (int) responseObj[i].getLong("read"));
                                }
                                // Only the first inbox page is persisted.
                                if (page.pageNumber == 1) ScrollMenu.saveMessages();
                                page.addItemIfRoom("显示更多站内信...");
                            }
                            else
                                page.addItem("没有站内信...");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 单条站内信 ************************************************************
             */
            if (request == messageRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        // The thread id is stored on the SiteMessagePage, and later replies in the
                        // thread go out under it.
                        if (checkResponseError(response = (JsonObject) result)) {
                            ((SiteMessagePage) page).threadId = String.valueOf(response.getLong("message_s_id"));

                            JsonObject mapObj;
                            if ((mapObj = response.getObject("message")) != null) {
                                JsonArray entries;
                                // Recipient ids and names are gathered into parallel arrays of
                                // equal length. With no people array, addMessageItem receives
                                // nulls instead.
                                if ((entries = mapObj.getArray("people")) != null && entries.size() > 0) {
                                    JsonObject[] recipients = new JsonObject[entries.size()];
                                    entries.fill(recipients);
                                    String[] recipientId = new String[recipients.length];
                                    String[] recipientName = new String[recipients.length];
                                    for (int j = 0; j < recipients.length; j++) {
                                        recipientId[j] = String.valueOf(recipients[j].getLong("uid"));
                                        recipientName[j] = recipients[j].getString("user_name");
                                    }
                                    ((SiteMessagePage) page).addMessageItem(recipientId, recipientName);
                                }
                                else
                                    ((SiteMessagePage) page).addMessageItem(null, null);
                                // Each body entry becomes one row with sender, text and time, and
                                // a reply row is always appended after them.
                                if ((entries = mapObj.getArray("body")) != null && entries.size() > 0) {
                                    JsonObject[] content = new JsonObject[entries.size()];
                                    entries.fill(content);
                                    for (int j = 0; j < content.length; j++) {
                                        ((SiteMessagePage) page).addSimpleItem(
                                                String.valueOf(content[j].getLong("uid")),
                                                content[j].getString("user_name"),
                                                content[j].getString("content"),
                                                content[j].getString("time"));
                                    }
                                }
                                ((SiteMessagePage) page).addReplyRow();
                            }
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 发送站内信 ************************************************************
             */
            if (request == sendMessageRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // Result 1 returns without feedback. Any other result, or an error
                            // reply, shows a dialog and removes the last sent item from a
                            // SiteMessagePage.
                            if (response.getLong("result") == 1)
                                return true;
                            else {
                                GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "站内信回复失败，可能是网络中断:(");
                                if (page instanceof SiteMessagePage)
                                    ((SiteMessagePage) page).removeSentItem();
                            }
                        }
                        else {
                            GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "站内信回复失败");
                            if (page instanceof SiteMessagePage)
                                ((SiteMessagePage) page).removeSentItem();
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 日志列表 ************************************************************
             */
            if (request == blogsRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        // Error code 200 means the owner's privacy settings hide their blog list.
                        // A notice row is appended, and break skips checkResponseError, so no
                        // error dialog appears.
                        if ((int) (response = (JsonObject) result).getLong("error_code") == 200) {
                            ListItem notice = new ListItem();
                            notice.setTextBlock("由于对方的隐私设置，你不能查看其日志页面。你可以在其个人主页的选" +
                                               "项菜单中将其加为好友 。");
                            page.menuItems.addElement(notice);
                            page.itemCount++;
                            break;
                        }
                        else if (checkResponseError(response)) {
                            page.totalCount = (int) response.getLong("from_count");
                            JsonArray array;
                            if ((array = response.getArray("from")) != null && array.size() > 0) {
                                JsonObject[] responseObj = new JsonObject[array.size()];
                                array.fill(responseObj);
                                // On page 1 the list is cleared, and the fixed items are re-added
                                // only when the list belongs to the signed-in user.
                                if (page.pageNumber == 1) {
                                    page.menuItems.removeAllElements();
                                    page.itemCount = 0;
                                    if (((DiaryPage) page).ownerId.equals(LoginScreen.userId)) page.addFixedItems();
                                }
                                for (int j = 0; j < responseObj.length; j++) {
                                    ((DiaryPage) page).addEntry(
                                            String.valueOf(responseObj[j].getLong("id")),
                                            String.valueOf(responseObj[j].getLong("uid")),
                                            responseObj[j].getString("title"),
                                            responseObj[j].getString("content"),
                                            responseObj[j].getString("time"),
                                            responseObj[j].getString("cate"),
                                            (int) responseObj[j].getLong("password_protected"));
                                }

                                page.addItemIfRoom("显示更多日志...");
                                // The own-blog cache skips element 0 (the first fixed item) and
                                // copies up to 20 rows. For example, a menu of 8 items gives 7
                                // cached entries at indexes 1 to 7, and a menu of 30 items gives
                                // 20.
                                if (page.pageNumber == 1 && ((DiaryPage) page).ownerId.equals(LoginScreen.userId)) {
                                    int j = page.menuItems.size();
                                    if (j > 21) j = 21;
                                    HomePage.ownBlogs = new ListItem[j - 1];
                                    for (int i = 0; i < j - 1; i++)
                                        HomePage.ownBlogs[i] = (ListItem) page.menuItems.elementAt(i + 1);
                                    ScrollMenu.saveBlogs();
                                }
                                return true;
                            }
                            // An empty list for the signed-in user shows the fixed items instead
                            // of the "no blogs" notice.
                            if (((DiaryPage) page).ownerId.equals(LoginScreen.userId)) {
                                page.addFixedItems();
                                return true;
                            }
                            page.addItem("目前还没有发布过日志...");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 单条日志 ************************************************************
             */
            if (request == blogAboutRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    int code;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        // An error_code of 0 is treated as success here, instead of a missing
                        // error_code as checkResponseError assumes.
                        if ((code = (int) (response = (JsonObject) result).getLong("error_code")) == 0) {
                            JsonObject mapObj;
                            // The title, body and fixed items are added only when a blog object is
                            // present. The comments below are handled whether or not it is.
                            if ((mapObj = response.getObject("blog")) != null) {
                                ((DiaryViewPage) page).addTitleItem(mapObj.getString("user_name"), mapObj.getString("title"),
                                                                 mapObj.getString("time"));
                                ((DiaryViewPage) page).addContentItem(mapObj.getString("content"));
                                ((DiaryViewPage) page).addFixedItems();
                            }
                            page.totalCount = (int) response.getLong("comments_count");
                            JsonArray array;
                            if ((array = response.getArray("comments")) != null && array.size() > 0) {
                                JsonObject[] responseObj = new JsonObject[array.size()];
                                array.fill(responseObj);
                                for (int j = 0; j < responseObj.length; j++) {
                                    ((DiaryViewPage) page).addReplyEntry(
                                            String.valueOf(responseObj[j].getLong("id")),
                                            String.valueOf(responseObj[j].getLong("uid")),
                                            responseObj[j].getString("user_name"),
                                            responseObj[j].getString("content"),
                                            responseObj[j].getString("time"),
                                            0, (int) responseObj[j].getLong("is_whisper"));
                                }
                                page.addItemIfRoom("显示更多评论...");
                            }
                            else
                                page.addItem("该日志目前还没有评论...");
                        }
                        else if (code == 10312) {
                            // Error code 10312 shows a password failure dialog and leaves a
                            // DiaryViewPage. Any other non-zero code goes to checkResponseError.
                            GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "密码验证失败:(");
                            if (page instanceof DiaryViewPage)
                                ((DiaryViewPage) page).onBack();
                        }
                        else
                            checkResponseError(response);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 评论日志回复 ************************************************************
             */
            if (request == addBlogCommentRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // Any result other than 1 removes the last item of a DiaryViewPage and
                            // shows an error dialog. Result 1 leaves the page as it is.
                            if (response.getLong("result") != 1) {
                                if (page instanceof DiaryViewPage)
                                    ((DiaryViewPage) page).removeLastItem();
                                GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "评论回复失败，可能是网络中断:(");
                            }
                            return true;
                        }
                        if (page instanceof DiaryViewPage)
                            ((DiaryViewPage) page).removeLastItem();
                        GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "评论回复失败，可能是网络中断:(");
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 日志删除 ************************************************************
             */
            if (request == deleteBlogRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            if (response.getLong("result") == 1) {
                                GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "日志已成功删除^^");
                                // The screen directly beneath the current one on
                                // GameCanvas.screens is inspected, so at least two screens must be
                                // on the stack. If it is a DiaryPage, its selected row is removed
                                // before the viewer closes.
                                Object preUi = GameCanvas.screens.pages.elementAt(GameCanvas.screens.size() - 2);
                                if (preUi instanceof DiaryPage)
                                    ((DiaryPage) preUi).removeSelected();
                                if (page instanceof DiaryViewPage)
                                    ((DiaryViewPage) page).onBack();
                                return true;
                            }
                            else
                                GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "日志删除失败，可能是网络中断:(");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 分享 ************************************************************
             */
            if (request == shareRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // Only result 1 counts as a successful share; any other result shows a
                            // failure dialog.
                            if (response.getLong("result") == 1) {
                                GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "分享成功^^");
                                return true;
                            }
                            else
                                GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "分享失败，可能是网络中断:(");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 相册列表 ************************************************************
             */
            if (request == albumsRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        // Error code 200 appends a privacy notice row, and the else-if keeps
                        // checkResponseError and its dialog from running.
                        if ((int) (response = (JsonObject) result).getLong("error_code") == 200) {
                            ListItem notice = new ListItem();
                            notice.setTextBlock("由于对方的隐私设置，你不能查看其相册页面。你可以在其个人主页的选" +
                                               "项菜单中将其加为好友 。");
                            page.menuItems.addElement(notice);
                            page.itemCount++;
                        }
                        else if (checkResponseError(response)) {
                            page.totalCount = (int) response.getLong("from_count");
                            JsonArray array;
                            if ((array = response.getArray("from")) != null && array.size() > 0) {
                                JsonObject[] responseObj = new JsonObject[array.size()];
                                array.fill(responseObj);
                                if (page.pageNumber == 1) {
                                    page.menuItems.removeAllElements();
                                    page.itemCount = 0;
                                    if (((AlbumPage) page).ownerId.equals(LoginScreen.userId)) page.addFixedItems();
                                }
                                for (int j = 0; j < responseObj.length; j++) {
                                    ((AlbumPage) page).addEntry(
                                            String.valueOf(responseObj[j].getLong("aid")),
                                            responseObj[j].getString("aname"),
                                            String.valueOf(responseObj[j].getLong("uid")),
                                            responseObj[j].getString("user_name"),
                                            (int) responseObj[j].getLong("size"),
                                            responseObj[j].getString("update_time"),
                                            responseObj[j].getString("tiny_url"),
                                            (int) responseObj[j].getLong("password_protected"));
                                }
                                page.addItemIfRoom("显示更多相册...");
                                if (page.pageNumber == 1 && ((AlbumPage) page).ownerId.equals(LoginScreen.userId)) {
                                    int j = page.menuItems.size();
                                    // The own-album cache skips element 0 and copies up to 10
                                    // rows. For example, a menu of 4 items gives 3 cached albums,
                                    // and one of 15 gives 10.
                                    if (j > 11) j = 11;
                                    HomePage.ownPhotoAlbums = new ListItem[j - 1];
                                    for (int i = 0; i < j - 1; i++)
                                        HomePage.ownPhotoAlbums[i] = (ListItem) page.menuItems.elementAt(i + 1);
                                    ScrollMenu.saveAlbums();
                                }
                            }
                            else
                                page.addItem("还没有相册...");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 新建相册 ************************************************************
             */
            if (request == createAlbumRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // response was already dereferenced by checkResponseError, so any
                            // error-free reply reaches the success dialog.
                            if (response != null) {
                                GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "成功创建相册^^");
                                return true;
                            }
                            else
                                GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "创建相册失败，可能是网络中断:(");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 相册删除 ************************************************************
             */
            if (request == deleteAlbumRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // Only result 1 removes the selected album from the AlbumPage beneath
                            // the current screen and closes the current AlbumScreen.
                            if (response.getLong("result") == 1) {
                                GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "相册已成功删除^^");
                                // As with blogs, this needs at least two screens on the stack.
                                Object preUi = GameCanvas.screens.pages.elementAt(GameCanvas.screens.size() - 2);
                                if (preUi instanceof AlbumPage)
                                    ((AlbumPage) preUi).removeSelected();
                                if (page instanceof AlbumScreen)
                                    ((AlbumScreen) page).onBack();
                                return true;
                            }
                            else
                                GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "相册删除失败，可能是网络中断:(");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 照片列表 ************************************************************
             */
            if (request == photosRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    int code;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        // Success is again an error_code of 0. The delete item is added whether or
                        // not the album has photos; the share item is added only when it has some.
                        if ((code = (int) (response = (JsonObject) result).getLong("error_code")) == 0) {
                            page.totalCount = (int) response.getLong("photos_count");
                            JsonArray array;
                            if ((array = response.getArray("photo")) != null && array.size() > 0) {
                                JsonObject[] responseObj = new JsonObject[array.size()];
                                array.fill(responseObj);
                                for (int i = 0; i < responseObj.length; i++) {
                                    ((AlbumScreen) page).addPhotoItem(
                                            String.valueOf(responseObj[i].getLong("pid")),
                                            responseObj[i].getString("pname"),
                                            (int) responseObj[i].getLong("comments_count"));
                                }
                                ((AlbumScreen) page).addDeleteItem();
                                ((AlbumScreen) page).addShareItem();
                                page.addItemIfRoom("显示更多照片...");
                                break;
                            }
                            else {
                                ((AlbumScreen) page).addDeleteItem();
                                page.addItem("该相册内没有照片...");
                                break;
                            }
                        }
                        else if (code == 10516) {
                            // Error code 10516 shows a password failure dialog and leaves an
                            // AlbumScreen. Other non-zero codes go through checkResponseError.
                            GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "密码验证失败:(");
                            if (page instanceof AlbumScreen)
                                ((AlbumScreen) page).onBack();
                            break;
                        }
                        else
                            checkResponseError(response);
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // This branch returns false, unlike the other list branches.
                return false;
            }

            /**
             * 单张照片 ************************************************************
             */
            if (request == photoAboutRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // comments_count is recorded before the comment array is checked, so
                            // the total is kept even for an empty page.
                            page.totalCount = (int) response.getLong("comments_count");
                            JsonArray array;
                            if ((array = response.getArray("comments")) != null && array.size() > 0) {
                                JsonObject[] responseObj = new JsonObject[array.size()];
                                array.fill(responseObj);
                                for (int j = 0; j < responseObj.length; j++) {
                                    ((PhotoCommentPage) page).addComment(
                                            String.valueOf(responseObj[j].getLong("id")),
                                            String.valueOf(responseObj[j].getLong("uid")),
                                            responseObj[j].getString("user_name"),
                                            responseObj[j].getString("content"),
                                            responseObj[j].getString("time"),
                                            0, (int) responseObj[j].getLong("is_whisper"));
                                }
                                page.addItemIfRoom("显示更多评论...");
                            }
                            else
                                page.addItem("该照片目前还没有评论...");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 照片删除 ************************************************************
             */
            if (request == deletePhotoRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            if (response.getLong("result") == 1) {
                                GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "照片已成功删除^^");
                                // Only result 1 removes the selected photo from the AlbumScreen
                                // beneath the current one and closes a PhotoCommentPage. That
                                // needs at least two screens on the stack.
                                Object preUi = GameCanvas.screens.pages.elementAt(GameCanvas.screens.size() - 2);
                                if (preUi instanceof AlbumScreen)
                                    ((AlbumScreen) preUi).removeSelectedItem();
                                if (page instanceof PhotoCommentPage)
                                    ((PhotoCommentPage) page).onBack();
                                return true;
                            }
                            else
                                GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "照片删除失败，可能是网络中断:(");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 照片评论回复 ************************************************************
             */
            if (request == addPhotoCommentRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // Any result other than 1 removes the last item of a PhotoCommentPage
                            // and shows an error dialog.
                            if (response.getLong("result") != 1) {
                                if (page instanceof PhotoCommentPage)
                                    ((PhotoCommentPage) page).removeLastItem();
                                GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "评论回复失败，可能是网络中断:(");
                            }
                            return true;
                        }
                        if (page instanceof PhotoCommentPage)
                            ((PhotoCommentPage) page).removeLastItem();
                        GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "评论回复失败，可能是网络中断:(");
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 动作处理 ***************************************************************
             */
            if (request == dealWallFanglesRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        ((JsonObject) result).getLong("result");
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 加好友请求 ***********************************************************
             */
            if (request == sendFriendRequestRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            String message = null;
                            int type = DialogConstants.TYPE_ERROR;
                            // Status 0 or 4 reports that the request was sent, 1 that the user is
                            // now a friend, and 2, 3 and 5 to 8 give specific refusal messages.
                            // Any other value shows a generic retry-later error.
                            switch ((int) response.getLong("status")) {
                                case 0:
                                    message = "申请发送成功";
                                    type = DialogConstants.TYPE_INFO;
                                    break;
                                case 1:
                                    message = "成功加对方为好友";
                                    type = DialogConstants.TYPE_INFO;
                                    break;
                                case 2:
                                    message = "该用户不存在";
                                    break;
                                case 3:
                                    message = "短时间内不要加太多好友";
                                    break;
                                case 4:
                                    message = "申请发送成功";
                                    type = DialogConstants.TYPE_INFO;
                                    break;
                                case 5:
                                    message = "对方好友数已满";
                                    break;
                                case 6:
                                    message = "对方不允许添加";
                                    break;
                                case 7:
                                    message = "好友数已满";
                                    break;
                                case 8:
                                    message = "申请的原因里有不合法url";
                                    break;
                                default:
                                    message = "内部错误，稍后重试";
                                    break;
                            }
                            GameCanvas.dialog.show(type, message);
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 照片上传 ***********************************************************
             */
            if (request == uploadPhotoRequest) {
                // Priority mode is turned off before the status is examined, so it ends after any
                // upload reply, successful or not.
                RequestManager.priorityMode = false;
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // When the page asked for a head photo, the new pid is passed straight
                            // to setHeadPhoto, chaining a second request. Otherwise a confirmation
                            // is shown.
                            if (page.uploadAsHeadPhoto)
                                setHeadPhoto(String.valueOf(response.getLong("pid")));
                            else
                                GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "照片已成功上传至 [手机相册]:)");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return true;
            }

            /**
             * 设置头像 ***********************************************************
             */
            if (request == setHeadPhotoRequest) {
                switch (status) {
                case 1:
                    // The loading text changes before parsing. An error reply shows a message
                    // saying the photo was uploaded but could not be set as the avatar.
                    ListPage.setLoadingText("更新...");
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        if (checkResponseError((JsonObject) result)) {
                            GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "头像设置成功:)。");
                        }
                        else
                            GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "照片已上传至头像相册，但是在设置为头像时发生错误，您可以登录网页设置头像。");
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return false;
            }

            // The login-info and device-info replies are only logged when error-free, and both
            // branches return false.
            if (request == loginInfoRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject)
                        try {
                            if (checkResponseError((JsonObject) result))
                                GameCanvas.log("LoginInfo uploaded");
                        }
                        catch (JsonException e) {
                            e.printStackTrace();
                        }
                    break;
                }
                return false;
            }

            // Like loginInfoRequest, this branch only logs on success; checkResponseError still
            // shows a dialog for an error reply.
            if (request == deviceInfoRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject)
                        try {
                            if (checkResponseError((JsonObject) result))
                                GameCanvas.log("DeviceInfo uploaded");
                        }
                        catch (JsonException e) {
                            e.printStackTrace();
                        }
                    break;
                }
                return false;
            }

            /**
             * 通讯录同步 ***********************************************************
             */
            if (request == uploadContactRequest) {
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null && result instanceof JsonObject) try {
                        JsonObject response;
                        if (checkResponseError(response = (JsonObject) result)) {
                            // Only result 1 records the backup time, saves it through
                            // ScrollMenu.saveContacts and shows it in the confirmation. Any other
                            // result shows a failure dialog.
                            if (response.getLong("result") == 1) {
                                HomePage.contactsBackupTime = DateUtil.currentTime();
                                ScrollMenu.saveContacts();
                                GameCanvas.dialog.show(DialogConstants.TYPE_INFO,
                                    "通讯簿同步成功，同步时间：" + HomePage.contactsBackupTime);
                                return false;
                            }
                            GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "通讯簿同步失败。");
                        }
                    }
                    catch (JsonException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return false;
            }

            // A null request selects this branch, which expects a bare JSON array. An object is
            // treated as an error reply, entries are read from their n and p fields, and an empty
            // array adds a "nothing found" row.
            if (request == null) {   // search
                switch (status) {
                case 1:
                    JsonValue result;
                    if ((result = JsonValue.parse(json)) != null)
                        try {
                            if (result instanceof JsonObject) {
                                checkResponseError((JsonObject) result);
                                break;
                            }
                            if (result instanceof JsonArray) {
                                JsonArray responseArray = null;
                                JsonObject[] responseObj;
                                if ((responseArray = (JsonArray) result) != null && responseArray.size() > 0) {
                                    responseObj = new JsonObject[responseArray.size()];
                                    responseArray.fill(responseObj);
                                    String list[] = new String[responseArray.size()];
                                    String url[] = new String[responseArray.size()];
                                    for (int i = 0; i < responseObj.length; i++) {
                                        list[i] = responseObj[i].getString("n");
                                        url[i] = responseObj[i].getString("p");
                                    }
                                    break;
                                }
                                page.addItem("没有搜索到任何内容");
                            }
                        }
                        catch (JsonException e) {
                            e.printStackTrace();
                        }
                    break;
                }
                return false;
            }
            return false;
        }
        finally {
            // The page's waiting flag is cleared for every reply, including the ones this class
            // does not recognise.
            page.waitingForResponse = false;
        }
    }

    /**
     * Translates a server feed type into the client's numbering. For example, 10 becomes 502, 21
     * becomes 102, and 30 and 31 both become 701.
     */
    private static int mapFeedType(int rrFeedType) {
        if (rrFeedType == 10)
            return 502;
        if (rrFeedType == 11)
            return 506;
        if (rrFeedType == 20)
            return 601;
        if (rrFeedType == 21)
            return 102;
        if (rrFeedType == 30)
            return 701;
        if (rrFeedType == 31)
            return 701;
        if (rrFeedType == 32)
            return 103;
        if (rrFeedType == 33)
            return 104;
        // Every type not listed, such as 12, becomes 501, which the feed handlers treat as
        // unsupported and skip.
        return 501;
    }

    /**
     * 返回值统一验证
     */
    public static boolean checkResponseError(JsonObject obj) throws JsonException {
        // Returns true when the object has no error_code key, so any reply without that key counts
        // as success whatever else it contains.
        if (obj.has("error_code")) {
            errorCode = (int) obj.getLong("error_code");
            String messageString = obj.getString("error_msg");

            GameCanvas.log("******RESPONSE ERROR...error_code:" + errorCode + ", error_msg: " + messageString);

            String message = messageString;
            // The listed codes log the user out before the dialog appears, and the server's
            // message is shown even when it is empty.
            switch (errorCode) {
                case 102:
                case 450:
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1008:
                    Renren.logout();
                    break;
                default:
                    // For other codes the server's message is used when non-empty. A null or empty
                    // message is replaced by a generic network-error text, and the code is logged.
                    if (message != null && message.length() != 0)
                        break;
                    message = "连接服务器错误，可能是网络信号不稳定，请稍后再试。";
                    GameCanvas.log("错误代码：(" + errorCode + ")");
                    break;
            }

            GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, message);
            // errorCode is reset to 0 before returning false, so a caller that checks errorCode
            // after a false result always sees 0.
            errorCode = 0;
            return false;
        }
        return true;
    }

    /**
     * Each Request field holds the most recent call of one kind. onResponse dispatches by
     * comparing the incoming reference with these fields, so replacing a field before its reply
     * arrives leaves the older reply unmatched.
     */
    private Request uploadContactRequest;

    private Request uploadPhotoRequest;
    private Request setHeadPhotoRequest;

    /**
     * Shared by builders and handlers: builders read its paging values and set waitingForResponse,
     * and handlers write totals and rows into it.
     */
    private ListPage page;
    /**
     * A static field shared by all instances. checkResponseError sets it from a reply and then
     * resets it to 0, and only the update-check branch leaves a non-zero value in it.
     */
    public static int errorCode;
    /**
     * Holds the text of the last setStatus call until its reply arrives.
     */
    private String lastStatus;
    private Request updateInfoRequest;
    private Request loginInfoRequest;
    private Request deviceInfoRequest;
    private Request checkLoginRequest;
    private Request homeRequest;
    private Request feedListRequest;
    private Request readFeedRequest;
    private Request friendRequestsRequest;
    private Request dealFriendRequestRequest;
    private Request dealWallFanglesRequest;

    private Request setStatusRequest;
    private Request replyStatusRequest;
    private Request profileRequest;
    private Request gossipWallRequest;
    private Request postGossipRequest;
    private Request sendFriendRequestRequest;

    private Request statusRequest;
    private Request statusReplyRequest;
    private Request friendListRequest;
    private Request messagesRequest;
    private Request messageRequest;
    private Request sendMessageRequest;
    private Request blogsRequest;
    private Request blogAboutRequest;
    private Request addBlogCommentRequest;
    private Request deleteBlogRequest;
    private Request shareRequest;
    private Request albumsRequest;
    private Request createAlbumRequest;
    private Request deleteAlbumRequest;
    private Request photosRequest;
    private Request photoAboutRequest;
    private Request deletePhotoRequest;
    private Request addPhotoCommentRequest;

    /**
     * Leaves page null. onResponse's finally block and every builder that sets
     * page.waitingForResponse dereference page, so they rely on the one-argument constructor.
     */
    public ApiClient() {

    }
}
