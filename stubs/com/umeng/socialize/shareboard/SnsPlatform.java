// Stand-in for Umeng share's SnsPlatform: one entry of the share board (a platform, or a button of the
// app's own, told apart by mKeyword; a button has no platform).
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public final SHARE_MEDIA mPlatform;
    public final String mShowWord;
    public final String mKeyword;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        mShowWord = platform.getShowWord();
        mKeyword = platform.name().toLowerCase();
    }

    public SnsPlatform(String showWord, String keyword) {
        mPlatform = null;
        mShowWord = showWord;
        mKeyword = keyword;
    }
}
