/*
 * Robolectric tests that drive WebDetailActivity through its web view's clients, its jsBridge and
 * the intents it starts. They cover the right toolbar button, extras that change the window and
 * the way back, the uploadFile bridge call for a document and for an album video, the page's own
 * file chooser, and the CARD mode dialog. Each test starts StubServer, marks first launch done and
 * initialises the SDKs before building the activity, and resets singletons afterwards so no state
 * carries into the next test. Uploads and likes are read back from StubServer.state() to check
 * what reached the server, and results that arrive later are polled with RoboSupport.waitFor.
 */
package cn.pelbedex.xczxapp.activity.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebChromeClient;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.RoboSupport;
import cn.pelbedex.xczxapp.activity.main.HomeActivity;
import cn.pelbedex.xczxapp.activity.publish.CommonPublishActivityTest;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.activity.video.TikTok2ActivityTest;
import cn.pelbedex.xczxapp.fragment.NewsListFragmentTest;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import stubserver.State;
import stubserver.StubServer;

/** The web detail screen's own jobs: its toolbar button, file picking and upload, and the CARD mode. */
@RunWith(RobolectricTestRunner.class)
public class WebDetailActivityTest {

    /**
     * Address every activity here is opened with; pageFinished reports this same address back to
     * the web view client.
     */
    private static final String PAGE = "https://app.newsapp.example/html/news/9101.html";

    @Before
    public void setUp() {
        // Runs before each test: the server must be up before the activity sends requests, the
        // first launch is marked as already done, and initSdks sets up the libraries the screen
        // calls into.
        StubServer.ensureStarted();
        PreferenceStore.getInstance().setFirstLaunch(false);
        App.getInstance().initSdks();
    }

    @After
    public void tearDown() {
        // Resets shared singleton state after each test, so preferences and settings from one case
        // do not reach the next.
        RoboSupport.resetSingletons();
    }

