/*
 * A static holder for one floating view. Calls must run in order: initWith, then the optional
 * setters, then createFloatingView, then getInstance. getInstance throws before initWith and
 * returns null before createFloatingView.
 */
package cn.pelbedex.xczxapp.floatingview;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class FloatingViewManager {
    /**
     * Only one builder exists; calling initWith again replaces it and registers another
     * MagnetFactory.
     */
    public static Builder builder;

    public static FloatingView getInstance() {
        if (builder == null) {
            throw new IllegalArgumentException("can not invoke before with()!");
        }
        return builder.floatingView;
    }

    /**
     * 初始化FloatingView
     */
    public static Builder initWith(@NonNull Application application) {
        builder = new Builder(application);
        return builder;
    }

    public static class Builder {
        public int layoutId;

        /**
         * Null leaves DkFloatingView to use its own default placement.
         */
        public ViewGroup.LayoutParams layoutParams;

        public MagnetFactory factory;
        public Application application;

        public FloatingView floatingView;
        // 需要过滤的Activity
        public Class<? extends Activity>[] filterActivities;

        public Builder(@NonNull Application application) {
            this.application = application;
            // Lifecycle registration happens here, but the controller becomes its listener only in
            // createFloatingView.
            factory = new MagnetFactory().register(application);
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * FloatingView的位置设置
         *
         * @param params LayoutParams
         */
        public Builder setLayoutParams(ViewGroup.LayoutParams params) {
            this.layoutParams = params;
            return this;
        }

        /**
         * 过滤不需要显示FloatingView的页面
         */
        public Builder setFilterActivities(@NonNull Class<? extends Activity>... filterActivities) {
            this.filterActivities = filterActivities;
            return this;
        }

        public void createFloatingView() {
            // The builder's fields are read now, so setters called afterwards don't affect this
            // controller.
            floatingView = new FloatingViewController(this);
        }
    }
}
