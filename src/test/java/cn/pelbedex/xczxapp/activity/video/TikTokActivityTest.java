/*
 * Opens the older feed with document 3012 in the "data" extra and steps the vertical pager one
 * page at a time through the first ten items, then checks the list grows to 12 with documents 3002
 * and 3001 added at the end. Setup starts the stub server, marks the first launch as done,
 * initialises the SDKs and makes every video prepare as a 15 s clip; waits use
 * TikTok2ActivityTest's version, which also runs the main looper's clock.
 */
package cn.pelbedex.xczxapp.activity.video;

import static cn.pelbedex.xczxapp.activity.video.TikTok2ActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** The older short-video feed (a vertical ViewPager), opened with an item in its extras. */
@RunWith(RobolectricTestRunner.class)
public class TikTokActivityTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void theFeedPagesOnWithoutRepeatingAVideo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TikTokActivity.class)
                .putExtra("data", new Gson().fromJson(StubServer.state().doc(3012), ChannelItemEntity.class));
        TikTokActivity activity = Robolectric.buildActivity(TikTokActivity.class, intent).setup().get();
        // The first page holds ten items and the feed starts on the opened one.
        waitFor("first page", () -> activity.adapter.getCount() == 10 && activity.position == 0);
        // A one-element array so the anonymous listener can write the state the waits read.
        int[] scrollState = {ViewPager.SCROLL_STATE_IDLE};
        activity.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState[0] = state;
            }
        });
        // Pages 1 to 9 reach the tenth item, the end of the first page, which triggers the next
        // request.
        for (int page = 1; page <= 9; page++) {
            int target = page;
            activity.viewPager.setCurrentItem(target, true);
            waitFor("page " + target, () -> {
                // The pager moves on each drawn frame; Robolectric draws none.
                activity.viewPager.computeScroll();
                // Requiring idle as well as position keeps the next step from starting during a
                // scroll.
                return activity.position == target && scrollState[0] == ViewPager.SCROLL_STATE_IDLE;
            });
        }
        waitFor("next page", () -> activity.items.size() == 12);
        // The two new items sit at indices 10 and 11, after the first ten, with no earlier video
        // repeated.
        assertEquals(3002, activity.items.get(10).getDocumentNewsId());
        assertEquals(3001, activity.items.get(11).getDocumentNewsId());
    }
}
