/*
 * Shows a map with built-in zoom controls and one overlay that answers taps by placing a popup
 * view at the tapped point. Only one popup exists at a time, because each tap removes the previous
 * one before inflating a new one. Tapping the popup removes both it and the overlay, after which
 * map taps no longer create popups.
 */
package cn.com.elrotor.cs4android;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.map.MapActivity;
import com.mapabc.mapapi.map.MapController;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.Overlay;

public class GongjiaoRoute extends MapActivity{

	private MapView mMapView;
    private MapController mMapController;
    private MapPointOverlay overlay;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_gongjiao_result);
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setBuiltInZoomControls(true);        
        // The controller is fetched but never used.
        mMapController = mMapView.getController();

        // Kept in a field so the popup's click handler can remove this overlay from the map later.
        overlay = new MapPointOverlay(this);
        mMapView.getOverlays().add(overlay);   
    }  	
	
	public class MapPointOverlay extends Overlay{
        private Context context;
        private LayoutInflater inflater;
        /**
         * The popup currently on the map, or null before the first tap; replaced on each tap after
         * the old one is removed.
         */
        private View popUpView;

        public MapPointOverlay(Context ctx){
                context = ctx;
                // The inflater is fetched once here and used on every tap.
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow){
                super.draw(canvas, mapView, shadow);
        }

        @Override
        public boolean onTap(final GeoPoint point, final com.mapabc.mapapi.map.MapView view){                      
                
                // Removing the old popup first keeps at most one popup attached to the map.
                if(popUpView!=null){
                        view.removeView(popUpView);
                }

                // Inflated with no parent; its layout comes from the MapView.LayoutParams passed
                // to addView.
                popUpView = inflater.inflate(R.layout.popup, null);
                ((TextView)popUpView.findViewById(R.id.PoiName)).setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0461\ufffd\ufffd\u02f5\ufffd");
                // The layout is anchored at the tapped GeoPoint with zero offsets, aligned bottom centre.
                MapView.LayoutParams lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, 0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                
                view.addView(popUpView, lp);

                popUpView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	//点击气泡窗口之后，移出气泡所绑在的可见文本内容,原理是从mMapView里面remove掉这个可见文本的view对象即可，下面相同
                            view.removeView(popUpView);
                            view.getOverlays().remove(overlay);//移出该绘制点层，点击气泡后，移出该自定义绘制点的图标
                        }
                });
                // Returns the superclass result, so the tap is passed on.
                return super.onTap(point, view);
        }
	}
}
