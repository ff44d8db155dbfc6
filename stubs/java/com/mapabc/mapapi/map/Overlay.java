// Stands in for the mapabc map SDK (com.mapabc.mapapi): a layer drawn over the map that may take taps.
package com.mapabc.mapapi.map;

import android.graphics.Canvas;

import com.mapabc.mapapi.core.GeoPoint;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	// Returns true when the tap is handled; MapView then stops passing it to the layers below.
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
