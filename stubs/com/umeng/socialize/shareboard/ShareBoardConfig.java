// Stand-in for Umeng share's ShareBoardConfig: the look of the share board.
package com.umeng.socialize.shareboard;

import android.graphics.Color;

public class ShareBoardConfig {
    /** Platform entries drawn without a background shape. */
    public static final int BG_SHAPE_NONE = 0;

    int backgroundColor = Color.WHITE;
    String titleText = "";
    String cancelButtonText = "";

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    /** Entries are drawn as plain text here, which is the BG_SHAPE_NONE look. */
    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        return this;
    }

    public ShareBoardConfig setTitleText(String text) {
        titleText = text;
        return this;
    }

    /** The board shows all platforms on one page here, so no page indicator is ever drawn. */
    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        cancelButtonText = text;
        return this;
    }
}
