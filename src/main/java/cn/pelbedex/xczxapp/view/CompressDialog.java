/*
 * A fixed-size progress dialog, 4/5 of the screen width by 1/4 of its height, with a percentage
 * bar, a title, current and total time labels and a cancel button. Neither back nor an outside
 * touch closes it. The cancel button only reports the click to the listener, so stopping the work
 * and dismissing the dialog are up to the caller. The views are created in onCreate, and every
 * setter except setInfoLayoutVisibility checks for null, so early calls are dropped.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.update.NumberProgressBar;

import cn.pelbedex.xczxapp.listener.ClickListener;

import app.util.ColorUtils;
import app.util.ScreenUtils;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class CompressDialog extends Dialog {
    private NumberProgressBar progressBar;
    private MyTextView tvTitle, tvCurrent, tvTotal, tvCancel;
    private LinearLayout infoLayout;
    private int width, height;
    private OnItemClickListener iOnClickListener;

    public CompressDialog(Context context, OnItemClickListener v) {
        super(context, R.style.CommonDialog);
        iOnClickListener = v;
        // Not cancelable also blocks the back key, which touch-outside alone would not.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        width = ScreenUtils.screenWidth * 4 / 5;
        height = ScreenUtils.screenHeight / 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_compress);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(width, height);
        dialogWindow.getAttributes().gravity = Gravity.CENTER;

        progressBar = findViewById(R.id.compress_progress);
        // Progress is a percentage against this max of 100, the range setProgressBar expects.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        tvTitle = findViewById(R.id.compress_title);
        infoLayout = findViewById(R.id.compress_info_layout);
        tvCurrent = findViewById(R.id.compress_current_time);
        tvTotal = findViewById(R.id.compress_total_time);
        tvCancel = findViewById(R.id.compress_cancel);

        // The main colour is used for both the filled part of the bar and its percentage text.
        int color = ColorUtils.getColor(getContext(), R.color.main);
        progressBar.setProgressTextColor(color);
        progressBar.setReachedBarColor(color);
        tvCancel.setOnClickListener(new MyOnClickListener());
    }

    public class MyOnClickListener extends ClickListener {
        private MyOnClickListener() {
        }

        @Override
        public void click(View v) {
            if (iOnClickListener != null) {
                // The second argument is always -1 here; only the view identifies the cancel
                // button to the listener.
                iOnClickListener.onClick(v, -1);
            }
        }

    }

    public void setInfoLayoutVisibility(int visibility) {
        // No null check here: infoLayout is assigned in onCreate, so calling this before the
        // dialog is created throws a NullPointerException.
        infoLayout.setVisibility(visibility);
    }

    /**
     * 设置标题
     *
     * @param str 标题文字
     */
    public void setTitle(String str) {
        if (tvTitle != null) {
            tvTitle.setText(str);
        }

    }

    /**
     * 设置进度（0-100）
     *
     * @param progress 进度
     */
    public void setProgressBar(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * 设置当前时间和总时间
     *
     * @param start 当前时间文字
     * @param end   总时间文字
     */
    public void setInfo(String start, String end) {
        if (tvCurrent != null) {
            tvCurrent.setText(start);
        }

        if (tvTotal != null) {
            tvTotal.setText(end);
        }
    }
}
