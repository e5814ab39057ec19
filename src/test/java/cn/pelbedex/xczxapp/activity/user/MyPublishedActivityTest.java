/*
 * Starts MyPublishedActivity with a page url, title and activityType, then calls its WebView's
 * Blink interface as the page's script would. A detail request must start WebPageActivity with a
 * decoded title and the page url. An edit request must start NewsPublishedEditActivity with the
 * document id and type. Finally an OK result from the edit screen must load the page again. No
 * stub server is started; the test reads only what the shadow WebView and shadow activity record.
 */
package cn.pelbedex.xczxapp.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.publish.NewsPublishedEditActivity;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;

/** "我的发布", as the G1 drawer's list opens it: the user's page, whose script opens details and the edit screens. */
@RunWith(RobolectricTestRunner.class)
public class MyPublishedActivityTest {

    private static final String PAGE = "http://app.citynews.example/html/shouye/110029/myDoc.html?sign=s1";

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    @Test
    public void showsThePageOpensWhatItsScriptAsksAndReloadsAfterAnEdit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPublishedActivity.class)
                .putExtra("url", PAGE).putExtra("title", "我的发布").putExtra("activityType", 0);
        MyPublishedActivity activity = Robolectric.buildActivity(MyPublishedActivity.class, intent).setup().get();
        WebView view = activity.findViewById(R.id.activity_my_published_wb);
        ShadowWebView web = shadowOf(view);
        // The check allows extra text after PAGE in the loaded url.
        assertTrue(web.getLastLoadedUrl().startsWith(PAGE));
        JavaScriptObject blink = (JavaScriptObject) web.getJavascriptInterface("Blink");
        ShadowActivity screen = shadowOf(activity);

        // The title travels Base64-encoded in the script's message, and the started intent must
        // carry it decoded back to plain text.
        String title = Base64.encodeToString("详情".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        blink.openPage("{\"name\":\"detail\",\"data\":{\"pageTitle\":\"" + title
                + "\",\"pageUrl\":\"https://app.newsportal.example/html/doc/1.html\",\"noShareFlag\":0}}");
        Intent detail = screen.getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("详情", detail.getStringExtra("title"));
        assertEquals("https://app.newsportal.example/html/doc/1.html", detail.getStringExtra("url"));

        blink.openPage("{\"name\":\"edit\",\"data\":{\"sourceFlag\":\"xw\",\"id\":\"31\",\"type\":12}}");
        Intent edit = screen.getNextStartedActivity();
        assertEquals(NewsPublishedEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("31", edit.getStringExtra("documentNewsId"));
        assertEquals(12, edit.getIntExtra("type", 0));

        // Blanking the view first means the final check can only pass if the edit screen's
        // RESULT_OK reloaded the page; otherwise the first load would still be the recorded one.
        view.loadUrl("about:blank");
        screen.receiveResult(edit, Activity.RESULT_OK, new Intent());
        assertTrue(web.getLastLoadedUrl().startsWith(PAGE));
    }
}
