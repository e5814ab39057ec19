package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.utils.Utils;
import stubserver.StubServer;

/** A mixed post (uploadPage Type 0) with a picture, uploaded to the fileAction, then posted to the contAction. */
@RunWith(RobolectricTestRunner.class)
public class CommonMixedUploadActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void aPictureIsUploadedAndNamedInThePost() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new JavaScriptObject(page, null).openPage("{\"name\":\"uploadPage\",\"data\":{\"pageTitle\":\""
                + Utils.encodeBase64("随手拍") + "\",\"contAction\":\"http://cms-api.example/view/?act=api&m=create\","
                + "\"fileAction\":\"http://cms-api.example/apc/server/appfileupload.php\",\"successmsg\":\"已提交\","
                + "\"errorssmsg\":\"提交失败\",\"Type\":\"0\",\"class\":[{\"Title\":\"建议\",\"ID\":\"33\",\"PID\":\"9\",\"AID\":\"1\"}]}}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        CommonMixedUploadActivity activity = Robolectric.buildActivity(CommonMixedUploadActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.common_mixed_upload_title)).setText("街角花开");
        activity.onItemClick(activity.findViewById(R.id.common_mixed_upload_recyclerView), -1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_list)).performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(NewsPublishActivityTest.picture());
        shadowOf(activity).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));

        int before = StubServer.state().forms.size();
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the post", () -> StubServer.state().forms.size() > before);
        JsonObject form = StubServer.state().forms.get(java.util.Collections.max(StubServer.state().forms.keySet()));
        assertEquals("街角花开", form.get("f_MainTitle").getAsString());
        assertEquals("0", form.get("col2").getAsString());
        int fileId = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsInt();
        assertNotNull(StubServer.state().uploads.get(fileId));
    }
}
