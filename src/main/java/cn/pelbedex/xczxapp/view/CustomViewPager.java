package cn.pelbedex.xczxapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the G2 home tabs (news, video, aerial, discover): a support ViewPager whose pages are
 * turned by swiping or by the tabs above it; a web page keeps a swipe for itself by asking its
 * parents not to intercept it (XWListFragment).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
