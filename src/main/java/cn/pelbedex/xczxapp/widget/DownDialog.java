package cn.pelbedex.xczxapp.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user that the new version downloads in the background (its progress shows in the
 * notification).
 */
public class DownDialog {

    private final AlertDialog dialog;

    public DownDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("正在下载")
                .setMessage("新版本正在后台下载，进度见通知栏")
                .setPositiveButton("确定", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
