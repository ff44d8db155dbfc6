// Stands in for the mapabc map SDK (com.mapabc.mapapi): callbacks of a RouteOverlay.
package com.mapabc.mapapi.map;

import com.mapabc.mapapi.core.GeoPoint;

public interface RouteMessageHandler {
	void onDrag(MapView mapView, RouteOverlay overlay, int id, GeoPoint point);

	void onDragBegin(MapView mapView, RouteOverlay overlay, int id, GeoPoint point);

	void onDragEnd(MapView mapView, RouteOverlay overlay, int id, GeoPoint point);

	boolean onRouteEvent(MapView mapView, RouteOverlay overlay, int event, int id);
}
