/*
 * Tests, under Robolectric, sharing a forum topic's status through ShareAct and the PIN sign-in of
 * WebViewActivity that stores a token and then posts a synced status. Each test calls
 * Screens.server() first, opens a screen, clicks through it with Screens.click, and waits with
 * Screens.idleUntil for a toast before checking what StatusesAPI or the server recorded. The PIN
 * tests share three helpers, always used in the same order: pinPage opens the page, html fetches
 * what the sign-in site serves it, and pinFound hands that HTML to the page's script interface.
 */
package cn.com.elrotor.cs4android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.cs.utils.BaseSinaOAuth;

import com.weibo.sdk.android.api.StatusesAPI;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: share a topic to Weibo (SDK stand-in) and the OAuth1 PIN flow of WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {

    @Test
    public void sharesATopicFromItsScreen() {
        Screens.server();
        // The preference is committed synchronously before the SplashScreen is built, so the value
        // is already stored when that activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstrun", false).commit();
        cs4android main = Screens.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        main.getTabHost().setCurrentTabByTag("bbs");
        Activity bbs = main.getLocalActivityManager().getActivity("bbs");
        ListView hot = (ListView) bbs.findViewById(R.id.HotTopic_listview);
        // A one-element array lets the lambda below hand the found row out, since a lambda can
        // only capture effectively final locals.
        View[] row = new View[1];
        // Polls until the hot-topic list holds a row whose title is not empty.
        Screens.idleUntil(() -> (row[0] = firstTopicRow(hot)) != null);
        String title = ((TextView) row[0].findViewById(R.id.list_item_topic_title)).getText().toString();
        row[0].performClick();
        TopicViewActivity topic = Screens.next(bbs);
        // The tid defaults to 0 when the extra is absent; the URL check below would then fail.
        int tid = topic.getIntent().getIntExtra("intent_extra_tid", 0);

        Screens.click(topic, R.id.topic_btn_share);
        ShareAct share = Screens.next(topic);
        String token = topic.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(token);
        String status = ((EditText) share.findViewById(R.id.share_info)).getText().toString();
        assertTrue(status, status.startsWith(title.trim() + "http://bbs.forum-site.example/thread-" + tid + "-1-1.html"));

        Screens.click(share, R.id.btn);
        Screens.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StatusesAPI.posted().contains(status));

        Screens.click(share, R.id.share_back);
        // The back button must finish ShareAct.
        assertTrue(share.isFinishing());
    }

    /**
     * Builds a fresh view from the adapter for each position, rather than reading the ListView's
     * laid-out children, and returns the first one with a non-empty title. It returns null while
     * there is no adapter or no titled row.
     */
    private static View firstTopicRow(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) v.findViewById(R.id.list_item_topic_title);
            if (t != null && t.getText().length() > 0) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void sharingTheSameStatusAgainShowsTheError() {
        Screens.server();
        // what AuthDialogListener keeps after the SDK's sign-in, then the Intent it sends
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("token", "2.00repeat").putString("expires_in", "86400").commit();
        // System.nanoTime() makes the status unique, so the first post succeeds and only the
        // second is a repeat.
        String status = "重复分享" + System.nanoTime() + "http://bbs.forum-site.example/thread-103-1-1.html";
        // The extras take ShareAct straight to the share form, without going through a topic
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAct.class)
                .putExtra("status", status).putExtra("nophoto", false).putExtra("albumpath", "");
        ShareAct share = Screens.open(intent);

        Screens.click(share, R.id.btn);
        Screens.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        Screens.click(share, R.id.btn);
        Screens.idleUntil(() -> "Repeat conetnt".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one copy recorded shows the second click posted nothing; the screen also stays
        // open.
        assertEquals(1, Collections.frequency(StatusesAPI.posted(), status));
        assertFalse(share.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadIsReportedOnScreen() {
        Screens.server();
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("token", "2.00photo").putString("expires_in", "86400").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAct.class)
                .putExtra("status", "带图分享").putExtra("nophoto", true).putExtra("albumpath", "/no/such.jpg");
        ShareAct share = Screens.open(intent);

        Screens.click(share, R.id.btn);
        Screens.idleUntil(() -> "/no/such.jpg".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StatusesAPI.posted().contains("带图分享"));
    }

    @Test
    public void pinStepStoresTokenAndSyncPostsSignedStatus() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The unique subject keeps this run's status apart from any earlier ones.
        String subject = "同步微博" + System.nanoTime();
        WebViewActivity pinPage = pinPage(subject);
        WebView web = (WebView) pinPage.findViewById(R.id.getauth_from_sina_webview);
        // the page's script reaches only the annotated method, and only on the sign-in site
        assertNotNull(WebViewActivity.JavaScriptInterface.class.getMethod("getHTML", String.class)
                .getAnnotation(JavascriptInterface.class));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Authorize pages on the sign-in host stay in the WebView (false); any other URL is taken
        // out of it (true).
        assertFalse(client.shouldOverrideUrlLoading(web, "http://api.t.sina.com.cn/oauth/authorize?page=2"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://bbs.portal.example/"));

        pinFound(pinPage, html(pinPage));
        Screens.idleUntil(pinPage::isFinishing);
        assertNotNull(app.getSinaAccessToken());
        assertNotNull(app.getSinaAccessSecret());
        // The expected text has no padding, though pinPage wraps the subject in spaces, so the
        // subject must be trimmed before posting.
        assertTrue(Screens.server().weiboStatuses().contains(subject
                + "http://bbs.portal.example/forum.php?mod=viewthread&tid=104 更多精彩尽在 #示例社区# bbs.portal.example @示例社区官博"));
        // the token step's dialog and the posting step's dialog are both gone
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown.isShowing());
    }

    @Test
    public void aWrongPinOrAFailedPostLeavesThePageOpenAndSaysWhy() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        String subject = "未同步" + System.nanoTime();
        WebViewActivity pinPage = pinPage(subject);
        // Every six-digit run that ends a span becomes 000000, so the PIN the page reports no
        // longer matches the request token.
        pinFound(pinPage, html(pinPage).replaceAll("[0-9]{6}</span>", "000000</span>"));
        Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(app.getSinaAccessToken());
        assertFalse(pinPage.isFinishing());

        pinPage = pinPage(subject);
        // Makes the status update fail; the finally block resets it so later tests post normally.
        Screens.server().failing("/statuses/update.json");
        try {
            pinFound(pinPage, html(pinPage));
            Screens.idleUntil(() -> "unavailable".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Screens.server().failing();
        }
        assertFalse(pinPage.isFinishing());
        // Searches the list's printed form, so the subject is absent from every recorded status.
        assertFalse(Screens.server().weiboStatuses().toString().contains(subject));
    }

    /** The PIN page that the sign-in opens when a topic is synced without a stored token. */
    private static WebViewActivity pinPage(String subject) {
        Screens.server();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Clearing both the token and the secret makes the sync take the sign-in path.
        app.setSinaAccessToken(null);
        app.setSinaAccessSecret(null);
        // The spaces around the subject check that it is trimmed on the way to the status.
        Intent from = new Intent(app, WebViewActivity.class).putExtra("subject", " " + subject + " ")
                .putExtra("tid", 104);
        WebViewActivity starter = Robolectric.buildActivity(WebViewActivity.class, from).setup().get();
        try {
            new BaseSinaOAuth().syncSinaWeiBo(starter, app, "unused");
        } catch (Exception e) {
            // The checked exception becomes an AssertionError, so callers need not declare it.
            throw new AssertionError(e);
        }
        return Screens.next(starter);
    }

    /** The HTML that the sign-in site sends to the PIN page. */
    private static String html(WebViewActivity pinPage) throws Exception {
        String authUrl = shadowOf((WebView) pinPage.findViewById(R.id.getauth_from_sina_webview)).getLastLoadedUrl();
        // The last loaded URL must be the authorize page carrying an oauth_token.
        assertTrue(authUrl, authUrl.startsWith("http://api.t.sina.com.cn/oauth/authorize?oauth_token="));
        // try-with-resources closes the stream; readAllBytes needs Java 9 or later.
        try (InputStream in = new URL(authUrl).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** Robolectric runs no page script: hands the HTML to the interface on a thread, as the script's bridge does. */
    private static void pinFound(WebViewActivity pinPage, String html) throws Exception {
        WebView web = (WebView) pinPage.findViewById(R.id.getauth_from_sina_webview);
        WebViewActivity.JavaScriptInterface methods =
                (WebViewActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Methods");
        // getHTML runs off the main thread, as it would from the page's bridge; join waits only
        // for that call, so callers still idle for any work it posts.
        Thread bridge = new Thread(() -> methods.getHTML("<head>" + html + "</head>"));
        bridge.start();
        bridge.join();
    }
}
