/*
 * Receives share results from the Umeng share SDK. Each callback stores the platform in media and
 * posts a result code to mHandler. A cancel or an error shows a toast. A success calls
 * addIntegral, which builds a GET URL from the configured base value, the stored user sign and a
 * share type taken from media, then sends it through CallServer. The JSON reply's msg is shown as
 * a toast when its code is "yes".
 */
package cn.pelbedex.xczxapp.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.bean.ConfigBean;
import cn.pelbedex.xczxapp.nohttp.CallServer;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.widget.MyToast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomShareListener implements UMShareListener {
    /**
     * Message codes for mHandler; each one maps to one of the three result callbacks.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;
    private static final int CANCEL = 3;
    private Activity activity;
    private String sign = "";
    /**
     * Platform from the latest onResult, onError or onCancel call; it is written before the
     * message is posted, so addIntegral reads the platform that triggered it.
     */
    private SHARE_MEDIA media;

    public CustomShareListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * listener, so the toasts and the request start on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content = "";
            switch (msg.what) {
                case SUCCESS:
                    content = "分享成功";
                    Logcat.I("mHandler" + content);
                    addIntegral(content);
                    break;
                case ERROR:
                    content = "分享失败";
                    MyToast.show(activity, content);
                    break;
                case CANCEL:
                    content = "分享取消";
                    MyToast.show(activity, content);
                    break;
            }
        }
    };

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        media = share_media;
        mHandler.sendEmptyMessage(SUCCESS);

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        media = share_media;
        mHandler.sendEmptyMessage(ERROR);
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        media = share_media;
        mHandler.sendEmptyMessage(CANCEL);
    }

    private void addIntegral(String msg) {
        Logcat.I("========addIntegral==========");
        // The sign is read from preferences again on every successful share rather than cached.
        sign = SharedPreferencesTools.getXczxUserValue(activity, "sp_user_sign");
        ConfigBean configBean = ApiConfig.getConfigBean();
        // Share type sent to the server: WEIXIN gives 1, WEIXIN_CIRCLE gives 0, and any other
        // platform keeps -1, so the URL ends with share_type=-1.
        int type = -1;
        if (media == SHARE_MEDIA.WEIXIN) {
            type = 1;
        } else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            type = 0;
        }
        String url = configBean.getUcenterBean().getSynUpdateintegrationBean().getValue() + "&sign=" +
                sign + "&share_type=" + type;
        Logcat.I("========addIntegral==========" + url);
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        // onFailed is empty, so a failed request shows nothing to the user.
        CallServer.getInstance().request(51, request, httpListener);
    }

    private OnResponseListener<String> httpListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                final String result = response.get();
                Logcat.I("=====增加积分成功======\n" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // A toast appears only when code is exactly "yes" and msg is non-empty; a
                    // missing code or msg key throws JSONException, which is printed and ignored.
                    if ("yes".equals(code)) {
                        String msg = object.getString("msg");
                        if (msg != null && !TextUtils.isEmpty(msg)) {
                            MyToast.show(activity, msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {

        }

        @Override
        public void onFinish(int what) {

        }
    };
}
