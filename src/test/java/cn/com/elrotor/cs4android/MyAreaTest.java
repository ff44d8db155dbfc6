/*
 * Exercises the account tab's entries end to end. start builds the main tabbed activity after
 * touching the stub server. Tests with server-side data register a fresh user and create data
 * through VocApi before they click an account-tab entry and read the screen it opens. tab switches
 * the TabHost and idles the main looper so the tab's activity exists before it is fetched from the
 * LocalActivityManager, and open builds on tab to reach the screen an entry starts. titles waits
 * for an adapter and collects the visible title of each row. Settings are read and written through
 * MainApplication's preferences, which the settings screen shares with the tests.
 */
package cn.com.elrotor.cs4android;

import static cn.com.elrotor.cs4android.Screens.rows;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.sqlite.StoreDbAdapter;
import cn.com.elrotor.cs.types.VocActivityList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the account tab's entries (my area, settings, help, about) and the screens no code starts. */
@RunWith(RobolectricTestRunner.class)
public class MyAreaTest {
    private MainApplication app;
    /**
     * A fresh controller of the main tabbed activity, built and set up before each test. tab and
     * open reach the tabs' activities through it.
     */
    private ActivityController<cs4android> main;

    @Before
    public void start() {
        // The stub server is touched before the main activity is built; its return value is not
        // kept here.
        Screens.server();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(cs4android.class).setup();
    }

    @Test
    public void favouritesListTheUsersFavourites() throws Exception {
        VocApi api = register();
        // Three thread ids become favourites, and the checks expect one title in each of the
        // topic, event and group-buy tabs.
        for (String tid : new String[] { "104", "201", "301" })
            api.addFavoriteThread(tid, app);
        UserFavoriteActivity fav = open(R.id.person_favorite);
        assertEquals(List.of("坡子街小吃推荐"), titles(fav, R.id.Fav_Topic_listview));
        Screens.click(fav, R.id.tab_favorite_btn_huodong);
        assertEquals(List.of("周末登岳麓山"), titles(fav, R.id.Fav_Huodong_listview));
        Screens.click(fav, R.id.tab_favorite_btn_tuangou);
        assertEquals(List.of("湘西腊肉团购"), titles(fav, R.id.Fav_Tuangou_listview));
    }

    @Test
    public void historyListsWhatWasOpenedSizedByTheSetting() throws Exception {
        register();
        // 21 topics opened from the forum tab's hot list: its first page, then one from "get more".
        ListView hot = tab("bbs").findViewById(R.id.HotTopic_listview);
        // The hot list loads asynchronously, so its rows are read only after the adapter is set.
        Screens.idleUntil(() -> hot.getAdapter() != null);
        List<String> opened = new ArrayList<>();
        List<View> rows = rows(hot);
        // Opens the first 20 hot topics and keeps their titles for the later history check.
        for (View row : rows.subList(0, 20)) {
            opened.add(title(row));
            row.performClick();
        }
        rows.get(20).performClick(); // 查看更多帖子...
        // Waits for the adapter to pass 22 items, which means the next page has been appended.
        Screens.idleUntil(() -> hot.getAdapter().getCount() > 22);
        // Header views come before the data, so the 21st topic sits at headers + 20. getView
        // builds that row without scrolling, with the list as parent.
        View next = hot.getAdapter().getView(hot.getHeaderViewsCount() + 20, null, hot);
        opened.add(title(next));
        next.performClick();
        String event = openFirst(tab("activity"), R.id.AllHuodong_listview);
        String groupBuy = openFirst(tab("groupon"), R.id.AllTuangou_listview);

        // 11 more events kept as a row tap keeps them: 12 in all, fewer than the 20 read at once
        for (int i = 0; i < 11; i++) {
            VocActivityList kept = new VocActivityList();
            // tids 900 to 9010 and titles 往期活动0 to 往期活动10 keep the 11 stored events distinct from
            // each other and from the one opened.
            kept.setTid("90" + i);
            kept.setTitle("往期活动" + i);
            new StoreDbAdapter(app).create(kept, 1);
        }
        app.setPreference("history", "0"); // 保存20条
        UserHistoryActivity history = open(R.id.person_history);
        // 21 topics were opened, but at setting 0 the topic history shows only 20.
        assertEquals(20, titles(history, R.id.Hsy_Topic_listview).size());
        Screens.click(history, R.id.tab_history_btn_huodong);
        List<String> events = titles(history, R.id.Hsy_Huodong_listview);
        // 12 events: the one opened from the events tab plus the 11 stored directly.
        assertEquals(12, events.size());
        assertTrue(events.contains(event));
        // 查看更多帖子... moves on by the 20 rows read, so it repeats none of them
        rows = rows(history.findViewById(R.id.Hsy_Huodong_listview));
        // The last row is the 查看更多帖子... footer.
        rows.get(rows.size() - 1).performClick();
        Screens.drain();
        // With all 12 events already shown, the next page adds nothing, so the titles are
        // unchanged.
        assertEquals(events, titles(history, R.id.Hsy_Huodong_listview));
        Screens.click(history, R.id.tab_history_btn_tuangou);
        assertEquals(List.of(groupBuy), titles(history, R.id.Hsy_Tuangou_listview));

        app.setPreference("history", "1"); // 保存50条
        history = open(R.id.person_history);
        // At setting 1 all 21 opened topics appear. They are compared as sets, so neither order
        // nor a repeated title matters.
        assertEquals(new HashSet<>(opened), new HashSet<>(titles(history, R.id.Hsy_Topic_listview)));
    }

