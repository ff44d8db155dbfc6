// Stands in for the mapabc map SDK (com.mapabc.mapapi), whose jar is absent: a point in microdegrees.
package com.mapabc.mapapi.core;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	// Read by the stand-in's projection and route.
	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
