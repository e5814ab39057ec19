package cn.pelbedex.xczxapp.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.holder.TikTok2Holder;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.State;
import stubserver.StubServer;

/** The short-video feed, opened as the news lists open it (a DocType 10 item in the "bundle" extra). */
@RunWith(RobolectricTestRunner.class)
public class TikTok2ActivityTest {

    private String userId = "";

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        // The phone's media decoder: every video prepares at once and runs 15 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
    }

    @After
    public void tearDown() {
        StubServer.state().likes.removeIf(like -> like.get("userid").getAsString().equals(userId));
        RoboSupport.resetSingletons();
    }

    /**
     * Signs a fresh user in, with what LoginActivity stores: the server holds the session, the app
     * the user and its sign. Gives the user id.
     */
    public static String signIn() {
        State state = StubServer.state();
        JsonObject user = new JsonObject();
        user.addProperty("username", "viewer" + System.nanoTime());
        user.addProperty("password", "viewer123");
        user.addProperty("nickname", "观众" + state.users.size());
        String id = state.addUser(user).get("userid").getAsString();
        UserInfo info = new UserInfo();
        info.setUserId(id);
        info.setUserName(user.get("username").getAsString());
        info.setNickName(user.get("nickname").getAsString());
        info.setAvatar("https://u.portal.example/OcApi/login.php?action=getheadimg&img_type=Big&uid=" + id);
        info.setUserSign(state.login(id).sign);
        PreferenceStore.getInstance().saveUserInfo(info);
        return id;
    }

    /** The page of the video that plays. */
    public static TikTok2Holder playing(TikTok2Activity activity) {
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            TikTok2Holder holder = (TikTok2Holder) activity.recyclerView.getChildAt(i).getTag();
            if (holder.position == activity.currentPosition) {
                return holder;
            }
        }
        throw new AssertionError("no page plays");
    }

    /** Waits as RoboSupport does, letting the clock run too: the refresh layout starts its refresh after a delay. */
    public static void waitFor(String what, BooleanSupplier condition) {
        RoboSupport.waitFor(what, () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    public static TikTok2Activity open(int docId) throws Exception {
        return open(docId, "");
    }

    /** Opens the feed as a tapped topic (#keyword) in a video's title opens it. */
    public static TikTok2Activity open(int docId, String keyword) throws Exception {
        ChannelItemEntity item = new Gson().fromJson(StubServer.state().doc(docId), ChannelItemEntity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", item);
        bundle.putString("keyWord", keyword);
        bundle.putInt("fromType", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TikTok2Activity.class);
        intent.putExtra("bundle", bundle);
        TikTok2Activity activity = Robolectric.buildActivity(TikTok2Activity.class, intent).setup().get();
        waitFor("first page", () -> activity.adapter.getItemCount() > 0);
        return activity;
    }

    /** Swipes up one video at a time, as a finger does, until the given one plays. */
    static void swipeTo(TikTok2Activity activity, int position) {
        for (int i = activity.currentPosition + 1; i <= position; i++) {
            int page = i;
            activity.viewPager.setCurrentItem(page, true);
            waitFor("page " + page, () -> activity.currentPosition == page
                    && activity.viewPager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
        }
    }

    @Test
    public void theFeedPagesOnAtItsEnd() throws Exception {
        // Channel 112249 holds 12 documents: a page of 10 from the opened one, then the rest.
        TikTok2Activity activity = open(3012);
        assertEquals(10, activity.items.size());
        assertEquals(3012, activity.items.get(0).getDocumentNewsId());
        swipeTo(activity, 9);
        waitFor("next page", () -> activity.items.size() == 12);
        assertEquals(3001, activity.items.get(11).getDocumentNewsId());
        // The new page's videos play on.
        swipeTo(activity, 11);
        assertEquals(3001, activity.items.get(activity.currentPosition).getDocumentNewsId());
    }

    @Test
    public void aSinglePageEndsWithTheNoMoreNotice() throws Exception {
        // Channel 114677 holds 4 videos: one page, so its end shows the notice and asks for nothing.
        TikTok2Activity activity = open(3204);
        assertEquals(4, activity.items.size());
        swipeTo(activity, 3);
        waitFor("notice", () -> "没有更多了!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, activity.items.size());
    }

    @Test
    public void aTopicFeedNamesItsTopicAndHoldsItsVideos() throws Exception {
        // Of channel 114677's videos only 3204 carries the topic 民生.
        TikTok2Activity activity = open(3204, "民生");
        assertEquals("#民生", activity.keywordView.getText().toString());
        assertEquals(1, activity.items.size());
    }

    @Test
    public void aLikeCountsAndReachesTheServer() throws Exception {
        userId = signIn();
        TikTok2Activity activity = open(3204);
        TikTok2Holder holder = playing(activity);
        assertEquals("星城记者", holder.nickname.getText().toString());
        // No configuration has switched comments on: the page offers none.
        assertEquals(View.GONE, holder.commentLayout.getVisibility());
        int count = activity.items.get(0).getAgreeCount();
        RoboSupport.click(activity, holder.likeIcon);
        assertEquals(String.valueOf(count + 1), holder.likeText.getText().toString());
        assertEquals(R.mipmap.ic_fav_red, shadowOf(holder.likeIcon.getDrawable().getCurrent()).getCreatedFromResId());
        waitFor("like saved", () -> StubServer.state().likes.stream()
                .anyMatch(like -> like.get("userid").getAsString().equals(userId) && like.get("DocId").getAsInt() == 3204));
        // The pager reuses the page for a video not liked: its heart is not red.
        activity.adapter.onBindViewHolder(holder, 1);
        assertEquals(R.mipmap.ic_fav, shadowOf(holder.likeIcon.getDrawable().getCurrent()).getCreatedFromResId());
    }

    @Test
    public void theNextVideosArePreloadedAndPlayFromTheCache() throws Exception {
        TikTok2Activity activity = open(3204);
        // Settling on the second video loads the two after it in the background.
        swipeTo(activity, 1);
        String next = activity.items.get(2).getDocumentNewsCiteTitle();
        waitFor("preload", () -> activity.proxyCache.getPlayUrl(next).startsWith("file:"));
        swipeTo(activity, 2);
        assertEquals(activity.proxyCache.getPlayUrl(next), ReflectionHelpers.getField(activity.videoView, "mUrl"));
    }
}
