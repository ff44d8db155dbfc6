// Stands in for the mapabc map SDK (com.mapabc.mapapi): a place found by PoiSearch; the snippet is its address.
package com.mapabc.mapapi.core;

public class PoiItem extends OverlayItem {
	public PoiItem(GeoPoint point, String title, String address) {
		super(point, title, address);
	}
}
