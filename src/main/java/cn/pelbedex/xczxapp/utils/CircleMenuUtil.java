/*
 * Animates a list of views out into a quarter-circle fan and back again. showSectorMenu makes each
 * view visible and slides it from its origin to a point on a circle of the given radius.
 * closeSectorMenu slides it back and hides it when its animation ends. Both compute the same
 * angles, so closing needs the same list order, size and radius as opening for the views to start
 * where they stopped.
 */
package cn.pelbedex.xczxapp.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.view.View;

import java.util.List;

/**
 * 扇形菜单
 */
public class CircleMenuUtil {
    private static final int radius1 = 300;
    private static final int radius2 = 300;

    /**
     *
     * @param imageViews     添加的子View
     * @param radius1        半径的长度
     */
    public static void showSectorMenu(List<View> imageViews, int radius1){
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(View.VISIBLE);
            // 这个是View平移的坐标
            PointF point = new PointF();
            // 菜单的角度设置90度
            int avgAngle = -90 / (imageViews.size() - 1);
            int angle = avgAngle * i;
            // Angle 0 maps to (-radius, 0), straight left, and -90 maps to about (0, -radius),
            // straight up, because a negative translationY moves a view up.
            point.x = (float) -Math.cos(angle * (Math.PI / 180)) * radius1;
            point.y = (float) Math.sin(angle * (Math.PI / 180)) * radius1;
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imageViews.get(i), "translationX", 0, point.x);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imageViews.get(i), "translationY", 0, point.y);
            AnimatorSet animatorSet = new AnimatorSet();
            // Every view animates at the same time for 500 ms, each through its own AnimatorSet.
            animatorSet.setDuration(500);
            animatorSet.play(objectAnimatorX).with(objectAnimatorY);
            animatorSet.start();
        }
    }

    /**
     * @param imageViews     添加的子View
     * @param radius1        半径的长度
     */
    public static void closeSectorMenu(List<View> imageViews, int radius1) {
        for (int i = 0; i < imageViews.size(); i++) {
            PointF point = new PointF();
            // 菜单的角度设置90度
            int avgAngle = -90 / (imageViews.size() - 1);
            int angle = avgAngle * i;
            point.x = (float) -Math.cos(angle * (Math.PI / 180)) * radius1;
            point.y = (float) Math.sin(angle * (Math.PI / 180)) * radius1;
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imageViews.get(i), "translationX", point.x, 0);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imageViews.get(i), "translationY", point.y, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(500);
            animatorSet.play(objectAnimatorX).with(objectAnimatorY);
            // Captured in each iteration so each end callback hides its own view.
            final View view = imageViews.get(i);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hiding waits until the slide back ends, so the view stays visible while it
                    // returns.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
        }
    }
}
