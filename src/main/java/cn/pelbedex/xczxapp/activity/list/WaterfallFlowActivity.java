/*
 * Hosts a WaterfallFlowFragment for one channel keyword topic, set up from a ChannelItemEntity
 * that arrives either in the intent's "bundle" extra or later in a ChannelItemEvent on the
 * EventBus. Each time loadWaterfallFragment runs, it rebuilds the realtop feed url and the share
 * data from the channel item, sets the toolbar title from the keyword and swaps in a new fragment.
 * updateTopBanner shows a poster banner and copies the poster and description into the share data.
 * The right toolbar button opens the share sheet with the current share data, and the left one
 * closes the screen.
 */
package cn.pelbedex.xczxapp.activity.list;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.MenuEntity;
import cn.pelbedex.xczxapp.entity.OtherEntity;
import cn.pelbedex.xczxapp.entity.ShareEntiy;
import cn.pelbedex.xczxapp.fragment.WaterfallFlowFragment;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.view.ShareUtils;

import app.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.image.GlideImageLoader;

import cn.pelbedex.xczxapp.event.ChannelItemEvent;

//瀑布流
public class WaterfallFlowActivity extends BaseActivity {

    public String keyword;
    public ChannelItemEntity channelItem;
    public LinearLayout topLayout;
    public ImageView topThumb;
    public MyTextView topTitle;
    public MyTextView topDesc;
    /**
     * Defaults to 1 when neither the bundle nor an event supplies a value, and is passed on to the
     * fragment through MenuEntity.
     */
    public int fromType = 1;
    public int afterId = 0;
    /**
     * Used as is only when no channel item is present; otherwise it is rebuilt with a single
     * channel and no DocType, for example siteId 15 and channelId 112249 give
     * "...realtop?siteid=15&ChannelId=112249".
     */
    public String realTopUrl = "https://api.newsportal.example/ugc/uc/doc/realtop?siteid=15&ChannelId=112249,112123&DocType=0";
    /**
     * Stays null until a channel item is loaded, and in that case a share tap passes null to
     * ShareUtils.
     */
    public ShareEntiy shareEntity;
    public ShareUtils shareUtils;

    public void updateTopBanner(String poster,String desc) {
        // Reveals the share button only when it is INVISIBLE; a GONE button is left untouched.
        if(toolbarRight.getVisibility() == View.INVISIBLE) {
            toolbarRight.setVisibility(View.VISIBLE);
        }
        if(StringUtils.isEmpty(poster)) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            topTitle.setText("#" + keyword + "#");
            // The poster is trimmed for image loading, but the untrimmed string goes into the
            // share data.
            GlideImageLoader.getInstance().loadImage(topThumb,poster.trim());
            if(shareEntity != null) {
                shareEntity.setShareImage(poster);
            }
            // An empty description leaves both the previous banner text and the previous share
            // content unchanged.
            if(!StringUtils.isEmpty(desc)) {
                topDesc.setText(desc);
                if(shareEntity != null) {
                    shareEntity.setShareContent(desc);
                }
            }
        }
    }

    public final void loadWaterfallFragment() {
        if(channelItem != null) {
            int siteId = channelItem.getSiteId();
            int channelId = channelItem.getChannelId();
            afterId = channelItem.getDocumentNewsId();
            realTopUrl = "https://api.newsportal.example/ugc/uc/doc/realtop?siteid=" + siteId + "&ChannelId=" + channelId;
            //分享
            Map<String,Object> params = new HashMap<>();
            params.put("siteid",siteId);
            params.put("ChannelId",channelId);
            params.put("after_id",afterId);
            params.put("keyword",keyword);
            String topicUrl = "";
            ConfigureEntity configureEntity = AppConfigManager.getInstance().getConfigEntity();
            if(configureEntity != null) {
                OtherEntity otherEntity = configureEntity.getOtherEntity();
                if(otherEntity != null) {
                    topicUrl = otherEntity.getTopicPage();
                }
            }
            if(StringUtils.isEmpty(topicUrl)) {
                topicUrl = "https://www.newsportal.example/html/114060/keyword.html";
            }
            topicUrl = StringUtils.appendParams(topicUrl,params);
            shareEntity = new ShareEntiy();
            shareEntity.setShareUrl(topicUrl);
            // The share title is "#keyword" with no closing "#", unlike the banner title.
            shareEntity.setShareTitle("#" + keyword);
            shareEntity.setShareContent("城市资讯");
            shareEntity.setShareImage(channelItem.getPoster());
            shareEntity.setSiteId(siteId);
            shareEntity.setChannelId(channelId);
            shareEntity.setDocumentNewsId(afterId);
            shareEntity.setItemType(3);
            shareEntity.setObject(null);
            shareEntity.setKeyWord(keyword);
        }
        // With an empty keyword the toolbar keeps its previous title.
        if(!StringUtils.isEmpty(keyword)) {
            toolbarTitle.setText("#" + keyword);
        }
        // The banner is hidden on every load until updateTopBanner shows it again.
        topLayout.setVisibility(View.GONE);
        MenuEntity menuEntity = new MenuEntity();
        menuEntity.setType("APP");
        menuEntity.setUrl(realTopUrl);
        menuEntity.setFromType(fromType);
        menuEntity.setKeyWord(keyword);
        menuEntity.setAfterId(afterId);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int status = ContextCompat.getColor(this, R.color.white);
        WaterfallFlowFragment fragment = WaterfallFlowFragment.newInstance(menuEntity,status);
        // replace keeps a single fragment in the container. commitAllowingStateLoss lets a load
        // that arrives after the state was saved go ahead instead of throwing, though that
        // transaction may be lost on restore.
        transaction.replace(R.id.activity_waterfall_flow_container,fragment).commitAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_waterfall_flow;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids the exception EventBus throws when the same subscriber is registered
        // twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because loadWaterfallFragment touches views and the fragment
     * manager. Each event overwrites the channel item, fromType and keyword, and the keyword may
     * be null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelItemEvent event) {
        if(event != null) {
            channelItem = event.channelItem;
            fromType = event.fromType;
            keyword = event.keyWord;
            loadWaterfallFragment();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        initToolbar();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle != null) {
            channelItem = bundle.getParcelable("data");
            fromType = bundle.getInt("fromType",1);
            // Without the "bundle" extra, channelItem and keyword stay null and fromType keeps its
            // default of 1.
            keyword = bundle.getString("keyWord");
        }
        topLayout = (LinearLayout) findViewById(R.id.activity_waterfall_top_layout);
        topThumb = (ImageView) findViewById(R.id.activity_waterfall_top_thumb);
        topTitle = (MyTextView) findViewById(R.id.activity_waterfall_top_title);
        topDesc = (MyTextView) findViewById(R.id.activity_waterfall_top_desc);

        // Must run after the view lookups above, because it hides topLayout.
        loadWaterfallFragment();
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.common_toolbar_right:
                // The share sheet is built lazily on the first tap and refreshed with the current
                // share data on later taps.
                if(shareUtils == null) {
                    shareUtils = new ShareUtils(this,shareEntity);
                } else {
                    shareUtils.notifyData(shareEntity);
                }
                shareUtils.show();
                break;
            case R.id.common_toolbar_left:
                finish();
                break;
        }
    }
}
