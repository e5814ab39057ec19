// Stand-in for Umeng share's ShareAction: shows the share board for real; sharing itself reports the platform's app as not installed on this host.
package com.umeng.socialize;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.ShareBoard;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<>();
    private final List<SnsPlatform> buttons = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList.clear();
        for (SHARE_MEDIA p : platforms) {
            displayList.add(p);
        }
        return this;
    }

    /**
     * A button of the app's own after the platforms; showWord names a string resource (its text is
     * shown) or is the text itself. The icons are not drawn.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        int id = activity.getResources().getIdentifier(showWord, "string", activity.getPackageName());
        buttons.add(new SnsPlatform(id == 0 ? showWord : activity.getString(id), keyword));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Neither WeChat nor QQ can be reached from this host: the share starts and fails at once. */
    public void share() {
        if (callback != null) {
            callback.onStart(platform);
            callback.onError(platform, new IllegalStateException(platform + " is not installed"));
        }
    }

    /** Shows the board; a pick goes to the board callback, or else is shared straight away. */
    public void open(ShareBoardConfig config) {
        List<SnsPlatform> platforms = new ArrayList<>();
        for (SHARE_MEDIA p : displayList) {
            platforms.add(new SnsPlatform(p));
        }
        platforms.addAll(buttons);
        new ShareBoard(activity, platforms, config, new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia) {
                if (boardListener != null) {
                    boardListener.onclick(snsPlatform, shareMedia);
                } else if (shareMedia != null) {
                    setPlatform(shareMedia).share();
                }
            }
        }).show();
    }
}
