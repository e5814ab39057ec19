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

import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

import app.util.ScreenUtils;

/**
 * What MyHeader and MyFooter share: a spinner beside a line of grey text, centred in a bar of the
 * given height. The finished text stays for FINISH_DELAY ms before the bar closes.
 */
public abstract class RefreshTextComponent extends SimpleComponent {
    public static final int FINISH_DELAY = 500;
    public TextView titleView;
    public ProgressBar progressBar;

    protected RefreshTextComponent(Context context, AttributeSet attrs, String text, float heightDp) {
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
        titleView.setText(text);
        layout.addView(titleView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(heightDp));
        addView(layout, params);
        setMinimumHeight(ScreenUtils.dp2px(heightDp));
    }

    /**
     * The first colour fills the bar and the second colours the text.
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
