// Stands in for the mapabc map SDK (com.mapabc.mapapi): the places a PoiSearch found, in pages of 10
// numbered from 1. A page past the end is empty.
package com.mapabc.mapapi.poisearch;

import com.mapabc.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiPagedResult {
	private static final int PAGE_SIZE = 10;
	private final List<PoiItem> items;

	PoiPagedResult(List<PoiItem> items) {
		this.items = items;
	}

	public List<PoiItem> getPage(int pageNumber) {
		int from = (pageNumber - 1) * PAGE_SIZE;
		if (pageNumber < 1 || from >= items.size()) {
			return new ArrayList<PoiItem>();
		}
		return new ArrayList<PoiItem>(items.subList(from, Math.min(from + PAGE_SIZE, items.size())));
	}
}
