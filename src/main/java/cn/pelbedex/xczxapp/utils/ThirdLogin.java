/*
 * Runs a third-party account login through the Umeng share SDK and hands the result to a web page
 * that binds it to the user's account. The constructor prepares a progress dialog and reads the
 * device value sent as pushkey. bind() asks the SDK for the user's profile on the chosen platform.
 * The listener shows the dialog while waiting and closes it on every outcome; on success it builds
 * a bind URL and opens WebPageActivity for a result under the caller's request code.
 */
package cn.pelbedex.xczxapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.widget.MyToast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 第三方登陆帮助类
 */
public class ThirdLogin {
    private Activity activity;
    private SHARE_MEDIA platform;
    private int requestCode = 0;
    private ProgressDialog dialog;
    /**
     * Sent as the pushkey query parameter; filled once in the constructor from Utils.getImei.
     */
    private String imei = "";
    private String unionid = "";
    private String openid = "";
    private String nickName = "";

    public ThirdLogin(Activity activity, SHARE_MEDIA platform, int requestCode) {
        this.activity = activity;
        this.platform = platform;
        this.requestCode = requestCode;

        dialog = new ProgressDialog(activity);
        dialog.setCanceledOnTouchOutside(false);

        imei = Utils.getImei(activity);
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            SocializeUtils.safeCloseDialog(dialog);

            // Default title and type; any platform other than QQ keeps these WeChat values,
            // including one not tested below.
            String title = "微信绑定";
            String type = "wx";
            if (map != null) {
                if (share_media == SHARE_MEDIA.WEIXIN) { //微信
                    title = "微信绑定";
                    type = "wx";
                } else if (share_media == SHARE_MEDIA.QQ) { //qq
                    title = "QQ绑定";
                    type = "qq";
                }

                // Keys read from the SDK's profile map: openid is sent as key, unionid as unionid,
                // and the display name as nickname.
                unionid = map.get("unionid");
                openid = map.get("openid");
                nickName = map.get("name");

                // 只记录键名，避免令牌写入日志
                Logcat.I("第三方登陆map=\n" + map.keySet());
                Logcat.I("unionid=" + unionid + "\nopenid=" + openid + "\nnickName=" + nickName);

                // Only the nickname is URL-encoded, with the single-argument URLEncoder.encode,
                // which uses the platform default charset; the other values are appended as they
                // are.
                String url = "https://u.portal.example/OcApi/login.php?action=synUnionLogin&key=" + openid
                        + "&unionid=" + unionid
                        + "&type=" + type
                        + "&nickname=" + URLEncoder.encode(nickName)
                        + "&pushkey=" + imei;

                Intent it = new Intent(activity, WebPageActivity.class);
                it.putExtra("url", url);
                it.putExtra("title", title);
                it.putExtra("target", 0);
                // Started for a result, so the bind page's outcome comes back to the caller's
                // onActivityResult under the request code given to the constructor.
                activity.startActivityForResult(it, requestCode);
            }

            // Shown after every completed callback, even when the map is null and no page is
            // opened.
            MyToast.show(activity, "成功了");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Each outcome closes the dialog opened in onStart.
            SocializeUtils.safeCloseDialog(dialog);
            MyToast.show(activity, "失败：" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            SocializeUtils.safeCloseDialog(dialog);
            MyToast.show(activity, "取消了");
        }
    };

    public void bind() {
        // Only entry point; the listener above receives the outcome asynchronously.
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, umAuthListener);
    }


}
