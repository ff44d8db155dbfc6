/*
 * Drives the local-life screens under Robolectric against the stub server. Each test opens the
 * life screen from the home tile, moves to a venue list, keyword result or venue detail through
 * Screens.next, and checks what the server's answers put on screen. Lists are read only after
 * loaded sees a new adapter on Life_listview, so every assertion waits for the asynchronous load
 * to finish. names then reads each row's title and requires the last row to be the 查看更多商家 footer.
 * The stub server is shared state: failing(name) makes that endpoint fail and failing() restores
 * it, always inside a finally so a failed step cannot leak into later ones.
 */
package cn.com.elrotor.cs4android;

import static cn.com.elrotor.cs4android.Screens.tap;
import static cn.com.elrotor.cs4android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.map.ItemizedOverlay;
import com.mapabc.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 8: local life from the home tile ItemLife against the stub server's venue search. */
@RunWith(RobolectricTestRunner.class)
public class LifeTest {
    /**
     * The ten names of the food category's first page, in row order and formatted as List.toString
     * prints them. The category check, the paging check and the empty-keyword search all reuse it.
     */
    private static final String FOOD_FIRST_PAGE = "[火宫殿, 玉楼东, 川味火锅城, 臭豆腐大王, 乡里土菜馆, 望城农家乐, 靖港古镇饭庄, 铜官窑陶艺餐厅, 黑麋峰山庄, 乔口渔都]";

    @Test
    public void categoriesOpenTheirVenueLists() {
        Activity life = fromHome();
        // tiles and firstPages are parallel arrays: index i pairs a category tile with the names
        // its list must show.
        int[] tiles = { R.id.LifeTypeMS, R.id.LifeTypeGW, R.id.LifeTypeYL };
        String[] firstPages = { FOOD_FIRST_PAGE, "[王府井百货, 城南书店, 步步高超市]",
                "[湘江咖啡馆, 岳麓书院, 谷山森林公园, 麦乐迪KTV]" };
        for (int i = 0; i < 3; i++) {
            // Every pass clicks a tile on the same life screen, and Screens.next(life) gives the
            // screen that click started.
            Screens.click(life, tiles[i]);
            Activity list = Screens.next(life);
            assertTrue(list instanceof AppLiftListActivity);
            // A null before lets loaded accept the first adapter the new list gets.
            assertEquals(firstPages[i], names(loaded(list, null)).toString());
        }
    }

