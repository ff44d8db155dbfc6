// Stands in for the mapabc map SDK (com.mapabc.mapapi): the centre and zoom level of one MapView.
package com.mapabc.mapapi.map;

import com.mapabc.mapapi.core.GeoPoint;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	// May be called off the UI thread (RouteActivity does), so the view is refreshed by a post.
	public void setCenter(GeoPoint point) {
		center = point;
		mapView.refresh();
	}

	public void setZoom(int level) {
		zoom = level;
		mapView.refresh();
	}
}
