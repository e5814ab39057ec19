/*
 * Shows one fixed web page in an X5WebView, loading it on lazy load and passing pause, resume and
 * destroy through to the view.
 */
package cn.pelbedex.xczxapp.fragment;

import android.view.View;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.view.X5WebView;

import com.tencent.smtt.sdk.WebView;

public class ServiceFragment extends BaseImmersionFragment2 {

    /**
     * The only page this fragment ever loads.
     */
    private String homeUrl = "https://portal.example/newapp/demo/demo.html?channelid=110040&siteid=8";

    private X5WebView webView;

    public static ServiceFragment newInstance() {
        ServiceFragment fragment = new ServiceFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        webView = view.findViewById(R.id.fragment_service_webview);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Relies on onViewInflated having found webView first; there is no null check here.
        webView.load(homeUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Blanks the page and stops any load in progress before destroy releases the view.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
