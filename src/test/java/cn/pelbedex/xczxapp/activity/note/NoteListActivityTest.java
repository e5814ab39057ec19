/*
 * Exercises the notes list screen against the stub server. Each test signs in a fresh copy of a
 * seeded user and puts notes straight into the server state through addNote. It then opens the
 * list and runs the main looper, with its clock, until the rows, the empty view, the guide mask or
 * the paging reach the expected state. The helpers are static, and signInNewUser is shared with
 * the editor test. The list itself fetches the note and xPan tokens, as the first test checks.
 */
package cn.pelbedex.xczxapp.activity.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.State;
import stubserver.StubServer;

/** The notes list, started by its intent as MyFragment's NOTE item and Main6Activity start it. */
@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {


    @Before
    public void setUp() {
        // Each test starts from a running stub server, a cleared first-launch flag and initialised
        // SDKs.
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    /** A new registered user (a copy of the seeded reporter under a fresh name), signed in: only the sign is stored, as after a web login. */
    static State.Session signInNewUser() {
        // deepCopy keeps the seeded user 10002 unchanged while the copy gets a new name.
        JsonObject user = StubServer.state().users.get("10002").deepCopy();
        // The nanoTime suffix gives every test its own user, so notes added by other tests never
        // appear in this user's list.
        user.addProperty("username", "notes" + System.nanoTime());
        StubServer.state().addUser(user);
        // The session holds the sign, tokens and user id; only the sign and name go into the
        // store, so the list has to obtain the tokens on its own.
        State.Session session = StubServer.state().login(user.get("userid").getAsString());
        UserInfo info = new UserInfo();
        info.setUserSign(session.sign);
        info.setUserName(user.get("username").getAsString());
        PreferenceStore.getInstance().saveUserInfo(info);
        return session;
    }

    static JsonObject addNote(State.Session session, String title) {
        JsonObject note = new JsonObject();
        // The user id is stored as a number, and the json field as a string that itself holds a
        // JSON array.
        note.addProperty("userid", Integer.parseInt(session.userId));
        note.addProperty("title", title);
        note.addProperty("json", "[{\"content\":\"正文\",\"mimeType\":\"text\"}]");
        note.addProperty("createtime", "2024-05-01 10:00:00");
        note.addProperty("updatetime", "2024-05-01 10:00:00");
        // The server state returns the stored note with the id it assigned; tests read that id for
        // the detail URL and the delete check.
        return StubServer.state().addNote(note);
    }

    /** Runs the main looper, with its clock (the refresh layout's animations), until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        RoboSupport.waitFor(what, () -> {
            // Each poll advances the main looper's clock by 100 ms before checking, so delayed
            // work and refresh animations move forward between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, so the count is the visible
     * rows, not the adapter's data.
     */
    static List<String> titles(NoteListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.activity_note_list_recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.adapter_history_item_title)).getText().toString());
        }
        return titles;
    }

    static NoteListActivity openList() {
        return Robolectric.buildActivity(NoteListActivity.class).setup().get();
    }

    @Test
    public void listsTheUsersNotesWithTheNoteTokenFromSynAuthApi() {
        State.Session session = signInNewUser();
        addNote(session, "菜场价格");
        NoteListActivity activity = openList();
        waitFor("the list", () -> titles(activity).contains("菜场价格"));
        assertEquals(1, titles(activity).size());
        UserInfo stored = PreferenceStore.getInstance().getUserInfo();
        // Both tokens in the store match the session's, which shows the list fetched and saved
        // them.
        assertEquals(session.noteToken, stored.getNoteToken());
        assertEquals(session.xPanToken, stored.getxPanToken());
    }

    @Test
    public void aUserWithoutNotesSeesTheEmptyView() {
        signInNewUser();
        NoteListActivity activity = openList();
        waitFor("the empty view", () -> activity.findViewById(R.id.activity_note_list_empty).getVisibility() == View.VISIBLE);
        // With no notes the refresh layout is hidden and the empty view is shown in its place.
        assertEquals(View.GONE, activity.refreshLayout.getVisibility());
    }

    @Test
    public void withoutLoginTheLoginScreenOpens() {
        // With no user info stored, opening the list starts LoginActivity and finishes the list.
        NoteListActivity activity = openList();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensTheNotesDetailPage() {
        State.Session session = signInNewUser();
        int id = addNote(session, "公交线路").get("id").getAsInt();
        NoteListActivity activity = openList();
        waitFor("the list", () -> titles(activity).size() == 1);
        View row = ((RecyclerView) activity.findViewById(R.id.activity_note_list_recycler)).getChildAt(0);
        // The clickable row is the first child inside the swipe item's content view, not the swipe
        // view itself.
        RoboSupport.click(activity, ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail page URL carries the note id that the server assigned in addNote.
        assertEquals("https://icms3api.portal.example/ugc/notes/detail.html?id=" + id, next.getStringExtra("url"));
        assertEquals("公交线路", next.getStringExtra("title"));
    }

    /** The swipe menu of row 0: button 0 edits, button 1 deletes. */
    static void tapMenu(NoteListActivity activity, int button) {
        // Always acts on the first row; the menu buttons sit in the swipe_right view.
        View row = ((RecyclerView) activity.findViewById(R.id.activity_note_list_recycler)).getChildAt(0);
        SwipeMenuView menu = row.findViewById(R.id.swipe_right);
        menu.getChildAt(button).performClick();
        // Runs the work the click posted to the main looper before the caller starts polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesTheNoteOnTheServerAndFromTheList() {
        State.Session session = signInNewUser();
        int kept = addNote(session, "留下的笔记").get("id").getAsInt();
        int deleted = addNote(session, "作废的笔记").get("id").getAsInt();
        NoteListActivity activity = openList();
        waitFor("the list", () -> titles(activity).size() == 2);
        // The note added later is listed first, so the delete on row 0 removes it and leaves the
        // earlier note.
        assertEquals("作废的笔记", titles(activity).get(0));
        tapMenu(activity, 1);
        waitFor("the delete", () -> activity.noteItems.size() == 1);
        assertFalse(StubServer.state().notes.containsKey(deleted));
        assertTrue(StubServer.state().notes.containsKey(kept));
    }

    /** The guide's mask: the view that GuideView lays over the whole window, its components in it. */
    private static View guide(NoteListActivity activity) {
        // The guide mask is added as the decor view's last child and is recognised by its library
        // package name; null means no mask is showing.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last.getClass().getName().startsWith("com.binioter.guideview") ? last : null;
    }

    @Test
    public void theGuideShowsOverTheFirstNoteUntilItIsDismissed() {
        State.Session session = signInNewUser();
        addNote(session, "第一条");
        NoteListActivity activity = openList();
        waitFor("the guide", () -> guide(activity) != null);
        RoboSupport.click(activity, guide(activity));
        waitFor("the guide to close", () -> guide(activity) == null);
        assertFalse(PreferenceStore.getInstance().isNoteGuideShown());
        // A second list is opened and run until it shows its one row and its refresh has ended,
        // and only then is it checked for a guide mask.
        NoteListActivity again = openList();
        waitFor("the refresh to end", () -> titles(again).size() == 1 && again.refreshLayout.getState() == RefreshState.None);
        assertEquals(null, guide(again));
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilAnEmptyOne() {
        State.Session session = signInNewUser();
        // Eleven notes: the first page holds ten, the second holds one.
        for (int i = 1; i <= 11; i++) {
            addNote(session, "第" + i + "条");
        }
        NoteListActivity activity = openList();
        waitFor("the first page", () -> activity.noteItems != null && activity.noteItems.size() == 10);
        waitFor("the refresh to end", () -> activity.refreshLayout.getState() == RefreshState.None);
        activity.refreshLayout.autoLoadMore();
        waitFor("the second page", () -> activity.noteItems.size() == 11);
        // Index 10 holds the first note added, since newer notes come first.
        assertEquals("第1条", activity.noteItems.get(10).getTitle());
        waitFor("the load to end", () -> activity.refreshLayout.getState() == RefreshState.None);
        activity.refreshLayout.autoLoadMore();
        // The third page comes back empty and the list reports it with this toast.
        waitFor("the end", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        // The page counter reached 2 with the one-note page and did not advance for the empty
        // page.
        assertEquals(2, activity.page);
    }
}
