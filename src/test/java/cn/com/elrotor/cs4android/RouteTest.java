/*
 * Drives route planning on the map. Most tests open the route screen from the home tile; one opens
 * the bus-route screen from an explicit intent. Start and end are filled in by typing names or by
 * picking points on the map, and after search the tests check the place-choice dialogs, toasts and
 * route overlay. A typed start leads to a RouteSearchPoiDialog; after a pick, a typed end leads to
 * a second one, and poiDialog tells the two apart by demanding a dialog other than the one before.
 * A map point is picked by pressing an option button, tapping the map and clicking the popup added
 * as the map's child. Results arrive asynchronously, so checks wait through Screens.idleUntil for
 * dialogs, toasts or exactly one RouteOverlay.
 */
package cn.com.elrotor.cs4android;

import static cn.com.elrotor.cs4android.Screens.tap;
import static cn.com.elrotor.cs4android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.Overlay;
import com.mapabc.mapapi.map.RouteOverlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: route planning from the home tile ItemGongJiao on the map SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Test
    public void searchedStartAndEndGiveADrawnRoute() {
        Activity route = fromHome();
        type(route, "长沙", "湖南");
        Screens.click(route, R.id.imagebtn_roadsearch_search);

        RouteSearchPoiDialog starts = poiDialog(null);
        // Three start candidates are offered; picking index 1 puts 长沙南站 into the start field.
        assertEquals("[长沙火车站, 长沙南站, 长沙黄花国际机场]", places(starts).toString());
        pick(starts, 1);
        assertEquals("长沙南站", text(route, R.id.autotextview_roadsearch_start));
        // The start dialog may still be the latest dialog, so passing it makes the wait hold out
        // for the end dialog.
        RouteSearchPoiDialog ends = poiDialog(starts);
        assertEquals("[湖南省博物馆, 湖南大学]", places(ends).toString());
        pick(ends, 1);
        assertEquals("湖南大学", text(route, R.id.autotextview_roadsearch_goals));

        MapView map = route.findViewById(R.id.route_MapView);
        RouteOverlay drawn = routeOn(map);
        // Coordinates are in micro-degrees: start 28.150, 113.065 and end 28.181, 112.944.
        assertEquals(28150000, drawn.getStartPos().getLatitudeE6());
        assertEquals(113065000, drawn.getStartPos().getLongitudeE6());
        assertEquals(28181000, drawn.getEndPos().getLatitudeE6());
        assertEquals(112944000, drawn.getEndPos().getLongitudeE6());
        // The map is centred on the route's start.
        Screens.idleUntil(() -> !map.isLayoutRequested());
        Point start = map.getProjection().toPixels(drawn.getStartPos(), null);
        assertEquals(map.getWidth() / 2.0, start.x, 1);
        assertEquals(map.getHeight() / 2.0, start.y, 1);
    }

    @Test
    public void pointsPickedOnTheMapGiveARouteBetweenThem() {
        Activity route = fromHome();
        MapView map = route.findViewById(R.id.route_MapView);
        Screens.idleUntil(() -> map.getWidth() > 0);
        // Start at pixel (100, 60), end at (180, 20); both fields then read 地图上的点 instead of a
        // place name.
        pickOnMap(route, map, R.id.imagebtn_roadsearch_startoption, "在地图上点击您的起点", 100, 60);
        assertEquals("地图上的点", text(route, R.id.autotextview_roadsearch_start));
        pickOnMap(route, map, R.id.imagebtn_roadsearch_goalsoption, "在地图上点击您的终点", 180, 20);
        assertEquals("地图上的点", text(route, R.id.autotextview_roadsearch_goals));

        Screens.click(route, R.id.imagebtn_roadsearch_search);
        RouteOverlay drawn = routeOn(map);
        // No place search was made for points picked on the map.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof RouteSearchPoiDialog);
        }
        Screens.idleUntil(() -> !map.isLayoutRequested());
        Point start = map.getProjection().toPixels(drawn.getStartPos(), null);
        Point end = map.getProjection().toPixels(drawn.getEndPos(), null);
        // The offset between the drawn ends matches the taps: 180 - 100 = 80 across and 20 - 60 =
        // -40 down, within one pixel. A differences-only check holds however the map was panned.
        assertEquals(80, end.x - start.x, 1);
        assertEquals(-40, end.y - start.y, 1);
    }

    @Test
    public void oneMapPointAsStartAndEndHasNoRouteAndClosingEndsLocationUpdates() {
        Activity route = fromHome();
        MapView map = route.findViewById(R.id.route_MapView);
        Screens.idleUntil(() -> map.getWidth() > 0);
        pickOnMap(route, map, R.id.imagebtn_roadsearch_startoption, "在地图上点击您的起点", 100, 60);
        // The same pixel for start and end gives no route: the toast reports it, the latest dialog
        // is closed and no RouteOverlay is added.
        pickOnMap(route, map, R.id.imagebtn_roadsearch_goalsoption, "在地图上点击您的终点", 100, 60);
        Screens.click(route, R.id.imagebtn_roadsearch_search);
        Screens.idleUntil(() -> "无搜索线路结果,建议重新设定...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(routeOverlays(map).isEmpty());

        LocationManager locations = (LocationManager) route.getSystemService(Context.LOCATION_SERVICE);
        // A second RouteActivity registers itself as a location listener while alive, and
        // destroying it must remove that listener.
        ActivityController<RouteActivity> another = Robolectric.buildActivity(RouteActivity.class).setup();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(another.get()));
        another.destroy();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(another.get()));
    }

    @Test
    public void startNoPlaceHoldsSaysSo() {
        Activity route = fromHome();
        // The nanoTime suffix makes a start name that matches no place, so the start search fails
        // first.
        type(route, "无此地" + System.nanoTime(), "湖南");
        Screens.click(route, R.id.imagebtn_roadsearch_search);
        Screens.idleUntil(() -> "无搜索起点结果,建议重新设定...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(routeOverlays(route.findViewById(R.id.route_MapView)).isEmpty());
    }

    @Test
    public void endNoPlaceHoldsSaysSo() {
        Activity route = fromHome();
        type(route, "岳麓山", "无此地" + System.nanoTime());
        Screens.click(route, R.id.imagebtn_roadsearch_search);
        // The end is looked up only after a start is picked, so index 0 of the start dialog is
        // taken before the end search can fail.
        pick(poiDialog(null), 0);
        Screens.idleUntil(() -> "无搜索终点结果,建议重新设定...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(routeOverlays(route.findViewById(R.id.route_MapView)).isEmpty());
    }

    @Test
    public void gongjiaoRouteShowsItsMapOverlay() {
        Activity gongjiao = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GongjiaoRoute.class));
        MapView map = gongjiao.findViewById(R.id.mapView);
        // The bus-route screen starts with one overlay on its map.
        assertEquals(1, map.getOverlays().size());
        Screens.idleUntil(() -> map.getWidth() > 0);
        tap(map, 50, 50);
        tap(map, 90, 70);
        // After taps at (50, 50) and (90, 70) the map holds a single child, the popup, which has a
        // PoiName text view.
        assertEquals(1, map.getChildCount());
        View popup = map.getChildAt(0);
        assertTrue(popup.findViewById(R.id.PoiName) instanceof TextView);
        // Clicking the popup removes it and empties the map's overlays.
        popup.performClick();
        assertEquals(0, map.getChildCount());
        assertTrue(map.getOverlays().isEmpty());
    }

    /** The route screen as the home tile ItemGongJiao opens it. */
    private static Activity fromHome() {
        Activity route = Screens.fromHomeTile(R.id.ItemGongJiao);
        assertTrue(route instanceof RouteActivity);
        return route;
    }

    private static void type(Activity route, String start, String end) {
        ((TextView) route.findViewById(R.id.autotextview_roadsearch_start)).setText(start);
        ((TextView) route.findViewById(R.id.autotextview_roadsearch_goals)).setText(end);
    }

    /** Waits for a place list other than the one before, and for its rows to be laid out. */
    private static RouteSearchPoiDialog poiDialog(Dialog before) {
        // The latest dialog must be a place list, not the one passed in, and already showing. A
        // null before accepts the first place list.
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RouteSearchPoiDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        RouteSearchPoiDialog dialog = (RouteSearchPoiDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.ListView_nav_search_list_poi);
        // Waits until every item has a laid-out child, so places and pick can index children by
        // position.
        Screens.idleUntil(() -> !list.isLayoutRequested() && list.getChildCount() == list.getCount());
        return dialog;
    }

    private static List<String> places(RouteSearchPoiDialog dialog) {
        ListView list = dialog.findViewById(R.id.ListView_nav_search_list_poi);
        List<String> names = new ArrayList<>();
        // Reads names from the laid-out rows, which poiDialog ensured cover all items.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.poiName)).getText().toString());
        }
        return names;
    }

    private static void pick(RouteSearchPoiDialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.ListView_nav_search_list_poi);
        // The position is also passed as the item id. A pick must close the dialog.
        list.performItemClick(list.getChildAt(position), position, position);
        assertFalse(dialog.isShowing());
    }

    /** Presses a pick button, taps the map at x, y and takes the popup's offer. */
    private static void pickOnMap(Activity route, MapView map, int button, String hint, int x, int y) {
        Screens.click(route, button);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        tap(map, x, y);
        // The popup is the map's first child, and its PoiName reads 点击即可选择此点 until clicked;
        // clicking takes the point and removes the popup.
        View popup = map.getChildAt(0);
        assertEquals("点击即可选择此点", ((TextView) popup.findViewById(R.id.PoiName)).getText().toString());
        popup.performClick();
        assertEquals(0, map.getChildCount());
    }

    private static RouteOverlay routeOn(MapView map) {
        // Waits for exactly one route overlay, so a duplicate drawing would keep the wait from
        // ending.
        Screens.idleUntil(() -> routeOverlays(map).size() == 1);
        return routeOverlays(map).get(0);
    }

    private static List<RouteOverlay> routeOverlays(MapView map) {
        List<RouteOverlay> found = new ArrayList<>();
        // Only RouteOverlay instances are collected; marker and other overlays are ignored.
        for (Overlay o : map.getOverlays()) {
            if (o instanceof RouteOverlay) {
                found.add((RouteOverlay) o);
            }
        }
        return found;
    }
}
