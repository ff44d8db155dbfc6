// Stands in for the mapabc map SDK (com.mapabc.mapapi): route planning. Instead of the mapabc service it
// computes one route itself: from the start along the start's latitude to the end's longitude, then
// along that longitude to the end (two straight segments; one when the points share a line).
package com.mapabc.mapapi.route;

import android.content.Context;

import com.mapabc.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class Route {
	private final List<GeoPoint> points;

	private Route(List<GeoPoint> points) {
		this.points = points;
	}

	// The mode (transit/driving/walk in the SDK) does not change the stand-in's route.
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode) {
		GeoPoint from = fromAndTo.from;
		GeoPoint to = fromAndTo.to;
		if (from == null || to == null) {
			throw new IllegalArgumentException("a route needs a start and an end point");
		}
		List<Route> routes = new ArrayList<Route>();
		// A point has no route to itself.
		if (from.getLatitudeE6() == to.getLatitudeE6() && from.getLongitudeE6() == to.getLongitudeE6()) {
			return routes;
		}
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(from);
		if (from.getLatitudeE6() != to.getLatitudeE6() && from.getLongitudeE6() != to.getLongitudeE6()) {
			points.add(new GeoPoint(from.getLatitudeE6(), to.getLongitudeE6()));
		}
		points.add(to);
		routes.add(new Route(points));
		return routes;
	}

	public GeoPoint getStartPos() {
		return points.get(0);
	}

	// Read by RouteOverlay to draw the route.
	public List<GeoPoint> getPoints() {
		return points;
	}

	public static class FromAndTo {
		private final GeoPoint from;
		private final GeoPoint to;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			this.from = from;
			this.to = to;
		}
	}
}
