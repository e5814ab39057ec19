package cn.pelbedex.xczxapp.activity.publish;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import stubserver.StubServer;

/** Editing a stored appeal, opened as the my-published page's edit (sourceFlag wz) opens it, with ids P_A_C_ID. */
@RunWith(RobolectricTestRunner.class)
public class WzPublishedEditActivityTest {

    @Before
    public void setUp() throws Exception {
        NewsPublishActivityTest.signedInWithConfig();
    }

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void theStoredAppealLoadsAndIsSaved() {
        JsonObject form = new JsonObject();
        String[][] fields = {{"f_MainTitle", "旧诉求"}, {"f_HtmlCont", "旧内容"}, {"f_TrueName", "张三"},
                {"f_Phone", "13800000000"}, {"f_Address", "中山路"}, {"f_Int1", "10002"}, {"P", "9"}, {"A", "1"}, {"C", "32"}};
        for (String[] f : fields) {
            form.addProperty(f[0], f[1]);
        }
        form.add("bigfiles", new JsonArray());
        int id = StubServer.state().addForm(form);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WzPublishedEditActivity.class)
                .putExtra("ids", "9_1_32_" + id).putExtra("type", 12);
        WzPublishedEditActivity activity = Robolectric.buildActivity(WzPublishedEditActivity.class, intent).setup().get();
        EditText title = activity.findViewById(R.id.activity_wz_published_title);
        RoboSupport.waitFor("the stored appeal", () -> "旧诉求".equals(title.getText().toString()));

        title.setText("新诉求");
        RoboSupport.click(activity, activity.findViewById(R.id.toolbar_activity_right));
        RoboSupport.waitFor("the saved appeal", () -> "新诉求".equals(form.get("f_MainTitle").getAsString()));
        assertEquals("张三", form.get("f_TrueName").getAsString());
    }
}