    /**
     * Adds the fixed url and title extras to the caller's intent, then runs the full Robolectric
     * lifecycle through setup() (create, start, resume, visible). Callers supply only the extras
     * their case needs.
     */
    private static WebDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(WebDetailActivity.class, intent.putExtra("url", PAGE).putExtra("title", "新闻"))
                .setup().get();
    }

    /**
     * Shadow of the platform WebView wrapped by activity.webView. It gives access to the
     * registered WebViewClient and WebChromeClient and to the last evaluated JavaScript.
     */
    private static ShadowWebView page(WebDetailActivity activity) {
        return Shadow.extract(activity.webView.getView());
    }

    /** What the web view reports when the page has loaded. */
    private static void pageFinished(WebDetailActivity activity) {
        // Calls onPageFinished on the registered client directly, because Robolectric's WebView
        // does not load pages by itself. The toolbar checks are made after this call.
        page(activity).getWebViewClient().onPageFinished((android.webkit.WebView) activity.webView.getView(), PAGE);
    }

    @Test
    public void toolbarButtonSharesThePageOrOpensTheSubPage() {
        // A plain page: once loaded, the right toolbar button is visible, and clicking it shows a
        // bottom sheet.
        WebDetailActivity activity = open(new Intent());
        pageFinished(activity);
        assertEquals(View.VISIBLE, activity.toolbarRight.getVisibility());
        RoboSupport.click(activity, activity.toolbarRight);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        // A page that names a sub-page while it loads gets a text link to it instead.
        WebDetailActivity list = open(new Intent());
        // The bridge call is made before pageFinished, as a page would send it while loading. The
        // pageTitle becomes the button's text, and noShareFlag 1 is expected to reach the sub-page
        // as the shareFlag extra.
        list.jsBridge.setNavigationRight("{\"pageTitle\":\"往期回顾\",\"url\":\"https://app.newsapp.example/html/list.html\","
                + "\"noShareFlag\":1}");
        pageFinished(list);
        assertEquals("往期回顾", list.toolbarRight.getText().toString());
        RoboSupport.click(list, list.toolbarRight);
        Intent sub = shadowOf(list).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("https://app.newsapp.example/html/list.html", sub.getStringExtra("url"));
        // The default of 0 in getIntExtra makes this check fail if the extra is missing.
        assertEquals(1, sub.getIntExtra("shareFlag", 0));
    }

    @Test
    public void extrasShapeTheScreen() {
        // From an ad: no swipe-back, and leaving goes to the home screen; screenshots blocked.
        WebDetailActivity ad = open(new Intent().putExtra("fromAdv", true).putExtra("screenshots", true));
        // The bitwise test checks only the FLAG_SECURE bit, whatever other window flags are set.
        assertTrue((ad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // An activity opened from an ad creates no swipe-back consumer.
        assertNull(ad.swipeConsumer);
        RoboSupport.click(ad, ad.toolbarLeft);
        // Leaving an ad page starts HomeActivity and finishes this screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());

        // A sign-in page (authorized) that fails to load closes with a message.
        WebDetailActivity signIn = open(new Intent().putExtra("authorized", true));
        // The error is raised with a request marked as the main frame and a GET with no headers,
        // as a failed page load would report it.
        android.webkit.WebView view = (android.webkit.WebView) signIn.webView.getView();
        page(signIn).getWebViewClient().onReceivedError(view, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(PAGE);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                // Host lookup failure, matching the net::ERR_NAME_NOT_RESOLVED description.
                return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // For an authorized page, a load error shows this toast and finishes the screen.
        assertEquals("登录失败，请重试~", ShadowToast.getTextOfLatestToast());
        assertTrue(signIn.isFinishing());
    }

    /** openPage uploadFile: pick a document of an allowed type, upload it, and hand the answer to the page. */
    @Test
    public void uploadFileSendsThePickedDocumentAndCallsThePageBack() throws Exception {
        // Flow under test: openPage shows a choice dialog, the document entry starts a picker, the
        // picked file is uploaded, and the page function named in the JSON is called with the
        // answer.
        WebDetailActivity activity = open(new Intent());
        // The JSON names the upload address, the page function to call back, and the allowed
        // extensions, pdf and txt.
        activity.jsBridge.openPage("{\"name\":\"uploadFile\",\"data\":{\"fileAction\":"
                + "\"https://upload.example/apc/server/appfileupload.php\",\"function\":\"onUploaded\",\"mimeTypes\":[\"pdf\",\"txt\"]}}");
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_list);
        // Position 1 of the dialog's list is the document entry. performItemClick receives the
        // view that the adapter builds for that position.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1); // 文档
        // The document entry starts an ACTION_GET_CONTENT picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A small UTF-8 .txt file in the cache directory, an allowed type, is returned as the
        // picker's data URI.
        File doc = new File(activity.getCacheDir(), "report.txt");
        Files.write(doc.toPath(), "区县报告".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));

        // The answer runs in the page as javascript:onUploaded('uploadFile','<json>'). The JSON is
        // what lies between this prefix and the last two characters, which are the closing quote
        // and parenthesis.
        String prefix = "javascript:onUploaded('uploadFile','";
        RoboSupport.waitFor("page callback", () -> String.valueOf(page(activity).getLastEvaluatedJavascript()).startsWith(prefix));
        String answer = page(activity).getLastEvaluatedJavascript();
        // The uploadileid field of data_back holds the server's id for the upload; it is used to
        // look up the stored bytes in StubServer's state.
        int id = new org.json.JSONObject(answer.substring(prefix.length(), answer.length() - 2))
                .getJSONObject("data_back").getInt("uploadileid");
        State.Upload stored = StubServer.state().uploads.get(id);
        // Decoding the stored bytes as UTF-8 must give back exactly the text written to the file.
        assertEquals("区县报告", new String(stored.bytes, StandardCharsets.UTF_8));
    }

    /** openPage uploadFile with no types: the album's 1920x1080 video is compressed to 1280x720, uploaded, and the page called back. */
    @Test
    public void uploadFileCompressesAnAlbumVideo() throws Exception {
        WebDetailActivity activity = open(new Intent());
        // A 1920x1080 clip, matching the width and height set on the LocalMedia below.
        File clip = RoboSupport.makeVideo(new File(activity.getCacheDir(), "clip.mp4"), 2, 1920, 1080);
        // The picker ignores an opening within 600 ms of its last one on its clock, which restarts with each test.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -60000L);
        // With no mimeTypes, the call opens the picture selector's activity instead.
        activity.jsBridge.openPage("{\"name\":\"uploadFile\",\"data\":{\"fileAction\":"
                + "\"https://upload.example/apc/server/appfileupload.php\",\"function\":\"onUploaded\"}}");
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The selector's answer is delivered by hand: a LocalMedia with path, real path, size and
        // a 2000 ms duration is passed to the result listener held in the selector config.
        LocalMedia video = LocalMedia.generateLocalMedia(clip.getPath(), "video/mp4");
        video.setRealPath(clip.getPath());
        video.setWidth(1920);
        video.setHeight(1080);
        video.setDuration(2000);
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(video);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);

        String prefix = "javascript:onUploaded('uploadFile','";
        RoboSupport.waitFor("page callback", () -> String.valueOf(page(activity).getLastEvaluatedJavascript()).startsWith(prefix));
        String answer = page(activity).getLastEvaluatedJavascript();
        int id = new org.json.JSONObject(answer.substring(prefix.length(), answer.length() - 2))
                .getJSONObject("data_back").getInt("uploadileid");
        // probeUpload describes the stored upload as comma-separated values that start with width
        // and height. A prefix of 1280,720, means the 1920x1080 source was scaled by 2/3 (1920×2/3
        // = 1280, 1080×2/3 = 720).
        String probe = CommonPublishActivityTest.probeUpload(id);
        // The probe text doubles as the failure message, so a mismatch shows what was stored.
        assertTrue(probe, probe.startsWith("1280,720,"));
    }

    /** What a page's file input asks the chooser for: one picture. */
    public static WebChromeClient.FileChooserParams imageChooser() {
        // Only getMode and getAcceptTypes carry values here: open one file, images only. The
        // remaining methods return false or null.
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    /** The page's own file input: the chosen file goes back to the page's callback. */
    @Test
    public void fileChooserResultGoesBackToThePage() {
        WebDetailActivity activity = open(new Intent());
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // chosen::set is the ValueCallback, so whatever Uri array the screen hands back ends up in
        // chosen.
        page(activity).getWebChromeClient().onShowFileChooser((android.webkit.WebView) activity.webView.getView(),
                chosen::set, imageChooser());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Request code the screen starts its chooser with.
        assertEquals(1000, chooser.requestCode);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // A single content URI, returned as the result intent's data, must come back to the page
        // as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, chosen.get());
    }

    /** The card reader on the cards of channel 112300, once both are listed. */
    private static WebDetailActivity openCards() {
        // Type CARD with a cardApi address makes the screen show its card dialog instead of a
        // plain page.
        WebDetailActivity activity = open(new Intent().putExtra("type", "CARD")
                .putExtra("cardApi", "https://api.portal.example/card/?ChannelId=112300"));
        // The dialog is created asynchronously, so the wait checks for null before checking
        // isShowing.
        RoboSupport.waitFor("card dialog", () -> activity.cardDialog != null && activity.cardDialog.isShowing());
        ViewPager2 pager = activity.cardDialog.getContentView().findViewById(R.id.dialog_card_viewpager);
        // The card list loads after the dialog appears; the two cards of that channel must be in
        // the pager's adapter before tests use it.
        RoboSupport.waitFor("cards", () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 2);
        return activity;
    }

    @Test
    public void cardModeListsTheCardsOfTheCardApi() {
        WebDetailActivity activity = openCards();
        View cards = activity.cardDialog.getContentView();
        ViewPager2 pager = cards.findViewById(R.id.dialog_card_viewpager);
        // The only child of a ViewPager2 is its internal RecyclerView, which gives access to each
        // card's view holder.
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        RoboSupport.waitFor("card laid out", () -> list.findViewHolderForAdapterPosition(0) != null);
        // The first card is an article: clicking it starts a screen with the article's url and the
        // blank extra set to true.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_card_item_layout).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://api.newsportal.example/ugc/uc/doc/view?id=9101", article.getStringExtra("url"));
        assertTrue(article.getBooleanExtra("blank", false));
        // The video card opens the video feed of its channel, which starts at that video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        RoboSupport.waitFor("video card laid out", () -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_card_item_layout).performClick();
        // The feed activity is built from the intent the video card started; its first item must
        // be that card's video.
        TikTok2Activity feed = Robolectric.buildActivity(TikTok2Activity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TikTok2ActivityTest.waitFor("the feed", () -> feed.items != null && !feed.items.isEmpty());
        assertEquals("https://media.example/ugc/media/v9102.mp4", feed.items.get(0).getDocumentNewsCiteTitle());

        // Liking needs a login: the login screen opens and the cards close.
        cards.findViewById(R.id.dialog_card_like).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.cardDialog.isShowing());
    }

    @Test
    public void aLikeOnACardIsStored() {
        // Signs a new user in before the cards open, so the like is sent to the server instead of
        // opening the login screen.
        String userId = NewsListFragmentTest.signInNewUser().userId;
        WebDetailActivity activity = openCards();
        View cards = activity.cardDialog.getContentView();
        ViewPager2 pager = cards.findViewById(R.id.dialog_card_viewpager);
        cards.findViewById(R.id.dialog_card_like).performClick();
        // The success toast marks the server's answer; after it, the stored likes must include
        // this user's like on document 9101.
        RoboSupport.waitFor("the like", () -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StubServer.state().likes.stream().anyMatch(like -> like.get("userid").getAsString().equals(userId)
                && like.get("DocId").getAsInt() == 9101));
    }
}
