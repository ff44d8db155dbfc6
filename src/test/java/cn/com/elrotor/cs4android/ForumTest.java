/*
 * Drives the forum screens under Robolectric against the stub server: the bbs tab's hot, board,
 * favourite, search and history lists, a board's topic lists, and the standalone forum, favourite,
 * history and hot-topic screens. Tests reach the tab screen through start, which walks from the
 * splash screen past the guide, then pick the bbs tab or the board tile. A list is read through
 * titles, which waits until the list has enough non-blank rows and returns the text each row
 * shows; row, more and tidOpened build on it. login and viewed set up a user and browse history
 * through the app's own api and database so the screens see them as if the user had acted.
 */
package cn.com.elrotor.cs4android;

import static cn.com.elrotor.cs4android.Screens.rows;
import static cn.com.elrotor.cs4android.Screens.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.parsers.VocUserParser;
import cn.com.elrotor.cs.sqlite.StoreDbAdapter;
import cn.com.elrotor.cs.types.VocCategory;
import cn.com.elrotor.cs.types.VocThreadList;
import cn.com.elrotor.cs.types.VocType;
import cn.com.elrotor.cs.types.VocUser;
import cn.com.elrotor.cs.utils.GuideActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The forum: the bbs tab, a board's topic lists, browse history and the forum screens. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /**
     * Text of the last row of a paged list, the row that loads the next page when tapped.
     */
    private static final String MORE = "查看更多帖子...";

    @Test
    public void bbsTabListsHotTopicsFromServer() {
        ListView hot = bbs().findViewById(R.id.HotTopic_listview);
        // 21 rows are waited for: the 20 topics of the first page and the more row at index 20.
        List<String> page = titles(hot, 21);
        assertEquals(MORE, page.get(20));
        assertTrue(page.contains("手机拍照技巧"));
    }

    @Test
    public void allBoardsOpenAGroupsChildBoardsInPlace() {
        TabBbsActivity bbs = bbs();
        Screens.click(bbs, R.id.tab_bbs_btn_allforum);
        ListView boards = bbs.findViewById(R.id.AllForum_listview);
        // The four rows are board groups; their child boards are loaded into a panel inside the
        // group row when it is opened.
        assertEquals(List.of("本地生活", "兴趣爱好", "活动团购", "站务公告"), titles(boards, 4));
        View group = boards.getChildAt(0);
        ViewGroup panel = group.findViewById(R.id.list_item_forum_child);
        // a group whose first load fails loads when it is opened again
        Screens.server().failing("mobile_get_categories");
        try {
            group.performClick();
            Screens.idleUntil(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Screens.server().failing();
        }
        // The second tap closes the group, leaving the panel gone, and the third opens it again;
        // this time the child boards load, in two panel rows.
        group.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        group.performClick();
        Screens.idleUntil(() -> panel.getChildCount() == 2);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView first = (TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        assertEquals("策在长沙", first.getText().toString());
        // Each panel row holds TextViews of boards side by side, so the second row's second view
        // is checked as well.
        assertEquals("长沙宝贝", ((TextView) ((ViewGroup) panel.getChildAt(1)).getChildAt(1)).getText().toString());
        first.performClick();
        ForumTopicListActivity board = Screens.next(bbs);
        assertEquals("策在长沙", text(board, R.id.forum_topiclist_text_Title));
        // The opened board shows the board's name as its title, and its back button is labelled
        // with the boards tab's name.
        assertEquals("板块", text(board, R.id.toolbar_back));
    }

    @Test
    public void favouriteTopicsNeedLogin() throws Exception {
        TabBbsActivity bbs = bbs();
        Screens.click(bbs, R.id.tab_bbs_btn_favtopic);
        // Without a login the favourites tab shows an alert asking to log in or register, and its
        // list stays hidden.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号未登陆，请登陆账号或免费注册！", shadowOf(alert).getMessage().toString());
        assertEquals(View.GONE, bbs.findViewById(R.id.FavTopic_listview).getVisibility());

        VocApi api = login();
        Screens.click(bbs, R.id.tab_bbs_btn_favtopic);
        List<String> expected = new ArrayList<>();
        // The expected titles come from the same api call the screen makes, so the test checks the
        // screen against the server rather than a fixed list.
        for (VocType t : api.getFavThreads(0, 0, 20, bbs))
            expected.add(((VocThreadList) t).getTitle());
        assertFalse(expected.isEmpty());
        assertEquals(expected, titles(bbs.findViewById(R.id.FavTopic_listview), expected.size()));
    }

    @Test
    public void topicSearchFindsAWordsTopics() {
        TabBbsActivity bbs = bbs();
        Screens.click(bbs, R.id.tab_bbs_btn_schtopic);
        ListView found = bbs.findViewById(R.id.SchTopicList_listview);
        search(bbs, R.id.bbs_txt_keywords, R.id.bbs_btn_Search, "臭豆腐");
        assertEquals(List.of("坡子街小吃推荐"), titles(found, 1));

        // The nanoTime suffix makes a word no topic can contain; titles with 0 waits only until an
        // adapter is set, and then returns whatever non-blank rows it has, expected to be none.
        search(bbs, R.id.bbs_txt_keywords, R.id.bbs_btn_Search, "无此词" + System.nanoTime());
        Screens.idleUntil(() -> "搜索结果为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(), titles(found, 0));
    }

    @Test
    public void homeTileListsABoardsTopicsInPages() {
        // Touch mode is set so the list starts at its pull header, as the events test does.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ForumTopicListActivity board = board27();
        assertEquals("策在长沙", text(board, R.id.forum_topiclist_text_Title));
        ListView all = board.findViewById(R.id.AllTopicList_listview);
        List<String> first = titles(all, 21);
        assertEquals(MORE, first.get(20));
        // a 查看更多帖子... that fails shows its row again, and the next one asks for the same page
        Screens.server().failing("mobile_get_threads");
        try {
            // The tap on the more row fails; the row shown last must then be the more row again,
            // and the more call below retries the same page.
            Screens.lastRow(all).performClick();
            Screens.drain();
        } finally {
            Screens.server().failing();
        }
        assertEquals(MORE, shown(Screens.lastRow(all)));

        List<String> both = more(all);
        // The first 20 titles stay as they were, so the next page is appended, ending with three
        // new topics and a new more row.
        assertEquals(first.subList(0, 20), both.subList(0, 20));
        assertEquals(List.of("今天天气不错", "橘子洲烟花观赏攻略", "欢迎来到闲聊灌水", MORE),
                both.subList(both.size() - 4, both.size()));
        assertEquals(120, tidOpened(board, all, "今天天气不错"));

        // a refresh that fails ends with its header hidden
        View progress = all.findViewById(R.id.pull_to_refresh_progress);
        Screens.server().failing("mobile_get_threads");
        try {
            // The pull header's progress view is visible while the failing refresh is pending and
            // gone once it has failed.
            Screens.pullToRefresh(all);
            assertEquals(View.VISIBLE, progress.getVisibility());
            Screens.drain();
        } finally {
            Screens.server().failing();
        }
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void boardTabsListTopDigestHotAndSearch() {
        ForumTopicListActivity board = board27();
        Screens.click(board, R.id.forum_topiclist_btn_top);
        // The top and digest lists each hold one topic, so one non-blank row is enough to wait
        // for.
        assertEquals(List.of("欢迎来到闲聊灌水"), titles(board.findViewById(R.id.TopTopicList_listview), 1));
        Screens.click(board, R.id.forum_topiclist_btn_dig);
        assertEquals(List.of("橘子洲烟花观赏攻略"), titles(board.findViewById(R.id.DigTopicList_listview), 1));
        Screens.click(board, R.id.forum_topiclist_btn_hot);
        List<String> hot = titles(board.findViewById(R.id.HotTopicList_listview), 21);
        assertEquals("欢迎来到闲聊灌水", hot.get(0));
        // Switching to the hot list hides the board's default all-topics list.
        assertEquals(View.GONE, board.findViewById(R.id.AllTopicList_listview).getVisibility());

        Screens.click(board, R.id.forum_topiclist_btn_sch);
        search(board, R.id.forum_topiclist_txt_keywords, R.id.forum_topiclist_btn_Search, "打球");
        assertEquals(List.of("有人一起打球吗"), titles(board.findViewById(R.id.SchTopicList_listview), 1));
    }

    @Test
    public void postOpensTheEditorForANewTopic() throws Exception {
        ForumTopicListActivity board = board27();
        Screens.click(board, R.id.toolbar_post);
        // Posting without a login shows the login alert and starts no screen.
        assertEquals("账号未登陆，请登陆账号或免费注册！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(board).getNextStartedActivity());

        login();
        Screens.click(board, R.id.toolbar_post);
        TopicPostEditActivity editor = Screens.next(board);
        // After login the post button opens the editor for board 27, titled with the board name.
        assertEquals(27, editor.getIntent().getIntExtra("intent_extra_fid", 0));
        assertEquals("发帖@策在长沙", text(editor, R.id.topic_text_Title));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.topic_content_title).getVisibility());
    }

    @Test
    public void openingATopicRecordsItInBrowseHistory() {
        TabBbsActivity bbs = bbs();
        ListView hot = bbs.findViewById(R.id.HotTopic_listview);
        // The hot list is waited for first, so the row can be found before it is tapped.
        titles(hot, 21);
        row(hot, "手机拍照技巧").performClick();
        TopicViewActivity topic = Screens.next(bbs);
        assertEquals(109, topic.getIntent().getIntExtra("intent_extra_tid", 0));

        Screens.click(bbs, R.id.tab_bbs_btn_hsytopic);
        assertEquals(List.of("手机拍照技巧"), titles(bbs.findViewById(R.id.BrowseHistory_listview), 1));

        Screens.click(bbs, R.id.tab_bbs_btn_schtopic);
        search(bbs, R.id.bbs_txt_keywords, R.id.bbs_btn_Search, "拍照");
        ListView found = bbs.findViewById(R.id.SchTopicList_listview);
        assertEquals(List.of("手机拍照技巧"), titles(found, 1));
        // A topic opened from one list shows as read in a list built later, here the search
        // results.
        assertRead(row(found, "手机拍照技巧"), true);
    }

    @Test
    public void searchSecondPageAppendsRowsThatOpenTheirTopics() {
        TabBbsActivity bbs = bbs();
        Screens.click(bbs, R.id.tab_bbs_btn_schtopic);
        search(bbs, R.id.bbs_txt_keywords, R.id.bbs_btn_Search, "闲聊");
        ListView found = bbs.findViewById(R.id.SchTopicList_listview);
        List<String> first = titles(found, 21);
        assertEquals(MORE, first.get(20));

        List<String> both = more(found);
        assertEquals(first.subList(0, 20), both.subList(0, 20));
        assertEquals(List.of("今天天气不错", "欢迎来到闲聊灌水", MORE), both.subList(20, both.size()));
        // Topics from both pages open their own ids: 102 from the appended page and 140 from the
        // first.
        assertEquals(102, tidOpened(bbs, found, "欢迎来到闲聊灌水"));
        assertEquals(140, tidOpened(bbs, found, "晒晒我的阳台"));

        ListAdapter before = found.getAdapter();
        search(bbs, R.id.bbs_txt_keywords, R.id.bbs_btn_Search, "烟花");
        // A new search replaces the adapter; waiting for a different adapter object means its
        // results have arrived, and its request starts again from startpos 0.
        Screens.idleUntil(() -> found.getAdapter() != before);
        assertEquals("0", Screens.server().lastForm("mobile_search_threads").get("startpos"));
        assertEquals(List.of("橘子洲烟花观赏攻略"), titles(found, 1));
    }

    @Test
    public void historyMarksOpenedTopicsReadInNewLists() {
        ForumTopicListActivity board = board27();
        ListView all = board.findViewById(R.id.AllTopicList_listview);
        titles(all, 21);
        tidOpened(board, all, "湘江边散步");
        tidOpened(board, all, "老街的茶馆");
        // One topic is opened twice, so the history below is expected to hold exactly two entries,
        // not three.
        tidOpened(board, all, "湘江边散步");

        // A second board screen is opened with the same intent, so its list is built after the
        // topics were opened and shows their read marks.
        ListView again = Screens.<ForumTopicListActivity>open(board.getIntent()).findViewById(R.id.AllTopicList_listview);
        titles(again, 21);
        assertRead(row(again, "湘江边散步"), true);
        assertRead(row(again, "老街的茶馆"), true);
        assertRead(row(again, "雨下了一整天"), false);

        BbsHistoryActivity history = Screens.open(new Intent(board, BbsHistoryActivity.class));
        // titles waits for at least two rows; the size check then shows there are no more than
        // two.
        List<String> seen = titles(history.findViewById(R.id.BrowseHistory_listview), 2);
        assertEquals(2, seen.size());
        assertTrue(seen.containsAll(List.of("湘江边散步", "老街的茶馆")));
    }

    @Test
    public void bbsForumActivityListsBoardsAndPosts() {
        // Called before the screen opens, so its first requests are answered by the stub server.
        Screens.server();
        BbsForumActivity forum = Screens.open(new Intent(app(), BbsForumActivity.class));
        assertEquals(List.of("本地生活", "兴趣爱好", "活动团购", "站务公告"),
                titles(forum.findViewById(R.id.HotForum_listview), 4));
        Screens.click(forum, R.id.toolbar_allforum);
        ListView all = forum.findViewById(R.id.AllForum_listview);
        List<String> boards = titles(all, 11);
        // titles waits for at least 11 rows; the size check makes it exactly 11 boards.
        assertEquals(11, boards.size());
        assertTrue(boards.containsAll(List.of("策在长沙", "摄在长沙", "站务公告")));
        row(all, "吃在长沙").performClick();
        Intent opened = shadowOf(forum).getNextStartedActivity();
        assertEquals(ForumTopicListActivity.class.getName(), opened.getComponent().getClassName());
        // A board row starts the topic list with the board id as its fid extra, 1225 for this
        // board.
        assertEquals(1225, opened.getIntExtra("intent_extra_fid", 0));

        Screens.click(forum, R.id.toolbar_post);
        Intent post = shadowOf(forum).getNextStartedActivity();
        assertEquals(TopicPostEditActivity.class.getName(), post.getComponent().getClassName());
        // The post button starts the editor with the type extra set to add a new topic.
        assertEquals("isAddTopic", post.getStringExtra("intent_extra_type"));
    }

    @Test
    public void bbsFavoriteActivityListsFavouriteBoardsAndTopics() throws Exception {
        // A viewed topic is recorded before login, and the check below makes sure it does not show
        // up among the favourite topics.
        viewed("129", "捡到一只小猫");
        VocApi api = login();
        List<String> topics = new ArrayList<>();
        for (VocType t : api.getFavThreads(0, 0, 20, app()))
            topics.add(((VocThreadList) t).getTitle());
        assertFalse(topics.isEmpty() || topics.contains("捡到一只小猫"));
        List<String> expected = new ArrayList<>();
        // The favourite boards are fetched from the api, as the screen does, to build the expected
        // list.
        for (VocType c : api.getFavCategories(0, 999, app()))
            expected.add(((VocCategory) c).getName());
        assertFalse(expected.isEmpty());

        BbsFavoriteActivity fav = Screens.open(new Intent(app(), BbsFavoriteActivity.class));
        assertEquals(expected, titles(fav.findViewById(R.id.FavForum_listview), expected.size()));
        Screens.click(fav, R.id.toolbar_favtopic);
        assertEquals(topics, titles(fav.findViewById(R.id.FavTopic_listview), topics.size()));
    }

    @Test
    public void bbsHistoryActivityListsViewedAndOwnTopics() throws Exception {
        viewed("135", "夜宵去哪里");
        login();
        BbsHistoryActivity history = Screens.open(new Intent(app(), BbsHistoryActivity.class));
        // The browse history holds only the topic recorded by viewed.
        assertEquals(List.of("夜宵去哪里"), titles(history.findViewById(R.id.BrowseHistory_listview), 1));
        Screens.click(history, R.id.toolbar_hsypost);
        // The own-posts tab lists at least 11 topics of tester01, including these four titles but
        // not the one checked as absent.
        List<String> mine = titles(history.findViewById(R.id.PostHistory_listview), 11);
        assertTrue(mine.containsAll(List.of("欢迎来到闲聊灌水", "今天天气不错", "求推荐湘菜馆", "土蜂蜜团购")));
        assertFalse(mine.contains("有人一起打球吗"));
    }

    @Test
    public void bbsHotTopicActivityListsTopicsAndOffersLogin() {
        Screens.server();
        BbsHotTopicActivity hot = Screens.open(new Intent(app(), BbsHotTopicActivity.class));
        List<String> page = titles(hot.findViewById(R.id.Topic_listview), 21);
        assertEquals(MORE, page.get(20));
        assertTrue(page.contains("手机拍照技巧"));
        Screens.click(hot, R.id.toolbar_login);
        // The login button starts the login screen, checked through the started intent's class
        // name.
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
    }

    // --- helpers ---

    /** Starts the app as the launcher does: splash, guide, then the tab screen. */
    private static cs4android start() {
        // Called first, so the splash screen's requests are answered by the stub server.
        Screens.server();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Walks screen by screen, tapping the guide's button when it shows, until the tab screen
        // appears; the first-run flag is left as it is, so the guide may or may not come up.
        while (!(screen instanceof cs4android)) {
            if (screen instanceof GuideActivity)
                Screens.click(screen, R.id.btn_guide);
            screen = Screens.next(screen);
        }
        return (cs4android) screen;
    }

    private static TabBbsActivity bbs() {
        cs4android main = start();
        // Switching the tab creates its activity; idling the main looper lets it start and load
        // before it is returned.
        main.getTabHost().setCurrentTabByTag("bbs");
        shadowOf(getMainLooper()).idle();
        return (TabBbsActivity) main.getLocalActivityManager().getActivity("bbs");
    }

    /** The home tile 策在长沙 opens board 27. */
    private static ForumTopicListActivity board27() {
        Activity home = start().getLocalActivityManager().getActivity("index");
        // Screens.next returns the board screen started by the tile.
        Screens.click(home, R.id.ItemForumCS);
        return Screens.next(home);
    }

    private static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Records a topic in browse history as a tap on its row does. */
    private static void viewed(String tid, String title) {
        // Called before the database is used, as in the other helpers that touch the app.
        Screens.server();
        VocThreadList t = new VocThreadList();
        t.setTid(tid);
        t.setTitle(title);
        // The thread carries only its tid and title, which is all the history list is checked for.
        new StoreDbAdapter(app()).create(t, 4);
    }

    /** Logs tester01 in through the app's own api, storing what UserLoginActivity stores. */
    private static VocApi login() throws Exception {
        MainApplication app = app();
        VocApi api = app.getApi();
        // The login reply is parsed into a VocUser whose salt key and access token are stored on
        // the application for later calls.
        VocUser u = (VocUser) api.login("tester01", "test1234", 1, app).parseone(new VocUserParser());
        app.setSaltKey(u.getSaltKey());
        app.setAccessToken(u.getAccesstoken());
        // The user info fills in the uid kept in the userid preferences and the name set on the
        // application, the values the forum screens read for the logged-in user.
        VocUser user = api.getUserinfo(app);
        app.getSharedPreferences("userid", 0).edit().putString("uid", user.getmUid()).commit();
        app.setUsername(user.getName());
        return api;
    }

    private static void search(Activity a, int box, int button, String word) {
        ((TextView) a.findViewById(box)).setText(word);
        Screens.click(a, button);
    }

    private static String shown(View row) {
        StringBuilder s = new StringBuilder();
        // Only visible views count, so a topic row gives its read or its unread title, whichever
        // shows, a board row its name, and a more row its label; a row with nothing visible gives
        // an empty string.
        for (int id : new int[] {R.id.list_item_topic_title, R.id.list_item_topic_title_isRead,
                R.id.list_item_forum_title, R.id.list_item_getmore_title}) {
            View v = row.findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE)
                s.append(((TextView) v).getText());
        }
        return s.toString();
    }

    /** Waits until the list shows at least n non-blank rows, and returns what they show. */
    private static List<String> titles(ListView list, int n) {
        List<String> shown = new ArrayList<>();
        Screens.idleUntil(() -> {
            // Counted first, so rows (and their icon loads) are built only once enough are there.
            if (list.getAdapter() == null || list.getAdapter().getCount() - list.getHeaderViewsCount() < n)
                return false;
            // The list is cleared each try, since the wait may run this several times before
            // enough rows are there.
            shown.clear();
            for (View row : rows(list))
                if (!shown(row).isEmpty())
                    shown.add(shown(row));
            return shown.size() >= n;
        });
        return shown;
    }

    private static View row(ListView list, String title) {
        // A title shown by no row throws, failing the test with the missing title.
        for (View row : rows(list))
            if (shown(row).equals(title))
                return row;
        throw new AssertionError("no row " + title);
    }

    /** Taps 查看更多帖子... and returns the rows once the next page has come. */
    private static List<String> more(ListView list) {
        // With n of 1, titles returns every non-blank row, more row included; for a 21-row first
        // page this is 21, so the wait below is for at least 22 rows.
        int before = titles(list, 1).size();
        row(list, MORE).performClick();
        return titles(list, before + 1);
    }

    private static int tidOpened(Activity a, ListView list, String title) {
        row(list, title).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        // The tap must have started the topic view; the tid extra is returned, or 0 if it is
        // missing.
        assertEquals(TopicViewActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getIntExtra("intent_extra_tid", 0);
    }

    private static void assertRead(View row, boolean read) {
        // A read row hides the unread dot and shows the read variant of its title; an unread row
        // does the reverse.
        assertEquals(read ? View.GONE : View.VISIBLE, row.findViewById(R.id.topic_dot).getVisibility());
        assertEquals(read ? View.VISIBLE : View.GONE,
                row.findViewById(R.id.list_item_topic_title_isRead).getVisibility());
    }
}
