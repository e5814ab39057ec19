/*
 * Builds a share board for a page with platform targets plus two extra buttons: one reloads the
 * current web view, and one asks the caller for a screenshot. The constructor stores the page's
 * title, description and link and sets up a single ShareAction whose click callback dispatches on
 * the tapped button's keyword. openShare only styles and opens that board. The setters choose
 * which web view a reload hits and who handles a screenshot. They can be called at any time before
 * a tap, since the callback reads the fields when clicked.
 */
package cn.pelbedex.xczxapp.widget;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.listener.CustomShareListener;
import cn.pelbedex.xczxapp.listener.ShotCallback;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * CustomShare 自定义的分享使用界面
 */

public class CustomShare {

    private Activity activity;
    private String uTitle = "";
    private String uContent = "";
    private String uImg = "";
    private String uUrl = "";

    private UMShareListener mShareListener;
    private ShareAction mShareAction;

    private WebView mWebView = null;
    private com.tencent.smtt.sdk.WebView x5Webview = null;
    /**
     * Set by whichever web view setter ran last; the other view's reference is kept, but reload
     * ignores it.
     */
    private boolean isX5 = false;

    private ShotCallback shotCallback = null;

    public CustomShare(Activity activity, String title, String desc, String img, String link, int shareFlag) {
        this.activity = activity;
        this.uTitle = title;
        this.uContent = desc;
        this.uImg = img;
        this.uUrl = link;

        mShareListener = new CustomShareListener(activity);
        mShareAction = new ShareAction(activity);

        // Only a flag of 0 sets the display list to these four platforms; any other value leaves
        // it unset here.
        if (shareFlag == 0) {
            mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
        }
        // The keyword given for each extra button is what the click callback compares against to
        // spot these two buttons.
        mShareAction.addButton("umeng_sharebutton_refresh", "umeng_sharebutton_refresh", "umeng_socialize_refresh", "umeng_socialize_refresh")
                .addButton("umeng_sharebutton_shot", "umeng_sharebutton_shot", "umeng_socialize_shot", "umeng_socialize_shot")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (snsPlatform.mKeyword.equals("umeng_sharebutton_refresh")) {
                            if (isX5) {
                                if (x5Webview != null) {
                                    // Posted to the view's message queue so reload runs on that
                                    // view's UI thread rather than inside the board's callback.
                                    x5Webview.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            x5Webview.reload();
                                        }
                                    });
                                }
                            } else {
                                if (mWebView != null) {
                                    mWebView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mWebView.reload();
                                        }
                                    });
                                }
                            }
                        } else if (snsPlatform.mKeyword.equals("umeng_sharebutton_shot")) {
                            // Does nothing if no screenshot handler was set.
                            if (shotCallback != null) {
                                shotCallback.onShot();
                            }
                        } else {
                            // Any other keyword is a platform target; a fresh ShareAction shares
                            // the link with share_media as the target and mShareListener as the
                            // result callback.
                            UMWeb web = new UMWeb(uUrl);
                            String title;
                            // A non-empty title gets a fixed suffix appended; an empty or null one
                            // is replaced by the suffix text alone.
                            if (uTitle != null && !"".equals(uTitle)) {
                                title = uTitle + " 星辰头条";
                            } else {
                                title = "星辰头条";
                            }
                            web.setTitle(title);
                            // An empty or null description is replaced by a single space, and the
                            // replacement is written back to the field, so it stays for later
                            // shares.
                            if (uContent == null || "".equals(uContent)) {
                                uContent = " ";
                            }
                            web.setDescription(uContent);
                            // The thumbnail comes from a bundled image resource.
                            UMImage thumb = new UMImage(activity, R.mipmap.icon_share_logo);
                            web.setThumb(thumb);

                            new ShareAction(activity).withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(mShareListener)
                                    .share();
                        }
                    }
                });
    }

    /**
     * Switches reload to this standard WebView.
     */
    public void setWebView(WebView web) {
        isX5 = false;
        this.mWebView = web;
    }

    public void setX5Webview(com.tencent.smtt.sdk.WebView x5) {
        // Switches reload to the com.tencent.smtt WebView.
        isX5 = true;
        this.x5Webview = x5;
    }

    public void setShotCallback(ShotCallback listener) {
        shotCallback = listener;
    }

    public void openShare() {
        if (mShareAction != null) {
            ShareBoardConfig config = new ShareBoardConfig();
            config.setShareboardBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
            // With an empty title text and a hidden indicator, the board shows only the buttons
            // and a cancel button labelled 取消.
            config.setTitleText("");
            config.setIndicatorVisibility(false);
            config.setCancelButtonText("取消");

            // Opens the board built in the constructor, so each call shows the same buttons and
            // callback.
            mShareAction.open(config);
        }
    }

}