    @Test
    public void myTopicsListATopicTheUserPosted() throws Exception {
        // nanoTime makes the title unique, so the list can be matched against this one post.
        String title = "我的新帖" + System.nanoTime();
        register().postThread(27, title, "发帖内容", app);
        UserMyTopicActivity mine = open(R.id.person_mytopic);
        assertEquals(List.of(title), titles(mine, R.id.MyTopic_listview));
    }

    @Test
    public void myJoinsListTheEventAndGroupBuyJoined() throws Exception {
        VocApi api = register();
        // The event join sends an empty form. The group-buy join sends a real name, a mobile
        // number and one goods line of type 脐橙 with quantity 1.
        api.joinActivity(204, new ArrayList<NameValuePair>(), app);
        api.joinTuangou(302, List.of(new BasicNameValuePair("userfield[realname]", "张三"),
                new BasicNameValuePair("userfield[mobile]", "13800000000"),
                new BasicNameValuePair("goodsadd[type][0]", "脐橙"), new BasicNameValuePair("goodsadd[num][0]", "1")),
                app);
        UserMyJoinActivity joins = open(R.id.person_myjoin);
        assertEquals(List.of("读书会：城南旧事"), titles(joins, R.id.Jin_Huodong_listview));
        Screens.click(joins, R.id.tab_join_btn_tuangou);
        assertEquals(List.of("赣南脐橙团购"), titles(joins, R.id.Jin_Tuangou_listview));
    }

    @Test
    public void settingsAreKeptAndReadBackThenRestored() {
        SysSettingActivity settings = open(R.id.person_sysstteing);
        // The defaults: images on, fullscreen off, font position 1, history position 1.
        assertSettings(settings, true, false, 1, 1);
        Screens.click(settings, R.id.sys_setting_AutoImageToggle); // the toggle itself
        // Clicking the toggle and clicking the surrounding row both flip their setting: showimg
        // becomes "no" and fullscreen becomes "yes".
        Screens.click(settings, R.id.sys_setting_AutoFullLayout); // the row
        ((Spinner) settings.findViewById(R.id.sys_setting_FontSpinner)).setSelection(0);
        ((Spinner) settings.findViewById(R.id.sys_setting_HistorySpinner)).setSelection(2);
        // The spinner choices are stored after their listeners run, so the test waits until both
        // values appear in the preferences.
        Screens.idleUntil(() -> "0".equals(app.getPreference("font")) && "2".equals(app.getPreference("history")));
        assertEquals("no", app.getPreference("showimg"));
        assertEquals("yes", app.getPreference("fullscreen"));
        Screens.click(settings, R.id.toolbar_back);
        assertTrue(settings.isFinishing());

        settings = open(R.id.person_sysstteing);
        // A reopened settings screen reads the stored values back into the toggles and spinners.
        assertSettings(settings, false, true, 0, 2);
        Screens.click(settings, R.id.sys_setting_AutoFullToggle); // the toggle itself
        // Turning fullscreen off removes the preference instead of storing "no".
        assertNull(app.getPreference("fullscreen"));
        Screens.click(settings, R.id.sys_setting_RestorLayout);
        // Restore acts only after the dialog's positive button. Idling the looper lets the reset
        // reach the views, which then show the defaults while both preferences are gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSettings(settings, true, false, 1, 1);
        assertNull(app.getPreference("showimg"));
        assertNull(app.getPreference("fullscreen"));
    }

