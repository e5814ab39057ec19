package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.ShadowCheckCode;
import stubserver.StubServer;

/**
 * The G2 mixed post, behind the device check: its pictures (then its video) go to the fileAction,
 * the form to the contAction; the edit loads the post and its files and saves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCheckCode.class)
public class AddMixedActivityTest {

    @Before
    public void setUp() {
        AddSTActivityTest.signedIn();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void aPostWithAPictureIsPublishedThenEdited() throws Exception {
        AddMixedActivity add = Robolectric.buildActivity(AddMixedActivity.class,
                AddCommonActivityTest.page(AddMixedActivity.class, 0, "create", 0)).setup().get();
        ((TextView) add.findViewById(R.id.activity_add_title)).setText("雨后彩虹");
        File file = AddSTActivityTest.pickPicture(add, R.id.activity_add_recyclerView, R.id.grid_image_adapter_item_thumb, 1);
        int id = AddCommonActivityTest.nextId();
        JsonObject form = AddCommonActivityTest.publish(add, id);
        assertEquals("雨后彩虹", form.get("f_MainTitle").getAsString());
        assertEquals("0", form.get("col2").getAsString());
        String fileId = form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsString();
        assertArrayEquals(Files.readAllBytes(file.toPath()), StubServer.state().uploads.get(Integer.parseInt(fileId)).bytes);

        EditMixedActivity edit = Robolectric.buildActivity(EditMixedActivity.class,
                AddCommonActivityTest.page(EditMixedActivity.class, 0, "modify", id)).setup().get();
        TextView title = edit.findViewById(R.id.activity_add_title);
        List<?> images = ReflectionHelpers.getField(edit, "imageList");
        RoboSupport.waitFor("the stored post", () -> "雨后彩虹".equals(title.getText().toString()) && images.size() == 1);
        ((TextView) edit.findViewById(R.id.activity_add_content)).setText("彩虹挂在桥上");
        form = AddCommonActivityTest.publish(edit, id);
        assertEquals("彩虹挂在桥上", form.get("f_HtmlCont").getAsString());
        assertEquals(fileId, form.getAsJsonArray("bigfiles").get(0).getAsJsonObject().get("ID").getAsString());
    }

    @Test
    public void anEmptyTitleIsRefusedAndNothingIsSent() {
        AddMixedActivity add = Robolectric.buildActivity(AddMixedActivity.class,
                AddCommonActivityTest.page(AddMixedActivity.class, 0, "create", 0)).setup().get();
        int before = StubServer.state().forms.size();
        RoboSupport.click(add, add.findViewById(R.id.common_toolbar_right));
        assertEquals("请输入" + ((TextView) add.findViewById(R.id.activity_add_title)).getHint(), ShadowToast.getTextOfLatestToast());
        RoboSupport.idle();
        assertEquals(before, StubServer.state().forms.size());
    }
}
