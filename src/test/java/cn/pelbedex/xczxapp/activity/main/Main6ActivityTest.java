/*
 * Drives the subscription grid with a newly signed-in user. It checks which channels load, what
 * each kind of cell opens, how adding, dragging and reloading save the order, and the update
 * dialog. setUp signs in a fresh user for each test, and StubServer keeps that user's subscription
 * ids under the session's userId, which saved() reads back. open builds the grid and returns it
 * only once it has a cell. tearDown puts null under the three data files the tests replace, then
 * resets the singletons.
 */
package cn.pelbedex.xczxapp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.hot.HotListActivity;
import cn.pelbedex.xczxapp.activity.note.NoteListActivity;
import cn.pelbedex.xczxapp.adapter.ChannelAdapter;
import cn.pelbedex.xczxapp.event.CheckUpdateEvent;
import cn.pelbedex.xczxapp.event.UserChangeEvent;
import cn.pelbedex.xczxapp.fragment.NewsListFragmentTest;
import cn.pelbedex.xczxapp.update.UpdateDialog;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.State;
import stubserver.StubServer;

/** The subscription grid, opened by its intent as MyFragment opens it, with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class Main6ActivityTest {

    /**
     * The session of the user signed in by setUp. Its userId keys the stored subscriptions, and
     * its sign appears in the web URLs that cells open.
     */
    private State.Session session;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        session = NewsListFragmentTest.signInNewUser();
    }

    @After
    public void tearDown() {
        StubServer.state().put("app.json", null);
        StubServer.state().put("mp.json", null);
        StubServer.state().put("config-g3.json", null);
        RoboSupport.resetSingletons();
    }

    private static Main6Activity open() {
        Main6Activity grid = Robolectric.buildActivity(Main6Activity.class).setup().get();
        // The grid fills after an asynchronous load, so callers receive it only once at least one
        // cell exists.
        RoboSupport.waitFor("grid", () -> grid.gridAdapter.getItemCount() > 0);
        return grid;
    }

    private static List<String> ids(List<cn.pelbedex.xczxapp.entity.GridItemEntity> items) {
        return items.stream().map(i -> i.getId()).collect(Collectors.toList());
    }

    private static View cell(Main6Activity grid, int position) {
        RecyclerView recycler = grid.findViewById(R.id.activity_main6_recycler);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // helper only reaches cells on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private String saved() {
        return StubServer.state().subscriptions.get(session.userId);
    }

    @Test
    public void defaultsAreSavedAndAddedChannelsToo() throws Exception {
        JsonObject config = StubServer.state().data("config-g3.json").getAsJsonObject();
        // The copy of the first hot channel, given id 176, adds a second hot channel beside 175
        // without changing the original entry.
        JsonObject second = config.getAsJsonArray("homeHotList").get(0).getAsJsonObject().deepCopy();
        second.addProperty("id", "176");
        config.getAsJsonArray("homeHotList").add(second);
        StubServer.state().put("config-g3.json", config);
        Main6Activity grid = open();
        // Pinned (drag 1) channels first.
        assertEquals(List.of("112123", "112249"), ids(grid.selectedItems));
        // With no stored ids, the defaults 112123 and 112249 are saved for the user without any
        // action on the screen.
        RoboSupport.waitFor("saved", () -> "112123,112249".equals(saved()));
        // The footer cell opens the channel sheet whose recycler the test reads next.
        RoboSupport.click(grid, grid.footerAddView);
        RecyclerView channels = grid.channelFragment.getView().findViewById(R.id.fragment_channel_recycler);
        ShadowLooper.idleMainLooper();
        // Rows: my header, my two channels, the hot header, the hot channels 175 and 176. The last
        // cell, second in its row, moves after the animation; 175, then first in its row, at once.
        channels.findViewHolderForAdapterPosition(5).itemView.performClick();
        RoboSupport.waitFor("delayed move saved", () -> "112123,112249,176".equals(saved()));
        // Advancing the clock by a second lets the move of 176 finish. The sheet is then: header
        // 0, my channels 112123, 112249 and 176 at 1–3, hot header 4, and 175 at 5, which the next
        // click adds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        channels.findViewHolderForAdapterPosition(5).itemView.performClick();
        ShadowLooper.idleMainLooper();
        RoboSupport.waitFor("added channels saved", () -> "112123,112249,176,175".equals(saved()));
        // The local preference holds the same string as the server, so each save writes both
        // places.
        assertEquals("112123,112249,176,175", PreferenceStore.getInstance().getSubscribe());
    }

    @Test
    public void aReloadWhoseListFailsKeepsTheDefaultChannels() {
        // The first load, with no stored ids, shows the config's default list itself.
        Main6Activity grid = open();
        RoboSupport.waitFor("saved", () -> "112123,112249".equals(saved()));
        // The server now stores only 112249, and an empty object under mp.json replaces the
        // channel list. The reload must therefore resolve 112249 from the config's defaults.
        StubServer.state().subscriptions.put(session.userId, "112249");
        StubServer.state().put("mp.json", new JsonObject());
        // Posting UserChangeEvent with the grid's current user is what makes the grid reload in
        // these tests.
        EventBus.getDefault().post(new UserChangeEvent(grid.userInfo));
        RoboSupport.waitFor("the stored channel from the defaults", () -> List.of("112249").equals(ids(grid.selectedItems)));
        assertEquals(2, grid.gridAdapter.getItemCount());
    }

    @Test
    public void aReloadedCellHidesTheVipBadgeOfTheChannelBefore() throws Exception {
        JsonArray channels = StubServer.state().data("mp.json").getAsJsonArray();
        // Only channel 206 gets icon_flag "1"; every other channel gets an empty flag.
        channels.forEach(c -> c.getAsJsonObject().addProperty("icon_flag", "206".equals(c.getAsJsonObject().get("id").getAsString()) ? "1" : ""));
        StubServer.state().put("mp.json", channels);
        StubServer.state().subscriptions.put(session.userId, "206");
        Main6Activity grid = open();
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.adapter_main6_grid_item_icon_flag).getVisibility());
        StubServer.state().subscriptions.put(session.userId, "201");
        // The reload swaps 206 for 201 in the same first cell. The badge must follow the new data,
        // not stay from the cell's earlier binding.
        EventBus.getDefault().post(new UserChangeEvent(grid.userInfo));
        RoboSupport.waitFor("reloaded", () -> List.of("201").equals(ids(grid.selectedItems)));
        // Idling lets the rebound cell lay out before its badge's visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.adapter_main6_grid_item_icon_flag).getVisibility());
    }

    @Test
    public void savedSubscriptionLoadsAndEachKindOpensItsScreen() {
        // The four ids pick four kinds of cell, and the grid must keep their stored order.
        StubServer.state().subscriptions.put(session.userId, "206,114677,201,202");
        Main6Activity grid = open();
        assertEquals(List.of("206", "114677", "201", "202"), ids(grid.selectedItems));
        RoboSupport.click(grid, cell(grid, 0));
        Intent web = shadowOf(grid).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        // A web cell's URL carries the session's sign as its query parameter.
        assertEquals("https://app.newsportal.example/mp/206/index.html?sign=" + session.sign, web.getStringExtra("url"));
        RoboSupport.click(grid, cell(grid, 1));
        Intent card = shadowOf(grid).getNextStartedActivity();
        assertEquals("CARD", card.getStringExtra("type"));
        // This cell's intent is checked only by its extras: the CARD type and a cardApi built for
        // channel 112300.
        assertEquals("https://api.newsportal.example/card/?ChannelId=112300&siteid=15", card.getStringExtra("cardApi"));
        RoboSupport.click(grid, cell(grid, 2));
        assertEquals(HotListActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        RoboSupport.click(grid, cell(grid, 3));
        assertEquals(NoteListActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragToSortSavesTheNewOrder() throws Exception {
        StubServer.state().subscriptions.put(session.userId, "203,204,205");
        Main6Activity grid = open();
        RecyclerView recycler = grid.findViewById(R.id.activity_main6_recycler);
        // ItemTouchHelper keeps its callback in the private field mCallback. Reading it by
        // reflection lets the test call onMove and clearView in place of a touch drag.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(grid.itemTouchHelper);
        RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
        // Long-press the first cell and move it over the third, then let go.
        assertTrue(drag.onMove(recycler, first, recycler.findViewHolderForAdapterPosition(2)));
        // clearView ends the drag, and the new order is expected on the server only after it.
        drag.clearView(recycler, first);
        RoboSupport.waitFor("new order saved", () -> "204,205,203".equals(saved()));
    }

    @Test
    public void channelSheetLongPressDragsAndTheNewOrderIsSaved() throws Exception {
        StubServer.state().subscriptions.put(session.userId, "203,204,205");
        Main6Activity grid = open();
        RoboSupport.click(grid, grid.footerAddView);
        RecyclerView channels = grid.channelFragment.getView().findViewById(R.id.fragment_channel_recycler);
        ShadowLooper.idleMainLooper();
        // Rows: my header, then my channels from position 1.
        RecyclerView.ViewHolder first = channels.findViewHolderForAdapterPosition(1);
        // The long press must report that it was handled, which starts the drag from this row.
        assertTrue(first.itemView.performLongClick());
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(((ChannelAdapter) channels.getAdapter()).itemTouchHelper);
        // In the sheet, row 0 is the header, so positions 1 and 3 hold 203 and 205. The same move
        // as in the grid gives the same order, and the grid's selectedItems follow it.
        assertTrue(drag.onMove(channels, first, channels.findViewHolderForAdapterPosition(3)));
        drag.clearView(channels, first);
        RoboSupport.waitFor("new order saved", () -> "204,205,203".equals(saved()));
        assertEquals(List.of("204", "205", "203"), ids(grid.selectedItems));
    }

    @Test
    public void updateCheckEventShowsTheDialogForANewerRelease() throws Exception {
        JsonObject app = StubServer.state().data("app.json").getAsJsonObject();
        // Raising the served release version to 9.0.0 makes it newer, which the dialog check
        // expects.
        app.getAsJsonObject("release").addProperty("version", "9.0.0");
        StubServer.state().put("app.json", app);
        Main6Activity grid = open();
        // Posting CheckUpdateEvent with true asks the open grid to check for an update.
        EventBus.getDefault().post(new CheckUpdateEvent(true));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        grid.finish();
    }
}
