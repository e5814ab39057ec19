/*
 * A FrameLayout that the finger drags vertically, pinned to a fixed x while dragging, which eases
 * to the nearer side edge on release and reports quick taps to a MagnetViewListener. ACTION_DOWN
 * records start positions, refreshes the parent bounds and stops any running animation.
 * ACTION_MOVE clamps the y value, and ACTION_UP snaps to an edge. On rotation to landscape the y
 * value is saved, then restored once on the next non-landscape edge animation. MoveAnimator drives
 * motion on the main looper by reposting itself each step.
 */
package cn.pelbedex.xczxapp.floatingview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.utils.DeviceUtils;

import app.util.ScreenUtils;

import cn.pelbedex.xczxapp.widget.MagnetViewListener;

public class FloatingMagnetView extends FrameLayout {

    /**
     * Used as raw pixels in animateToEdge and moveWithTouch.
     */
    public static final int EDGE_MARGIN = 13;
    /**
     * Only time between ACTION_DOWN and ACTION_UP is measured; the distance moved is not, so any
     * release within 150 ms counts as a tap.
     */
    public static final int CLICK_THRESHOLD_MS = 150;

    public float downRawX;
    public float downRawY;
    public float downViewX;
    public float downViewY;
    public long downTime;

    public boolean isOnLeft = true;
    /**
     * 0 means nothing is saved, so a saved y of exactly 0 is treated as absent.
     */
    public float savedY;

    public int statusBarHeight;
    /**
     * maxY is the parent height itself, while maxX already subtracts this view's width and so is
     * the largest left x.
     */
    public int maxY;
    public int maxX;

    public MoveAnimator moveAnimator;
    public MagnetViewListener magnetViewListener;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMagnet();
    }

    public final void recordTouchDown(MotionEvent event) {
        downViewX = getX();
        downViewY = getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        downTime = System.currentTimeMillis();
    }

    public final void resetSavedY() {
        savedY = 0f;
    }

    public void dispatchClick(MotionEvent event) {
        if (magnetViewListener != null) {
            magnetViewListener.onMagnetViewTouch(event);
        }
    }

    public final void initMagnet() {
        moveAnimator = new MoveAnimator();
        setClickable(true);
        // Read once at construction; later status bar changes are not picked up.
        statusBarHeight = DeviceUtils.getStatusBarHeight(App.getInstance().getApplicationContext());
    }

    public boolean updateSide() {
        // maxX / 2 is integer division. Example: parent 1080 wide and view 200 gives maxX 880, so
        // an x below 440 counts as left.
        isOnLeft = getX() < (maxX / 2);
        return isOnLeft;
    }

    public boolean isQuickTap() {
        return System.currentTimeMillis() - downTime < CLICK_THRESHOLD_MS;
    }

    public final void saveYPosition(boolean isLandscape) {
        if (isLandscape) savedY = getY();
    }

    public final void moveBy(float dx, float dy) {
        setX(getX() + dx);
        setY(getY() + dy);
    }

    public void snapToEdge() {
        updateSide();
        animateToEdge(isOnLeft, false);
    }

    public void animateToEdge(boolean isOnLeft, boolean isLandscape) {
        // On the right the view's left edge goes to maxX - 13, so its right side sits 13 px from
        // the parent's edge.
        float targetX = isOnLeft ? EDGE_MARGIN : (maxX - EDGE_MARGIN);
        float  targetY = getY();


        // The saved y is applied only when not landscape, then cleared, so it is restored at most
        // once.
        if (!isLandscape && savedY != 0f) {
            targetY = savedY;
            resetSavedY();
        }
        // Keeps the whole view inside the parent. Example: maxY 1920, height 200, y 1800 becomes
        // 1720, and a negative y becomes 0.
        targetY = Math.min(Math.max(0, targetY), maxY - getHeight());
        moveAnimator.moveTo(targetX, targetY);
    }

    public void notifyMagnetViewChanged() {
        if (magnetViewListener != null) magnetViewListener.onMagnetViewChanged(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a parent there are no bounds to measure.
        if (getParent() == null) return;

        final boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        saveYPosition(isLandscape);
        ((ViewGroup) getParent()).post(new Runnable() {
            @Override
            public void run() {
                updateBounds();
                animateToEdge(isOnLeft, isLandscape);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every other event keeps MOVE and UP arriving after DOWN.
        if (event == null) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                // Bounds are refreshed on each press because the parent may have been resized
                // since the last one.
                updateBounds();
                // Stops the easing animation so it doesn't fight the drag.
                moveAnimator.stopMove();
                break;

            case MotionEvent.ACTION_MOVE:
                moveWithTouch(event);
                break;

            case MotionEvent.ACTION_UP:
                // A landscape-saved y is dropped once the user places the view by hand.
                resetSavedY();
                snapToEdge();
                if (isQuickTap()) {
                    dispatchClick(event);
                }
                break;
        }
        return true;
    }

    public void updateBounds() {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        maxX = parent.getWidth() - getWidth();
        maxY = parent.getHeight();
    }

    public final void moveWithTouch(MotionEvent event) {
        // During a drag x is forced to the margin; only y follows the finger.
        setX(EDGE_MARGIN);
        // Raw coordinates are used because the event's own coordinates are relative to this view,
        // which moves while dragging.
        float newY = downViewY + (event.getRawY() - downRawY);
        newY = newY <= statusBarHeight ? statusBarHeight : newY;
        // Example: status bar 60, maxY 1920, height 200, 50 dp = 150 px gives y limits of 60 to
        // 1570.
        final int bottomMargin = ScreenUtils.dp2px(50);
        newY = newY > maxY - getHeight() - bottomMargin ?
                maxY - getHeight() - bottomMargin : newY;

        setY(newY);
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        this.magnetViewListener = listener;
    }

    public class MoveAnimator implements Runnable {
        public final Handler handler = new Handler(Looper.getMainLooper());
        public float targetX, targetY;
        public long startTime;

        public void moveTo(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        public final void stopMove() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Stops stepping once the view is detached.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            // Eases towards the target over 400 ms
            long elapsedTime = System.currentTimeMillis() - startTime;
            // Each step moves a fraction of the remaining gap, not of the whole trip. At 100 ms
            // the ratio 0.25 covers a quarter of what is left; from 400 ms the ratio is 1, the
            // view lands exactly on target and no further step is posted.
            float ratio = Math.min(1f, elapsedTime / 400f);
            float dx = (targetX - getX()) * ratio;
            float dy = (targetY - getY()) * ratio;
            moveBy(dx, dy);
            if (ratio < 1f) {
                handler.post(this);
            }
        }
    }

}
