/*
 * Two callbacks: show a custom View with its WebChromeClient.CustomViewCallback, and hide it.
 */
package cn.pelbedex.xczxapp.listener;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * 自定义View的结果回调
 */
public interface WebviewCustomViewListener {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewcallback);
    void onHideCustomView();
}
