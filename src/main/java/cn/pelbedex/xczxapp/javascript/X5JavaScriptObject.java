/*
 * Exposes a set of methods to page script running in an X5 WebView, each taking a string from the
 * page (mostly JSON) and acting on the host activity. Many methods only forward the raw string to
 * a callback the host registers. openPage, closePage and shareAction fall back to built-in parsing
 * when no callback is set: starting activities, finishing the activity or opening a share panel.
 * Replies go back to the page by posting a Runnable to the WebView that loads a "javascript:" URL
 * calling a function on the page's Bridge object. The host activity, the WebView, a DBHelper for
 * tags and news history, and key/value pairs in SharedPreferences are the shared state.
 */
package cn.pelbedex.xczxapp.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.pelbedex.xczxapp.activity.DialogActivity;
import cn.pelbedex.xczxapp.activity.ar.EasyARActivity;
import cn.pelbedex.xczxapp.activity.home.NewMainActivity;
import cn.pelbedex.xczxapp.activity.image.ImageTabLayoutActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonAudioEditActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonAudioRecorderActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonEditPublishActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonMixedEditActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonMixedUploadActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonPublishActivity;
import cn.pelbedex.xczxapp.activity.publish.NewsPublishActivity;
import cn.pelbedex.xczxapp.activity.publish.WzPublishActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.web.BrowserActivity;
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

import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js对象
 *
 */
public class X5JavaScriptObject {

    /**
     * Every reply to the page is delivered by loading a "javascript:" URL into this view, always
     * through webView.post.
     */
    private WebView webView;
    /**
     * Serves as the Context for intents, preferences and the DBHelper, and is the activity that
     * closePage finishes or sets a result on.
     */
    private Activity mActivity;
    /**
     * When this, openPageCallBack or shareCallBack is non-null, the matching bridge method
     * forwards the JSON and skips all built-in handling.
     */
    private closePageCallBack closePageCallBack=null;
    private openPageCallBack openPageCallBack=null;
    private toChannelCallBack toChannelCallBack=null;

    /**
     * For setDocInfo, loginNotice, logoutNotice, bindThirdAccountNotice, reloadPageNotice,
     * toChannel and openSelf, the callback is the only handler; with none registered, the call is
     * silently dropped.
     */
    private setDocInfoCallBack setDocInfoCallBack=null;
    private loginNoticeCallBack loginNoticeCallBack;
    private logoutNoticeCallBack logoutNoticeCallBack;
    private bindAccountCallBack bindAccountCallBack;
    private reloadPageCallBack reloadPageCallBack;
    /**
     * Built once in the constructor from the activity; setTag writes tags through it, and
     * getTagList and getNewsList read them.
     */
    private DBHelper dbHelper;
    private ShareCallBack shareCallBack;
    private OpenSelfCallBack selfCallBack;
    private netRequestCallBack callBack;

    /**
     * Both arguments are kept for the object's lifetime, so the WebView must be the one this
     * object is attached to, or replies will go to the wrong page.
     */
    public X5JavaScriptObject(Activity context, WebView webView){
        mActivity=context;
        this.webView=webView;
        dbHelper=new DBHelper(mActivity);
    }

    /**
     * Each setter replaces any earlier callback. Passing null restores the built-in fallback for
     * open, close and share, and makes the forward-only methods ignore their calls.
     */
    public void setClosePageCallBack(closePageCallBack closePageCallBack){
        this.closePageCallBack=closePageCallBack;
    }
    public void setOpenPageCallBack(openPageCallBack openPageCallBack){
        this.openPageCallBack=openPageCallBack;
    }
    public void setToChannelCallBack(toChannelCallBack toChannelCallBack){
        this.toChannelCallBack=toChannelCallBack;
    }

    public void setSetDocInfoCallBack(setDocInfoCallBack setDocInfoCallBack) {
        this.setDocInfoCallBack = setDocInfoCallBack;
    }

    public void setLoginNoticeCallBack(loginNoticeCallBack loginNoticeCallBack){
        this.loginNoticeCallBack=loginNoticeCallBack;
    }

