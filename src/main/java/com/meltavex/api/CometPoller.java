/*
 * Keeps a long-polling HTTP session with the chat server on a low-priority thread and turns its
 * XML answers into chat messages, feed items and reply or guestbook notices on the app's screens.
 * A poller made by create loads the online friend list as JSON on a first run, logs in when no
 * session id is held, then loops. In each pass, poll opens a POST with the session id and last
 * message id, readResponse checks the status, gunzips and decodes the body, and handleMessages
 * dispatches each message and records the highest id for the next poll. Session id, password, last
 * message id, retry count and the outgoing chat queue are static, so a later poller picks up where
 * a stopped one left off. Failures go through handleError, which stops this poller and asks
 * ConnectionWatchdog to reconnect.
 */
package com.meltavex.api;

import com.meltavex.core.json.JsonArray;
import com.meltavex.core.json.JsonException;
import com.meltavex.core.json.JsonObject;
import com.meltavex.core.json.JsonValue;
import com.meltavex.core.util.DateUtil;
import com.meltavex.core.util.GzipUtil;
import com.meltavex.core.util.TextUtil;
import com.meltavex.core.util.XmlAttribute;
import com.meltavex.core.util.XmlElement;
import com.meltavex.core.util.XmlParser;
import com.meltavex.base.AppManager;
import com.meltavex.base.GameCanvas;
import com.meltavex.base.LoginScreen;
import com.meltavex.chat.FriendListScreen;
import com.meltavex.ui.FeedEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * 长久请求以及XML消息解析处理
 * 
 * 
 */
public final class CometPoller extends Thread {

	/**
	 * Same endpoint as pollUrl; login calls it with the password and mid=0 and reads the session
	 * id from the body.
	 */
	private String loginUrl =
			LoginScreen.talkUrl + "/wap_comet_get?uid=";

	/**
	 * Answers with the online friend list as JSON; fetchFriends appends the user id and the auth
	 * token.
	 */
	private String friendsUrl =
			LoginScreen.talkUrl + "/wap_getonlinefriends.do?uid=";

	// pollurl的格式为：
	// talkUrl/wap_comet_get?uid=<uid>&sid=<sid>
	private String pollUrl =
			LoginScreen.talkUrl + "/wap_comet_get?uid=";

	/**
	 * Built once in the constructor as pollUrl + userId + "&sid="; poll appends the session id and
	 * the mid parameter.
	 */
	private String sendUrl;
	
	/**
	 * Read only through getBroadcastUrl.
	 */
	private String broadcastUrl =
			LoginScreen.talkUrl + "/wap_comet_broadcast?uid=";

	/**
	 * The one connection the helpers share: openConnection replaces it on every request and
	 * readResponse or login closes it, so each connection carries a single request.
	 */
	private HttpConnection connection = null;
	/**
	 * Counts pollers made by create whose run has not ended; create and the end of run both change
	 * it under the class lock.
	 */
	protected static int activeCount = 0;
	/**
	 * Static, so it outlives a stopped poller and a new poller with a session already set skips
	 * login; only reset clears it.
	 */
	private static String sessionId = null;
	protected static String password = null;

	private String userId = null;
	/**
	 * Volatile because requestStop and reset may set it from another thread; every request helper
	 * checks it and returns early once it is set.
	 */
	private volatile boolean stopped = false;
	private static boolean firstRun = true;
	/**
	 * True while run waits with the app hidden.
	 */
	public boolean polling = false;

	/**
	 * Outgoing chat stanzas filled by sendChatMessage; Vector's own locking guards each add.
	 */
	private static Vector<String> pendingMessages = new Vector<String>();
	private static Thread senderThread = null;
	/**
	 * Highest message id from the last handled answer, sent as mid; handleResponseCode sets it
	 * back to "0" on a 403.
	 */
	private static String lastMessageId = "0";
	/**
	 * Shared by fetchFriends, where it counts the remaining tries, and run, which reads it to set
	 * firstRun.
	 */
	private static int retryCount = 3;
	/**
	 * Counts login calls for this poller only; a new poller starts again from 0.
	 */
	private int loginAttempts = 0;


	/**
	 * Allows at most 10 pollers alive at once: with activeCount at 10 it returns null and starts
	 * nothing, so callers must check for null.
	 */
	public static synchronized CometPoller create(String userId, String password) {
		if (activeCount < 10) {
			activeCount++;
			return new CometPoller(userId, password);
		}
		return null;
	}

