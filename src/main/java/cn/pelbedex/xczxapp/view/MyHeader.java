package cn.pelbedex.xczxapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

import app.util.ScreenUtils;

/**
 * Pull-down header: a spinner and a line of text that follow the refresh state. The finished text
 * stays for FINISH_DELAY ms before the header closes.
 */
public class MyHeader extends SimpleComponent implements RefreshHeader {
    public static final int FINISH_DELAY = 500;
    public TextView titleView;
    public ProgressBar progressBar;

    public MyHeader(Context context) {
        this(context, null);
    }

    public MyHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        mSpinnerStyle = SpinnerStyle.Translate;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        int size = ScreenUtils.dp2px(20.0F);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
        progressParams.rightMargin = ScreenUtils.dp2px(8.0F);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar, progressParams);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setTextColor(Color.GRAY);
        titleView.setText("下拉刷新");
        layout.addView(titleView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(60.0F));
        addView(layout, params);
        setMinimumHeight(ScreenUtils.dp2px(60.0F));
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                titleView.setText("下拉刷新");
                progressBar.setVisibility(View.GONE);
                break;
            case ReleaseToRefresh:
                titleView.setText("释放立即刷新");
                break;
            case RefreshReleased:
            case Refreshing:
                titleView.setText("正在刷新...");
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progressBar.setVisibility(View.GONE);
        titleView.setText(success ? "刷新完成" : "刷新失败");
        return FINISH_DELAY;
    }

    /**
     * The first colour fills the header and the second colours the text.
     */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            titleView.setTextColor(colors[1]);
        }
    }
}
