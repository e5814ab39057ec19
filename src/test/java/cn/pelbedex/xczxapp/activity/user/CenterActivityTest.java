/*
 * Opens the user centre for a user whose session exists on the stub server and whose UserInfo is
 * saved the way the login saves it. setUp starts the stub, loads the G1 config over HTTP into
 * ApiConfig, creates the session, saves the user and only then builds the activity, so that the
 * screen reads a signed-in user when it is created. The tests read its header, its server-served
 * menu (laid out by hand), the avatar dialog and picker result, and the logout. tearDown removes
 * this user's avatar from the stub so that a later upload test starts from no stored avatar.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.bean.CenterBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.JSON;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.StubServer;

/** The user centre, opened from the drawer by a user signed in through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class CenterActivityTest {

    /**
     * The session token from the stub's login. It is stored as the user sign, is expected at the
     * end of menu page URLs, and is expected to vanish from the server on logout.
     */
    private String sign;
    private CenterActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
        // The G1 config, as WelcomeActivity applies it.
        ApiConfig.setConfigBean(JSON.parseObject(new String(
                new URL("https://u.news.example/config/?act=AND").openStream().readAllBytes(), StandardCharsets.UTF_8)));
        // Stored as LoginActivity stores it: the token as the user sign, the signature line as sign.
        sign = StubServer.state().login("10002").sign;
        UserInfo info = new UserInfo();
        info.setUserId("10002");
        info.setUserSign(sign);
        info.setSign("在路上");
        info.setNickName("记者小李");
        PreferenceStore.getInstance().saveUserInfo(info);
        // The activity is built last, so that on creation it finds the saved user and a config
        // pointing at the stub.
        activity = Robolectric.buildActivity(CenterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.state().avatars.remove("10002");
        RoboSupport.resetSingletons();
    }

    /**
     * The list is measured and laid out on every call, because the adapter's rows change while the
     * menu loads.
     */
    private ListView menu() {
        ListView list = activity.findViewById(R.id.activity_center_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        return list;
    }

    @Test
    public void showsTheUserAndTheServedMenuWhoseRowsOpenTheirPages() {
        assertEquals("记者小李", ((TextView) activity.findViewById(R.id.activity_center_name)).getText().toString());

        // The account centre's entries for a live sign only.
        RoboSupport.waitFor("the inner menus", () -> menu().getAdapter().getCount() == 2);
        View row = menu().getChildAt(1);
        assertEquals("积分商城", ((TextView) row.findViewById(R.id.my_center_adapter_item_title)).getText().toString());
        assertEquals("积分兑换", ((TextView) row.findViewById(R.id.my_center_adapter_item_other)).getText().toString());
        // A menu without a lead title shows none.
        CenterBean bare = new CenterBean();
        bare.setTitle("我的收藏");
        View bareRow = new MyCenterAdapter(activity, java.util.Collections.singletonList(bare)).getView(0, null, menu());
        assertEquals("", ((TextView) bareRow.findViewById(R.id.my_center_adapter_item_other)).getText().toString());

        // Clicking row 1 starts a WebPageActivity whose url is the entry's page with sign= and the
        // session token appended.
        menu().performItemClick(row, 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.newsportal.example/html/user/shop.html?sign=" + sign, page.getStringExtra("url"));
    }

    @Test
    public void aPictureFromThePickerBecomesTheAvatar() throws Exception {
        RoboSupport.click(activity, activity.findViewById(R.id.activity_center_avatar));
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_list);
        // Choice 1 in the avatar dialog launches the picker, and the started intent is kept so
        // that a result can be delivered to it.
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivity();

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Delivers result code 1004 with the picked item under extra_result_items, in the form the
        // screen's picker result handling reads.
        shadowOf(activity).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));

        // The upload reaches the stub first; the saved UserInfo is updated afterwards, so the two
        // conditions are awaited in that order.
        RoboSupport.waitFor("the upload", () -> StubServer.state().avatars.containsKey("10002"));
        // The medium avatar URL ends with this uid's query, showing the user info was saved again
        // with the new avatar.
        RoboSupport.waitFor("the stored avatar", () -> PreferenceStore.getInstance().getUserInfo().getAvatarMedium()
                .endsWith("img_type=Medium&uid=10002"));
    }

    @Test
    public void logoutEndsTheSessionAndForgetsTheUser() {
        assertEquals("退出登录", ((TextView) activity.findViewById(R.id.activity_center_logout)).getText().toString());
        // Logout is asynchronous, and the screen finishing marks its end.
        RoboSupport.click(activity, activity.findViewById(R.id.activity_center_logout));

        RoboSupport.waitFor("the logout", activity::isFinishing);
        assertFalse(PreferenceStore.getInstance().isLoggedIn());
        // The session is gone on the server and the local login flag is cleared, so the old sign
        // no longer works anywhere.
        assertNull(StubServer.state().session(sign));
    }
}