	/**
	 * Only sets the flag; run sees it at the next loop pass or when a helper checks it, so a
	 * request already blocked in I/O finishes first.
	 */
	public final void requestStop() {
		stopped = true;
	}


	/**
	 * Clears the static session state so the next poller logs in and loads the friend list again,
	 * and stops this poller; lastMessageId is kept.
	 */
	public final void reset() {
		sessionId = null;
		password = null;
		firstRun = true;
		stopped = true;
		userId = null;
		retryCount = 3;
		loginAttempts = 0;
	}


	/**
	 * Every field run needs is set before start(), because the thread begins at once and create
	 * returns it already running. The password goes into the static field that later pollers
	 * share.
	 */
	private CometPoller(String userId, String pwd) {
		sendUrl = pollUrl + userId + "&sid=";
		System.out.println("sid" + sessionId);
		this.userId = userId;
		password = pwd;
		setPriority(Thread.MIN_PRIORITY);
		start();
	}


	public static synchronized void sendChatMessage(String to, String body) {
		if (body != null) {
			StringBuffer buff = new StringBuffer();
			buff.append("<message type=\"chat\" from=\""
					+ LoginScreen.userId + "@im.example\" to=\"" + escapeXml(to)
					+ "@im.example\">");
			buff.append("<body>" + escapeXml(body) + "</body>");
			buff.append("</message>");
			pendingMessages.addElement(buff.toString());
		}
		if (senderThread == null || !senderThread.isAlive()) {
			senderThread = new SendListThread();
			senderThread.start();
		}
	}

	/**
	 * Replaces the five XML special characters with entities so the text can sit in an element or
	 * attribute; null gives null. Example: it's "x" becomes it&apos;s &quot;x&quot;.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	public final void run() {

		// firstRun is static, so only the first poller in the process, or the first after reset or
		// an aborted fetch, loads the friend list here.
		if (firstRun) {
			fetchFriends();
			// A fetch that a connection error stopped before any answer is made again by the
			// poller the watchdog starts next.
			firstRun = stopped && retryCount > 0;
		}

		// A session id left by an earlier poller is reused and login is skipped.
		if (sessionId == null)
			login();

		long lastSync = System.currentTimeMillis(), now;

		while (!stopped) {

			now = System.currentTimeMillis();
			// 6 * 60 * 1000 ms is six minutes: the friend list is refreshed at most that often,
			// and not while the app is hidden.
			if (now - lastSync > 6 * 60 * 1000) {
				lastSync = System.currentTimeMillis();
				if (!GameCanvas.hidden)
					fetchFriends();
			}
			try {

				String output = "";

				// poll opens the connection and already checks the status code; readResponse
				// checks it again and returns null on a non-200 answer, a WML page or a stopped
				// poller.
				poll();
				output = readResponse(connection);

				if (output != null) {
					handleMessages(output);
				}

				// If we are in the ICON, we don't send requests for long
				if (GameCanvas.hidden) {
					int count = 0;
					polling = true;
					// 60 * 8 one-second sleeps cap the wait at eight minutes, but it ends within a
					// second of the app being shown again.
					while (count++ < 60 * 8
							&& GameCanvas.hidden) {
						Thread.sleep(1000);
					}
					polling = false;
				}

			} catch (Exception e) {
				// Any exception stops this poller; recovery is left to ConnectionWatchdog through
				// handleError.
				handleError("loop" + e);
			}

		}
		try {
			// Same lock as the static synchronized create, so the count stays right when one
			// poller ends while another is being made.
			synchronized (CometPoller.class) {
				activeCount--;
			}
			System.gc();
			if (connection != null)
				connection.close();
		} catch (Exception e) {
			handleError("exception in closing http");
		}
	}

	/**
	 * Tries up to three times to load the online friends and rebuild the friend list screen. A
	 * JSON object answer ends the loop by setting retryCount to 0, a non-object answer or an
	 * exception costs one try, and a stopped poller, a WML page or a null body return at once. The
	 * screen is cleared before new entries are added.
	 */
	private void fetchFriends() {
		String url =null;
		String output = "";
		long start = 0;
		retryCount = 3;
		while (retryCount > 0) {

			try {
				start = System.currentTimeMillis();
				url = this.friendsUrl + LoginScreen.userId + "&t=" + LoginScreen.authToken;
				openConnection(url);
				if (stopped) {
					return;
				}
				// imRequestTime spans opening the connection up to the status code; imResponseTime
				// below spans reading the body.
				GameCanvas.imRequestTime = System.currentTimeMillis() - start;

				if (isWmlRedirect(connection)) {
					return;
				}
				start = System.currentTimeMillis();
				output = readResponse(connection);
				GameCanvas.log(output);
				GameCanvas.imResponseTime =
						System.currentTimeMillis() - start;
				

				if (output != null){
					
					JsonValue json_o = JsonValue.parse(output);
					if (json_o != null && json_o instanceof JsonObject) {
						try {
							retryCount = 0;
							AppManager.friendListScreen.menuItems.removeAllElements();
							AppManager.friendListScreen.itemCount = 0;
							AppManager.friendListScreen.selectedIndex = 0;
							
							JsonObject online = (JsonObject) json_o;
							JsonArray friendArray = online.getArray("friends");
							int count = (int)online.getLong("onlineFriendsCount");
							// With no friends array or a count of zero or less, the list stays
							// empty and shows a no-friends text.
							if (friendArray != null && count>0 ) {
								//alloc an array to contain the list of keys
								JsonObject[] friendsList = new JsonObject[friendArray.size()];
								friendArray.fill(friendsList);
								for(int i=0; i<friendArray.size(); i++){
									
									String name = friendsList[i].getString("name");
									
									AppManager.friendListScreen.addEntry(friendsList[i].getString("tiny"), friendsList[i].getLong("status")+"",  name, 
											friendsList[i].getString("doing"), friendsList[i].getLong("id")+"", FriendListScreen.getInitial(name.substring(0,1)));
								
								}
							}else {
								AppManager.friendListScreen.emptyListText = "还没有好友";
							}
								
						} catch (JsonException e) {
							// Shows a load-failure text instead; retryCount is already 0, so no
							// further try follows.
							AppManager.friendListScreen.emptyListText = "读取在线好友失败";
							e.printStackTrace();
						}
					} else {
						// An answer that is no JSON object counts as a failed try.
						retryCount--;
					}
				}else{
					return;
				}
				

			} catch (Exception e) {
				e.printStackTrace();
				retryCount--;
				// handleError stops the poller, which ends the loop: only the last try calls it.
				if (retryCount <= 0)
					handleError("get roseter" + e.toString());
			}
		}

	}

