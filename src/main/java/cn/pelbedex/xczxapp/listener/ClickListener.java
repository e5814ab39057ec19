package cn.pelbedex.xczxapp.listener;

import android.view.View;

/**
 * Click listener that ignores a second tap within a second of the last one it passed on, like the
 * isNotFastClick checks of JsBridge and UpdateDialog. Subclasses handle the tap in click.
 */
public abstract class ClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            click(v);
        }
    }

    public abstract void click(View v);
}
