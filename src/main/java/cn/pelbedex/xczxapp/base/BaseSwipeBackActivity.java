package cn.pelbedex.xczxapp.base;

import android.os.Bundle;

import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SwipeConsumer;
import com.billy.android.swipe.consumer.ActivitySlidingBackConsumer;

/**
 * A G1 screen that a rightward swipe closes (SmartSwipe's sliding back); the screen can switch the
 * swipe off and on (setSwipeBackEnable).
 */
public class BaseSwipeBackActivity extends BaseAppCompatActivity {

    private SwipeConsumer swipeBack;
    private boolean swipeBackEnable = true;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBack = SmartSwipe.wrap(this).addConsumer(new ActivitySlidingBackConsumer(this)).enableLeft();
        setSwipeBackEnable(swipeBackEnable);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        if (swipeBack != null) {
            if (enable) {
                swipeBack.unlock();
            } else {
                swipeBack.lock();
            }
        }
    }
}
