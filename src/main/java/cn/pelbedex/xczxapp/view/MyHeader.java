/*
 * Maps each state of the pull-down refresh to a text and the spinner's visibility, and sets a
 * success or failure text when the refresh ends. The views it updates come from
 * RefreshTextComponent. Unlike MyFooter, it has no state that blocks these updates.
 */
package cn.pelbedex.xczxapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Pull-down header: a spinner and a line of text that follow the refresh state. The finished text
 * stays for FINISH_DELAY ms before the header closes.
 */
public class MyHeader extends RefreshTextComponent implements RefreshHeader {

    public MyHeader(Context context) {
        this(context, null);
    }

    public MyHeader(Context context, @Nullable AttributeSet attrs) {
        // Starts with the pull-down text in a bar 60 dp high.
        super(context, attrs, "下拉刷新", 60.0F);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                titleView.setText("下拉刷新");
                // The spinner is hidden again whenever the header returns to rest or is being
                // pulled.
                progressBar.setVisibility(View.GONE);
                break;
            case ReleaseToRefresh:
                // The spinner's visibility is left as it was, because this state follows a pull,
                // when it is already hidden.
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
        // The spinner is hidden before the result text is set, for success and failure alike.
        progressBar.setVisibility(View.GONE);
        titleView.setText(success ? "刷新完成" : "刷新失败");
        return FINISH_DELAY;
    }
}
