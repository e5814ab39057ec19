/*
 * Covers creating a note with text and a picture, editing an existing note's title, refusing a
 * note without a title, and refusing an upload with an expired token. Each test signs in a fresh
 * user and checks the result in StubServer's stored notes and uploaded matters. The helper follow
 * takes the next intent an activity started, checks its target class and builds that activity. row
 * reads a view inside a laid-out row, and itemCount discounts the placeholder row. choose opens a
 * row's attachment dialog and taps an option. pickPicture writes a small file, opens the picker
 * and hands the app's picker callback one LocalMedia for it.
 */
package cn.pelbedex.xczxapp.activity.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.State;
import stubserver.StubServer;

/**
 * Adding and editing a note, opened from the notes list as the program opens it. The picture
 * picker (PictureSelector) is driven the way the app receives its answer: its screen is started,
 * then the chosen LocalMedia reach the app's result callback, since the library's own gallery
 * screens read the device's media store, which Robolectric does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteAddActivityTest {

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

    private static <T> T follow(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The raw Class cast satisfies buildActivity, which wants an Activity subclass while T is
        // unbounded. The result is cast back to T unchecked.
        return (T) Robolectric.buildActivity((Class) type, next).setup().get();
    }

    private static View row(NoteAddActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.note_add_recycler);
        // getChildAt indexes attached views, so position matches the adapter position only while
        // the list shows its first rows.
        return list.getChildAt(position).findViewById(id);
    }

    /** The note's items: NoteAddAdapter shows one placeholder row (content hidden) when there are none. */
    private static int itemCount(NoteAddActivity activity) {
        RecyclerView list = activity.findViewById(R.id.note_add_recycler);
        int rows = list.getAdapter().getItemCount();
        // One row with its content hidden is the placeholder, so it counts as zero items. A note
        // with one real item also has one row, but its content is visible, so it counts as one.
        return rows == 1 && list.getChildCount() == 1
                && row(activity, 0, R.id.adapter_note_add_item_layout).getVisibility() == View.GONE ? 0 : rows;
    }

    /** Taps an option of the attachment dialog that a row's add icon opened. */
    private static void choose(NoteAddActivity activity, View addIcon, int option) {
        RoboSupport.click(activity, addIcon);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_list);
        // performItemClick takes no view here, and the position doubles as the item id.
        options.performItemClick(null, option, option);
    }

    /** Picks a picture from the album: the picker's screen starts, then its result reaches the app. */
    private static File pickPicture(NoteAddActivity activity, View addIcon) throws Exception {
        // nanoTime in the name gives every picture its own file within the cache directory.
        File picture = new File(activity.getCacheDir(), "photo" + System.nanoTime() + ".png");
        // A few bytes are enough: the test later compares the uploaded bytes with these and never
        // reads them as an image.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        // The picker ignores a second opening within 600 ms of its clock, which restarts with each test.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // With lastClickTime at -60000, a clock reading of 0 or more is at least 60000 ms after
        // it, far past the 600 ms window.
        last.setLong(null, -60000L);
        choose(activity, addIcon, 0);
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setRealPath(picture.getPath());
        media.setFileName(picture.getName());
        media.setSize(picture.length());
        media.setMimeType("image/png");
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The picker's result listener held in SelectorProviders is the app's callback, so calling
        // it delivers the chosen picture as the picker would.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        return picture;
    }

    @Test
    public void addANoteWithTextAndAPictureThenItLists() throws Exception {
        State.Session session = NoteListActivityTest.signInNewUser();
        NoteListActivity list = NoteListActivityTest.openList();
        NoteListActivityTest.waitFor("the empty list", () -> list.emptyView.getVisibility() == View.VISIBLE);
        RoboSupport.click(list, list.floatButton);
        NoteAddActivity add = follow(list, NoteAddActivity.class);
        ((EditText) add.findViewById(R.id.note_add_title)).setText("早市见闻");

        // Option 2 of the attachment dialog starts the text editor screen.
        choose(add, row(add, 0, R.id.adapter_note_add_item_top_iv), 2);
        EditTextActivity text = follow(add, EditTextActivity.class);
        text.editText.setText("豆腐两块五一斤");
        RoboSupport.click(text, text.toolbarRight);
        // Saving the text must close the editor screen, which is the sign that the text went back
        // to the note screen.
        assertTrue(text.isFinishing());
        NoteListActivityTest.waitFor("the text item", () -> itemCount(add) == 1);

        // The first row's top icon inserts above the text.
        File picture = pickPicture(add, row(add, 0, R.id.adapter_note_add_item_top_iv));
        NoteListActivityTest.waitFor("the uploaded picture", () -> itemCount(add) == 2);

        // The toolbar action sends the note, and the screen finishing marks that it was sent.
        RoboSupport.click(add, add.toolbarRight);
        RoboSupport.waitFor("the note is sent", add::isFinishing);
        NoteListActivityTest.waitFor("the list", () -> NoteListActivityTest.titles(list).contains("早市见闻"));
        assertEquals(View.VISIBLE, list.refreshLayout.getVisibility());

        // The stored note is looked up by the user's id, since notes kept from other tests may
        // share the state.
        JsonObject stored = StubServer.state().notes.values().stream()
                .filter(n -> n.get("userid").getAsString().equals(session.userId)).findFirst().get();
        JsonArray items = JsonParser.parseString(stored.get("json").getAsString()).getAsJsonArray();
        // The picture sits at index 0 and the text at index 1, because the picture was inserted
        // above the text.
        assertEquals("豆腐两块五一斤", items.get(1).getAsJsonObject().get("content").getAsString());
        JsonObject image = items.get(0).getAsJsonObject();
        assertEquals("image", image.get("mimeType").getAsString());
        String src = image.get("src").getAsString();
        // The alias is the path segment between /api/matters/ and /object. Its stored bytes must
        // equal the picture file byte for byte.
        String alias = src.replaceAll(".*/api/matters/([^/]+)/object$", "$1");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), StubServer.state().matters.get(alias).bytes);
    }

    @Test
    public void editChangesTheTitleAndKeepsTheItems() {
        State.Session session = NoteListActivityTest.signInNewUser();
        // The note is created on the server before the list opens, and its id is kept to read it
        // back after the edit.
        int id = NoteListActivityTest.addNote(session, "旧标题").get("id").getAsInt();
        NoteListActivity list = NoteListActivityTest.openList();
        NoteListActivityTest.waitFor("the list", () -> NoteListActivityTest.titles(list).size() == 1);
        NoteListActivityTest.tapMenu(list, 0);
        // Opening the edit screen happens asynchronously, so the test polls until an activity has
        // been started.
        NoteListActivityTest.waitFor("the edit screen", () -> shadowOf(list).peekNextStartedActivity() != null);
        NoteAddActivity edit = follow(list, NoteAddActivity.class);
        EditText title = edit.findViewById(R.id.note_add_title);
        assertEquals("旧标题", title.getText().toString());
        assertEquals(1, itemCount(edit));
        title.setText("新标题");
        RoboSupport.click(edit, edit.toolbarRight);
        RoboSupport.waitFor("the note is saved", edit::isFinishing);
        NoteListActivityTest.waitFor("the list", () -> NoteListActivityTest.titles(list).contains("新标题"));
        JsonObject stored = StubServer.state().notes.get(id);
        assertEquals("新标题", stored.get("title").getAsString());
        // The body the server stored must come back unchanged; only the title may change.
        assertEquals("正文", JsonParser.parseString(stored.get("json").getAsString()).getAsJsonArray()
                .get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aNoteWithoutTitleIsNotSent() {
        NoteListActivityTest.signInNewUser();
        int notes = StubServer.state().notes.size();
        NoteAddActivity add = Robolectric.buildActivity(NoteAddActivity.class).setup().get();
        // With an empty title, the send action shows a toast, the screen stays open and the note
        // count on the server does not change.
        RoboSupport.click(add, add.toolbarRight);
        assertEquals("请先输入一个标题", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(notes, StubServer.state().notes.size());
    }

    @Test
    public void anExpiredXPanTokenIsRefusedAndNothingIsAttached() throws Exception {
        State.Session session = NoteListActivityTest.signInNewUser();
        UserInfo user = PreferenceStore.getInstance().getUserInfo();
        user.setxPanToken(session.xPanToken);
        PreferenceStore.getInstance().saveUserInfo(user);
        // The user carries the session's xPanToken, and an expiresAt of 0 makes the server treat
        // that token as expired.
        session.expiresAt = 0;
        int matters = StubServer.state().matters.size();
        NoteAddActivity add = Robolectric.buildActivity(NoteAddActivity.class).setup().get();
        pickPicture(add, row(add, 0, R.id.adapter_note_add_item_top_iv));
        RoboSupport.waitFor("the refusal", () -> "x-token无效或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, no item is added, the progress dialog is closed and no matter is
        // stored.
        assertEquals(0, itemCount(add));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(matters, StubServer.state().matters.size());
    }
}
