/*
 * Starts the keyword waterfall directly from an intent, then checks its list, its topic header and
 * what tapping an item opens. setUp starts StubServer, marks the launch as not the first and
 * initialises the SDKs before any activity is built. tearDown resets the singletons. The one test
 * builds the document extra from the server's own data, so the activity starts at a document the
 * server also serves.
 */
package cn.pelbedex.xczxapp.activity.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.fragment.WaterfallFlowFragment;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** The keyword waterfall (no screen of G3 opens it), started by its intent with a document and keyword. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallFlowActivityTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void keywordListStartsAtTheDocumentAndOpensItsItems() throws Exception {
        // The document comes from StubServer's state, converted to the app's entity with Gson, so
        // the parcelled extra matches what the server holds for id 3104.
        ChannelItemEntity doc = new Gson().fromJson(StubServer.state().doc(3104).toString(), ChannelItemEntity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("data", doc);
        extras.putInt("fromType", 1);
        extras.putString("keyWord", "城市更新");
        // The extras travel nested as one Bundle under the key "bundle", not as separate intent
        // extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaterfallFlowActivity.class).putExtra("bundle", extras);
        WaterfallFlowActivity waterfall = Robolectric.buildActivity(WaterfallFlowActivity.class, intent).setup().get();
        // Runs the posted main-thread work so the fragment is attached before the fragment manager
        // is asked for it.
        ShadowLooper.idleMainLooper();
        WaterfallFlowFragment page = (WaterfallFlowFragment) waterfall.getSupportFragmentManager()
                .findFragmentById(R.id.activity_waterfall_flow_container);
        RecyclerView list = page.getView().findViewById(R.id.fragment_waterfall_flow_recycler);
        // Channel 112123's "城市更新" documents by likes and comments, from 3104 on: only 3104 itself.
        RoboSupport.waitFor("topic", () -> waterfall.topLayout.getVisibility() == View.VISIBLE);
        // The count is read only after the topic header turns visible, which the test takes as the
        // sign that the answer has arrived.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("共1条与“城市更新”相关的内容", waterfall.topDesc.getText().toString());
        assertEquals("#城市更新#", waterfall.topTitle.getText().toString());
        // Tapping the only item must start a screen whose "url" extra is the document's view page,
        // built from its id 3104.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(waterfall).getNextStartedActivity();
        assertEquals("https://api.newsportal.example/ugc/uc/doc/view?id=3104", opened.getStringExtra("url"));
    }
}
