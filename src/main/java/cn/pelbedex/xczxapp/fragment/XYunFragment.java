/*
 * Shows a row of web-page channel tabs above a swipeable pager, under a banner header. When the
 * view is inflated, it reads the stored user and the remote configuration. That configuration can
 * replace the default list and add-page addresses, the selected tab color and the banner image.
 * When lazy loading starts, loadChannels requests the channel list, and any error code, missing
 * body, empty list or network failure falls back to four built-in channels. buildTabs then
 * attaches both the pager adapter and the tab strip to the shared channels list, which the event
 * handler, selectTab and updateChannels use afterwards. ChannelEvent delivery is registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.pelbedex.xczxapp.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.image.GlideImageLoader;
import app.util.ScreenUtils;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.adapter.XYunTabLayoutAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.HomeConfig;
import cn.pelbedex.xczxapp.entity.SubscribeEntity;
import cn.pelbedex.xczxapp.entity.SubscribeWrapper;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.entity.XYunEntity;
import cn.pelbedex.xczxapp.event.ChannelEvent;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.view.MyViewPager;
import cn.pelbedex.xczxapp.view.ScaleTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XYunFragment extends BaseImmersionFragment2 {

    public CommonNavigator navigator;
    public MyViewPager viewPager;
    public MagicIndicator indicator;
    public ImageView addButton;
    public ImageView bannerView;
    public FrameLayout topLayout;
    public XYunEntity xYunEntity;
    public HomeConfig bgConfig;
    public String subscribeUrl;
    public String addUrl;
    /**
     * Backs both the pager adapter and the tab strip; it stays null until loadChannels completes,
     * is reset to the defaults by initDefaultChannels and is swapped by updateChannels.
     */
    public ArrayList<SubscribeEntity> channels;
    public XYunTabLayoutAdapter tabAdapter;
    /**
     * Stays the empty string when no user is stored.
     */
    public String userSign = "";
    public UserInfo userInfo;
    /**
     * Starts from a color resource, is replaced by the configured banner color when that banner is
     * enabled, and is handed to the tab adapter in buildTabs.
     */
    public int selectedColor;
    public int normalColor;
    public int indicatorColor;
    public FullDialogFragment fullDialog;
    public ConfigureEntity configEntity;


    public static XYunFragment newInstance() {
        return new XYunFragment();
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xyun;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Read once per view inflation, so a later login is not seen until the view is inflated
        // again.
        userInfo = PreferenceStore.getInstance().getUserInfo();
        if (userInfo != null) {
            userSign = userInfo.getUserSign();
        }

        selectedColor = ContextCompat.getColor(getActivity(), R.color.shape_end_color);
        normalColor = ContextCompat.getColor(getActivity(), R.color.white);
        indicatorColor = ContextCompat.getColor(getActivity(), R.color.indicator);

        // Default addresses, replaced by the remote configuration when present
        subscribeUrl = "https://api.citynews.example/ugc/uc/user/favlist";
        addUrl = "https://app.citynews.example/v/discover/fav.php";
        // When the configuration carries an XYun entry, both addresses are taken from it as
        // returned, replacing the defaults above.
        configEntity = AppConfigManager.getInstance().getConfigEntity();
        if (configEntity != null) {
            xYunEntity = configEntity.getxYunEntity();
            if (xYunEntity != null) {
                bgConfig = xYunEntity.getBgConfig();
                subscribeUrl = xYunEntity.getMysubscribe();
                addUrl = xYunEntity.getCansubscribe();
            }
        }

        if (view != null) {
            topLayout = (FrameLayout) view.findViewById(R.id.fragment_xingyun_top_layout);
            bannerView = (ImageView) view.findViewById(R.id.fragment_xingyun_banner);
            indicator = (MagicIndicator) view.findViewById(R.id.fragment_xingyun_tablayout);
            addButton = (ImageView) view.findViewById(R.id.fragment_xingyun_add);
            viewPager = (MyViewPager) view.findViewById(R.id.fragment_xingyun_viewpager);
        }

        // Banner keeps a 1080:409 aspect ratio at full screen width
        int bannerWidth = ScreenUtils.screenWidth;
        // Integer division truncates the height, e.g. width 1080 gives 409, width 720 gives
        // 720*409/1080 = 272.
        int bannerHeight = bannerWidth * 409 / 1080;
        VideoUtils.setViewSize(bannerView, bannerWidth, bannerHeight);

        // Clicks are routed through the base class to onSingleClick below.
        addButton.setOnClickListener(this);

        // Only an enable value of 1 applies the banner; Color.parseColor throws
        // IllegalArgumentException if the configured color string cannot be parsed.
        if (bgConfig != null && bgConfig.getEnable() == 1) {
            selectedColor = Color.parseColor(bgConfig.getColor());
            GlideImageLoader.getInstance().loadImageNoAnimateWithOverride(bannerView, bgConfig.getImage(), bannerWidth, bannerHeight, R.mipmap.ic_banner_short);
        }

    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The channel request is deferred to lazy loading rather than made during view inflation.
        loadChannels();
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);
        switch (v.getId()) {
            // Opens the add-subscription address in a web detail screen, asking it not to save
            // history.
            case R.id.fragment_xingyun_add:
                Bundle bundle = new Bundle();
                bundle.putString("url", addUrl);
                bundle.putBoolean("saveHistory", false);
                navigateTo(WebDetailActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated onCreate harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so selectTab can touch the pager directly. The event's name is
     * compared with each channel in order, the first exact match is selected, and an event with no
     * match or before channels are loaded changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelEvent event) {
        if (event != null) {
            String channel = event.getChannelName();
            if (channels != null) {
                if (!channels.isEmpty()) {
                    for (int i = 0; i < channels.size(); i++) {
                        String channelName = channels.get(i).getChannelName();
                        if (channelName.equals(channel)) {
                            selectTab(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取栏目
     */
    public final void loadChannels() {

        Map<String, Object> params = new HashMap<>();
        // Sends all=1 with the list request.
        params.put("all", 1);
        HttpUtils.getInstance().get(subscribeUrl, params, new LoadCallBack<BaseData<SubscribeWrapper>>(getActivity(), true) {
            @Override
            public void onSuccess(Call call, Response response, BaseData<SubscribeWrapper> responseData) {
                // The server list is kept only when the code is "ok" and the list is non-empty;
                // every other path replaces channels with the defaults, so buildTabs always has
                // four or more tabs to build.
                if (null != responseData) {
                    if ("ok".equals(responseData.getCode())) {
                        SubscribeWrapper wrapper = responseData.getT();
                        if (wrapper != null) {
                            channels = wrapper.getSubscribeList();
                            if (channels == null || channels.isEmpty()) {
                                initDefaultChannels();
                            }
                        } else {
                            initDefaultChannels();
                        }
                    } else {
                        initDefaultChannels();
                    }
                } else {
                    initDefaultChannels();
                }

                // Runs on every successful response, whichever branch chose the channels.
                buildTabs();
            }

            @Override
            public void onFailure(Call call, String errMsg) {
                // A network failure takes the same fallback as a bad response, so the screen still
                // gets tabs.
                initDefaultChannels();
                buildTabs();
            }

        });
    }

    /**
     * 通知网页：页面切换
     */
    public void notifyPageSwitch() {
        // Does nothing before buildTabs has created the adapter. Otherwise the current page is
        // treated as a NestedWebViewFragment, and its page's bridgeImpl.onPageSwitch JavaScript
        // function is called.
        if (tabAdapter != null) {
            NestedWebViewFragment fragment = (NestedWebViewFragment) tabAdapter.getCurrentFragment();
            if (fragment != null) {
                fragment.webView.loadUrl("javascript:bridgeImpl.onPageSwitch();");
            }
        }
    }

    /**
     * 根据栏目内容，构建Tab
     */
    public final void buildTabs() {

        // A new adapter is created on each call, so calling this again replaces every page.
        tabAdapter = new XYunTabLayoutAdapter(getChildFragmentManager(), 1, channels, selectedColor);
        viewPager.setAdapter(tabAdapter);
        // With the limit equal to the channel count, every page stays alive while swiping, e.g. 4
        // channels gives a limit of 4, so web pages are not reloaded when revisited.
        viewPager.setOffscreenPageLimit(channels.size());

        navigator = new CommonNavigator(getActivity());
        // While the strip scrolls, the selected title is kept at 65% of the strip width.
        navigator.setScrollPivotX(0.65f);
        // With fewer than 4 channels the titles are spread evenly across the width; with 4 or more
        // the strip scrolls.
        if (channels != null && channels.size() < 4) {
            navigator.setAdjustMode(true);
        }
        navigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                if (channels != null && !channels.isEmpty()) {
                    return channels.size();
                }
                return 0;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                // An accelerating start and a decelerating end make the line stretch toward the
                // new tab before it catches up.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setYOffset(ScreenUtils.dp2px(6.0F));
                indicator.setLineHeight(ScreenUtils.dp2px(2.0F));
                indicator.setColors(indicatorColor);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                // Unselected titles shrink to 85% size and the selected one is full size, so
                // selection is shown by scale and the indicator.
                titleView.setMinScale(0.85f);
                String channelName = channels.get(index).getChannelName();
                String title = channelName;
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setNormalColor(normalColor);
                // Both colors are the same, so the title color never changes with selection.
                titleView.setSelectedColor(normalColor);

                titleView.setIncludeFontPadding(false);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager, and the binding below moves the strip
                        // to match.
                        viewPager.setCurrentItem(index);

                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(navigator);
        // Forwards the pager's scroll and selection events to the indicator so both stay in sync.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * 初始化默认栏目
     */
    public final void initDefaultChannels() {
        // Replaces any existing list with a fresh one; insertion order is the tab order.
        channels = new ArrayList<>();
        SubscribeEntity channel0 = new SubscribeEntity();
        channel0.setChannelName("专题");
        channel0.setLinkUrl("https://news.citynews.example//html/175/list_p.html");
        channels.add(channel0);

        SubscribeEntity channel2 = new SubscribeEntity();
        channel2.setChannelName("微观");
        channel2.setLinkUrl("https://news.citynews.example//html/100131/list_p.html");
        channels.add(channel2);

        SubscribeEntity channel3 = new SubscribeEntity();
        channel3.setChannelName("星辰文旅");
        channel3.setLinkUrl("https://tour.citynews.example/index_m.html");
        channels.add(channel3);

        SubscribeEntity channel6 = new SubscribeEntity();
        channel6.setChannelName("湘江理论");
        channel6.setLinkUrl("https://app.citynews.example/html/112008/index_m.html");
        channels.add(channel6);
    }

    /**
     * 根据外部传入的栏目更新页面
     */
    public void updateChannels(ArrayList<SubscribeEntity> list) {
        // Before buildTabs has created the navigator, the passed list is not stored.
        if (navigator != null) {
            channels = list;
            navigator.notifyDataSetChanged();
        }

        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选中指定的tab
     */
    public void selectTab(int page) {
        // Negative pages are ignored, and ViewPager clamps a page past the end to the last one.
        if (viewPager != null && page >= 0) {
            viewPager.setCurrentItem(page);
        }
    }
}
