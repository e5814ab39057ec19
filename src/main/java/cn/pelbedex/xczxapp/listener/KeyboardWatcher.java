package cn.pelbedex.xczxapp.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over an activity: the window's visible frame shrinks
 * by the keyboard's height, so a loss of more than a quarter of the content's height counts as the
 * keyboard being shown.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardChangeListener {
        void onKeyboardChange(boolean isKeyboardVisible, int keyboardHeight);
    }

    private final View contentView;
    private KeyboardChangeListener listener;
    private boolean keyboardVisible;

    public KeyboardWatcher(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyboardChangeListener(KeyboardChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int fullHeight = contentView.getRootView().getHeight();
        int keyboardHeight = fullHeight - visible.bottom;
        boolean visibleNow = keyboardHeight > fullHeight / 4;
        if (visibleNow != keyboardVisible) {
            keyboardVisible = visibleNow;
            if (listener != null) {
                listener.onKeyboardChange(visibleNow, visibleNow ? keyboardHeight : 0);
            }
        }
    }
}
