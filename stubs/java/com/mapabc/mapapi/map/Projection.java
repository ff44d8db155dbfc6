// Stands in for the mapabc map SDK (com.mapabc.mapapi): a linear projection around the map centre,
// 256 * 2^zoom pixels per 360 degrees on both axes.
package com.mapabc.mapapi.map;

import android.graphics.Point;

import com.mapabc.mapapi.core.GeoPoint;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerE6() {
		return 256.0 * Math.pow(2, mapView.getController().zoom) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mapView.getController().center;
		double s = pixelsPerE6();
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) * s);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	// Used by MapView to turn a tap into a point.
	GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getController().center;
		double s = pixelsPerE6();
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / s),
				(int) Math.round(c.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / s));
	}
}
