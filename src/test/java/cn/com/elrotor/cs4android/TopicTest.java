/*
 * Drives the forum from the main screen's bbs tab through a board list into a topic. It reads a
 * long topic page by page, filters to the starter's posts, toggles full screen, replies and finds
 * the reply at the end, and posts new topics with a smiley and uploaded pictures, checking blank
 * fields and the five-picture limit. Topics are seeded straight through VocApi under two members,
 * each title carrying a nanoTime so rows from earlier tests never match. setUp mounts storage and
 * opens 全部版块 before each test, and login() must run before anything that posts through the
 * screens. Helpers read rows through the adapter, not the laid-out children, so rows off screen
 * still count.
 */
package cn.com.elrotor.cs4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.parsers.VocUserParser;
import cn.com.elrotor.cs.types.VocUser;
import cn.com.elrotor.cs.widget.SmilesFlipperView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 6: reading a topic, replying, and posting a new topic with a smiley and pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // NATIVE's BitmapFactory.decodeFile needs --add-opens java.base/java.io
public class TopicTest {

    /**
     * Shared by the helpers and set anew in setUp before each test.
     */
    private StubServer server;
    private MainApplication app;
    private TabBbsActivity bbs;

    /** Starts on the main screen's 论坛 tab, showing 全部版块. */
    @Before
    public void setUp() {
        server = Screens.server();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // A mounted card: the editor's upload file lives there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Announces the mount as a broadcast as well as setting the state, for parts of the app
        // that react to the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        cs4android main = Robolectric.buildActivity(cs4android.class).setup().get();
        // Selecting the tab starts its activity in the local activity manager, which the lookup
        // below then returns.
        main.getTabHost().setCurrentTabByTag("bbs");
        bbs = (TabBbsActivity) main.getLocalActivityManager().getActivity("bbs");
        // Shows the full board list, where openBoard looks for 站务公告.
        Screens.click(bbs, R.id.tab_bbs_btn_allforum);
    }

    @Test
    public void readTopic() throws Exception {
        String title = longTopic();
        ForumTopicListActivity board = openBoard();
        TopicViewActivity topic = openTopic(board, title).get();
        ListView list = topic.findViewById(R.id.LouItems_listview);
        assertEquals(title, text(topic.findViewById(R.id.list_item_louheader_title)));
        List<String> posts = texts(list, R.id.list_item_lou_content);
        // The first page holds 20 of the 22 posts longTopic made, and the footer offers more.
        assertEquals(20, posts.size());
        assertEquals("一楼", posts.get(0));
        assertEquals("1楼", texts(list, R.id.list_item_lou_index).get(0));
        assertEquals("查看更多回复...", footerText(list));

        // The next page appends the last two posts, 22 in all, after which the footer says none
        // are left.
        footer(list).performClick();
        Screens.idleUntil(() -> texts(list, R.id.list_item_lou_content).size() == 22);
        assertEquals("21楼回复", texts(list, R.id.list_item_lou_content).get(21));
        assertEquals("没有更多回复了", footerText(list));

        Screens.click(topic, R.id.topic_btn_lz);
        // The starter-only filter leaves 11 posts, the first post plus the ten even-numbered
        // replies, and none by the other member.
        Screens.idleUntil(() -> texts(list, R.id.list_item_lou_nickname).size() == 11);
        assertFalse(texts(list, R.id.list_item_lou_nickname).contains("huahua88"));
        Screens.click(topic, R.id.topic_btn_all);
        Screens.idleUntil(() -> texts(list, R.id.list_item_lou_nickname).contains("huahua88"));

        View tips = topic.findViewById(R.id.tips_banner), sec = topic.findViewById(R.id.sec_banner);
        // Full screen hides both banners; a second click shows them again.
        Screens.click(topic, R.id.base_thread_view_fullScreen);
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(View.GONE, sec.getVisibility());
        Screens.click(topic, R.id.base_thread_view_fullScreen);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.VISIBLE, sec.getVisibility());

        Screens.click(topic, R.id.toolbar_back);
        assertTrue(topic.isFinishing());

