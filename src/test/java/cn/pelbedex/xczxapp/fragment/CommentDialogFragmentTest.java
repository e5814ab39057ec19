/*
 * Robolectric tests for the comment dialog of a short video page. Each test opens video 3004 in
 * TikTok2Activity through TikTok2ActivityTest's helpers, taps the comment icon of the playing
 * holder, and finds the dialog fragment under its simple class name as tag. One test signs in,
 * writes a comment through the input dialog, and checks that it heads the list and that the
 * reopened page counts it. The other checks that writing while signed out starts LoginActivity.
 * setUp starts the stub server and writes the cached configuration before any page opens, and
 * tearDown deletes what the signed-in user wrote, so the video's two seeded comments stay as they
 * are for the next run.
 */
package cn.pelbedex.xczxapp.fragment;

import static cn.pelbedex.xczxapp.activity.video.TikTok2ActivityTest.open;
import static cn.pelbedex.xczxapp.activity.video.TikTok2ActivityTest.playing;
import static cn.pelbedex.xczxapp.activity.video.TikTok2ActivityTest.signIn;
import static cn.pelbedex.xczxapp.activity.video.TikTok2ActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.cache.CacheConfig;
import app.util.FileUtils;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.holder.TikTok2Holder;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** The comments of a short video, opened from its page's comment button. */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogFragmentTest {

    /**
     * Set only by the test that signs in; tearDown uses it to pick out that user's comments on the
     * stub server.
     */
    private String userId = "";

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        // Every media source reports a 15000 ms duration and no preparation delay, so the video
        // page can reach its playing holder without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // The configuration the splash cached; it switches comments on (commentEnable 1).
        FileUtils.writeStringToFile(CacheConfig.getInstance().configPath, StubServer.state().data("config-g3.json").toString());
    }

    @After
    public void tearDown() {
        // Removes only the comments of this test's user, so the count of two seeded comments the
        // list test waits for holds in later runs.
        StubServer.state().comments.removeIf(comment -> comment.get("userid").getAsString().equals(userId));
        RoboSupport.resetSingletons();
    }

    /**
     * Needs the video page to have a playing holder and, through setUp's config, a visible comment
     * layout; fails the test if the tap added no fragment under the expected tag.
     */
    private static CommentDialogFragment openComments(TikTok2Activity activity) {
        TikTok2Holder holder = playing(activity);
        assertEquals(View.VISIBLE, holder.commentLayout.getVisibility());
        RoboSupport.click(activity, holder.commentIcon);
        CommentDialogFragment dialog = (CommentDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CommentDialogFragment.class.getSimpleName());
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void aWrittenCommentIsListed() throws Exception {
        userId = signIn();
        TikTok2Activity activity = open(3004);
        // Taken before writing; the reopened page must then show this number plus one.
        int count = activity.items.get(0).getCommentCount();
        CommentDialogFragment dialog = openComments(activity);
        RecyclerView list = dialog.getView().findViewById(R.id.dialog_comment_recycler);
        SmartRefreshLayout refresh = dialog.getView().findViewById(R.id.dialog_comment_refresh);
        // Two comments are on this video already; the list has settled before one writes.
        waitFor("comments", () -> list.getAdapter().getItemCount() == 2 && refresh.getState() == RefreshState.None);

        // While signed in, tapping the input shows an InputDialog, which is read back as the
        // latest dialog.
        RoboSupport.click(dialog, dialog.getView().findViewById(R.id.dialog_comment_input));
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        input.editText.setText("拍得真好");
        RoboSupport.click(input, input.submitView);

        // Two seeded comments plus the new one make three.
        waitFor("new comment", () -> list.getAdapter().getItemCount() == 3);
        // Newest first.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Row 0 is bound by hand into a fresh holder, so the check does not depend on the
        // RecyclerView having laid the row out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals("拍得真好", ((TextView) row.itemView.findViewById(R.id.adapter_comment_item_content)).getText().toString());
        // The video's page counts it when it opens again.
        assertEquals(String.valueOf(count + 1), playing(open(3004)).commentText.getText().toString());
    }

    @Test
    public void writingWithoutLoginAsksForIt() throws Exception {
        // No signIn here, so no session exists when the input is tapped.
        TikTok2Activity activity = open(3004);
        CommentDialogFragment dialog = openComments(activity);
        RoboSupport.click(dialog, dialog.getView().findViewById(R.id.dialog_comment_input));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