    public void setLogoutNoticeCallBack(logoutNoticeCallBack logoutNoticeCallBack){
        this.logoutNoticeCallBack=logoutNoticeCallBack;
    }
    public void setBindAccountCallBack(bindAccountCallBack bindAccountCallBack){
        this.bindAccountCallBack=bindAccountCallBack;
    }

    public void setReloadPageCallBack(reloadPageCallBack reloadPageCallBack){
        this.reloadPageCallBack=reloadPageCallBack;
    }

    public void setShareCallBack(ShareCallBack shareCallBack){
        this.shareCallBack=shareCallBack;
    }

    public void setOpenSelfCallBack(OpenSelfCallBack callBack){
        this.selfCallBack=callBack;
    }
    
    public void setNetRequestCallBack(netRequestCallBack callBack){
    	this.callBack=callBack;
    }

    /**
     * 转义后放入js单引号字符串中
     * @param text
     */
    private static String escapeJs(String text){
        // The result is pasted inside a single-quoted JS literal. A null input returns null, which
        // string concatenation then writes into the literal as the text null.
        if(text==null){
            return null;
        }
        // Backslashes must be doubled first: otherwise the escapes added for quotes would be
        // doubled too. For example, a'b becomes a\'b; if the backslash step ran afterwards it
        // would give a\\'b, and the quote would end the literal early. U+2028 and U+2029 are
        // escaped because they count as line terminators in JS source.
        return text.replace("\\","\\\\")
                .replace("'","\\'")
                .replace("\n","\\n")
                .replace("\r","\\r")
                .replace("\u2028","\\u2028")
                .replace("\u2029","\\u2029");
    }
    