    @Test
    public void clearCacheEmptiesTheImageCache() {
        // A mounted card: images go through RemoteResourceManager's disk cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        Activity events = tab("activity");
        // Loading the events list makes its rows fetch their pictures; the test then waits for
        // this one picture to be cached.
        titles(events, R.id.AllHuodong_listview);
        Uri picture = Uri.parse("http://s.image.hnol.net/x/135x135/auto/event/201.jpg");
        Screens.idleUntil(() -> cached(picture));

        SysSettingActivity settings = open(R.id.person_sysstteing);
        Screens.click(settings, R.id.sys_setting_ClearCacheLayout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing runs only after the dialog is confirmed, and the test waits for the confirming
        // toast before checking the cache.
        Screens.idleUntil(() -> "缓存己清除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached(picture));
    }

    @Test
    public void helpAndAboutLoadThePortalPages() throws Exception {
        SysHelpActivity help = open(R.id.person_help);
        // Checks both the address given to the help WebView and that the page served at that
        // address holds the heading.
        assertPortalPage(help.findViewById(R.id.web_help), "http://app.newsportal.example/client/cs/html/help.html",
                "使用帮助");
        SysAboutActivity about = open(R.id.person_about);
        assertPortalPage(about.findViewById(R.id.web_about),
                "http://app.newsportal.example/client/cs/html/aboutus.html", "关于我们");
    }

    @Test
    public void screensNoCodeStartsOpenFromAnExplicitIntent() {
        // These screens are opened from explicit intents because no code in the app starts them.
        PreferenceSettingActivity prefs = Screens.open(new Intent(app, PreferenceSettingActivity.class));
        assertNotNull(prefs.findPreference("checkbox_preference_Login"));
        // Index 2 of each ListPreference's entries is checked: 小号字体 for font and 保存100条 for
        // history.
        assertEquals("小号字体", ((ListPreference) prefs.findPreference("font")).getEntries()[2]);
        assertEquals("保存100条", ((ListPreference) prefs.findPreference("history")).getEntries()[2]);
        UserAccountActivity account = Screens.open(new Intent(app, UserAccountActivity.class));
        // The back button on the toolbar finishes the account screen.
        Screens.click(account, R.id.toolbar_back);
        assertTrue(account.isFinishing());
    }

    /** Registers a new user and keeps its token, as UserRegisterActivity does. */
    private VocApi register() throws Exception {
        // The name is "m" plus nanoTime mod 10^12, at most 12 digits, so repeated runs register
        // new users. For example, 1234567890123456 gives "m567890123456".
        String name = "m" + System.nanoTime() % 1000000000000L;
        // getData of the registration result is stored as the access token, and the name is kept
        // alongside it. Later VocApi calls then act as this user.
        app.setAccessToken(app.getApi().register(name, "pass1234", name + "@example.com", app).getData());
        app.setUsername(name);
        return app.getApi();
    }

    private Activity tab(String tag) {
        // Switching the tab and idling the looper lets the TabHost start that tab's activity
        // before it is looked up by the same tag.
        main.get().getTabHost().setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().getLocalActivityManager().getActivity(tag);
    }

    /** Clicks an entry of the account tab and opens the screen it starts. */
    private <T extends Activity> T open(int entry) {
        Activity tab = tab("account");
        // The entry is clicked on the account tab's own activity, so Screens.next(tab) gives the
        // screen it started.
        Screens.click(tab, entry);
        return Screens.next(tab);
    }

    /** Opens the first row of a list of events or group-buys and returns its title. */
    private static String openFirst(Activity a, int list) {
        // The title is read before the click, while the list is still the freshly loaded one.
        String title = titles(a, list).get(0);
        rows(a.findViewById(list)).get(0).performClick();
        return title;
    }

    /** Waits for the list to load and returns the titles its rows show. */
    private static List<String> titles(Activity a, int list) {
        ListView lv = a.findViewById(list);
        Screens.idleUntil(() -> lv.getAdapter() != null);
        return titles(lv);
    }

    private static List<String> titles(ListView lv) {
        List<String> titles = new ArrayList<>();
        // Rows with no visible, non-empty title, such as a footer, are skipped.
        for (View row : rows(lv))
            if (title(row) != null)
                titles.add(title(row));
        return titles;
    }

    private static String title(View row) {
        // The ids are tried in order, and the first one present, visible and non-empty gives the
        // title. A row matching none returns null.
        for (int id : new int[] { R.id.list_item_topic_title, R.id.list_item_topic_title_isRead,
                R.id.list_item_huodong_title }) {
            TextView t = row.findViewById(id);
            if (t != null && t.getVisibility() == View.VISIBLE && t.length() > 0)
                return t.getText().toString();
        }
        return null;
    }

    private static void assertSettings(Activity s, boolean image, boolean full, int font, int history) {
        // Idling first lets pending updates reach the toggles and spinners before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(image, ((ToggleButton) s.findViewById(R.id.sys_setting_AutoImageToggle)).isChecked());
        assertEquals(full, ((ToggleButton) s.findViewById(R.id.sys_setting_AutoFullToggle)).isChecked());
        assertEquals(font, ((Spinner) s.findViewById(R.id.sys_setting_FontSpinner)).getSelectedItemPosition());
        assertEquals(history, ((Spinner) s.findViewById(R.id.sys_setting_HistorySpinner)).getSelectedItemPosition());
    }

    private boolean cached(Uri uri) {
        // A picture counts as cached if the resource manager can open a stream for it; an
        // IOException means it is not cached.
        try (InputStream in = app.getRemoteResourceManager().getInputStream(uri)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The WebView was given the portal's address, and the portal answers it with the page. */
    private static void assertPortalPage(WebView web, String url, String heading) throws IOException {
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Fetches the same address over the network and decodes it as UTF-8 to look for the
        // heading.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), UTF_8).contains(heading));
        }
    }
}
