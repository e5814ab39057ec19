/*
 * Tests the browsing history from the point where a page reports its article to where the list
 * deletes it. visit() feeds WebDetailActivity's jsBridge.setDocInfo the JSON a page would send.
 * The tests then read the stored History rows through DaoUtilsStore or drive HistoryActivity's
 * list, tapping a row and its swipe menu. setUp starts the stub server and marks the first launch
 * as done before the SDKs start, and tearDown resets the singletons after every test.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.db.DaoManager;
import cn.pelbedex.xczxapp.db.DaoUtilsStore;
import cn.pelbedex.xczxapp.db.History;
import cn.pelbedex.xczxapp.utils.Base64Util;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** A page's setDocInfo writes the browsing history that HistoryActivity lists, opens and deletes. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Every visit uses this one URL and the id 9101, so repeated visits describe the same article.
     */
    private static final String PAGE = "https://app.newsapp.example/html/news/9101.html";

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

    /**
     * Builds a real WebDetailActivity and calls its bridge directly rather than loading a page.
     * The title and intro go through Base64Util.encode, which is how the JSON below carries them.
     */
    private static void visit(String title) {
        Intent intent = new Intent().putExtra("url", PAGE).putExtra("title", "新闻");
        WebDetailActivity page = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        page.jsBridge.setDocInfo("{\"id\":\"9101\",\"title\":\"" + Base64Util.encode(title) + "\",\"intro\":\""
                + Base64Util.encode("全长42公里") + "\",\"sourceFlag\":\"xw\",\"showTime\":\"2024-05-06 09:30:00\"}");
    }

    @Test
    public void setDocInfoAddsOneRowThatTheHistoryListsOpensAndDeletes() {
        visit("绿道开放");
        visit("城市绿道全线贯通"); // the same article again: its row is brought up to date
        // Offset 0 and limit 10 ask for the first page. A single row here shows that the second
        // visit updated the first row instead of adding another.
        List<History> rows = DaoUtilsStore.getInstance().queryHistory(0, 10);
        assertEquals(1, rows.size());
        assertEquals("城市绿道全线贯通", rows.get(0).getTitle());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the automatic pull-down refresh runs
        // The adapter is filled off the main thread, so the test polls instead of asserting right
        // away.
        RoboSupport.waitFor("list", () -> history.adapter.getItemCount() == 1);
        // The view holder exists only once the RecyclerView has laid the row out. Until then
        // findViewHolderForAdapterPosition gives null.
        RoboSupport.waitFor("row laid out", () -> history.recyclerView.findViewHolderForAdapterPosition(0) != null);
        View row = history.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("城市绿道全线贯通", ((TextView) row.findViewById(R.id.adapter_history_item_title)).getText().toString());

        // The first child of swipe_content is the row's visible body. Tapping it should start
        // WebDetailActivity with the stored URL.
        RoboSupport.click(history, ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0));
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PAGE, opened.getStringExtra("url"));

        // Swipe left shows the delete button; tapping it removes the row.
        ViewGroup menu = row.findViewById(R.id.swipe_right);
        menu.getChildAt(0).performClick();
        // The row is gone from the database as well, not just from the adapter, and the empty list
        // then shows noDataView.
        assertTrue(DaoUtilsStore.getInstance().queryHistory(0, 10).isEmpty());
        assertEquals(View.VISIBLE, history.noDataView.getVisibility());
    }

    @Test
    public void historyStoredUnderAnOlderSchemaOutlivesTheUpgrade() {
        visit("绿道开放");
        // DaoManager's connection is closed first, so the raw SQLiteDatabase can rewrite the
        // file's user version to 2 without a second open handle.
        DaoManager.getInstance().closeConnection();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(App.getInstance().getDatabasePath(DaoManager.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.setVersion(2);
        db.close();
        // This query reopens the database through DaoManager, which finds the lowered version. The
        // row must still be there afterwards.
        assertEquals(1, DaoUtilsStore.getInstance().queryHistory(0, 10).size());
    }

    @Test
    public void deletingARowOfAFullPageBringsUpTheNextStoredOne() {
        // Eleven rows are stored, one more than a page of 10. String.format pads the minute, so i
        // = 1 gives "09:01:00" and 文章1 is the oldest row.
        for (int i = 1; i <= 11; i++) {
            History row = new History();
            row.setNewsId(9100 + i);
            row.setTitle("文章" + i);
            row.setBrowseTime(String.format("2024-05-06 09:%02d:00", i));
            DaoUtilsStore.getInstance().getHistoryDaoUtils().insert(row);
        }
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RoboSupport.waitFor("first page", () -> history.adapter.getItemCount() == 10);
        RoboSupport.waitFor("row laid out", () -> history.recyclerView.findViewHolderForAdapterPosition(0) != null);
        // This deletes position 0. After the deletion the test expects 文章1 at index 9, so the page
        // listed 文章11 down to 文章2, newest first.
        ViewGroup menu = history.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipe_right);
        menu.getChildAt(0).performClick();
        // The oldest stored row moves up into the page.
        assertEquals(10, history.adapter.getItemCount());
        assertEquals("文章1", history.histories.get(9).getTitle());
    }
}
