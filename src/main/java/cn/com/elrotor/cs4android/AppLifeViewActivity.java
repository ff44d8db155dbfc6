/*
 * Shows one venue received as a parcelable intent extra, as text lines plus a map centred on it
 * with a single marker. onCreate finishes early when the extra is absent, so every later step can
 * assume venue is non-null. ensureUi fills the text first, then parses the venue's latitude and
 * longitude strings into a GeoPoint. A NumberFormatException is caught, which leaves the text
 * shown but the map without a centre or marker. OverItemT is the marker overlay: it holds the
 * items, paints each item's title next to its point, and shows a toast when an item is tapped.
 */
package cn.com.elrotor.cs4android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.cs.types.VocVenue;
import cn.com.elrotor.cs.utils.Preferences;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.OverlayItem;
import com.mapabc.mapapi.map.ItemizedOverlay;
import com.mapabc.mapapi.map.MapActivity;
import com.mapabc.mapapi.map.MapController;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class AppLifeViewActivity extends MapActivity {
	private final String TAG = "AppLifeViewActivity";
	private VocVenue venue;
	private Button btn_back;
	Context mContext;
	MapController mMapController;
	MapView mMapView;
	GeoPoint point;
	MainApplication mMAPP;

	private TextView venue_title;
	private TextView venue_info_1;
	private TextView venue_info_2;
	private TextView venue_info_3;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_life_view);
		mContext = this;
		mMAPP = (MainApplication) this.getApplication();
		// venue stays null unless this key is present.
		if (this.getIntent().hasExtra("intent_extra_venue")) {
			venue = (VocVenue) this.getIntent().getParcelableExtra(
					"intent_extra_venue");
		}
		// The return is needed because finish() does not stop onCreate. Without it, ensureUi would
		// dereference the null venue.
		if (venue == null) {
			finish();
			return;
		}
		linkUiVar();
		bindListener();
		ensureUi();
	}

	private void linkUiVar() {
		btn_back = (Button) findViewById(R.id.toolbar_back);
		venue_title = (TextView) findViewById(R.id.venue_view_title);
		venue_info_1 = (TextView) findViewById(R.id.venue_view_line1);
		venue_info_2 = (TextView) findViewById(R.id.venue_view_line2);
		venue_info_3 = (TextView) findViewById(R.id.venue_view_line3);
		mMapView = (MapView) findViewById(R.id.mapView);
	}

	private void bindListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Preferences.ISPAD) {
					mMAPP.PopDetailView("AppLifeViewActivity");
				} else {
					finish();
				}
			}
		});

	}

	private void ensureUi() {
		// 设置venue信息
		venue_title.setText(venue.getName());
		// Java string concatenation turns a null value into the text "null" rather than failing.
		venue_info_1.setText("分类:" + venue.getCate() + " 人均:" + venue.getPrice());
		venue_info_2.setText("电话:" + venue.getTel());
		venue_info_3.setText("地址:" + venue.getAddress());
		// 设置地图
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();

		try {
			double lat = Double.parseDouble(venue.getLat()); // 纬度
			double lng = Double.parseDouble(venue.getLng()); // 経度
			// The map API takes integer microdegrees, and the cast truncates toward zero. For
			// example, lat 28.25 and lng 112.5 become 28250000 and 112500000.
			point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			mMapController.setCenter(point);
			mMapController.setZoom(14);

			Drawable marker = getResources().getDrawable(
					R.drawable.da_marker_red);
			// The drawable needs explicit bounds before it is used as a marker. The overlay
			// constructor then re-anchors it with boundCenterBottom.
			marker.setBounds(0, 0, marker.getIntrinsicWidth(),
					marker.getIntrinsicHeight());
			OverItemT overItem = new OverItemT(marker, AppLifeViewActivity.this);
			overItem.add(lat, lng, "", venue.getName());
			mMapView.getOverlays().add(overItem);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	// 显示出地理位置
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		/**
		 * Backing list for createItem and size. It may only change through add, which calls
		 * populate so the base overlay rereads the items.
		 */
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context) {
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;
		}

		public void add(double la, double lon, String geo, String geo_name) {
			// Uses the same degrees-to-microdegrees truncation as ensureUi, so the marker lands on
			// the same integer point as the map centre.
			GeoPoint p1 = new GeoPoint((int) (la * 1E6), (int) (lon * 1E6));
			GeoList.add(new OverlayItem(p1, geo, geo_name));
			populate();
		}

		// 采取 ArrayList<OverlayItem>集合一后，轻易将地理信息在图层上显示出来
		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView,
				boolean shadow) {
			Projection projection = mapView.getProjection();
			// Walks items from last to first, converting each point to screen pixels. The label is
			// drawn 30 px left of and 25 px above the point. super.draw runs after the loop, so
			// markers paint over their labels. A new Paint is created for every item on every
			// draw.
			for (int index = size() - 1; index >= 0; index--) { // Z-order
				// processing
				// 将文字根据象素显示出来
				OverlayItem overLayItem = getItem(index);
				String title = overLayItem.getTitle();
				Point point = projection.toPixels(overLayItem.getPoint(), null);
				Paint paintText = new Paint();
				paintText.setColor(Color.BLACK);
				paintText.setTextSize(15);
				canvas.drawText(title, point.x - 30, point.y - 25, paintText); // 绘制文本
			}
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			setFocus(GeoList.get(i));
			Toast.makeText(this.mContext, GeoList.get(i).getSnippet(),
					Toast.LENGTH_SHORT).show();
			return true;
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {

			return super.onTap(p, mapView);

		}

	}

}
