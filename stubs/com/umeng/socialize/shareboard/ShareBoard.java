// Stand-in for Umeng share's ShareBoard: the bottom panel listing the platforms to share to, built in code.
package com.umeng.socialize.shareboard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareBoard {
    private final Dialog dialog;

    public ShareBoard(Activity activity, List<SnsPlatform> platforms, ShareBoardConfig config,
                      final ShareBoardlistener listener) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(config.backgroundColor);
        if (!TextUtils.isEmpty(config.titleText)) {
            root.addView(text(activity, config.titleText, pad));
        }
        LinearLayout row = new LinearLayout(activity);
        for (final SnsPlatform platform : platforms) {
            // Each entry is drawn as its show word alone, in one row of equal widths, unlike
            // Umeng's board, which shows each platform's icon above its name.
            TextView item = text(activity, platform.mShowWord, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onclick(platform, platform.mPlatform);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(row);
        TextView cancel = text(activity, TextUtils.isEmpty(config.cancelButtonText) ? "取消" : config.cancelButtonText, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(config.backgroundColor));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView text(Activity activity, String s, int pad) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void show() {
        dialog.show();
    }
}
