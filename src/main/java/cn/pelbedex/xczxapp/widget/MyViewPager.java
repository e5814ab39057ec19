/*
 * Subclasses ViewPager so that its touch handling is gated by the DISABLE flag. When DISABLE is
 * false, both overrides return false without calling ViewPager, so swipes never page it and the
 * touch stream is left to other views.
 */
package cn.pelbedex.xczxapp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.pelbedex.xczxapp.utils.Utils;

/**
 * 不响应手势滑动的ViewPager（DISABLE为false时不拦截也不处理触摸事件）
 */
public class MyViewPager extends ViewPager
{

    public MyViewPager(Context context)
    {
        super(context);
        height= Utils.getScreenHeight(context);
    }

    public MyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        height= Utils.getScreenHeight(context);
    }

    private boolean hasBanner=false;
    /**
     * Setting DISABLE to true restores ViewPager's normal intercept and swipe handling.
     */
    private boolean DISABLE=false;
    private int height=0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        ev.getY();
        return DISABLE ? super.onInterceptTouchEvent(ev) : false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return DISABLE ? super.onTouchEvent(ev) : false;
    }


    public void setHasBanner(boolean hasBanner)
    {
        this.hasBanner = hasBanner;
    }
}
