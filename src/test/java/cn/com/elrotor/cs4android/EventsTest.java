/*
 * Drives the events and group-buy screens under Robolectric against the stub server, checking what
 * lists, details and sign-up forms show and which forms reach the server. A test reaches its
 * screen through tab, which runs the app from the splash screen to the main tabs and taps a home
 * tile, and, where a login is needed, through logInAsNewUser, which uses the app's own api. The
 * list helpers adapter, rows, titles and row read a list by waiting for its loaded adapter and
 * building each of its rows afresh. A server failure is set by name just around one step, and
 * lastForm reads back the last form posted to an endpoint.
 */
package cn.com.elrotor.cs4android;

import static cn.com.elrotor.cs4android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.cs.parsers.VocUserParser;
import cn.com.elrotor.cs.types.VocUser;
import cn.com.elrotor.cs.widget.CListViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Events and group-buys: the two tabs, the detail, signing up, joining, cancelling, the grids. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Pattern for the detail's time texts, four-digit year then month, day, hour and minute; the
     * event time is two of these joined by the word for "to".
     */
    private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";
    /**
     * Titles of the event list in the order the latest tab shows them; the grid test expects the
     * same order.
     */
    private static final List<String> EVENTS = List.of("读书会：城南旧事", "周末登岳麓山", "女生摄影沙龙", "湘江边烧烤聚会");
    private static final List<String> GROUP_BUYS = List.of("赣南脐橙团购", "湘西腊肉团购", "土蜂蜜团购");
    /**
     * Set afresh before each test, so failures set and forms recorded by one test are read through
     * this test's handle.
     */
    private StubServer server;
    private MainApplication app;

    @Before
    public void start() {
        server = Screens.server();
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * One tab instance is walked through its four sub-tabs; each sub-tab has its own list view id,
     * so each is read separately.
     */
    @Test
    public void eventsTabListsLatestHotOpenedAndSearched() {
        TabHuodongActivity tab = tab(R.id.ItemHuoDong);
        AbsListView latest = tab.findViewById(R.id.AllHuodong_listview);
        // Rows of the latest list are read by their event-title view, while the opened and
        // searched lists below are read by the topic-title view.
        assertEquals(EVENTS, titles(latest));
        Screens.click(tab, R.id.tab_huodong_btn_hot);
        assertEquals("湘江边烧烤聚会", titles(tab.findViewById(R.id.HotHuodong_listview)).get(0));
        row(latest, "周末登岳麓山").performClick();
        // Tapping the row starts the detail, and the started screen's extra carries the topic id,
        // 201 for this event.
        assertEquals(201, Screens.next(tab).getIntent().getIntExtra("intent_extra_tid", 0));
        Screens.click(tab, R.id.tab_huodong_btn_jin);
        assertEquals(List.of("周末登岳麓山"), titles(tab.findViewById(R.id.JinHuodong_listview)));
        // The keyword box is filled before the search button is tapped, so the search request
        // carries the keyword.
        Screens.click(tab, R.id.tab_huodong_btn_sch);
        set(tab, R.id.huodong_txt_keywords, "岳麓");
        Screens.click(tab, R.id.huodong_btn_Search);
        assertEquals(List.of("周末登岳麓山"), titles(tab.findViewById(R.id.SchHuodong_listview), R.id.list_item_topic_title));
    }

    /**
     * Two favourites are added through the api before the tab opens: 302 is a group buy and 201 is
     * an event, and only the group buy's title is expected in the favourites list.
     */
    @Test
    public void groupBuyTabListsLatestHotFavouritesAndSearched() throws Exception {
        logInAsNewUser();
        app.getApi().addFavoriteThread("302", app);
        app.getApi().addFavoriteThread("201", app);
        TabTuangouActivity tab = tab(R.id.ItemTuanGou);
        // The search below for the shared suffix of all three group-buy titles is expected to
        // return the same three in the same order as the latest list.
        assertEquals(GROUP_BUYS, titles(tab.findViewById(R.id.AllTuangou_listview)));
        Screens.click(tab, R.id.tab_tuangou_btn_hot);
        assertEquals("湘西腊肉团购", titles(tab.findViewById(R.id.HotTuangou_listview)).get(0));
        Screens.click(tab, R.id.tab_tuangou_btn_fav);
        assertEquals(List.of("赣南脐橙团购"), titles(tab.findViewById(R.id.FavTuangou_listview), R.id.list_item_topic_title));
        Screens.click(tab, R.id.tab_tuangou_btn_sch);
        set(tab, R.id.tuangou_txt_keywords, "团购");
        Screens.click(tab, R.id.tuangou_btn_Search);
        assertEquals(GROUP_BUYS, titles(tab.findViewById(R.id.SchTuangou_listview), R.id.list_item_topic_title));
    }

    @Test
    public void latestListPagesOnAndRefreshesInPlace() {
        // A finger on the screen puts the window in touch mode, where the list starts at its pull header.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        TabHuodongActivity tab = tab(R.id.ItemHuoDong);
        AbsListView list = tab.findViewById(R.id.AllHuodong_listview);
        // The first loaded adapter is kept so the refresh below can be told apart by a different
        // adapter object.
        CListViewAdapter first = adapter(list);
        // The last adapter position is the "more" row; it is built directly here, and the same
        // view is clicked again after the failing tap.
        View more = first.getView(first.getCount() - 1, null, list);
        assertEquals("查看更多帖子...", text(more, R.id.list_item_getmore_title));
        // a "more" that fails says why and shows its row again
        server.failing("mobile_get_activities");
        try {
            Screens.lastRow((ListView) list).performClick();
            Screens.drain();
        } finally {
            server.failing();
        }
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        // After the failed load, the last row shown on screen must again be the "more" row, ready
        // to be tapped once more.
        assertEquals("查看更多帖子...", text(Screens.lastRow((ListView) list), R.id.list_item_getmore_title));
        more.performClick();
        Screens.drain();
        // The page after the first is asked from startpos 10, and the first adapter's count is
        // then expected to be 5.
        assertEquals("10", server.lastForm("mobile_get_activities").get("startpos"));
        assertEquals(5, first.getCount());
        Screens.pullToRefresh(list);
        // A refresh replaces the adapter, so waiting for a different adapter object means the
        // refreshed data has arrived; its request starts again from startpos 0.
        Screens.idleUntil(() -> adapter(list) != first);
        assertEquals("0", server.lastForm("mobile_get_activities").get("startpos"));
        assertEquals(5, adapter(list).getCount());

        // a refresh that fails ends with its header hidden and the shown rows safe to tap
        View progress = list.findViewById(R.id.pull_to_refresh_progress);
        server.failing("mobile_get_activities");
        try {
            Screens.pullToRefresh(list);
            assertEquals(View.VISIBLE, progress.getVisibility());
            Screens.drain();
        } finally {
            server.failing();
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        // A row is built and tapped after the failed refresh; the test expects no screen to be
        // started by it.
        adapter(list).getView(0, null, list).performClick();
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    @Test
    public void rowOpensTheDetailWhoseTopicButtonOpensThePost() {
        TabHuodongActivity tab = tab(R.id.ItemHuoDong);
        View row = row(tab.findViewById(R.id.AllHuodong_listview), "周末登岳麓山");
        // The row shows the sign-up count after a fixed label, which is cut off so the bare number
        // can be compared with the detail's count field.
        String count = text(row, R.id.list_item_huodong_signcount).substring("报名人数：".length());
        row.performClick();
        HuodongViewActivity detail = Screens.next(tab);
        // The detail fills its fields after an asynchronous load, so the test waits for the type
        // text before any field is read.
        Screens.idleUntil(() -> !text(detail, R.id.huodong_text_type).isEmpty());
        assertEquals("户外", text(detail, R.id.huodong_text_type));
        assertTrue(text(detail, R.id.huodong_text_time).matches(DATE + " 至 " + DATE));
        assertEquals("岳麓山东门", text(detail, R.id.huodong_text_address));
        assertEquals("不限", text(detail, R.id.huodong_text_sex));
        assertEquals(count, text(detail, R.id.huodong_text_count));
        assertTrue(text(detail, R.id.huodong_text_limit).matches(DATE));
        assertEquals("我要报名", text(detail, R.id.huodong_btn_join));
        // The topic button of the detail opens the post view for the same topic id, 201.
        Screens.click(detail, R.id.huodong_btn_detail);
        TopicViewActivity topic = Screens.next(detail);
        assertEquals(201, topic.getIntent().getIntExtra("intent_extra_tid", 0));
    }

    @Test
    public void signingUpShowsTheAskedFieldsAndTheDetailThenSaysJoined() throws Exception {
        // Joining needs a logged-in user; a new one per test keeps earlier sign-ups from making
        // the button read as already joined.
        logInAsNewUser();
        TabHuodongActivity tab = tab(R.id.ItemHuoDong);
        row(tab.findViewById(R.id.AllHuodong_listview), "女生摄影沙龙").performClick();
        HuodongViewActivity detail = Screens.next(tab);
        // The count is read before joining so that the rise by one after the sign-up can be
        // checked.
        int before = count(detail);
        assertEquals("女", text(detail, R.id.huodong_text_sex));
        Screens.click(detail, R.id.huodong_btn_join);
        HuodongJoinActivity join = Screens.next(detail);
        Screens.drain();
        // This event asks for an ID number, so its ID field frame must be visible; the ID sent is
        // read back as the form key userfield[idcard].
        assertEquals(View.VISIBLE, join.findViewById(R.id.huodong_edit_id_frame).getVisibility());
        set(join, R.id.huodong_edit_name, "李小花");
        set(join, R.id.huodong_edit_phone, "13800000001");
        set(join, R.id.huodong_edit_id, "430102199001010021");
        set(join, R.id.huodong_edit_comment, "带相机");
        Screens.click(join, R.id.join_btn_submit);
        // The join screen finishes itself on success, so waiting for isFinishing waits for the
        // server's answer.
        Screens.idleUntil(join::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("430102199001010021", server.lastForm("mobile_join_activity").get("userfield[idcard]"));
        // The detail refreshes in the background after the join; the button text and count are
        // waited for, not read at once.
        Screens.idleUntil(() -> "已报名".equals(text(detail, R.id.huodong_btn_join)));
        assertEquals(before + 1, count(detail));
    }

    @Test
    public void aDetailThatFailedToLoadSaysWhyAndItsJoinButtonDoesNothing() throws Exception {
        logInAsNewUser();
        // The detail's load fails for the whole opening, so the screen never gets its thread data;
        // the network toast shows that the failure was reported.
        server.failing("mobile_get_activity_thread");
        HuodongViewActivity detail;
        try {
            detail = Screens.open(new Intent(app, HuodongViewActivity.class).putExtra("intent_extra_tid", 201)
                    .putExtra("intent_extra_type", 1));
            Screens.idleUntil(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.failing();
        }
        Screens.click(detail, R.id.huodong_btn_join);
        // No screen is started by the join button after the failed load.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aSignUpMissingAnAskedFieldGetsTheServersMessage() throws Exception {
        logInAsNewUser();
        HuodongJoinActivity join = Screens.open(new Intent(app, HuodongJoinActivity.class).putExtra("intent_extra_tid", 201));
        // Event 201 does not ask for an ID, so the wait is for the ID frame to become gone, which
        // also means the asked fields have loaded.
        Screens.idleUntil(() -> join.findViewById(R.id.huodong_edit_id_frame).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, join.findViewById(R.id.huodong_edit_name_frame).getVisibility());
        assertEquals(View.VISIBLE, join.findViewById(R.id.huodong_edit_phone_frame).getVisibility());
        set(join, R.id.huodong_edit_name, "王五");
        // The phone is left empty; the toast checked below comes from the server, and the screen
        // stays open.
        Screens.click(join, R.id.join_btn_submit);
        Screens.idleUntil(() -> "请填写手机号码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(join.isFinishing());
    }

    @Test
    public void joiningAGroupBuyTakesItemsFromTheAddDialog() throws Exception {
        logInAsNewUser();
        TabTuangouActivity tab = tab(R.id.ItemTuanGou);
        row(tab.findViewById(R.id.AllTuangou_listview), "湘西腊肉团购").performClick();
        HuodongViewActivity detail = Screens.next(tab);
        int before = count(detail);
        Screens.click(detail, R.id.huodong_btn_join);
        TuanGuoJoinActivity join = Screens.next(detail);
        Screens.drain();
        assertEquals(View.VISIBLE, join.findViewById(R.id.tuangou_edit_qq_frame).getVisibility());
        set(join, R.id.tuangou_edit_name, "张三");
        set(join, R.id.tuangou_edit_phone, "13800000002");
        set(join, R.id.tuangou_edit_qq, "10001");
        // Items can be added from two openers, the item header and the add button; one of each is
        // used here.
        addItem(join, R.id.tuangou_items, "腊肉", "2");
        addItem(join, R.id.tuangou_add_item, "香肠", "3");
        LinearLayout items = join.findViewById(R.id.tuangou_itemslist_view);
        // The header shows the item count in brackets: 2 after both adds, 1 after deleting the
        // first row.
        assertEquals("团品信息：(2)", text(join, R.id.tuangou_items));
        items.getChildAt(0).findViewById(R.id.list_item_tuangouitem_delete).performClick();
        assertEquals(1, items.getChildCount());
        assertEquals("团品信息：(1)", text(join, R.id.tuangou_items));
        assertEquals("香肠 x 3", text(items.getChildAt(0), R.id.list_item_tuangouitem_title));
        Screens.click(join, R.id.join_btn_submit);
        Screens.idleUntil(join::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> form = server.lastForm("mobile_join_tuangou");
        // Only the remaining item is posted, at index 0, and no index 1 key exists, so a deleted
        // item leaves no gap or stale entry in the form.
        assertEquals(List.of("香肠", "3"), List.of(form.get("goodsadd[type][0]"), form.get("goodsadd[num][0]")));
        assertFalse(form.containsKey("goodsadd[type][1]"));
        // For a group buy the button turns to the cancel label after joining rather than the
        // joined label used for events.
        Screens.idleUntil(() -> "取消报名".equals(text(detail, R.id.huodong_btn_join)));
        assertEquals(before + 1, count(detail));
    }

    @Test
    public void aGroupBuyWithNoItemSaysSoAndASixthItemIsRefused() {
        // No login here; the checks are about what the screen refuses before anything is sent.
        TuanGuoJoinActivity join = Screens.open(new Intent(app, TuanGuoJoinActivity.class).putExtra("intent_extra_tid", 302));
        Screens.drain();
        // The last recorded form is kept as an object, so assertSame below shows that submitting
        // with no items posted nothing new.
        Map<String, String> sent = server.lastForm("mobile_join_tuangou");
        Screens.click(join, R.id.join_btn_submit);
        assertEquals("请添加团品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Screens.drain();
        assertSame(sent, server.lastForm("mobile_join_tuangou"));
        // Six adds are tried; the list is expected to hold five rows and the latest dialog to be
        // the add dialog, so the sixth is refused.
        for (int i = 1; i <= 6; i++)
            addItem(join, R.id.tuangou_add_item, "脐橙" + i, "1");
        assertEquals("添加团品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(5, ((LinearLayout) join.findViewById(R.id.tuangou_itemslist_view)).getChildCount());
    }

    @Test
    public void cancellingASignUpFromTheDetailReloadsIt() throws Exception {
        logInAsNewUser();
        TabHuodongActivity tab = tab(R.id.ItemHuoDong);
        // Waits for the latest list to load before the sign-up is made directly through the api
        // with a name and a mobile number.
        adapter(tab.findViewById(R.id.AllHuodong_listview));
        app.getApi().joinActivity(201, List.<NameValuePair>of(new BasicNameValuePair("userfield[realname]", "赵六"),
                new BasicNameValuePair("userfield[mobile]", "13800000003")), app);
        row(tab.findViewById(R.id.AllHuodong_listview), "周末登岳麓山").performClick();
        HuodongViewActivity detail = Screens.next(tab);
        int before = count(detail);
        assertEquals("取消报名", text(detail, R.id.huodong_btn_join));
        Screens.click(detail, R.id.huodong_btn_join);
        // One wait covers both effects of the cancel, the button returning to the sign-up label
        // and the count dropping by one, since the detail reloads after cancelling.
        Screens.idleUntil(() -> "我要报名".equals(text(detail, R.id.huodong_btn_join)) && count(detail) == before - 1);
        assertEquals("已取消报名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridScreensOpenFromAnExplicitIntentAndListItems() {
        TabHuodongGridActivity events = Screens.open(new Intent(app, TabHuodongGridActivity.class));
        AbsListView grid = events.findViewById(R.id.AllHuodong_gridView);
        assertEquals(EVENTS, titles(grid));
        // after a "more" that fails, the next one asks for the same page
        List<View> cells = rows(grid);
        server.failing("mobile_get_activities");
        try {
            cells.get(cells.size() - 1).performClick();
            Screens.drain();
        } finally {
            server.failing();
        }
        cells.get(cells.size() - 1).performClick();
        Screens.drain();
        // The retried request still asks from startpos 10, so the failed load did not move the
        // page on.
        assertEquals("10", server.lastForm("mobile_get_activities").get("startpos"));
        row(grid, "女生摄影沙龙").performClick();
        assertEquals(202, Screens.next(events).getIntent().getIntExtra("intent_extra_tid", 0));
        TabTuangouGridActivity groupBuys = Screens.open(new Intent(app, TabTuangouGridActivity.class));
        assertEquals(GROUP_BUYS, titles(groupBuys.findViewById(R.id.AllTuangou_gridview)));
    }

    /** From the app's start (a later run) to the main tabs, then the home tile that switches to a tab. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T tab(int tile) {
        // With the first-run flag false, the splash screen's next screen is the main tab screen,
        // which Screens.next returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstrun", false).commit();
        cs4android main = Screens.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        // The home tiles live in the tab activity registered as "index"; tapping a tile switches
        // the tab, so the current tab activity is read afterwards. T is chosen by the caller's
        // variable, and a mismatch fails with ClassCastException there.
        Activity index = main.getLocalActivityManager().getActivity("index");
        Screens.click(index, tile);
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    /** Registers a fresh user and logs in with the app's own calls, storing the keys as UserLoginActivity does. */
    private void logInAsNewUser() throws Exception {
        // The nanoTime suffix gives each call a name not registered before on the stub server, and
        // the email is built from the same name so it differs too.
        String name = "ev" + System.nanoTime();
        app.getApi().register(name, "pass1234", name + "@example.com", app);
        // The login reply is parsed into one VocUser, whose salt key and access token are stored
        // on the application so later api calls and screens act as this user.
        VocUser auth = (VocUser) app.getApi().login(name, "pass1234", 1, app).parseone(new VocUserParser());
        app.setSaltKey(auth.getSaltKey());
        app.setAccessToken(auth.getAccesstoken());
    }

    private static void addItem(Activity join, int opener, String type, String num) {
        // The opener shows the item dialog, which is then the latest alert dialog; its type and
        // number fields are filled before its positive button is pressed.
        Screens.click(join, opener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.tuangou_edit_type)).setText(type);
        ((TextView) dialog.findViewById(R.id.tuangou_edit_num)).setText(num);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button posted before the caller asserts on the item
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(Activity detail) {
        // The count field is empty until the detail has loaded, so the wait comes before parsing;
        // text that is not a number would make parseInt throw.
        Screens.idleUntil(() -> !text(detail, R.id.huodong_text_count).isEmpty());
        return Integer.parseInt(text(detail, R.id.huodong_text_count));
    }

    private static CListViewAdapter adapter(AbsListView list) {
        // A list with header views wraps its adapter, so the wrapped one is checked; the wait ends
        // once the loaded adapter has been set.
        Screens.idleUntil(() -> unwrap(list.getAdapter()) instanceof CListViewAdapter);
        return (CListViewAdapter) unwrap(list.getAdapter());
    }

    private static Adapter unwrap(Adapter a) {
        // A HeaderViewListAdapter is what ListView uses when it has headers, such as the
        // pull-to-refresh header; any other adapter is returned as is.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static List<View> rows(AbsListView list) {
        CListViewAdapter adapter = adapter(list);
        List<View> rows = new ArrayList<>();
        // Each row is built with a null convert view, so the views are new ones and not the rows
        // on screen; the count includes any "more" row the adapter holds.
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(adapter.getView(i, null, list));
        return rows;
    }

    private static List<String> titles(AbsListView list) {
        // Reads the event-title view, the title used by rows of the tabs' latest and hot lists and
        // the grids.
        return titles(list, R.id.list_item_huodong_title);
    }

    private static List<String> titles(AbsListView list, int title) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list))
            if (row.findViewById(title) != null && !text(row, title).isEmpty())
                titles.add(text(row, title));
        return titles;
    }

    private static View row(AbsListView list, String title) {
        // indexOf gives -1 for a title not in the list, so get throws and the test fails on the
        // missing row.
        return rows(list).get(titles(list).indexOf(title));
    }

    private static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
