/*
 * Maps each state change of the pull-up load to a text and the spinner's visibility, and sets the
 * finish text when a load ends. The noMoreData flag, set through setNoMoreData, overrides both
 * paths: while it is set, state changes are ignored and a finished load closes at once, leaving
 * the no-more-data text in place. The views it updates come from RefreshTextComponent.
 */
package cn.pelbedex.xczxapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Pull-up footer: a spinner and a line of text that follow the load state. Once told there is no
 * more data, it keeps saying so until that is cleared.
 */
public class MyFooter extends RefreshTextComponent implements RefreshFooter {
    /**
     * When true, the no-more-data text stays and no state change or finish result replaces it.
     */
    public boolean noMoreData = false;

    public MyFooter(Context context) {
        this(context, null);
    }

    public MyFooter(Context context, @Nullable AttributeSet attrs) {
        // Starts with the pull-up text in a bar 50 dp high.
        super(context, attrs, "上拉加载更多", 50.0F);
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
                // The spinner is hidden again whenever the footer returns to rest or is being
                // pulled.
                progressBar.setVisibility(View.GONE);
                break;
            case ReleaseToLoad:
                titleView.setText("释放立即加载");
                // The spinner's visibility is left as it was, because this state follows a pull,
                // when it is already hidden.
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
        // The spinner is hidden even when there is no more data.
        progressBar.setVisibility(View.GONE);
        if (noMoreData) {
            // A delay of 0 closes the footer at once, without a finish text.
            return 0;
        }
        titleView.setText(success ? "加载完成" : "加载失败");
        // The success or failure text stays for FINISH_DELAY (500) ms before the footer closes.
        return FINISH_DELAY;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Acts only on a change, so calling it again with the same value does not reset the text
        // or the spinner.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            progressBar.setVisibility(View.GONE);
            titleView.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
        }
        return true;
    }
}
