// Stands in for the mapabc map SDK (com.mapabc.mapapi): draws one Route as a line through its points,
// with its start (green) and end (red) marked. The stand-in has no drag gesture: a test plays a drag
// by calling the registered RouteMessageHandler itself.
package com.mapabc.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.route.Route;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends Overlay {
	private final Route route;
	private List<GeoPoint> points;
	private RouteMessageHandler handler;

	public RouteOverlay(Context context, Route route) {
		this.route = route;
		this.points = new ArrayList<GeoPoint>(route.getPoints());
	}

	public void registerRouteMessage(RouteMessageHandler handler) {
		this.handler = handler;
	}

	public void addToMap(MapView mapView) {
		if (!mapView.getOverlays().contains(this)) {
			mapView.getOverlays().add(this);
		}
		mapView.refresh();
	}

	public void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
		mapView.refresh();
	}

	// Puts the route back to the points it was calculated with.
	public void restoreOverlay(MapView mapView) {
		points = new ArrayList<GeoPoint>(route.getPoints());
		mapView.refresh();
	}

	public GeoPoint getStartPos() {
		return points.get(0);
	}

	public GeoPoint getEndPos() {
		return points.get(points.size() - 1);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(0xFF2060D0);
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = projection.toPixels(points.get(i), null);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		Point start = projection.toPixels(getStartPos(), null);
		paint.setColor(0xFF20A040);
		canvas.drawCircle(start.x, start.y, 10, paint);
		Point end = projection.toPixels(getEndPos(), null);
		paint.setColor(0xFFD02020);
		canvas.drawCircle(end.x, end.y, 10, paint);
	}
}