        app.setPreference("fullscreen", "yes"); // as the settings screen's 自动全屏 stores it
        // With the stored preference a newly opened topic starts already in full screen.
        TopicViewActivity again = openTopic(board, title).get();
        assertEquals(View.GONE, again.findViewById(R.id.tips_banner).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.sec_banner).getVisibility());
    }

    @Test
    public void replyShowsAtTheBottom() throws Exception {
        login();
        String title = longTopic();
        ActivityController<TopicViewActivity> topic = openTopic(openBoard(), title);
        Screens.click(topic.get(), R.id.toolbar_reply);
        TopicPostEditActivity editor = Screens.next(topic.get());
        // Pausing now and resuming after the post follows the real lifecycle; the test expects the
        // resume to reload the posts.
        topic.pause();
        assertEquals("回复帖子", text(editor.findViewById(R.id.topic_text_Title)));
        // A reply has no title field.
        assertEquals(View.GONE, editor.findViewById(R.id.topic_content_title).getVisibility());

        String reply = "回复" + System.nanoTime();
        type(editor, R.id.topic_content_text, reply);
        Screens.click(editor, R.id.toolbar_submit);
        Screens.idleUntil(editor::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        topic.resume();
        ListView list = topic.get().findViewById(R.id.LouItems_listview);
        // All 23 posts must be loaded with nothing left to fetch before the reply at index 22 is
        // checked.
        Screens.idleUntil(() -> texts(list, R.id.list_item_lou_content).size() == 23
                && footerText(list).equals("没有更多回复了"));
        assertEquals(reply, texts(list, R.id.list_item_lou_content).get(22));
        assertEquals("tester01", texts(list, R.id.list_item_lou_nickname).get(22));
        // A selected position of the header count plus 22 means the list scrolled to the new
        // reply.
        assertEquals(list.getHeaderViewsCount() + 22, list.getSelectedItemPosition()); // scrolled to it
    }

    @Test
    public void newTopicWithSmileyAndPicture() throws Exception {
        login();
        TopicPostEditActivity editor = newTopicEditor(openBoard());
        assertEquals("发帖@站务公告", text(editor.findViewById(R.id.topic_text_Title)));
        String title = "新帖" + System.nanoTime();
        type(editor, R.id.topic_content_title, title);
        type(editor, R.id.topic_content_text, "看图");

        Screens.click(editor, R.id.btns_banner_smile);
        SmilesFlipperView smiles = editor.findViewById(R.id.bottom_smiles_FlipperView);
        assertEquals(View.VISIBLE, smiles.getVisibility());
        // Flinging over smiley 81 turns the flipper to its second page, index 1, where smiley 95
        // can be clicked and is inserted as {:4_95:}.
        fling(smiley(smiles, 81));
        assertEquals(1, smiles.mDatePageIndex);
        smiley(smiles, 95).performClick();
        assertEquals("看图{:4_95:}", text(editor.findViewById(R.id.topic_content_text)));

        addPicture(editor, picture());
        LinearLayout strip = editor.findViewById(R.id.bottom_imagelist_view);
        assertEquals(1, strip.getChildCount());
        // Each strip child carries its uploaded picture's URL as its tag; opening it fetches what
        // the stub stored.
        String url = (String) strip.getChildAt(0).getTag();
        try (InputStream in = new URL(url).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in); // the stub keeps the photodata part
            assertEquals(850, uploaded.getWidth()); // 1700 x 1000 resampled by 2
        }

        Screens.click(editor, R.id.toolbar_submit);
        Screens.idleUntil(editor::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The posted content is the body, then one CRLF-led [img] tag per uploaded picture.
        assertEquals("看图{:4_95:}\r\n[img]" + url + "[/img]", server.lastForm("mobile_post_thread").get("content"));

        TopicViewActivity topic = openTopic(openBoard(), title).get();
        // Post 0 is the first post; its body is rendered from HTML, so the picture becomes an
        // ImageSpan whose source is the upload URL.
        TextView body = lou(topic.findViewById(R.id.LouItems_listview), 0).findViewById(R.id.list_item_lou_content);
        assertTrue(text(body).startsWith("看图{:4_95:}"));
        Spanned html = (Spanned) body.getText();
        assertEquals(url, html.getSpans(0, html.length(), ImageSpan.class)[0].getSource());
    }

    @Test
    public void blankTitleOrBodyIsRefused() throws Exception {
        login();
        TopicPostEditActivity editor = newTopicEditor(openBoard());
        // Kept so identity can show below that no new post form reached the server.
        Map<String, String> lastPost = server.lastForm("mobile_post_thread");
        EditText title = editor.findViewById(R.id.topic_content_title), text = editor.findViewById(R.id.topic_content_text);
        // A title or body of only spaces and newlines counts as blank.
        title.setText("   ");
        text.setText("正文");
        Screens.click(editor, R.id.toolbar_submit);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        title.setText("标题");
        text.setText(" \n ");
        Screens.click(editor, R.id.toolbar_submit);
        assertEquals("请输入正文", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // assertSame rather than assertEquals: the server still holds the very same map as before,
        // so neither click posted.
        assertSame(lastPost, server.lastForm("mobile_post_thread"));
    }

    @Test
    public void sixthPictureIsRefusedAndNotPosted() throws Exception {
        login();
        TopicPostEditActivity editor = newTopicEditor(openBoard());
        File picture = picture();
        for (int i = 0; i < 6; i++)
            addPicture(editor, picture);
        LinearLayout strip = editor.findViewById(R.id.bottom_imagelist_view);
        // Six adds leave five pictures in the strip, and the sixth brings up a dialog naming the
        // five-picture limit.
        assertEquals(5, strip.getChildCount());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("最多支持5张图片"));

        type(editor, R.id.topic_content_title, "六张图" + System.nanoTime());
        type(editor, R.id.topic_content_text, "图");
        Screens.click(editor, R.id.toolbar_submit);
        Screens.idleUntil(editor::isFinishing);
        StringBuilder expected = new StringBuilder("图");
        for (int i = 0; i < 5; i++)
            expected.append("\r\n[img]").append(strip.getChildAt(i).getTag()).append("[/img]");
        // Only the five pictures in the strip, in strip order, reach the post.
        assertEquals(expected.toString(), server.lastForm("mobile_post_thread").get("content"));
    }

    // ---- helpers ----

    private void login() throws Exception {
        // as UserLoginActivity stores a login
        VocUser u = (VocUser) app.getApi().login("tester01", "test1234", 1, app).parseone(new VocUserParser());
        // Stores the session first so the following getUserinfo call is made as the logged-in
        // member.
        app.setSaltKey(u.getSaltKey());
        app.setAccessToken(u.getAccesstoken());
        VocUser user = app.getApi().getUserinfo(app);
        app.getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("uid", user.getmUid()).commit();
        app.setUsername(user.getName());
    }

    private VocApi member(String name, String password) throws Exception {
        // A separate VocApi with its own session, so seeding posts as two members leaves the
        // application's login alone.
        VocApi api = new VocApi();
        VocUser u = (VocUser) api.login(name, password, 1, app).parseone(new VocUserParser());
        api.setAccessToken(u.getAccesstoken(), u.getSaltKey());
        return api;
    }

    /** A topic by tester01 in 站务公告 with 21 replies, every other one by huahua88: 22 posts, 11 the starter's. */
    private String longTopic() throws Exception {
        String title = "长帖" + System.nanoTime();
        VocApi starter = member("tester01", "test1234"), other = member("huahua88", "hua12345");
        // postThread's data is the new topic's id as text, parsed here so the replies can target
        // it.
        int tid = Integer.parseInt(starter.postThread(41, title, "一楼", app).getData());
        for (int i = 1; i <= 21; i++)
            (i % 2 == 0 ? starter : other).postComment(tid, "", null, i + "楼回复", app);
        return title;
    }

    /** Opens the board 站务公告 from 全部版块. */
    private ForumTopicListActivity openBoard() {
        row(bbs.findViewById(R.id.AllForum_listview), R.id.list_item_forum_title, "站务公告").performClick();
        return Screens.next(bbs);
    }

    private ActivityController<TopicViewActivity> openTopic(ForumTopicListActivity board, String title) {
        row(board.findViewById(R.id.AllTopicList_listview), R.id.list_item_topic_title, title).performClick();
        Intent[] sent = new Intent[1];
        Screens.idleUntil(() -> (sent[0] = shadowOf(board).getNextStartedActivity()) != null);
        // Built from the Intent the board sent and returned as a controller so a test can pause
        // and resume it.
        ActivityController<TopicViewActivity> topic = Robolectric.buildActivity(TopicViewActivity.class, sent[0]).setup();
        // Returns only once the first posts have loaded.
        Screens.idleUntil(() -> texts(topic.get().findViewById(R.id.LouItems_listview), R.id.list_item_lou_content).size() > 0);
        return topic;
    }

    private TopicPostEditActivity newTopicEditor(ForumTopicListActivity board) {
        Screens.click(board, R.id.toolbar_post);
        return Screens.next(board);
    }

    /** Picks the picture in the 添加图片 dialog's 从本机上传 and waits for its upload. */
    private void addPicture(TopicPostEditActivity editor, File picture) {
        Screens.click(editor, R.id.btns_banner_camera);
        // Item 1 of the 添加图片 dialog is 从本机上传, which asks for a picture with ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the gallery request with the file's URI, as a picker would.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        View submit = editor.findViewById(R.id.toolbar_submit);
        // Submit stays disabled while the upload runs; waiting for it to come back on waits for
        // the upload to end.
        assertFalse(submit.isEnabled());
        Screens.idleUntil(submit::isEnabled);
    }

    /** A real 1700 x 1000 PNG in a temp file, as a gallery holds it. */
    private static File picture() throws Exception {
        File file = File.createTempFile("gallery", ".png");
        file.deleteOnExit();
        // A new BufferedImage is all black; only its 1700 x 1000 size matters, for the resampling
        // check.
        ImageIO.write(new BufferedImage(1700, 1000, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Searches the view tree depth first for the view tagged with the smiley code as an Integer;
     * null when no view has it.
     */
    private static View smiley(View view, int code) {
        if (Integer.valueOf(code).equals(view.getTag()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = smiley(((ViewGroup) view).getChildAt(i), code);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A quick swipe to the left over the view. */
    private static void fling(View view) {
        long t = SystemClock.uptimeMillis();
        // A 300-pixel leftward move over 20 ms, in two steps of 150 pixels each 10 ms apart.
        float[] xs = { 400, 250, 100 };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 20, 0));
    }

    /** A post's row (the list's header and footer left out). */
    private static View lou(ListView list, int i) {
        // The list's adapter is a HeaderViewListAdapter; its wrapped adapter gives post i without
        // counting the header.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /** The posts' texts in view id. */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Each row is built fresh from the adapter, so posts not laid out on screen are included.
        for (int i = 0; i < ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount(); i++)
            out.add(text(lou(list, i).findViewById(id)));
        return out;
    }

    private static View footer(ListView list) {
        ListAdapter a = list.getAdapter();
        // The last adapter position is the footer, after every post.
        return a.getView(a.getCount() - 1, null, list);
    }

    private static String footerText(ListView list) {
        return text(footer(list).findViewById(R.id.list_item_loufooter_title));
    }

    private static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the row whose view id shows text. */
    private static View row(ListView list, int id, String text) {
        View[] found = new View[1];
        // Searches the adapter anew on each poll, since the list may fill only after a background
        // load; found keeps the match to return.
        Screens.idleUntil(() -> {
            ListAdapter a = list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View v = a.getView(i, null, list);
                TextView t = v.findViewById(id);
                if (t != null && text.equals(t.getText().toString()))
                    return (found[0] = v) != null;
            }
            return false;
        });
        return found[0];
    }
}