    @JavascriptInterface
    public void netRequest(final String object){
    	// Sends the same string straight back to the page's requestSucess function. A null or
    	// empty argument produces no reply at all.
    	if(!TextUtils.isEmpty(object)){
    		webView.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				// The function name must match the page-side definition exactly as spelled
    				// here. Escaping keeps quotes or newlines in the echoed JSON from breaking the
    				// literal.
    				webView.loadUrl("javascript:Bridge.Requset.requestSucess('"+escapeJs(object)+"')");
    			}
    		});
    	}
    }

    /**
     * 打开页面
     * @param json
     */
    @JavascriptInterface
    public void openPage(String json){
        // A registered callback takes the whole decision, and none of the name-based routing below
        // runs.
        if(openPageCallBack!=null){
            openPageCallBack.openPage(json);
        }else{
            if(!TextUtils.isEmpty(json)){
                try {
                    // The JSON must contain "name". If it is missing, getString throws, the catch
                    // at the bottom swallows the error and nothing opens. A missing "data" becomes
                    // an empty object, so branches that read required fields from it throw
                    // instead.
                    JSONObject object=new JSONObject(json);
                    String name=object.getString("name");
                    JSONObject data=object.has("data")?object.getJSONObject("data"):new JSONObject();
                    if("detail".equals(name)){
                        Intent intent=null;
                        intent=new Intent(mActivity, BrowserActivity.class);
                        // The page sends pageTitle Base64-encoded, and it is decoded here before
                        // being passed as the title extra.
                        String title=Utils.decodeBase64(data.getString("pageTitle"));
                        intent.putExtra("title", title);
                        // fromMain is set only when the host is NewMainActivity and its current
                        // fragment index is 0. From any other tab or activity the extra is absent.
                        if(mActivity instanceof NewMainActivity&&((NewMainActivity) mActivity).getCurrentFragmentIndex()==0){
                            intent.putExtra("fromMain",true);
                        }

                        String pageUrl=data.getString("pageUrl");
                        // getInt throws if noShareFlag is missing or not numeric. This happens
                        // before startActivity, so a page that omits it opens nothing.
                        int noShareFlag=data.getInt("noShareFlag");

                        intent.putExtra("url",pageUrl);
                        intent.putExtra("shareFlag",noShareFlag);
                        if(intent!=null){
                            mActivity.startActivity(intent);
                        }
                    }else if("noIntercept".equals(name)){//不拦截页面
						// Builds the same intent as the detail branch, with the same required
						// fields, plus intercept=false for the browser.
						Intent intent = new Intent(mActivity,
								BrowserActivity.class);
						String title=Utils.decodeBase64(data.getString("pageTitle"));
						intent.putExtra("title", title);
						if (mActivity instanceof NewMainActivity
								&& ((NewMainActivity) mActivity)
										.getCurrentFragmentIndex() == 0) {
							intent.putExtra("fromMain", true);
						}

						String pageUrl = data.getString("pageUrl");
						int noShareFlag = data.getInt("noShareFlag");

						intent.putExtra("url", pageUrl);
						intent.putExtra("shareFlag", noShareFlag);
						// 不拦截网页链接
						intent.putExtra("intercept", false);
						if (intent != null) {
							mActivity.startActivity(intent);
						}

					}else if("login".equals(name)){
                        // Both userName and passWord are optional. Each is copied into the intent
                        // only if present in data, so {"name":"login"} alone opens an empty login
                        // screen.
                        Intent intent=new Intent(mActivity, LoginActivity.class);
                        if(object.has("data")){
                            JSONObject jsonObject=object.getJSONObject("data");
                            if(jsonObject.has("userName")){
                                String userName=jsonObject.getString("userName");
                                intent.putExtra("userName",userName);
                            }
                            if(jsonObject.has("passWord")){
                                String passWord=jsonObject.getString("passWord");
                                intent.putExtra("passWord",passWord);
                            }
                        }
                        if(intent!=null){
                            // From a BrowserActivity, login is started for a result with request
                            // code 30014 and fromWebPage=true. The login result is therefore
                            // delivered back to that browser's onActivityResult. Any other host
                            // starts it normally.
                            if(mActivity instanceof BrowserActivity){
                                intent.putExtra("fromWebPage",true);
                                mActivity.startActivityForResult(intent, 30014);
                            }else{
                                mActivity.startActivity(intent);
                            }
                        }
                    } else if("picListPage".equals(name)){
                        // Reads nothing from data; it always opens the image list screen.
                        Intent intent=new Intent(mActivity, ImageTabLayoutActivity.class);
                        if(intent!=null){
                            mActivity.startActivity(intent);
                        }
                    }else if("noHeadPage".equals(name)){
                        // Like detail, it requires pageTitle (Base64), pageUrl and a numeric
                        // noShareFlag, but it never sets fromMain.
                        Intent intent=new Intent(mActivity, WebpageFullActivity.class);
                        String title=Utils.decodeBase64(data.getString("pageTitle"));
                        intent.putExtra("title", title);
                        intent.putExtra("url",data.getString("pageUrl"));
                        intent.putExtra("shareFlag", data.getInt("noShareFlag"));
                        if(intent!=null){
                            mActivity.startActivity(intent);
                        }
                    }else if("edit".equals(name)){
                        int type=0;
                        type=object.getInt("type");
                        String className=object.getString("sourceFlag");
                        Intent intent=null;
                        if(intent!=null){
                            mActivity.startActivity(intent);
                        }
                    }else if("uploadPage".equals(name)){
                        Logcat.I("=====openPage====uploadPage======"+json);
                        // Every field read from data here is required, and a missing one throws
                        // before any intent is built. Type arrives as a string and goes through
                        // Integer.valueOf. A non-numeric value throws NumberFormatException, which
                        // the JSONException handler below does not catch.
                        String title=Utils.decodeBase64(data.getString("pageTitle"));
                        String addUrl=data.getString("contAction");
                        String uploadUrl=data.getString("fileAction");
                        String successmsg=data.getString("successmsg");
                        String errorssmsg=data.getString("errorssmsg");
                        int type=Integer.valueOf(data.getString("Type"));
                        // form_args is optional. Each entry needs controlid, col and a
                        // numeric-string show; desc and defaultval are copied only when present.
                        List<CommonForm> formList=new ArrayList<CommonForm>();
                        if(data.has("form_args")){
                            JSONArray formArray = data.getJSONArray("form_args");
                            for (int i= 0;i<formArray.length();i++){
                                JSONObject temp=formArray.getJSONObject(i);
                                CommonForm form=new CommonForm();
                                form.setId(temp.getString("controlid"));
                                form.setCol(temp.getString("col"));
                                form.setShow(Integer.valueOf(temp.getString("show")));
                                if(temp.has("desc")){
                                    form.setDesc(temp.getString("desc"));
                                }
                                if(temp.has("defaultval")){
                                    form.setDefaultval(temp.getString("defaultval"));
                                }
                                formList.add(form);
                            }
                        }
                        // The optional class array becomes channel entries, and each element must
                        // carry Title, ID, PID and AID.
                        List<CommonChannel> channelList=new ArrayList<CommonChannel>();
                        if(data.has("class")){
                            JSONArray channelArray=data.getJSONArray("class");
                            for (int i= 0;i<channelArray.length();i++){
                                JSONObject jsonObject=channelArray.getJSONObject(i);
                                CommonChannel channel=new CommonChannel();
                                channel.setCommonName(jsonObject.getString("Title"));
                                channel.setCommonId(jsonObject.getString("ID"));
                                channel.setCommonPid(jsonObject.getString("PID"));
                                channel.setCommonAid(jsonObject.getString("AID"));
                                channelList.add(channel);
                            }
                        }
                        if(mActivity!=null){
                            Intent intent=null;
                            // Type selects the target. 18 opens the audio recorder, adding
                            // musicandlic and musicsrc (the latter under the mp3Url key) when
                            // present. 0 opens the mixed upload screen. Any other number, for
                            // example "Type":"5", opens CommonPublishActivity.
                            if(type==18){
                                intent=new Intent(mActivity,CommonAudioRecorderActivity.class);
                                if(data.has("musicandlic")){
                                    String musicandlic=data.getString("musicandlic");
                                    intent.putExtra("musicandlic",musicandlic);
                                }
                                if(data.has("musicsrc")){
                                    String mp3Url=data.getString("musicsrc");
                                    intent.putExtra("mp3Url",mp3Url);
                                }
                            }else if(type==0){
                                intent=new Intent(mActivity,CommonMixedUploadActivity.class);
                            }else{
                                intent=new Intent(mActivity,CommonPublishActivity.class);
                            }
                            // timecount is optional, arrives as a numeric string and is forwarded
                            // as an int.
                            if(data.has("timecount")){
                                int timecount=Integer.valueOf(data.getString("timecount"));
                                intent.putExtra("timecount",timecount);
                            }
                            intent.putExtra("pageTitle",title);
                            intent.putExtra("contAction",addUrl);
                            intent.putExtra("fileAction",uploadUrl);
                            intent.putExtra("type",type);
                            intent.putExtra("successmsg",successmsg);
                            intent.putExtra("errorssmsg",errorssmsg);
                            // Casting to Serializable selects the putExtra(String, Serializable)
                            // overload, which ArrayList satisfies, so receivers must read these
                            // extras back as Serializable lists.
                            intent.putExtra("formList",(Serializable)formList);
                            intent.putExtra("channelList",(Serializable)channelList);
                            mActivity.startActivity(intent);
                        }

                    }else if("modify_uploadPage".equals(name)){
                        Logcat.I("====modify_uploadPage=======" + json);
                        // Parses the same way as uploadPage, but additionally requires ID (sent on
                        // as documentNewsId), viewAction and fileList.
                        String title = Utils.decodeBase64(data.getString("pageTitle"));
                        int type = Integer.valueOf(data.getString("Type"));
                        String documentNewsId = data.getString("ID");
                        String addUrl = data.getString("contAction");
                        String viewUrl = data.getString("viewAction");
                        String uploadUrl = data.getString("fileAction");
                        String orignUrl = data.getString("fileList");
                        String successmsg = data.getString("successmsg");
                        String errorssmsg = data.getString("errorssmsg");
                        List<CommonForm> formList = new ArrayList<>();
                        if (data.has("form_args")) {
                            JSONArray formArray = data.getJSONArray("form_args");
                            for (int i = 0; i < formArray.length(); i++) {
                                JSONObject temp = formArray.getJSONObject(i);
                                CommonForm form = new CommonForm();
                                form.setId(temp.getString("controlid"));
                                form.setCol(temp.getString("col"));
                                form.setShow(Integer.valueOf(temp.getString("show")));
                                if (temp.has("desc")) {
                                    form.setDesc(temp.getString("desc"));
                                }
                                if (temp.has("defaultval")) {
                                    form.setDefaultval(temp.getString("defaultval"));
                                }
                                formList.add(form);
                            }
                        }
                        List<CommonChannel> channelList = new ArrayList<>();
                        if (data.has("class")) {
                            JSONArray channelArray = data.getJSONArray("class");
                            for (int i = 0; i < channelArray.length(); i++) {
                                JSONObject jsonObject = channelArray.getJSONObject(i);
                                CommonChannel channel = new CommonChannel();
                                channel.setCommonName(jsonObject.getString("Title"));
                                channel.setCommonId(jsonObject.getString("ID"));
                                channel.setCommonPid(jsonObject.getString("PID"));
                                channel.setCommonAid(jsonObject.getString("AID"));
                                channelList.add(channel);
                            }
                        }
                        if(mActivity!=null){
                            Intent intent=null;
                            // The same Type rule as uploadPage, but it routes to the editing
                            // screens: 18 opens audio edit, 0 opens mixed edit, and anything else
                            // opens CommonEditPublishActivity.
                            if(type==18){
                                intent=new Intent(mActivity,CommonAudioEditActivity.class);
                                if(data.has("musicandlic")){
                                    String musicandlic=data.getString("musicandlic");
                                    intent.putExtra("musicandlic",musicandlic);
                                }
                                if(data.has("musicsrc")){
                                    String mp3Url=data.getString("musicsrc");
                                    intent.putExtra("mp3Url",mp3Url);
                                }
                            }else if(type==0){
                                intent=new Intent(mActivity,CommonMixedEditActivity.class);
                            }else{
                                intent=new Intent(mActivity,CommonEditPublishActivity.class);
                            }
                            if(data.has("timecount")){
                                int timecount=Integer.valueOf(data.getString("timecount"));
                                intent.putExtra("timecount",timecount);
                            }
                            intent.putExtra("pageTitle",title);
                            intent.putExtra("type",type);
                            intent.putExtra("documentNewsId",documentNewsId);
                            intent.putExtra("contAction",addUrl);
                            intent.putExtra("viewAction",viewUrl);
                            intent.putExtra("fileAction",uploadUrl);
                            intent.putExtra("fileList",orignUrl);
                            intent.putExtra("successmsg",successmsg);
                            intent.putExtra("errorssmsg",errorssmsg);
                            intent.putExtra("formList",(Serializable)formList);
                            intent.putExtra("channelList",(Serializable)channelList);
                            mActivity.startActivity(intent);
                        }
                    }


                } catch (JSONException e) {
                    // Any missing or mistyped field aborts the whole branch before startActivity,
                    // so a malformed request opens nothing and only prints a stack trace.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 关闭页面
     * @param json
     */
    @JavascriptInterface
    public void closePage(String json){//关闭本页面
        Logcat.I("========"+json);
        // A registered callback replaces the default handling below entirely.
        if(closePageCallBack!=null){
            closePageCallBack.closePage(json);
        }else{
            if(!TextUtils.isEmpty(json)){
                try {
                    JSONObject object=new JSONObject(json);
                    // step is required. Only 1 and 2 do anything; any other value, or a missing
                    // step (which is caught below), leaves the page open.
                    int step=object.getInt("step");
                    Logcat.I("====closePage===回退的页面数====="+step);
                    if(mActivity!=null){
                        if(step==1){//关闭当前页面
                            mActivity.finish();
                        }else if(step==2){

                            // setResult is called before finish because the result is only
                            // delivered if it is set before the activity finishes. The step value
                            // travels in the result intent to the activity that started this one
                            // for a result.
                            Intent data = new Intent();
                            data.putExtra("step",step);
                            mActivity.setResult(Activity.RESULT_OK,data);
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
     * 分享html网页设置的分享信息
     * @param json
     */
    @JavascriptInterface
    public void shareAction(String json){
        // Without a callback, the JSON must contain shareTitle, shareContent, shareImage and
        // shareUrl. If any is missing, the exception is caught and no share panel opens.
        if(shareCallBack!=null){
            shareCallBack.shareAction(json);
        }else{
            if(!TextUtils.isEmpty(json)){
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    String shareName=jsonObject.getString("shareTitle");
                    String shareIntro=jsonObject.getString("shareContent");
                    String shareIcon=jsonObject.getString("shareImage");
                    String shareUrl=jsonObject.getString("shareUrl");

                    CustomShare share=new CustomShare(mActivity,shareName,shareIntro,shareIcon,shareUrl,0);
                    if(share!=null){
                        share.openShare();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 设置存储的值
     * @param json
     */
    @JavascriptInterface
    public void setValue(String json){
        // Expects {"key":...,"value":...}, with both required. The value is stored under that key
        // in the app's user preferences and later read back by getValue.
        Logcat.I("==============="+json);
        if(!TextUtils.isEmpty(json)){
            JSONObject object;
            try {
                object = new JSONObject(json);
                String userid=object.getString("key");
                String value=object.getString("value");

                SharedPreferencesTools.setXczxUserValue(mActivity,userid,value);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 获取存储的值
     * @param userId
     */
    @JavascriptInterface
    public void getValue(String userId){
        // The argument is the plain preference key, not JSON. The value is read on the calling
        // thread, and only the page callback is posted. An empty key gets a valueError reply with
        // a fixed message instead of valueSucess.
        Logcat.I("============="+userId);
        if(!TextUtils.isEmpty(userId)){
            final String value=SharedPreferencesTools.getXczxUserValue(mActivity, userId);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:Bridge.Requset.valueSucess('"+escapeJs(value)+"')");
                }
            });
        }else{
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String error="获取数据失败";
                    webView.loadUrl("javascript:Bridge.Requset.valueError('"+error+"')");
                }
            });
        }
    }

    /**
     * 删除 本页面保存的参数
     * @param userId
     */
    @JavascriptInterface
    public void deleteValue(String userId){
        // Removes the single preference stored under this plain key. An empty key is ignored and
        // the page gets no reply.
        Logcat.I("============="+userId);
        if(!TextUtils.isEmpty(userId)){
            SharedPreferencesTools.deleteOneValue(mActivity,userId);
        }
    }

    @JavascriptInterface
    public void setTag(String json){
        // Requires key and value. They go into a new Tag together with the fixed arguments null
        // and 1, and insertOrUpdateTag decides whether to insert a row or update an existing one.
        if(!TextUtils.isEmpty(json)){
            JSONObject object;
            try {
                object = new JSONObject(json);
                String key=object.getString("key");
                String value=object.getString("value");
                Tag tag=new Tag(null,value,key, 1);
                if (dbHelper!=null) {
                    dbHelper.insertOrUpdateTag(tag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void setDocInfo(String json){
        // Forward-only: the raw JSON reaches the host's setDocInfo callback or is dropped.
        if(this.setDocInfoCallBack!=null){
            this.setDocInfoCallBack.setDocInfo(json);
        }
    }

    @JavascriptInterface
	@SuppressLint("NewApi")
	public void getUserInfo(String key) {
		// The key argument plays no part: the reply is always built from the stored UserInfo, and
		// account is always sent as an empty string.
		UserInfo info = SharedPreferencesTools.getXczxUserValue(mActivity);
		final String userID = info.getUserId();
		String account = "";
		final String userName = info.getUserName();
		String nickName = info.getNickName();
		String realName = info.getRealName();
		String avatar = info.getAvatar();
		String avatarMedium = info.getAvatarmedium();
		String avatarSmall = info.getAvatarsmall();
		String phone = info.getPhone();
		String sign = info.getSign();

		JSONObject object = new JSONObject();
		// The device id is sent both as phoneKey and inside checkCode.
		String deviceId = Utils.getDeviceId(mActivity);
		try {
			object.put("userID", userID);
			object.put("account", account);
			object.put("userName", userName);
			object.put("nickName", nickName);
			object.put("realName", realName);
			object.put("avatar", avatar);
			object.put("avatarMedium", avatarMedium);
			object.put("avatarSmall", avatarSmall);
			object.put("phone", phone);
			object.put("appVersion", Utils.getVersion(mActivity));
			object.put("sign", sign);
			object.put("phoneKey", deviceId);
			// checkCode is the MD5 of the device id between fixed prefix and suffix text, so a
			// receiver holding the same text can recompute it from phoneKey.
			object.put("checkCode", Md5Util.md5("xczx"+deviceId+"123"));
			object.put("HardwareInfo", DeviceUtil.getDeviceInfo(mActivity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logcat.I("=======getUserInfo=object========" + object.toString());
		// The whole JSON is Base64-encoded before being placed in the literal, so the page must
		// Base64-decode the argument before parsing it.
		final String jsonResult=Utils.encodeBase64(object.toString());
		Logcat.I("========jsonResult=============:" + jsonResult);

		// The reply goes to Bridge.Value.valueSuccess, the same page function that getTagList and
		// getNewsList answer through.
		webView.post(new Runnable() {
			@Override
			public void run() {
				String jsStr = "javascript:Bridge.Value.valueSuccess('"
						+ jsonResult + "')";
				webView.loadUrl(jsStr);
			}
		});
	}

    @JavascriptInterface
    public void loginNotice(String json){
        // Forward-only: with no loginNoticeCallBack registered, the notice is ignored.
        if(loginNoticeCallBack!=null){
            loginNoticeCallBack.loginNotice(json);
        }
    }

    @JavascriptInterface
    public void logoutNotice(String json){
        // Forward-only: with no logoutNoticeCallBack registered, the notice is ignored.
        if(logoutNoticeCallBack!=null){
            logoutNoticeCallBack.logoutNotice(json);
        }

    }

    @JavascriptInterface
    public void showMsgNotice(String json){
        try {
            //Base64解码
            Logcat.I("======showMsgNotice========"+json);
            // Requires msg, which is Base64-decoded. A missing msg or malformed JSON is caught,
            // and nothing is shown.
            JSONObject jsonObject=new JSONObject(json);
            final String msg=Utils.decodeBase64(jsonObject.getString("msg"));
            // isAlert=true shows the message in DialogActivity. isAlert=false, or a missing
            // isAlert, shows a toast instead.
            if(jsonObject.has("isAlert")){
                boolean isAlert=jsonObject.getBoolean("isAlert");
                if(isAlert){//true显示对话框,false:Toast显示
                    if(mActivity!=null){
                        // The dialog activity is started 200 ms later through a Handler rather
                        // than immediately.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent=new Intent(mActivity,DialogActivity.class);
                                intent.putExtra("msg", msg);
                                mActivity.startActivity(intent);
                            }
                        }, 200);
                    }
                }else{
                    if(mActivity!=null){
                        MyToast.show(mActivity,msg);
                    }
                }
            }else {
                if(mActivity!=null){
                    MyToast.show(mActivity,msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void bindThirdAccountNotice(String json){
        // Forward-only: the JSON reaches the host's bindAccount callback, or it is ignored.
        if(bindAccountCallBack!=null){
            bindAccountCallBack.bindAccount(json);
        }
    }

    /**
     * 打印网页源码
     * @param json
     */
    @JavascriptInterface
    public void showSource(String json){
        // Only writes the received page source to the log.
        Logcat.I("======网页源码=======\n"+json);
    }

    @JavascriptInterface
    public void getTagList(String json){
        // Builds a "|"-joined list of up to 100 tags from queryTagsByDesc, each written as
        // tag@count. For example, tags a with count 3 and b with count 1 give "a@3|b@1". The
        // separator is skipped after the last item, and no tags produce an empty string.
        final StringBuffer sb=new StringBuffer();
        if(dbHelper!=null){
            List<Tag> tagList=dbHelper.queryTagsByDesc(100);
            if(tagList!=null&&tagList.size()>0){
                for(int i=0;i<tagList.size();i++){
                    Tag temp=tagList.get(i);
                    String str=temp.getTag()+"@"+temp.getCount();
                    if(i==tagList.size()-1){
                        sb.append(str);
                    }else{
                        sb.append(str).append("|");
                    }
                }
            }
        }
        Logcat.I("JavaScriptObject-getTagList-标签串"+sb);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:Bridge.Value.valueSuccess('"+escapeJs(sb.toString())+"')");
            }
        });
    }

    @JavascriptInterface
    public void getNewsList(String json){
        Logcat.I("======getNewsList====22=====");
        final StringBuffer sb=new StringBuffer();
        if(dbHelper!=null){
            // Joins up to 100 news ids from queryNewsIdByLimit with "|", with no trailing
            // separator, so ids 12 and 15 give "12|15". The argument is not read.
            List<NewsHistory> list=dbHelper.queryNewsIdByLimit(100);
            if(list!=null&&list.size()>0){
                for(int j=0;j<list.size();j++){
                    NewsHistory history=list.get(j);
                    String id=history.getNewsid();
                    if(j==list.size()-1){
                        sb.append(id);
                    }else{
                        sb.append(id).append("|");
                    }
                }
            }
        }
        Logcat.I("JavaScriptObject-getNewsList-id串"+sb);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:Bridge.Value.valueSuccess('"+sb.toString()+"')");
            }
        });
    }

    @JavascriptInterface
    public void closetouch(int x,int y){
        Logcat.I("=======closetouch============");
    }

    @JavascriptInterface
    public void opentouch(int x,int y){
        Logcat.I("=======opentouch============");
    }
    @JavascriptInterface
    public void reloadPageNotice(String json){
        // Forward-only: the reload request reaches the host's callback, or it is dropped.
        if(this.reloadPageCallBack!=null){
            this.reloadPageCallBack.reload(json);
        }
    }
    @JavascriptInterface
    public void testAppNotice(String json){
        Logcat.I("======testAppNotice=========");
    }

    @JavascriptInterface
    public void toChannel(String json){
        Logcat.I("======ToChannel========="+json);
        // Logs the request, then forwards it to toChannelCallBack if one is registered.
        if(this.toChannelCallBack!=null){
            this.toChannelCallBack.toChannel(json);
        }
    }

    @JavascriptInterface
    public void openAR(String json){
        // The JSON argument is ignored. This method, openXWTG and openWZTG each just start one
        // fixed activity.
        if(mActivity!=null){
            Intent intent=new Intent(mActivity,EasyARActivity.class);
            mActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openXWTG(String json){
        if(mActivity!=null){
            Intent intent=new Intent(mActivity,NewsPublishActivity.class);
            mActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openWZTG(String json){
        if(mActivity!=null){
            Intent intent=new Intent(mActivity,WzPublishActivity.class);
            mActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openSelf(String json){
        // Forward-only: the JSON reaches the host's openSelf callback, or it is dropped.
        if(this.selfCallBack!=null){
            this.selfCallBack.openSelf(json);
        }
    }


    /**
     * Each nested interface has a single method that receives the page's string unchanged, so
     * parsing it is entirely the implementer's job.
     */
    public interface closePageCallBack{
        public void closePage(String json);
    }

    public interface openPageCallBack{
        public void openPage(String json);
    }

    public interface setDocInfoCallBack{
        public void setDocInfo(String json);
    }

    public interface toChannelCallBack{
        public void toChannel(String json);
    }

    public interface loginNoticeCallBack{
        public void loginNotice(String json);
    }

    public interface logoutNoticeCallBack{
        public void logoutNotice(String json);
    }

    public interface bindAccountCallBack{
        public void bindAccount(String json);
    }

    public interface reloadPageCallBack{
        public void reload(String json);
    }

    public interface ShareCallBack{
        public void shareAction(String json);
    }
    public interface OpenSelfCallBack{
        public void openSelf(String json);
    }
    public interface netRequestCallBack{
    	public void callBack(String json);
    }

}
