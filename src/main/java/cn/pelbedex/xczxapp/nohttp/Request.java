package cn.pelbedex.xczxapp.nohttp;

import android.app.Activity;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * A NoHttp request that knows the screen it was made for (BaseNormalActivity / BaseFullActivity
 * .request), so RequestManager can show its wait dialog there.
 */
public abstract class Request<T> extends com.yanzhenjie.nohttp.rest.Request<T> {

    private Activity activity;

    public Request(String url, RequestMethod method) {
        super(url, method);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
