/*
 * Builds a row of image tabs and a pager of web pages from the configuration's color list, with
 * one tab and one page per entry. Each page gets that entry's URL and swipe value, and each tab
 * gets the matching state drawable from ColorConfig. Tapping a tab moves the pager; the
 * page-change listener then moves the selected state from the tab at currentIndex to the new one,
 * so tab children and pages must stay in the same order. With no configuration or an empty list,
 * the pager is empty and no tabs or listener are added.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseFragment;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.LinkBean;
import cn.pelbedex.xczxapp.utils.ColorConfig;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.view.CustomViewPager;

import java.util.List;

public class XWFragment extends BaseFragment {

    private CustomViewPager viewPager;
    private LinearLayout tabContainer;

    private List<LinkBean> colorList;
    private ConfigureBean configure = null;

    private WebPagerAdapter adapter;

    /**
     * Index of the tab now shown as selected. It starts at 0, so the first tab is selected when
     * the tabs are built, and onPageSelected updates it.
     */
    private int currentIndex = 0;

    public static XWFragment newInstance() {
        XWFragment fragment = new XWFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView(View root) {

        configure = MyApplication.get().getConfigure();
        if (configure != null) colorList = configure.getColorList();

        if (root != null) {
            //ViewPager
            viewPager = (CustomViewPager) root.findViewById(R.id.fragment_xw_viewpager);
            adapter = new WebPagerAdapter(getChildFragmentManager());
            tabContainer = (LinearLayout) root.findViewById(R.id.fragment_xw_tab);

            viewPager.setAdapter(adapter);
            // Tabs and the page listener are set up only when there is at least one entry.
            if (colorList != null && colorList.size() > 0) {//判断是否已有配置项

                if (tabContainer != null) tabContainer.removeAllViews();

                // Indexed by tab position, so the array must hold at least one drawable per entry.
                final StateListDrawable[] drawables = ColorConfig.createTabDrawables(getActivity(), colorList);
                // 5 dp converted to pixels for the current screen (for example 10 px at density
                // 2). It is used for every tab's side and bottom padding.
                final int padding = StringUtils.dp2px(getActivity(), 5);

                for (int i = 0; i < colorList.size(); i++) {

                    final ImageView textBtn = new ImageView(getActivity());

                    setTabItemStyle(textBtn, padding);

                    textBtn.setImageDrawable(drawables[i]);

                    if (i == currentIndex) {
                        textBtn.setSelected(true);
                    }

                    final int position = i;
                    textBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (viewPager != null) {
                                // Only moves the pager; the selected state changes in
                                // onPageSelected.
                                viewPager.setCurrentItem(position);//切换ViewPager
                            }
                        }
                    });
                    tabContainer.addView(textBtn);
                }

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (tabContainer != null) {
                            //将上一次选择的取消
                            if (currentIndex != -1) {
                                // Relies on the tab at index n being the view for page n, as the
                                // build loop adds them in list order.
                                ImageView lastTabItem = (ImageView) tabContainer.getChildAt(currentIndex);
                                setTabItemStyle(lastTabItem, padding);
                                lastTabItem.setSelected(false);
                            }
                            //选择当前点击的
                            ImageView currentTabItem = (ImageView) tabContainer.getChildAt(position);
                            setTabItemStyle(currentTabItem, padding);
                            currentTabItem.setSelected(true);

                            //更新当前选择的page
                            currentIndex = position;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_xw;
    }

    @Override
    protected void initListener(View view) {

    }

    @Override
    protected void loadData() {

    }

    /**
     * 设置tab标题样式
     *
     * @param textBtn 标题Tag
     * @param padding Padding样式
     */
    private void setTabItemStyle(ImageView textBtn, int padding) {
        // A new LayoutParams on each call gives a wrap-content, centered tab. Top padding is 0,
        // while left, right and bottom use the same value.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textBtn.setPadding(padding, 0, padding, padding);
        textBtn.setScaleType(ImageView.ScaleType.CENTER);

        layoutParams.gravity = Gravity.CENTER;
        textBtn.setLayoutParams(layoutParams);
    }

    /**
     * Page适配器定义
     */
    private class WebPagerAdapter extends FragmentStatePagerAdapter {

        public WebPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return (colorList != null && colorList.size() > 0) ? colorList.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            String url = "";
            int swipe = 0;
            // For an empty list getCount is 0, so the empty URL and zero swipe are defaults only.
            // A swipe of 0 leaves the touch region off in XWListFragment.
            if (colorList != null && colorList.size() > 0) {
                url = colorList.get(position).getUrl();
                swipe = colorList.get(position).getSwipe();
            }
            return XWListFragment.newInstance(url, swipe);
        }
    }
}
