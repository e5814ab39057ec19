/*
 * Bridges a WebView's JavaScript to native app features: each @JavascriptInterface method takes a
 * string from the page, usually JSON, and either hands it to a callback the host activity
 * registered or runs a default action such as starting an activity, storing a preference or
 * querying the local database. Replies go back to the page as javascript: URLs that call Bridge.*
 * functions, posted onto the WebView's thread because bridge methods are invoked on a background
 * thread. Callbacks are plain fields read on every call, so a host sets them after construction
 * and before the page calls in; while one is null, the default branch runs or nothing happens. The
 * activity, the WebView and one DBHelper are shared by all methods.
 */
package cn.pelbedex.xczxapp.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.pelbedex.xczxapp.activity.DialogActivity;
import cn.pelbedex.xczxapp.activity.ar.EasyARActivity;
import cn.pelbedex.xczxapp.activity.home.NewMainActivity;
import cn.pelbedex.xczxapp.activity.image.ImageTabLayoutActivity;
import cn.pelbedex.xczxapp.activity.publish.CircleActivity;
import cn.pelbedex.xczxapp.activity.publish.CircleEditActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonAudioEditActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonAudioRecorderActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonEditPublishActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonMixedEditActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonMixedUploadActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonPublishActivity;
import cn.pelbedex.xczxapp.activity.publish.NewsPublishActivity;
import cn.pelbedex.xczxapp.activity.publish.WzPublishActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.activity.web.WebpageFullActivity;
import cn.pelbedex.xczxapp.bean.CommonChannel;
import cn.pelbedex.xczxapp.bean.CommonForm;
import cn.pelbedex.xczxapp.bean.NewsHistory;
import cn.pelbedex.xczxapp.bean.Tag;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.db.DBHelper;
import cn.pelbedex.xczxapp.utils.DeviceUtil;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Md5Util;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.CustomShare;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.zxing.android.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptObject {
	/**
	 * Target of every reply; each loadUrl or reload on it is wrapped in post so it runs on the
	 * WebView's own thread rather than the bridge thread.
	 */
	private WebView webView;
	private Activity mActivity;

	/**
	 * Each callback field starts null, which selects the built-in handling in the matching bridge
	 * method; setting one replaces that handling entirely.
	 */
	private JavaScriptObject.closePageCallBack closePageCallBack = null;
	private JavaScriptObject.openPageCallBack openPageCallBack = null;
	private JavaScriptObject.toChannelCallBack toChannelCallBack = null;

	private JavaScriptObject.setDocInfoCallBack setDocInfoCallBack = null;
	private JavaScriptObject.loginNoticeCallBack loginNoticeCallBack = null;
	private JavaScriptObject.logoutNoticeCallBack logoutNoticeCallBack = null;
	private JavaScriptObject.bindAccountCallBack bindAccountCallBack = null;
	private JavaScriptObject.reloadPageCallBack reloadPageCallBack = null;
	private JavaScriptObject.ShareCallBack shareCallBack = null;
	private JavaScriptObject.OpenSelfCallBack selfCallBack = null;
	private JavaScriptObject.netRequestCallBack callBack = null;
	private JavaScriptObject.SwitchRightSlipCallBack switchRightSlipCallBack = null;
	
	/**
	 * Built once in the constructor and used by setTag, getTagList and getNewsList; those methods
	 * check it for null before use.
	 */
	private DBHelper dbHelper;

	/**
	 * Until this is set, switchRightSlipNotice has no default and ignores every call.
	 */
	public void setSwitchRightSlipCallBack(SwitchRightSlipCallBack switchRightSlipCallBack) {
		this.switchRightSlipCallBack = switchRightSlipCallBack;
	}

	/**
	 * @param context 上下文
	 * @param mWebView 注入此对象的webview
	 */
	public JavaScriptObject(Activity context, WebView mWebView) {
		// The activity serves as the Intent context, preference context and result target for the
		// whole bridge, so a bridge outlives neither its activity nor its WebView safely.
		mActivity = context;
		webView = mWebView;
		dbHelper = new DBHelper(context);
	}

	/**
	 * When registered, receives closePage's raw string and the step-based finishing logic is
	 * skipped.
	 */
	public interface closePageCallBack {
		public void closePage(String value);
	}

	public void setClosePageCallBack(JavaScriptObject.closePageCallBack closePageCallBack) {
		this.closePageCallBack = closePageCallBack;
	}

	/**
	 * When registered, receives openPage's raw string in place of the whole name-based dispatch.
	 */
	public interface openPageCallBack {
		public void openPage(String value);
	}

	public void setOpenPageCallBack(JavaScriptObject.openPageCallBack openPageCallBack) {
		this.openPageCallBack = openPageCallBack;
	}

	/**
	 * toChannel has no default, so channel switching happens only through this callback.
	 */
	public interface toChannelCallBack {
		public void toChannel(String value);
	}

	public void setToChannelCallBack(JavaScriptObject.toChannelCallBack toChannelCallBack) {
		this.toChannelCallBack = toChannelCallBack;
	}

	/**
	 * setDocInfo has no default; the raw string reaches the host only through this callback.
	 */
	public interface setDocInfoCallBack {
		public void setDocInfo(String value);
	}

	public void setSetDocInfoCallBack(JavaScriptObject.setDocInfoCallBack setDocInfoCallBack) {
		this.setDocInfoCallBack = setDocInfoCallBack;
	}

	/**
	 * loginNotice only forwards to this callback; with none set the call is ignored.
	 */
	public interface loginNoticeCallBack {
		public void loginNotice(String value);
	}

	public void setLoginNoticeCallBack(JavaScriptObject.loginNoticeCallBack loginNoticeCallBack) {
		this.loginNoticeCallBack = loginNoticeCallBack;
	}

	/**
	 * logoutNotice only forwards to this callback; with none set the call is ignored.
	 */
	public interface logoutNoticeCallBack {
		public void logoutNotice(String value);
	}

	public void setLogoutNoticeCallBack(JavaScriptObject.logoutNoticeCallBack logoutNoticeCallBack) {
		this.logoutNoticeCallBack = logoutNoticeCallBack;
	}

	/**
	 * bindThirdAccountNotice only forwards to this callback; with none set the call is ignored.
	 */
	public interface bindAccountCallBack {
		public void bindAccount(String value);
	}

	public void setBindAccountCallBack(JavaScriptObject.bindAccountCallBack bindAccountCallBack) {
		this.bindAccountCallBack = bindAccountCallBack;
	}

	/**
	 * When absent, reloadPageNotice falls back to reloading the WebView itself.
	 */
	public interface reloadPageCallBack {
		public void reload(String value);
	}

	public void setReloadPageCallBack(JavaScriptObject.reloadPageCallBack reloadPageCallBack) {
		this.reloadPageCallBack = reloadPageCallBack;
	}

	/**
	 * When absent, shareAction builds and opens a CustomShare from the JSON fields.
	 */
	public interface ShareCallBack {
		public void shareAction(String value);
	}

	public void setShareCallBack(JavaScriptObject.ShareCallBack shareCallBack) {
		this.shareCallBack = shareCallBack;
	}

	/**
	 * When absent, openSelf loads data.pageUrl into this same WebView.
	 */
	public interface OpenSelfCallBack {
		public void openSelf(String value);
	}

	public void setOpenSelfCallBack(JavaScriptObject.OpenSelfCallBack selfCallBack) {
		this.selfCallBack = selfCallBack;
	}

	public interface SwitchRightSlipCallBack {
		void switchRightSlipNotice(String str);
	}

	public interface netRequestCallBack {
		public void callBack(String value);
	}

	public void setNetRequestCallBack(JavaScriptObject.netRequestCallBack callBack) {
		this.callBack = callBack;
	}

	/** 转义后用于js单引号字符串 */
	private static String escapeJs(String value) {
		// Makes text fit inside a single-quoted JavaScript literal. Backslashes are doubled first
		// so the backslashes added for quotes are not doubled again; for example it's becomes
		// it\'s and a\b becomes a\\b. Line breaks become \n and \r because a raw break inside the
		// literal would end the statement. A null input returns null, and the callers' string
		// concatenation then places the letters null between the quotes.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 网络请求
	 * 
	 * @param str
	 */
	@JavascriptInterface
	public void netRequest(final String str) {
		// Echoes the page's string back to Bridge.Requset.requestSucess after escaping; an empty
		// or null string sends nothing.
		if (!TextUtils.isEmpty(str)) {
			// Bridge methods run off the UI thread, and WebView calls must run on the WebView's
			// thread, hence the post.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:Bridge.Requset.requestSucess('" + escapeJs(str) + "')");
				}
			});
		}
	}

	/**
	 * 页面跳转，调用本地APP的方法
	 * @param str 字符串
	 */
	@JavascriptInterface
	public void openPage(String str) {
		// The whole request is dispatched on the top-level name; an unmatched name falls through
		// every branch and does nothing.
		if (openPageCallBack!=null){
			openPageCallBack.openPage(str);
		}else {
			// JSON that fails to parse, or a required key that is missing or of the wrong type,
			// throws JSONException; the catch at the end drops the request, so no activity starts.
			if (!TextUtils.isEmpty(str)) {
				Intent intent = null;
				try {
					JSONObject jsonObject = new JSONObject(str);
					String name = jsonObject.getString("name");
					JSONObject jsonData = jsonObject.has("data") ? jsonObject.getJSONObject("data") : new JSONObject();
					// Needs data.pageTitle as Base64, data.pageUrl and an integer
					// data.noShareFlag; the decoded title, url and flag become extras for
					// WebPageActivity.
					if ("detail".equals(name)) { // 将title传到新页面
						intent = new Intent(mActivity, WebPageActivity.class);
						String title = jsonData.getString("pageTitle");
						title = Utils.decodeBase64(title);
						intent.putExtra("title", title);
						// fromMain is set only when the host is NewMainActivity and its current
						// fragment index is 0; from any other host or tab the extra is absent.
						if (mActivity instanceof NewMainActivity){
							if (((NewMainActivity) mActivity).getCurrentFragmentIndex()==0){
								intent.putExtra("fromMain",true);
							}
						}

						String pageUrl = jsonData.getString("pageUrl");
						int shareFlag = jsonData.getInt("noShareFlag");
						intent.putExtra("url", pageUrl);
						intent.putExtra("shareFlag", shareFlag);
						if (intent != null) {
							mActivity.startActivity(intent);
						}
					}else if ("noIntercept".equals(name)) { // 不拦截页面内跳转
						intent = new Intent(mActivity, WebPageActivity.class);
						String title = jsonData.getString("pageTitle");
						title = Utils.decodeBase64(title);
						intent.putExtra("title", title);

						if (mActivity instanceof NewMainActivity){
							if (((NewMainActivity) mActivity).getCurrentFragmentIndex()==0){
								intent.putExtra("fromMain",true);
							}
						}

						String pageUrl = jsonData.getString("pageUrl");
						int shareFlag = jsonData.getInt("noShareFlag");
						intent.putExtra("url", pageUrl);
						intent.putExtra("shareFlag", shareFlag);
						intent.putExtra("intercept", false);
						if (intent != null) {
							mActivity.startActivity(intent);
						}

					} else if ("login".equals(name)) {
						// userName and passWord are each optional and copied into extras only when
						// present in data.
						intent = new Intent(mActivity, LoginActivity.class);
						if (jsonObject.has("data")) {
							JSONObject jsonData1 = jsonObject.getJSONObject("data");
							if (jsonData1.has("userName")) {
								String userName = jsonData1.getString("userName");
								intent.putExtra("userName", userName);
							}
							if (jsonData1.has("passWord")) {
								String passWord = jsonData1.getString("passWord");
								intent.putExtra("passWord", passWord);
							}
						}

						if (intent != null) {
							// From a WebPageActivity the login screen is started for a result with
							// fromWebPage set, so the result returns to that page activity; from
							// other hosts it is started plainly.
							if (mActivity instanceof WebPageActivity){
								intent.putExtra("fromWebPage",true);
								mActivity.startActivityForResult(intent, 30014);
							}else {
								mActivity.startActivity(intent);
							}
						}
					} else if ("picListPage".equals(name)) {
						// Takes no data; only the name is needed to open the image tab screen.
						intent = new Intent(mActivity, ImageTabLayoutActivity.class);
						if (intent != null) {
							mActivity.startActivity(intent);
						}
					} else if ("noHeadPage".equals(name)) {
						// Opens WebpageFullActivity with the same decoded title, url and shareFlag
						// as detail, without the fromMain check.
						intent = new Intent(mActivity, WebpageFullActivity.class);
						String title = jsonData.getString("pageTitle");
						title = Utils.decodeBase64(title);
						intent.putExtra("title", title);
						intent.putExtra("url", jsonData.getString("pageUrl"));
						intent.putExtra("shareFlag", jsonData.getInt("noShareFlag"));
						if (intent != null) {
							mActivity.startActivity(intent);
						}
					} else if ("edit".equals(name)) {
						int contentId = jsonObject.getInt("type");
						String newsId = jsonObject.getString("sourceFlag");
						Intent editIntent = null;
						
						if (editIntent != null) {
							mActivity.startActivity(intent);
						}
					} else if ("uploadPage".equals(name)) {
						// Builds the new-content upload screen. pageTitle (Base64), contAction,
						// fileAction, successmsg, errorssmsg and Type are all required strings.
						Logcat.I("=====openPage====uploadPage======" + str);

						String pageTitle = jsonData.getString("pageTitle");
						pageTitle = Utils.decodeBase64(pageTitle);
						String contAction = jsonData.getString("contAction");
						String fileAction = jsonData.getString("fileAction");

						String successmsg = jsonData.getString("successmsg");
						String errorssmsg = jsonData.getString("errorssmsg");
						String type1 = jsonData.getString("Type");
						// Type arrives as a numeric string; a non-numeric value throws
						// NumberFormatException, which the JSONException handler below does not
						// catch.
						int type = Integer.valueOf(type1);

						// 表单
						List<CommonForm> formList = new ArrayList<CommonForm>();
						// Each form_args entry needs controlid, col and a numeric-string show;
						// desc and defaultval are copied only when present. An absent array yields
						// an empty list, and entry order is kept.
						if (jsonData.has("form_args")) {
							JSONArray jsonArray = jsonData.getJSONArray("form_args");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);

								CommonForm form = new CommonForm();

								String controlId = jsonObject2.getString("controlid");
								form.setId(controlId);

								String col = jsonObject2.getString("col");
								form.setCol(col);

								String show1 = jsonObject2.getString("show");
								int show = Integer.valueOf(show1);
								form.setShow(show);

								if (jsonObject2.has("desc")) {
									form.setDesc(jsonObject2.getString("desc"));
								}

								if (jsonObject2.has("defaultval")) {
									form.setDefaultval(jsonObject2.getString("defaultval"));
								}

								formList.add(form);
							}
						}

						// 栏目列表
						List<CommonChannel> channelList = new ArrayList<CommonChannel>();
						// Each class entry needs Title, ID, PID and AID strings, mapped to the
						// channel's name, id, pid and aid in that order.
						if (jsonData.has("class")) {
							JSONArray jsonArray = jsonData.getJSONArray("class");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject3 = jsonArray.getJSONObject(i);

								CommonChannel channel = new CommonChannel();

								channel.setCommonName(jsonObject3.getString("Title"));
								channel.setCommonId(jsonObject3.getString("ID"));
								channel.setCommonPid(jsonObject3.getString("PID"));
								channel.setCommonAid(jsonObject3.getString("AID"));

								channelList.add(channel);
							}

						}

						if (mActivity != null) {
							Intent uploadIntent = null;
							// Type picks the screen: 18 opens CommonAudioRecorderActivity with
							// optional musicandlic and musicsrc (sent as mp3Url), 0 opens
							// CommonMixedUploadActivity, anything else opens
							// CommonPublishActivity. For example Type "5" reaches
							// CommonPublishActivity.
							if (type == 18) {// 语音
								uploadIntent = new Intent(mActivity, CommonAudioRecorderActivity.class);
								if (jsonData.has("musicandlic")) {
									String title = jsonData.getString("musicandlic");
									uploadIntent.putExtra("musicandlic", title);
								}
								if (jsonData.has("musicsrc")) {
									String mp3Url = jsonData.getString("musicsrc");
									uploadIntent.putExtra("mp3Url", mp3Url);
								}

							} else if (type == 0) {
								uploadIntent = new Intent(mActivity, CommonMixedUploadActivity.class);
							} else {
								uploadIntent = new Intent(mActivity, CommonPublishActivity.class);
							}

							// timecount is optional and, when present, must be a numeric string;
							// it is sent as an int.
							if (jsonData.has("timecount")) {
								String timecountStr = jsonData.getString("timecount");
								int timecount = Integer.valueOf(timecountStr);
								uploadIntent.putExtra("timecount", timecount);
							}

							uploadIntent.putExtra("pageTitle", pageTitle);
							uploadIntent.putExtra("contAction", contAction);
							uploadIntent.putExtra("fileAction", fileAction);
							uploadIntent.putExtra("type", type);
							uploadIntent.putExtra("successmsg", successmsg);
							uploadIntent.putExtra("errorssmsg", errorssmsg);
							// ArrayList implements Serializable, so the casts hold and both lists
							// travel as Serializable extras under formList and channelList.
							uploadIntent.putExtra("formList", (Serializable) formList);
							uploadIntent.putExtra("channelList", (Serializable) channelList);

							mActivity.startActivity(uploadIntent);
						}

					} else if ("modify_uploadPage".equals(name)) {
						// Mirrors uploadPage for editing existing content and additionally
						// requires ID, viewAction and fileList, passed on as documentNewsId,
						// viewAction and fileList.
						Logcat.I("====modify_uploadPage=======" + str);

						String pageTitle = jsonData.getString("pageTitle");
						pageTitle = Utils.decodeBase64(pageTitle);
						String type1 = jsonData.getString("Type");
						int type = Integer.valueOf(type1);

						String documentNewsId = jsonData.getString("ID");
						String contAction = jsonData.getString("contAction");
						String viewAction = jsonData.getString("viewAction");
						String fileAction = jsonData.getString("fileAction");
						String fileList = jsonData.getString("fileList");
						String successmsg = jsonData.getString("successmsg");
						String errorssmsg = jsonData.getString("errorssmsg");

						// 表单
						List<CommonForm> formList = new ArrayList<CommonForm>();
						if (jsonData.has("form_args")) {
							JSONArray jsonArray = jsonData.getJSONArray("form_args");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);

								CommonForm form = new CommonForm();
								String controlId = jsonObject2.getString("controlid");
								form.setId(controlId);

								String col = jsonObject2.getString("col");
								form.setCol(col);

								String show1 = jsonObject2.getString("show");
								int show = Integer.valueOf(show1);
								form.setShow(show);

								if (jsonObject2.has("desc")) {
									form.setDesc(jsonObject2.getString("desc"));
								}

								if (jsonObject2.has("defaultval")) {
									form.setDefaultval(jsonObject2.getString("defaultval"));
								}

								formList.add(form);
							}
						}

						// 栏目列表
						List<CommonChannel> channelList = new ArrayList<CommonChannel>();
						if (jsonData.has("class")) {
							JSONArray jsonArray = jsonData.getJSONArray("class");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject3 = jsonArray.getJSONObject(i);

								CommonChannel channel = new CommonChannel();

								channel.setCommonName(jsonObject3.getString("Title"));
								channel.setCommonId(jsonObject3.getString("ID"));
								channel.setCommonPid(jsonObject3.getString("PID"));
								channel.setCommonAid(jsonObject3.getString("AID"));

								channelList.add(channel);
							}
						}

						if (mActivity != null) {
							Intent editIntent = null;
							// Same Type routing as uploadPage but to the edit screens: 18 to
							// CommonAudioEditActivity, 0 to CommonMixedEditActivity, otherwise
							// CommonEditPublishActivity.
							if (type == 18) {
								editIntent = new Intent(mActivity, CommonAudioEditActivity.class);
								if (jsonData.has("musicandlic")) {
									String title = jsonData.getString("musicandlic");
									editIntent.putExtra("musicandlic", title);
								}
								if (jsonData.has("musicsrc")) {
									String mp3Url = jsonData.getString("musicsrc");
									editIntent.putExtra("mp3Url", mp3Url);
								}

							} else if (type == 0) {
								editIntent = new Intent(mActivity, CommonMixedEditActivity.class);
							} else {
								editIntent = new Intent(mActivity, CommonEditPublishActivity.class);
							}

							if (jsonData.has("timecount")) {
								String timecountStr = jsonData.getString("timecount");
								int timecount = Integer.valueOf(timecountStr);
								editIntent.putExtra("timecount", timecount);
							}

							editIntent.putExtra("pageTitle", pageTitle);
							editIntent.putExtra("type", type);
							editIntent.putExtra("documentNewsId", documentNewsId);
							editIntent.putExtra("contAction", contAction);
							editIntent.putExtra("viewAction", viewAction);
							editIntent.putExtra("fileAction", fileAction);
							editIntent.putExtra("fileList", fileList);
							editIntent.putExtra("successmsg", successmsg);
							editIntent.putExtra("errorssmsg", errorssmsg);

							editIntent.putExtra("formList", (Serializable) formList);
							editIntent.putExtra("channelList", (Serializable) channelList);

							mActivity.startActivity(editIntent);
						}
					} else if ("AddQuanPage".equals(name)) {
						Logcat.I("------AddQuanPage------" + str);

						String pageTitle = jsonData.getString("pageTitle");
						pageTitle = Utils.decodeBase64(pageTitle);

						String submitApi = jsonData.getString("contAction");
						String uploadApi = jsonData.getString("fileAction");
						String typeApi = jsonData.getString("classAction");

						String hidStr = jsonData.getString("hid");
						int hid = Integer.valueOf(hidStr);

						// refresh defaults to 1 when the page omits it.
						int refresh = 1;
						if (jsonData.has("refresh")) {
							refresh = jsonData.getInt("refresh");
						}
						// -1 is passed for both sizes when image_max_size is absent.
						int imageWidth = -1;
						int imageHeight = -1;
						if (jsonData.has("image_max_size")) {
							String image_max_size = jsonData.getString("image_max_size");
							// 形如800x600，需要拆分
							String[] split = image_max_size.split("x");
							// For "800x600" split gives ["800","600"], so width 800 and height
							// 600; a value without an x leaves split with one element and reading
							// split[1] throws.
							imageWidth = Integer.valueOf(split[0]);
							imageHeight = Integer.valueOf(split[1]);
						}

						Intent circleIntent = new Intent(mActivity, CircleActivity.class);
						circleIntent.putExtra("refresh", refresh);

						// Each limit is added only when present, so when it is absent the
						// receiving screen finds no extra at all.
						if (jsonData.has("maximage")) {
							int maximage = jsonData.getInt("maximage");
							circleIntent.putExtra("maximage", maximage);
						}

						if (jsonData.has("maxvideo")) {
							int maxvideo = jsonData.getInt("maxvideo");
							circleIntent.putExtra("maxvideo", maxvideo);
						}

						if (jsonData.has("maxaudio")) {
							int maxaudio = jsonData.getInt("maxaudio");
							circleIntent.putExtra("maxaudio", maxaudio);
						}

						if (jsonData.has("video_time_count")) {
							int video_time_count = jsonData.getInt("video_time_count");
							circleIntent.putExtra("video_time_count", video_time_count);
						}

						if (jsonData.has("audio_time_count")) {
							int audio_time_count = jsonData.getInt("audio_time_count");
							circleIntent.putExtra("audio_time_count", audio_time_count);
						}

						ArrayList<String> colorsList = null;

						// The colors array is parsed inside its own try block, so a missing or
						// malformed attributes.colors leaves colorsList null without aborting the
						// page; an empty array also leaves it null.
						if (jsonData.has("attributes")) {
							try {
								JSONObject jsonObject1 = jsonData.getJSONObject("attributes");
								JSONArray jsonArray = jsonObject1.getJSONArray("colors");
								if (jsonArray != null && jsonArray.length() > 0) {
									colorsList = new ArrayList<String>();
									for (int i = 0; i < jsonArray.length(); i++) {
										String color = jsonArray.getString(i);
										colorsList.add(color);
										Logcat.I("---------");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						circleIntent.putExtra("pageTitle", pageTitle);
						circleIntent.putExtra("submitApi", submitApi);
						circleIntent.putExtra("uploadApi", uploadApi);
						circleIntent.putExtra("circleTypeApi", typeApi);
						circleIntent.putExtra("imgWidth", imageWidth);
						circleIntent.putExtra("imgHeight", imageHeight);
						circleIntent.putExtra("hid", hid);
						// colorsList may be null here; the extra is still written under
						// colorsList.
						circleIntent.putStringArrayListExtra("colorsList", colorsList);

						mActivity.startActivity(circleIntent);

					} else if ("EditQuanPage".equals(name)) {
						// Opens CircleEditActivity with the AddQuanPage keys except hid, plus an
						// integer id and viewAction, which is passed as detailApi.
						Logcat.I("------EditQuanPage------" + str);

						String pageTitle = jsonData.getString("pageTitle");
						pageTitle = Utils.decodeBase64(pageTitle);

						int id = jsonData.getInt("id");
						String submitApi = jsonData.getString("contAction");
						String uploadApi = jsonData.getString("fileAction");
						String detailApi = jsonData.getString("viewAction");
						String typeApi = jsonData.getString("classAction");

						int refresh = 1;
						if (jsonData.has("refresh")) {
							refresh = jsonData.getInt("refresh");
						}

						int imageWidth = -1;
						int imageHeight = -1;
						if (jsonData.has("image_max_size")) {
							String image_max_size = jsonData.getString("image_max_size");
							// 形如800x600，需要拆分
							String[] split = image_max_size.split("x");
							imageWidth = Integer.valueOf(split[0]);
							imageHeight = Integer.valueOf(split[1]);
						}

						Intent circleIntent = new Intent(mActivity, CircleEditActivity.class);
						circleIntent.putExtra("refresh", refresh);

						if (jsonData.has("maximage")) {
							int maximage = jsonData.getInt("maximage");
							circleIntent.putExtra("maximage", maximage);
						}

						if (jsonData.has("maxvideo")) {
							int maxvideo = jsonData.getInt("maxvideo");
							circleIntent.putExtra("maxvideo", maxvideo);
						}

						if (jsonData.has("maxaudio")) {
							int maxaudio = jsonData.getInt("maxaudio");
							circleIntent.putExtra("maxaudio", maxaudio);
						}

						if (jsonData.has("video_time_count")) {
							int video_time_count = jsonData.getInt("video_time_count");
							circleIntent.putExtra("video_time_count", video_time_count);
						}

						if (jsonData.has("audio_time_count")) {
							int audio_time_count = jsonData.getInt("audio_time_count");
							circleIntent.putExtra("audio_time_count", audio_time_count);
						}

						ArrayList<String> colorsList = null;
						if (jsonData.has("attributes")) {
							try {
								JSONObject jsonObject1 = jsonData.getJSONObject("attributes");

								JSONArray jsonArray = jsonObject1.getJSONArray("colors");
								if (jsonArray != null && jsonArray.length() > 0) {
									colorsList = new ArrayList<String>();
									for (int i = 0; i < jsonArray.length(); i++) {
										String color = jsonArray.getString(i);
										colorsList.add(color);
										Logcat.I("---------");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						circleIntent.putExtra("pageTitle", pageTitle);
						circleIntent.putExtra("id", id);
						circleIntent.putExtra("submitApi", submitApi);
						circleIntent.putExtra("uploadApi", uploadApi);
						circleIntent.putExtra("detailApi", detailApi);
						circleIntent.putExtra("circleTypeApi", typeApi);
						circleIntent.putExtra("imgWidth", imageWidth);
						circleIntent.putExtra("imgHeight", imageHeight);
						circleIntent.putStringArrayListExtra("colorsList", colorsList);

						mActivity.startActivity(circleIntent);

					}
				} catch (JSONException e) {
					// Catches only JSON errors; on one the request is abandoned after logging,
					// even if earlier fields were read.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 关闭页面+结果码
	 * @param str
	 */
	@JavascriptInterface
	public void closePage(String str) {
		// The raw string is logged before dispatch whether or not a callback is set.
		Logcat.I("========"+str);
		if (closePageCallBack!=null){
			closePageCallBack.closePage(str);
		}else {
			if (!TextUtils.isEmpty(str)) {
				try {
					JSONObject jsonObject = new JSONObject(str);
					// step is a required integer. 1 finishes the activity with no result; 2 sets
					// RESULT_OK carrying step so the calling activity receives it; any other value
					// does nothing.
					int step = jsonObject.getInt("step");
					Logcat.I("====closePage===回退的页面数====="+step);

					if (mActivity != null) {
						if (step == 1) {
							mActivity.finish();
						} else if (step == 2) {
							Intent intent = new Intent();
							intent.putExtra("step", step);
							mActivity.setResult(Activity.RESULT_OK, intent);
							mActivity.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 分享事件
	 * @param str
	 */
	@JavascriptInterface
	public void shareAction(String str) {
		// All four of shareTitle, shareContent, shareImage and shareUrl are required; if any is
		// missing nothing is shared.
		if (shareCallBack!=null){
			shareCallBack.shareAction(str);
		}else {
			if (!TextUtils.isEmpty(str)) {
				try {
					JSONObject jsonObject = new JSONObject(str);
					String shareTitle = jsonObject.getString("shareTitle");
					String shareContent = jsonObject.getString("shareContent");
					String shareImage = jsonObject.getString("shareImage");
					String shareUrl = jsonObject.getString("shareUrl");

					CustomShare share = new CustomShare(mActivity, shareTitle, shareContent, shareImage, shareUrl,0);
					if (share != null) {
						share.openShare();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 存储数据的方法
	 * @param params
	 */
	@JavascriptInterface
	public void setValue(String params) {
		// Expects {"key":...,"value":...}; both must be present or JSONException skips the write.
		// The pair goes to SharedPreferencesTools.setXczxUserValue.
		Logcat.I("==============="+params);
		if (!TextUtils.isEmpty(params)) {
			try {
				JSONObject obj = new JSONObject(params);
				String key = obj.getString("key");
				String value = obj.getString("value");
				SharedPreferencesTools.setXczxUserValue(mActivity, key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取存储的数据
	 * @param str
	 */
	@JavascriptInterface
	public void getValue(String str) {
		// Unlike setValue, str is the key itself, not JSON. The stored value is read on the bridge
		// thread, then sent escaped to Bridge.Requset.valueSucess; an empty key sends a fixed
		// message to valueError instead.
		Logcat.I("============="+str);
		if (!TextUtils.isEmpty(str)) {
			final String value = SharedPreferencesTools.getXczxUserValue(mActivity, str);
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:Bridge.Requset.valueSucess('" + escapeJs(value) + "')");
				}
			});
		} else {
			webView.post(new Runnable() {
				@Override
				public void run() {
					final String error = "获取数据失败";
					webView.loadUrl("javascript:Bridge.Requset.valueError('" + error + "')");
				}
			});
		}
	}

	/**
	 * 删除数据的方法
	 * @param str keyValue
	 */
	@JavascriptInterface
	public void deleteValue(String str) {
		// str is the raw key to remove; empty input is ignored.
		Logcat.I("============="+str);
		if (!TextUtils.isEmpty(str)) {
			SharedPreferencesTools.deleteOneValue(mActivity,str);
		}
	}

	/**
	 * 设置标签
	 */
	@JavascriptInterface
	public void setTag(String str){
		// Expects {"key":...,"value":...}; builds a Tag from value and key and passes it to
		// insertOrUpdateTag. Missing either field skips the write.
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject obj = new JSONObject(str);
				String key = obj.getString("key");
				String value = obj.getString("value"); //例如 key:"finance" -  value：1
				Tag tag = new Tag(null, value, key, 1);
				if (dbHelper!=null){
					dbHelper.insertOrUpdateTag(tag);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置文档信息
	 */
	@JavascriptInterface
	public void setDocInfo(String str) {
		// No default behaviour; without the callback the string is dropped.
		if (setDocInfoCallBack!=null){
			setDocInfoCallBack.setDocInfo(str);
		}
	}

	/**
	 * 获取用户信息
	 * @param str
	 */
	@SuppressLint("NewApi")
	@JavascriptInterface
	public void getUserInfo(String str) {
		// The str argument is ignored. Stored user fields, an always-empty account, app version,
		// device id, a checkCode and hardware info are gathered into one JSON object; if a put
		// throws, the fields added so far are still sent.
		UserInfo userInfo = SharedPreferencesTools.getXczxUserValue(mActivity);
		String userID = userInfo.getUserId();
		String account = "";
		String userName = userInfo.getUserName();
		String nickName = userInfo.getNickName();
		String realName = userInfo.getRealName();
		String avatar = userInfo.getAvatar();
		String avatarMedium = userInfo.getAvatarmedium();
		String avatarSmall = userInfo.getAvatarsmall();
		String phone = userInfo.getPhone();
		String sign = userInfo.getSign();
		JSONObject jsonObject = new JSONObject();
		String deviceId = Utils.getDeviceId(mActivity);
		try {
				jsonObject.put("userID", userID);
				jsonObject.put("account", account);
				jsonObject.put("userName", userName);
				jsonObject.put("nickName", nickName);
				jsonObject.put("realName", realName);
				jsonObject.put("avatar", avatar);
				jsonObject.put("avatarMedium", avatarMedium);
				jsonObject.put("avatarSmall", avatarSmall);
				jsonObject.put("phone", phone);
				jsonObject.put("appVersion", Utils.getVersion(mActivity));
				jsonObject.put("sign", sign);
				jsonObject.put("phoneKey", deviceId);
				// checkCode is the Md5Util digest of the device id placed between a fixed prefix
				// and suffix, so it changes only with the device id.
				jsonObject.put("checkCode", Md5Util.md5("xczx" + deviceId + "123"));
			String deviceInfo = DeviceUtil.getDeviceInfo(mActivity);
			jsonObject.put("HardwareInfo", deviceInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logcat.I("=======getUserInfo=object========" + jsonObject.toString());

		// The whole JSON is Base64-encoded before sending; that alphabet has no quotes or
		// backslashes, so it sits in the single-quoted literal without escapeJs.
		final String jsonResult = Utils.encodeBase64(jsonObject.toString());

		Logcat.I("========jsonResult=============:" + jsonResult);

		webView.post(new Runnable() {
			@Override
			public void run() {
				String s = "javascript:Bridge.Value.valueSuccess('" + jsonResult
						+ "')";
				webView.loadUrl(s);
			}
		});


	}

	/**
	 * 登录 + 回调
	 * @param str
	 */
	@JavascriptInterface
	public void loginNotice(String str) {
		// Forward-only; with no callback registered the call is ignored.
		if (loginNoticeCallBack!=null){
			loginNoticeCallBack.loginNotice(str);
		}

	}

	/**
	 * 登出 + 回调
	 * @param str
	 */
	@JavascriptInterface
	public void logoutNotice(String str) {
		// Forward-only; with no callback registered the call is ignored.
		if (logoutNoticeCallBack!=null){
			logoutNoticeCallBack.logoutNotice(str);
		}

	}



	/**
	 * 显示通知调用
	 *
	 * @param str
	 */
	@JavascriptInterface
	public void showMsgNotice(final String str) {
		// msg is required and Base64-decoded. isAlert true opens DialogActivity with the text
		// after a 200 ms delay; isAlert false or absent shows a toast instead.
		try {
			Logcat.I("======showMsgNotice========" + str);

			JSONObject jsonobject = new JSONObject(str);
			String encodedMsg = jsonobject.getString("msg");
			final String msg = Utils.decodeBase64(encodedMsg);

			if (jsonobject.has("isAlert")){
				boolean type = jsonobject.getBoolean("isAlert");//是否以弹框显示
				if (type) {
					if (mActivity != null) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(mActivity, DialogActivity.class);
								intent.putExtra("msg", msg);
								mActivity.startActivity(intent);
							}
						}, 200);
					}
				} else {
					if (mActivity != null) {
						MyToast.show(mActivity, msg);
					}
				}
			}else {
				if (mActivity != null) {
					MyToast.show(mActivity, msg);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定三方登录
	 * @param str
	 */
	@JavascriptInterface
	public void bindThirdAccountNotice(String str) {
		// Forward-only; with no callback registered the call is ignored.
		if (bindAccountCallBack!=null){
			bindAccountCallBack.bindAccount(str);
		}

	}

	/**
	 * H5页面源码
	 * @param html
	 */
	@JavascriptInterface
	public void showSource(String html) {
		// Only logs the HTML the page sends; nothing is stored or returned.
		Logcat.I("======网页源码=======\n" + html); //js将源码传出

	}


	/**获取当前本地已保存的最热标签数据*/
	@JavascriptInterface
	public void getTagList(String str){
		// The str argument is ignored. Up to 100 tags from queryTagsByDesc are joined as tag@count
		// with | between entries and no trailing separator; tags finance with 3 and sport with 1
		// give finance@3|sport@1. With no tags or no dbHelper an empty string is sent.
		final StringBuffer sb = new StringBuffer();
		if (dbHelper!=null){
			List<Tag> tagList = dbHelper.queryTagsByDesc(100); //根据标签次数降序
			if (tagList!=null&&tagList.size()>0){
				for (int i = 0; i < tagList.size(); i++){
					Tag tag = tagList.get(i);
					String temp = tag.getTag() +"@"+ tag.getCount();
					if (i==tagList.size()-1){
						sb.append(temp);
					}else {
						sb.append(temp).append("|");
					}
				}
			}
		}
		Logcat.I("JavaScriptObject-getTagList-标签串"+sb);
		webView.post(new Runnable() {
			@Override
			public void run() {
				String s = "javascript:Bridge.Value.valueSuccess('" + escapeJs(sb.toString()) + "')";
				webView.loadUrl(s);
			}
		});
	}


	/**获取当前本地保存的最新阅读的newsId*/
	@JavascriptInterface
	public void getNewsList(String str){
		// The str argument is ignored. Up to 100 news ids from queryNewsIdByLimit are joined with
		// | and no trailing separator, for example 101|205, and sent escaped to
		// Bridge.Value.valueSuccess; empty when none exist.
		Logcat.I("======getNewsList====22=====");
		final StringBuffer sb = new StringBuffer();
		if (dbHelper!=null){
			List<NewsHistory> newsIdList = dbHelper.queryNewsIdByLimit(100);
			if (newsIdList!=null&&newsIdList.size()>0){
				for (int i = 0; i < newsIdList.size(); i++){
					NewsHistory news = newsIdList.get(i);
					String temp = news.getNewsid();
					if (i==newsIdList.size()-1){
						sb.append(temp);
					}else {
						sb.append(temp).append("|");
					}
				}
			}
		}
		Logcat.I("JavaScriptObject-getNewsList-id串"+sb);
		webView.post(new Runnable() {
			@Override
			public void run() {
				String s = "javascript:Bridge.Value.valueSuccess('" + escapeJs(sb.toString()) + "')";
				webView.loadUrl(s);
			}
		});
	}

	/**
	 * Only logs; x and y are not read.
	 */
	@JavascriptInterface
	public void closetouch(int x,int y) {
		Logcat.I("=======closetouch============");
	}

	/**
	 * Only logs; cid and check are not read.
	 */
	@JavascriptInterface
	public void opentouch(int cid,int check) {
		Logcat.I("=======opentouch============");
	}

	/**
	 * 重新刷新当前页面
	 */
	@JavascriptInterface
	public void reloadPageNotice(String str) {
		// Without a callback the WebView reloads its current page, posted to its thread; with
		// neither a callback nor a WebView nothing happens.
		if (reloadPageCallBack!=null){
			reloadPageCallBack.reload(str);
		}else if (webView!=null){
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.reload();
				}
			});
		}
	}

	/**
	 * 向js回传客户端类型与版本
	 * 调用Bridge.Notice.noticeCallback
	 */
	@JavascriptInterface
	public void testAppNotice(String str) {
		// The str argument is only logged. The reply is a JSON object with client set to android
		// and version from Utils.getVersion, passed to Bridge.Notice.noticeCallback.
		Logcat.I("======testAppNotice=========" + str);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("client", "android");
			jsonObject.put("version", Utils.getVersion(mActivity));

			final String jsonStr = jsonObject.toString();
			webView.post(new Runnable() {
				@Override
				public void run() {
					String s = "javascript:Bridge.Notice.noticeCallback('"
							+ jsonStr + "')";
					webView.loadUrl(s);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// <!-- 跳转到某个指定频道 -->
	@JavascriptInterface
	public void toChannel(String str) {
		// Logged, then forwarded; there is no default when the callback is unset.
		Logcat.I("======ToChannel=========" + str);
		if (toChannelCallBack!=null){
			toChannelCallBack.toChannel(str);
		}

	}

	// Easy AR
	@JavascriptInterface
	public void openAR(String str) {
		// str is ignored; the call always opens the AR screen when an activity is attached.
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, EasyARActivity.class);
			mActivity.startActivity(intent);
		}

	}

	// 新闻投稿
	@JavascriptInterface
	public void openXWTG(String str) {
		// str is ignored; opens NewsPublishActivity.
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, NewsPublishActivity.class);
			mActivity.startActivity(intent);
		}

	}

	// 爆料投稿
	@JavascriptInterface
	public void openWZTG(String str) {
		// str is ignored; opens WzPublishActivity.
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, WzPublishActivity.class);
			mActivity.startActivity(intent);
		}

	}

	/**
	 * Requires data.pageUrl; without a callback the url replaces the current page in this WebView
	 * instead of opening a new activity.
	 */
	@JavascriptInterface
	public void openSelf(String str) {
		if (selfCallBack!=null){
			selfCallBack.openSelf(str);
		}else {
			if (!TextUtils.isEmpty(str)&&webView!=null){
				try {
					JSONObject jsonObject = new JSONObject(str);
					jsonObject = jsonObject.getJSONObject("data");
					final String url = jsonObject.getString("pageUrl");
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(url);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}


	}

	/**
	 * str is ignored; opens CaptureActivity for scanning.
	 */
	@JavascriptInterface
	public void openQR(String str) {
		// 打开二维码扫描
		Intent intent = new Intent(mActivity, CaptureActivity.class);
		mActivity.startActivity(intent);
	}

	/**
	 * 切换左右滑方法
	 * @param str
	 */
	@JavascriptInterface
	public void switchRightSlipNotice(String str){
		// Forward-only; no default handling exists for this notice.
		if (switchRightSlipCallBack!=null){
			switchRightSlipCallBack.switchRightSlipNotice(str);
		}
	}

	/**
	 * 浏览器打开方法
	 * @param str 包含url的json
	 */
	@JavascriptInterface
	public void openInBrowserNotice(String str){
		// Expects {"url":...}. The VIEW intent first names the stock browser component; if that
		// does not resolve, the component is cleared so the system picks any app that handles the
		// URL. Any failure, including no handler at all, is caught and only printed.
		Logcat.I("-----------------"+str);
		try {
			if (!TextUtils.isEmpty(str)){
				JSONObject object = new JSONObject(str);
				String url  = object.getString("url");
				Intent webIntent = new Intent();
				webIntent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				webIntent.setData(uri);
				webIntent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
				if (webIntent.resolveActivity(mActivity.getPackageManager()) == null) {
					webIntent.setComponent(null);
				}
				mActivity.startActivity(webIntent);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
