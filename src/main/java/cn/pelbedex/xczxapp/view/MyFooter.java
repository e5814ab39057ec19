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

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

import app.util.ScreenUtils;

/**
 * Pull-up footer: a spinner and a line of text that follow the load state. Once told there is no
 * more data, it keeps saying so until that is cleared.
 */
public class MyFooter extends SimpleComponent implements RefreshFooter {
    public static final int FINISH_DELAY = 500;
    public TextView titleView;
    public ProgressBar progressBar;
    public boolean noMoreData = false;

    public MyFooter(Context context) {
        this(context, null);
    }

    public MyFooter(Context context, @Nullable AttributeSet attrs) {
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
        titleView.setText("上拉加载更多");
        layout.addView(titleView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(50.0F));
        addView(layout, params);
        setMinimumHeight(ScreenUtils.dp2px(50.0F));
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (noMoreData) {
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
                titleView.setText("上拉加载更多");
                progressBar.setVisibility(View.GONE);
                break;
            case ReleaseToLoad:
                titleView.setText("释放立即加载");
                break;
            case LoadReleased:
            case Loading:
                titleView.setText("正在加载...");
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progressBar.setVisibility(View.GONE);
        if (noMoreData) {
            return 0;
        }
        titleView.setText(success ? "加载完成" : "加载失败");
        return FINISH_DELAY;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            progressBar.setVisibility(View.GONE);
            titleView.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
        }
        return true;
    }

    /**
     * The first colour fills the footer and the second colours the text.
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
