/*
 * Runs the note editor against the stub server and checks that a picture reaches both the upload
 * service and the saved note. A freshly signed-in user gets the session's xPan token, note token
 * and numeric user id stored before the editor opens. The test then hands the picture selector's
 * result listener one picture and waits for the upload's URL to come back to the page as an
 * insertEmbed script. Next it taps the toolbar's right button, answers the page's content callback
 * with a title, HTML and delta that carry that URL, and reads the stored note back from the server
 * state.
 */
package cn.pelbedex.xczxapp.activity.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.State;
import stubserver.StubServer;

/**
 * The rich-text note editor, which no G3 screen opens: started by its intent. Robolectric's web
 * view runs no JavaScript, so the test reads the scripts the screen sends to assets/quill/index.html
 * and answers getContentData as that page does.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditActivityTest {

    @Before
    public void setUp() {
        // Before each test the stub server is started, the first-launch flag is cleared and the
        // app's SDKs are initialised, so the editor finds them ready.
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        // Resets the shared singletons, so stored user info and preferences from this test do not
        // reach the next one.
        RoboSupport.resetSingletons();
    }

    @Test
    public void aPictureIsUploadedIntoThePageAndTheNoteIsSaved() throws Exception {
        // signInNewUser stores only the sign and the name, so the tokens and the user id that the
        // editor uses are copied from the session into the stored UserInfo before the activity is
        // built.
        State.Session session = NoteListActivityTest.signInNewUser();
        UserInfo user = PreferenceStore.getInstance().getUserInfo();
        user.setxPanToken(session.xPanToken);
        user.setNoteToken(session.noteToken);
        // The session holds the user id as a string; parseInt turns it into the int that UserInfo
        // takes and throws if it is not numeric.
        user.setNoteUserId(Integer.parseInt(session.userId));
        PreferenceStore.getInstance().saveUserInfo(user);
        // setup() takes the activity through create, start and resume, and the web view is then
        // read from its wrapper for the shadow checks.
        NoteEditActivity activity = Robolectric.buildActivity(NoteEditActivity.class).setup().get();
        WebView page = (WebView) activity.webView.getView();

        // The nanoTime suffix gives each run its own file name in the cache directory.
        File picture = new File(activity.getCacheDir(), "edit" + System.nanoTime() + ".jpg");
        // Five bytes are written, so picture.length() passes 5 to setSize below.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 9, 8, 7});
        // lastClickTime is a static field of the selector library, kept across tests; setting it
        // to -60000 puts the last click far in the past, so the tap below is not taken as a repeat
        // of an earlier one.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -60000L);
        // The keyboard's first child opens the picture selector; the test then stands in for the
        // selector by calling the listener it was given with a one-item result.
        activity.keyboardView.getChildAt(0).performClick();
        LocalMedia media = new LocalMedia();
        media.setRealPath(picture.getPath());
        media.setFileName(picture.getName());
        media.setSize(picture.length());
        media.setMimeType("image/jpeg");
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        // The editor evaluates insertEmbed only after the upload has finished, so the wait polls
        // the last evaluated script until it contains that call.
        RoboSupport.waitFor("the embed", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("insertEmbed"));
        // JSONObject.quote writes "/" as "\/"
        String url = shadowOf(page).getLastEvaluatedJavascript().replace("\\/", "/").replaceAll(".*\"(https://nas\\.example/[^\"]+)\".*", "$1");
        String alias = url.replaceAll(".*/api/matters/([^/]+)/object$", "$1");
        assertTrue(StubServer.state().matters.get(alias).done);

        RoboSupport.click(activity, activity.toolbarRight);
        // The save button does not read the page itself; it evaluates getContentData and waits for
        // the callback the test fetches next.
        assertEquals("javascript:getContentData();", shadowOf(page).getLastEvaluatedJavascript());
        ValueCallback<String> answer = shadowOf(page).getLastEvaluatedJavascriptCallback();
        // The answer mimics the page: a title, HTML holding the image tag, and a Quill delta whose
        // second op inserts the image URL.
        answer.onReceiveValue("{\"title\":\"夜市小吃\",\"html\":\"<p>糖油粑粑</p><img src=\\\"" + url + "\\\">\","
                + "\"delta\":{\"ops\":[{\"insert\":\"糖油粑粑\\n\"},{\"insert\":{\"image\":\"" + url + "\"}}]}}");
        // The activity finishes once the save request has returned.
        RoboSupport.waitFor("the note is saved", activity::isFinishing);
        // The note is found by the session's user id; get() throws if the save created no note for
        // that user.
        JsonObject stored = StubServer.state().notes.values().stream()
                .filter(n -> n.get("userid").getAsString().equals(session.userId)).findFirst().get();
        assertEquals("夜市小吃", stored.get("title").getAsString());
        assertTrue(stored.get("content").getAsString().contains(url));
        // The stored json field is the delta's ops array as a string, so element 1 is the image
        // insert and its URL must equal the uploaded one.
        assertEquals(url, JsonParser.parseString(stored.get("json").getAsString()).getAsJsonArray().get(1)
                .getAsJsonObject().getAsJsonObject("insert").get("image").getAsString());
    }
}