	/**
	 * Fetches a session id with the user id and URL-encoded password and keeps the trimmed body,
	 * decoded with the platform default charset. loginAttempts rises on each of the first four
	 * calls; the fifth stops the poller, so openConnection and the check below return with no
	 * request. The finally block closes the stream and connection and ignores any failure there.
	 */
	private void login() {
		InputStream is = null;
		if (stopped) {
			return;
		}
		else if (loginAttempts > 3) {
			stopped = true;
		} else {
			loginAttempts++;
		}
		try {

			String url =
					this.loginUrl + userId + "&" + "pw" + "="
							+ TextUtil.urlEncode(password) + "&" + "mid" + "=0";
			openConnection(url);
			if (stopped) {
				return;
			}
			if (isWmlRedirect(connection)) {
				return;
			}
			is = ((InputConnection) connection).openInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[50];
			// Reads 50-byte chunks until read returns 0 or -1.
			for (int n; (n = is.read(b)) > 0;)
				bos.write(b, 0, n);
			sessionId = new String(bos.toByteArray()).trim();
		} catch (Exception e) {
			handleError("exception in login" + e.toString());
		} finally {
			try {
				if (is != null)
					is.close();
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens a POST connection with timeout exceptions turned off, asks for gzip, and waits for the
	 * status code, which it hands to handleResponseCode. Does nothing once stopped; errors stop
	 * the poller through handleError.
	 */
	private void openConnection(String url) {
		try {
			if (stopped) {
				return;
			}

			connection =
					(HttpConnection) Connector.open(url,
							Connector.READ_WRITE, false);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type",
					"text/html;charset=UTF-8");

			connection.setRequestProperty("Connection", "keep-Alive");

			connection.setRequestProperty("Accept-encoding", "gzip");
			// start watchdog
			RequestManager.touchWatchdog();

			GameCanvas.imRequestCount++;
			if (connection == null) {
				throw new Exception("Exception connecting to server");

			}

			// getResponseCode sends the request and blocks until the server answers, which is why
			// the watchdog is touched before it.
			int code = connection.getResponseCode();
			if (handleResponseCode(code)) {
				return;
			}
		} catch (Exception e) {
			handleError("connect" + e);
		}

	}

	/**
	 * Returns true only for 200 on a running poller; every other case returns false so
	 * readResponse reads nothing. 403 waits 30 s, resets mid to "0", logs in again and opens a
	 * fresh poll; 408 just returns; 404 stops at once; any other code stops after 30 s.
	 */
	private boolean handleResponseCode(int code) {
		try {
			if (stopped) {
				return false;
			}
			switch (code) {
			case HttpConnection.HTTP_OK:
				return true;
			case HttpConnection.HTTP_FORBIDDEN:
				Thread.sleep(30000);
				lastMessageId = "0";
				login();
				poll();
				break;
			case HttpConnection.HTTP_CLIENT_TIMEOUT:
				break;
			case HttpConnection.HTTP_NOT_FOUND: {
				stopped = true;
				break;
			}
			default: {
				Thread.sleep(30000);
				stopped = true;
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleError("parse " + e.toString());
		}
		return false;
	}

	/**
	 * Example: session abc and lastMessageId 42 give .../wap_comet_get?uid=<uid>&sid=abc&mid=42.
	 */
	private void poll() {
		try {

			String url =
					this.sendUrl + sessionId + "&" + "mid" + "="
							+ lastMessageId;
			openConnection(url);
		} catch (Exception e) {
			e.printStackTrace();
			handleError("write" + e.toString());
		}

	}

	/**
	 * Reads the whole body in 4096-byte chunks until end of stream, adds each chunk to
	 * RequestManager.bytesReceived, gunzips it and decodes it as UTF-8. Returns null when stopped,
	 * on a non-200 code, on a WML page or after an error. The finally block closes the stream, if
	 * opened, and the passed connection.
	 */
	private String readResponse(HttpConnection connection) {
		if (stopped) {
			return null;
		}
		InputStream is = null;
		String output = null;
		try {
			int code = connection.getResponseCode();
			if (!handleResponseCode(code))
				return null;
			if (this.isWmlRedirect(connection))
				return null;
			is = ((InputConnection) connection).openInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			do {
				byte data[] = new byte[4096];
				int length = 0;
				length = is.read(data);
				if (length < 0) {
					break;
				}
				RequestManager.bytesReceived = RequestManager.bytesReceived + length;

				bos.write(data, 0, length);
			} while (true);
			byte bytes[] = bos.toByteArray();
			bos.flush();
			bos.close();

			// gzip : 需要gzip解压缩
			bytes = GzipUtil.decompress(bytes);

			output = new String(bytes, 0, bytes.length, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
			handleError("read" + e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				handleError("reading" + e);
			}
		}
		return output;
	}

	/**
	 * True tells the caller not to read: the poller is stopped, the Content-Type could not be
	 * read, or it names a WML or WMLC page instead of the expected answer; only in that last case
	 * is the connection closed here.
	 */
	private boolean isWmlRedirect(HttpConnection connection) {
		if (stopped)
			return true;

		String contentType = "";
		// wait content type
		try {
			contentType = connection.getHeaderField("Content-Type");
		} catch (Exception e) {
			e.printStackTrace();
			handleError("wait content type" + e.toString());
			return true;
		}
		if ((contentType != null)
				&& ((contentType.startsWith("text/vnd.wap.wml")) || (contentType
						.startsWith("application/vnd.wap.wmlc")))) {
			if (connection != null)
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
					handleError("checkcmcc" + e.toString());
				}
			return true;
		}
		return false;
	}

	/**
	 * Dispatches each message element whose ver is "0.1" or empty: chat goes to the friend list
	 * screen, and phone_notify carries xfeed items for the status feed and reply items for the
	 * notice lists. A parse failure stops the poller and nothing is dispatched.
	 */
	private void handleMessages(String messages) {
		if (messages == null) {
			return;
		}
		XmlElement root = null;
		try {
			root = XmlParser.parse(messages);
		} catch (Exception ex) {
			handleError("parse error" + ex.toString());
		}

		if (root != null && !stopped) {

			int id = 0;
			for (int i = 0, j = root.children.size(); i < j; i++) {
				XmlElement e = (XmlElement) root.children.elementAt(i);
				if (e != null && e.name.equals("message")) {
					String type = e.getAttribute("type");
					// A non-numeric id throws out of this method to run's catch, which stops the
					// poller.
					int messageID = Integer.parseInt(e.getAttribute("id"));
					String ver = e.getAttribute("ver");
					if (ver.equals("0.1") || ver.equals("")) {

						if (messageID > id) {
							id = messageID;
						}

						if (type.equals("chat")) {
							String from = e.getAttribute("from");
							String sender =
									from.substring(0, from.indexOf("@"));
							String fname = e.getAttribute("fname");
							AppManager.friendListScreen.receiveMessage(sender, e
									.getChild("body", 0).text,fname);
						} else if (type.equals("phone_notify")) {
							for (int feedSize = e.children.size(), k = 0; k < feedSize; k++) {
								XmlElement feed = (XmlElement) e.children.elementAt(k);
								if (feed.name.equals("xfeed")) {
									int xtype = 0;
									String title ="";
									String fromId = "";
									String fromName = "";
									String receiverId = "";
									String receiverName ="";
									String content = "";
									String feedId = "";
									String source = "";
									String picId = "";
									String albumName ="";
									String time = "";
									int commentCount = 0;
									// Unknown child names are ignored and a repeated name keeps
									// its last value; both albumname and name write albumName.
									for (int childSize = feed.children.size(), l = 0; l < childSize; l++) {
										XmlElement bean = (XmlElement) feed.children.elementAt(l);
										if (bean.name.equals("type")) {
											xtype = Integer.parseInt(bean.text);
										} else if (bean.name.equals("feedid")) {
											feedId = bean.text;
										} else if (bean.name.equals("from")) {
											for (int beanSize = bean.children.size(), m = 0; m < beanSize; m++) {
												XmlElement personField = (XmlElement) bean.children.elementAt(m);
												if (personField.name.equals("id")) {
													fromId = personField.text;
												} else if (personField.name.equals("name")) {
													fromName = personField.text;
												}
											}
										} else if (bean.name.equals("friend")) {
											for (int beanSize = bean.children.size(), m = 0; m < beanSize; m++) {
												XmlElement personField = (XmlElement) bean.children.elementAt(m);
												if (personField.name.equals("id")) {
													receiverId = personField.text;
												} else if (personField.name.equals("name")) {
													receiverName = personField.text;
												}
											}
										} else if (bean.name.equals("id")) {
											source = bean.text;
										} else if (bean.name.equals("title")) {
											title = parseRichText(bean.text);
										} else if (bean.name.equals("content")) {
											content = parseRichText(bean.text);
										}else if (bean.name.equals("picid")) {
											picId = bean.text;
										} else if (bean.name.equals("albumname")) {
											albumName = parseRichText(bean.text);
										} else if (bean.name.equals("name")) {
											albumName = bean.text;
										} else if (bean.name.equals("count")) {
											commentCount = Integer.parseInt(bean.text);
										} else if (bean.name.equals("time")) {
											time = DateUtil.formatTime(Long.parseLong(bean.text));
										}
									}
									AppManager.statusFeedScreen.insertAtTop = true;
									// Feeds sent by the logged-in user are skipped.
									if (!fromId.equals(LoginScreen.userId)) {
										AppManager.statusFeedScreen.addFeedItem(xtype,
												feedId, fromId, fromName, receiverId, receiverName, title, source, content,
												albumName,picId,commentCount, 0, time,true);
									}

								} else if (feed.name.equals("reply")) {
									int rxtype = 0;
									String rsource = "";
									String rfromId = "";
									String rfromName = "";
									String rreceiverId = "";
									String rreceiverName = "";
									String psource = "";
									String rtitle = "";
									String rtime = "";

									for (int childSize = feed.children.size(), l = 0; l < childSize; l++) {
										XmlElement bean = (XmlElement) feed.children.elementAt(l);
										if (bean.name.equals("type")) {
											rxtype = Integer.parseInt(bean.text);
										} else if (bean.name.equals("source")) {
											rsource = bean.text;
										} else if (bean.name.equals("fromid")) {
											rfromId = bean.text;
										} else if (bean.name.equals("fromname")) {
											rfromName = bean.text;
										} else if (bean.name.equals("ownerid")) {
											rreceiverId = bean.text;
										} else if (bean.name.equals("psource")) {
											psource = bean.text;
										} else if (bean.name.equals("title")) {
											rtitle = parseRichText(bean.text);
										} else if (bean.name.equals("time")) {
											// The reply time is stamped with the local current
											// time; the element's own text is not read.
											rtime = DateUtil.currentTime();
										}
										
									}
									FeedEntry entry = new FeedEntry(
											rxtype, rsource,
											rfromId, rfromName, rreceiverId,rreceiverName,psource,rtitle,rtime,true);
									// Only the listed types are queued, newest first at index 0,
									// with the matching badge count raised by one; any other type
									// is dropped.
									switch (rxtype) {
									case 1:
									case 4:
									case 32:
									case 128:
									case 65549:
									case 65552:
									{
										if (AppManager.statusFeedScreen != null 
												&& AppManager.statusFeedScreen.replyNotices != null) {
											AppManager.statusFeedScreen.replyNotices.insertElementAt(entry, 0);
											AppManager.mainMenu.newReplyNotice = true;
											AppManager.mainMenu.replyNoticeCount++;
											AppManager.mainMenu.setReplyNoticeBadge(AppManager.mainMenu.replyNoticeCount,true);
										}
									}break;
									case 16:
									case 512:
									{
										if (AppManager.statusFeedScreen != null 
												&& AppManager.statusFeedScreen.guestbookNotices != null) {
											AppManager.statusFeedScreen.guestbookNotices.insertElementAt(entry, 0);
											AppManager.mainMenu.newGuestbookNotice = true;
											AppManager.mainMenu.guestbookNoticeCount++;
											AppManager.mainMenu.setGuestbookNoticeBadge(AppManager.mainMenu.guestbookNoticeCount,true);
										}
									}break;
									}
								}
							}
						}
					}
				}
			}
			// Stores the highest accepted id for the next poll's mid; with no accepted message it
			// becomes "0".
			CometPoller.lastMessageId = String.valueOf(id);
		}

	}
	
	/**
	 * Stops this poller, waits five seconds on the calling thread, then calls
	 * ConnectionWatchdog.reconnect.
	 */
	private void handleError(String error) {
		stopped = true;
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
				
		ConnectionWatchdog.reconnect();
	}
	
	/**
	 * Turns a rich-text fragment into plain text: single quotes become double quotes so the
	 * wrapped fragment parses with double-quoted attributes, then the root text is followed by
	 * each child's part. img adds its alt in parentheses, e.g. alt="smile" adds "(smile)"; span,
	 * any name ending in "a", and nameless nodes add their text. A parse failure stops the poller
	 * and returns an empty string.
	 */
	private String parseRichText(String title){
		XmlElement x= null;
		StringBuffer text = new StringBuffer("");
		Vector images = new Vector();
		try {
			
			x = XmlParser.parse(  "<define>" + 
					title.replace('\'','"') +
					"</define>" );
		} catch (Exception ex) {
			handleError("parse error" + ex.toString());
		}
		if(x != null){
			text.append(x.text);
			XmlElement sub ;
			for (int i = 0, j = x.children.size(); i < j; i++) {
				sub = (XmlElement) x.children.elementAt(i);
				if (sub.name.equals("img")) {
					for (int size=sub.attributes.size(),k = 0; k < size; k++) {
						XmlAttribute a = (XmlAttribute) sub.attributes.elementAt(k); 
						 if (a.name.equals("src")) {
							images.addElement(a.value);
						}else if (a.name.equals("alt")) {
							text.append("(" + a.value + ")");
						}
					}
				}else if (sub.name.equals("span")) {
					text.append(sub.text);
				}else if (sub.name.endsWith("a")) {
					text.append(sub.text);
				}else if (sub.name.equals("")) {
					text.append(sub.text);
				}
			}
		}
		return text.toString() ;
	}
	/**
	 * Package-level access to the static outgoing queue and session id, and to a given poller's
	 * broadcast URL and stop flag.
	 */
	static Vector getPendingMessages() {
		return pendingMessages;
	}
	static String getSessionId() {
		return sessionId;
	}
	static String getBroadcastUrl(CometPoller poller) {
		return poller.broadcastUrl;
	}

	static boolean isStopped(CometPoller poller) {
		return poller.stopped;
	}

	/**
	 * Runs login on the caller's thread, not the poller's, and counts toward that poller's
	 * loginAttempts.
	 */
	static void triggerLogin(CometPoller poller) {
		poller.login();
		
	}
}
