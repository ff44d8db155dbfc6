/*
 * Plans a route between a start place and an end place on a map screen and draws it. Each end is
 * either text sent to a POI search or a point tapped on the map through MapPointOverlay, which
 * puts a placeholder label in the field and stores the point. Pressing search runs
 * startSearchResult, then endSearchResult, then searchRouteResult. Each step runs its search on a
 * background thread that reports to routeHandler, and the pick dialog shown by the handler calls
 * the next step. The fields startPoint, endPoint, progDialog and routeResult are shared between
 * those worker threads and the handler.
 */
package cn.com.elrotor.cs4android;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.map.MapActivity;
import com.mapabc.mapapi.map.MapController;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.Overlay;
import com.mapabc.mapapi.map.RouteMessageHandler;
import com.mapabc.mapapi.map.RouteOverlay;
import com.mapabc.mapapi.poisearch.PoiPagedResult;
import com.mapabc.mapapi.poisearch.PoiSearch;
import com.mapabc.mapapi.route.Route;

import java.util.List;

public class RouteActivity extends MapActivity implements RouteMessageHandler,
		LocationListener {

	private MapView mMapView;// 地图view
	private MapController mMapController;

	private AutoCompleteTextView startTextView;
	private AutoCompleteTextView endTextView;

	private ImageButton startImageButton;
	private ImageButton endImageButton;
	private ImageButton routeSearchImagebtn;

	private Button backBtn;
	private Button transitButton;
	private Button drivingButton;
	private Button walkButton;

	private List<Route> routeResult; // 路线规划返回结果
	private ProgressDialog progDialog;
	/**
	 * Route type passed to Route.calculateRoute; it is never assigned anywhere else in this class,
	 * so it stays 0.
	 */
	private int mode = 0;

	/**
	 * The route overlay now on the map, kept so that the next result can remove it before adding
	 * its own, and so that a failed drag can restore it.
	 */
	private RouteOverlay ol;
	private PoiPagedResult startSearchResult; // 搜索结果
	private PoiPagedResult endSearchResult; // 搜索结果
	private GeoPoint startPoint = null;
	private GeoPoint endPoint = null;
	private String strStart;
	private String strEnd;
	/**
	 * Fallback map center, used when the current location cannot be read.
	 */
	private GeoPoint point;
	private String poiType;
	/**
	 * A single tap-to-pick overlay shared by both pick buttons; poiType decides which end a tap
	 * fills.
	 */
	private MapPointOverlay overlay;

	Location mostRecentLocation;

	ConnectivityManager connectivityManager = null;
	NetworkInfo activeNetInfo = null;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.route);
		mMapView = (MapView) findViewById(R.id.route_MapView);
		mMapView.setBuiltInZoomControls(true);// 设置启用内置的缩放控件
		mMapController = mMapView.getController();
		// Coordinates are latitude and longitude times 1E6, the same scaling applied to the
		// location fix below.
		point = new GeoPoint(28228208, 112938814);
		try {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// The true argument limits the choice to enabled providers; if none is found, or there
			// is no last known fix, a call below throws and the catch centers on the fixed point
			// instead.
			String provider = locationManager.getBestProvider(criteria, true);
			// Asks for updates every 2000 ms with no minimum distance; the listener methods are
			// empty, and onDestroy removes the subscription.
			locationManager.requestLocationUpdates(provider, 2000, 0, this);
			mostRecentLocation = locationManager.getLastKnownLocation(provider);
			// Example: a latitude of 12.5 becomes 12500000 after scaling and the int cast.
			mMapController
					.setCenter(new GeoPoint(
							(int) (mostRecentLocation.getLatitude() * 1E6),
							(int) (mostRecentLocation.getLongitude() * 1E6)));
		} catch (Exception e) {
			mMapController.setCenter(point);
		}
		mMapController.setZoom(11);// 设置地图zoom级别

		startTextView = (AutoCompleteTextView) findViewById(R.id.autotextview_roadsearch_start);
		// Selecting all on focus lets a typed place name replace the placeholder label in one
		// step.
		startTextView.setSelectAllOnFocus(true);

		endTextView = (AutoCompleteTextView) findViewById(R.id.autotextview_roadsearch_goals);
		endTextView.setSelectAllOnFocus(true);

		backBtn = (Button) findViewById(R.id.toolbar_back);

		overlay = new MapPointOverlay(this);

		// ImageButton响应事件_起点地图选点
		startImageButton = (ImageButton) findViewById(R.id.imagebtn_roadsearch_startoption);
		// The overlay is added once, however often the buttons are pressed, as choosing a point
		// removes it once.
		startImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showToast("在地图上点击您的起点");
				// poiType is read when the popup from MapPointOverlay is clicked, to decide which
				// end the tapped point fills.
				poiType = "startPoint";
				if (!mMapView.getOverlays().contains(overlay))
					mMapView.getOverlays().add(overlay);
			}
		});

		// ImageButton响应事件_终点地图选点
		endImageButton = (ImageButton) findViewById(R.id.imagebtn_roadsearch_goalsoption);
		endImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showToast("在地图上点击您的终点");
				poiType = "endPoint";
				if (!mMapView.getOverlays().contains(overlay))
					mMapView.getOverlays().add(overlay);
			}
		});

		// ImageButton响应事件_搜索路线
		routeSearchImagebtn = (ImageButton) findViewById(R.id.imagebtn_roadsearch_search);
		routeSearchImagebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strStart = startTextView.getText().toString().trim();
				strEnd = endTextView.getText().toString().trim();
				// Both fields must be non-empty after trimming; an empty start is reported first
				// and stops the search.
				if (strStart == null || strStart.length() == 0) {
					Toast.makeText(RouteActivity.this, "请选择起点",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (strEnd == null || strEnd.length() == 0) {
					Toast.makeText(RouteActivity.this, "请选择终点",
							Toast.LENGTH_SHORT).show();

					return;
				} else {
					// 地址查询路线
					startSearchResult();// 起点搜索
				}
			}
		});

		// Button响应事件_返回
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});

	}

	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A first Back press shows a hint and records the time, and a second press within 2000
			// ms ends the activity and the process; returning true consumes the key.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showToast(String showString) {
		Toast.makeText(getApplicationContext(), showString, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Skips the start POI search when the field still shows the map placeholder and a tapped point
	 * is stored, and goes straight to the end step. Otherwise it searches the typed text off the
	 * main thread and sends 2000 or 2004 to routeHandler, whose pick dialog then goes on to
	 * endSearchResult.
	 */
	public void startSearchResult() {
		strStart = startTextView.getText().toString().trim();
		if ((startPoint != null) && (strStart.equals("地图上的点"))) {
			endSearchResult();
		} else {

			final PoiSearch.Query startQuery = new PoiSearch.Query(strStart, "",
					"0731");
			// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI所在的城市

			progDialog = ProgressDialog.show(RouteActivity.this, null,
					"正在搜索您所需信息...", true, true);

			Thread t = new Thread(new Runnable() {
				public void run() {
					PoiSearch poiSearch = new PoiSearch(RouteActivity.this,
							startQuery);
					try {
						startSearchResult = poiSearch.searchPOI();
						// The start dialog is cancelable; if the user has dismissed it, no message
						// is sent and the chain stops here, while a failure still sends 2004.
						if (progDialog.isShowing()) {
							routeHandler.sendMessage(Message.obtain(
									routeHandler, 2000));
						}
					} catch (Exception e) {
						e.printStackTrace();
						routeHandler.sendMessage(Message.obtain(routeHandler,
								2004));
					}
				}
			});
			t.start();
		}

	}

	/**
	 * Does the same as startSearchResult for the end field: a tapped end point goes straight to
	 * routing with the stored start point, and otherwise the search result arrives as message
	 * 2001. Unlike the start dialog, this progress dialog is created non-cancelable.
	 */
	public void endSearchResult() {
		strEnd = endTextView.getText().toString().trim();
		if ((endPoint != null) && (strEnd.equals("地图上的点"))) {
			searchRouteResult(startPoint, endPoint);
		} else {

			final PoiSearch.Query endQuery = new PoiSearch.Query(strEnd, "",
					"0731");
			// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，城市。

			progDialog = ProgressDialog.show(RouteActivity.this, null,
					"正在搜索您所需信息...", true, false);

			Thread t = new Thread(new Runnable() {
				public void run() {
					PoiSearch poiSearch = new PoiSearch(RouteActivity.this,
							endQuery);
					try {
						endSearchResult = poiSearch.searchPOI();

						if (progDialog.isShowing()) {
							routeHandler.sendMessage(Message.obtain(
									routeHandler, 2001));
						}
					} catch (Exception e) {
						routeHandler.sendMessage(Message.obtain(routeHandler,
								2004));
					}
				}
			});
			t.start();
		}
	}

	/**
	 * The parameters hide the fields of the same name. A non-empty result centers the map on the
	 * first route's start and sends 2002, a null or empty list sends 2003, and any exception sends
	 * 2004.
	 */
	public void searchRouteResult(final GeoPoint startPoint,
			final GeoPoint endPoint) {

		progDialog = ProgressDialog.show(RouteActivity.this, null, "正在获取线路",
				true, true);
		final Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint,
				endPoint);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					routeResult = Route.calculateRoute(RouteActivity.this,
							fromAndTo, mode);
					// 输入参数1为上下文对象，参数2为起终点对象，参数3为路线类型
					if (progDialog.isShowing()) {
						if (routeResult != null
								&& routeResult.size() > 0) {
							mMapController.setCenter(routeResult.get(0)
									.getStartPos());
							// 设置地图中心点为路线起点
							routeHandler.sendMessage(Message.obtain(routeHandler,
									2002));
						} else {
							routeHandler.sendMessage(Message.obtain(routeHandler,
									2003));
						}
					}
				} catch (Exception e) {
					routeHandler.sendMessage(Message.obtain(routeHandler,
							2004));

				}
			}
		});
		t.start();
	}

	/**
	 * Message codes: 2000 start POIs ready, 2001 end POIs ready, 2002 route ready, 2003 no route,
	 * 2004 any search or network failure. Every branch dismisses progDialog.
	 */
	private Handler routeHandler = new Handler() {
		// The Handler is created along with the activity, so this runs on the main thread, where
		// it can show dialogs and change overlays.
		public void handleMessage(Message msg) {
			if (msg.what == 2000) {
				try {
					// Only the first page of results is offered for picking.
					List<PoiItem> startPoiItems = startSearchResult.getPage(1);
					if (startPoiItems.size() > 0) {
						RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
								RouteActivity.this, startPoiItems);
						dialog.setTitle("您要找的起点是:");
						dialog.show();
						// Picking an item stores its point and title, then goes on to the end
						// search.
						dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
							public void onListItemClick(
									RouteSearchPoiDialog dialog,
									PoiItem startpoiItem) {
								startPoint = startpoiItem.getPoint();
								strStart = startpoiItem.getTitle();
								startTextView.setText(strStart);
								endSearchResult();

							}
						});
						progDialog.dismiss();

					} else {
						showToast("无搜索起点结果,建议重新设定...");
						progDialog.dismiss();

					}
				} catch (Exception e) {
					e.printStackTrace();
					progDialog.dismiss();
					showToast("搜索失败,请检查网络连接！");
				}

			} else if (msg.what == 2001) {
				try {
					List<PoiItem> endPoiItems = endSearchResult.getPage(1);
					if (endPoiItems.size() > 0) {

						RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
								RouteActivity.this, endPoiItems);
						dialog.setTitle("您要找的终点是:");
						dialog.show();
						// Picking an end item starts routing with the start point chosen earlier.
						dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
							public void onListItemClick(
									RouteSearchPoiDialog dialog,
									PoiItem endpoiItem) {
								endPoint = endpoiItem.getPoint();
								strEnd = endpoiItem.getTitle();
								endTextView.setText(strEnd);

								searchRouteResult(startPoint, endPoint);
							}
						});
						progDialog.dismiss();
					} else {
						showToast("无搜索终点结果,建议重新设定...");
						progDialog.dismiss();

					}
				} catch (Exception e) {
					e.printStackTrace();
					progDialog.dismiss();
					showToast("搜索失败,请检查网络连接！");
				}
			} else if (msg.what == 2002) {
				// Only the first returned route is drawn, and the previous overlay is removed
				// first so that routes do not pile up on the map.
				progDialog.dismiss();
				Route route = routeResult.get(0);
				if (ol != null) {
					ol.removeFromMap(mMapView);
				}
				ol = new RouteOverlay(RouteActivity.this, route);
				// Registering this activity lets the overlay report drags to onDragEnd and the
				// other RouteMessageHandler methods.
				ol.registerRouteMessage(RouteActivity.this);
				ol.addToMap(mMapView);

			} else if (msg.what == 2003) {
				progDialog.dismiss();
				showToast("无搜索线路结果,建议重新设定...");
			} else if (msg.what == 2004) {
				progDialog.dismiss();
				Toast.makeText(getApplicationContext(), "搜索失败,请检查网络连接！",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	public void onDrag(MapView mapview, RouteOverlay routeOverlay, int id,
			GeoPoint point) {

	}

	public void onDragBegin(MapView mapview, RouteOverlay routeOverlay, int id,
			GeoPoint point) {
	}

	/**
	 * After a route endpoint is dragged, the overlay's new start and end are stored and a new
	 * route is requested. If that throws, the overlay is restored and the stored points are reset
	 * from it through overlayToBack.
	 */
	public void onDragEnd(MapView mapview, RouteOverlay routeOverlay, int id,
			GeoPoint point) {

		try {

			startPoint = routeOverlay.getStartPos();
			endPoint = routeOverlay.getEndPos();
			searchRouteResult(startPoint, endPoint);
		} catch (IllegalArgumentException e) {
			// 如果捕获到起点与终点不能生成合法路线，则将地图放回原位置
			ol.restoreOverlay(mMapView);
			overlayToBack(ol, mMapView);
		} catch (Exception e) {
			routeOverlay.restoreOverlay(mMapView);
			overlayToBack(ol, mMapView);
		}

	}

	/**
	 * Resets the shared start and end points to the overlay's own positions, so that the next
	 * search uses what the map shows.
	 */
	private void overlayToBack(RouteOverlay overlay, MapView mapview) {
		startPoint = overlay.getStartPos();
		endPoint = overlay.getEndPos();
	}

	public boolean onRouteEvent(MapView mapview, RouteOverlay routeOverlay,
			int event, int id) {
		return false;
	}

	/**
	 * Tap-to-pick overlay: each tap shows a popup at the tapped point, and clicking the popup
	 * writes that point to the end named by poiType, then removes both the popup and this overlay.
	 */
	public class MapPointOverlay extends Overlay {
		private LayoutInflater inflater;
		private View popUpView;
		private Context context;

		public MapPointOverlay(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void draw(Canvas canvas, MapView mapview, boolean shadow) {
			super.draw(canvas, mapview, shadow);
		}

		public boolean onTap(final GeoPoint point, final MapView mapview) {
			// Removing the earlier popup keeps only one on the map when the user taps again.
			if (popUpView != null) {
				mapview.removeView(popUpView);
			}

			popUpView = inflater.inflate(R.layout.popup, null);
			((TextView) popUpView.findViewById(R.id.PoiName))
					.setText("点击即可选择此点");

			// 弹出框底部居中对齐到点击位置
			MapView.LayoutParams lp = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, point, 0, 0,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

			mapview.addView(popUpView, lp);

			popUpView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The placeholder text set here is the value that startSearchResult and
					// endSearchResult compare against to skip the POI search.
					if (poiType.equals("startPoint")) {
						startTextView.setText("地图上的点");
						startTextView.selectAll();
						startPoint = point;

					}
					if (poiType.equals("endPoint")) {
						endTextView.setText("地图上的点");
						endTextView.selectAll();
						endPoint = point;

					}
					mapview.removeView(popUpView);
					// Removing the overlay ends picking; a pick button must be pressed again to
					// choose another point.
					mapview.getOverlays().remove(overlay);

				}
			});
			return super.onTap(point, mapview);
		}
	}

	@Override
	protected void onDestroy() {
		// The location updates requested in onCreate end with the screen.
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