    @Test
    public void spinnersAndSearchFilterTheListAndMorePages() {
        StubServer server = Screens.server();
        Activity life = fromHome();
        Screens.click(life, R.id.LifeTypeMS);
        Activity list = Screens.next(life);
        // The first adapter is kept so later loaded calls can wait for a search to replace it.
        ListAdapter all = loaded(list, null);
        ListView listView = list.findViewById(R.id.Life_listview);
        // a 查看更多商家 that fails says why and shows its row again
        server.failing("food");
        try {
            Screens.lastRow(listView).performClick();
            // Runs the pending work while the food endpoint still fails, so the failure and its
            // toast happen before failing() restores the endpoint.
            Screens.drain();
        } finally {
            server.failing();
        }
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals("查看更多商家", text(Screens.lastRow(listView), R.id.list_item_getmore_title));
        // 查看更多商家 asks for the next page of 10 and appends what comes.
        all.getView(all.getCount() - 1, null, null).performClick();
        Screens.idleUntil(() -> "10".equals(server.lastForm("food").get("startpos")) && all.getCount() == 13);
        // replace splices the two second-page names in before the closing bracket, so the expected
        // list is page one followed by page two.
        assertEquals(FOOD_FIRST_PAGE.replace("]", ", 丁字湾豆腐坊, 白箬铺米粉店]"), names(all).toString());

        // Position 3 of the area spinner is 开福区, and of the 12 food venues only 臭豆腐大王 is there.
        select(list, R.id.LifeArea, 3); // 开福区
        Screens.click(list, R.id.toolbar_search);
        // Passing all waits until the search has swapped in a new adapter, not the one already
        // shown.
        ListAdapter food = loaded(list, all);
        assertEquals("[臭豆腐大王]", names(food).toString());

        // Another type swaps the sub-types; 咖啡厅 is the first leisure sub-type (code 26).
        select(list, R.id.LifeType, 2);
        // Item 1 of the sub-type adapter that was swapped in after type 2 was chosen. Position 0
        // is not checked.
        assertEquals("咖啡厅", ((Spinner) list.findViewById(R.id.ChildType)).getAdapter().getItem(1));
        select(list, R.id.ChildType, 1);
        Screens.click(list, R.id.toolbar_search);
        assertEquals("[湘江咖啡馆]", names(loaded(list, food)).toString());
        // The address line puts the area in brackets ahead of the street.
        assertEquals("[开福区]湘江中路一段", text(row(listView, 0), R.id.list_item_life_address));
        // The chosen sub-type reaches the server as the form field cid.
        assertEquals("26", server.lastForm("life").get("cid"));

        // a new search that fails leaves rows that a tap no longer opens
        server.failing("life");
        try {
            Screens.click(list, R.id.toolbar_search);
            Screens.drain();
        } finally {
            server.failing();
        }
        // The failed search leaves the old row on screen, but the tap starts nothing, so no next
        // activity is recorded.
        row(listView, 0).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void keywordSearchListsVenuesHoldingTheWord() {
        Activity life = fromHome();
        ((TextView) life.findViewById(R.id.app_life_txt_keywords)).setText("五一大道");
        // The search button is on the life screen itself, and Screens.next(life) picks up the
        // AppLifSearchActivity it starts.
        Screens.click(life, R.id.app_life_btn_Search);
        Activity found = Screens.next(life);
        assertTrue(found instanceof AppLifSearchActivity);
        assertEquals("[玉楼东, 麦乐迪KTV]", names(loaded(found, null)).toString());

        ((TextView) life.findViewById(R.id.app_life_txt_keywords)).setText("无此商家" + System.nanoTime());
        Screens.click(life, R.id.app_life_btn_Search);
        assertEquals("[]", names(loaded(Screens.next(life), null)).toString());

        // An empty keyword lists the first type's venues instead.
        ((TextView) life.findViewById(R.id.app_life_txt_keywords)).setText("");
        Screens.click(life, R.id.app_life_btn_Search);
        assertEquals(FOOD_FIRST_PAGE, names(loaded(Screens.next(life), null)).toString());
    }

    @Test
    public void venueRowOpensDetailWithMapAndMarker() {
        Activity life = fromHome();
        Screens.click(life, R.id.LifeTypeMS);
        Activity list = Screens.next(life);
        ListView listView = list.findViewById(R.id.Life_listview);
        loaded(list, null);
        row(listView, 0).performClick();
        Activity detail = Screens.next(list);
        assertTrue(detail instanceof AppLifeViewActivity);

        View screen = detail.getWindow().getDecorView();
        assertEquals("火宫殿", text(screen, R.id.venue_view_title));
        assertEquals("分类:湘菜 人均:60", text(screen, R.id.venue_view_line1));
        assertEquals("电话:0731-85814228", text(screen, R.id.venue_view_line2));
        assertEquals("地址:坡子街127号", text(screen, R.id.venue_view_line3));

        // The map is centred on the venue (28.1930, 112.9760), its marker there; a tap on it names it.
        MapView map = detail.findViewById(R.id.mapView);
        // The projection only maps correctly once the map has a size, so the test waits for a
        // non-zero width.
        Screens.idleUntil(() -> map.getWidth() > 0);
        // GeoPoint takes micro-degrees: 28193000 and 112976000 are 28.1930 and 112.9760. A null
        // target makes toPixels return a new Point.
        Point at = map.getProjection().toPixels(new GeoPoint(28193000, 112976000), null);
        // The venue's pixel must be within one pixel of the map's centre on both axes.
        assertEquals(map.getWidth() / 2.0, at.x, 1);
        assertEquals(map.getHeight() / 2.0, at.y, 1);
        // The first overlay is taken to be the marker layer, and it must hold exactly one item at
        // the venue's latitude.
        ItemizedOverlay<?> marker = (ItemizedOverlay<?>) map.getOverlays().get(0);
        assertEquals(1, marker.size());
        assertEquals(28193000, marker.getItem(0).getPoint().getLatitudeE6());

        // Tapping the marker's own pixel raises a toast with the venue's name.
        tap(map, at.x, at.y);
        assertEquals("火宫殿", ShadowToast.getTextOfLatestToast());
    }

    /** The life screen as the home tile ItemLife opens it. */
    private static Activity fromHome() {
        Activity life = Screens.fromHomeTile(R.id.ItemLife);
        assertTrue(life instanceof AppLifeActivity);
        return life;
    }

    /** Waits until the screen's venue list holds an adapter other than the one before. */
    private static ListAdapter loaded(Activity screen, ListAdapter before) {
        ListView list = screen.findViewById(R.id.Life_listview);
        // The adapter is compared by identity, so a reload that installs a new adapter ends the
        // wait even if its rows are equal.
        Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter() != before);
        return list.getAdapter();
    }

    /** The list's row view at this position, once the list has laid it out. */
    private static View row(ListView list, int position) {
        // getChildAt counts only the rows on screen, so position is taken from the first visible
        // row. The wait needs a finished layout that has produced more than position children.
        Screens.idleUntil(() -> !list.isLayoutRequested() && list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // The condition is always true, so this wait only hands control to idleUntil once after
        // the selection.
        Screens.idleUntil(() -> true);
    }

    /** The venue names of the rows above the 查看更多商家 row. */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // The loop stops one short of getCount, which leaves out the footer. An adapter holding
        // only the footer gives an empty list.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            names.add(text(adapter.getView(i, null, null), R.id.list_item_life_title));
        }
        assertEquals("查看更多商家", text(adapter.getView(adapter.getCount() - 1, null, null),
                R.id.list_item_getmore_title));
        return names;
    }
}
