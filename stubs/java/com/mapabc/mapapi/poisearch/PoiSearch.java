// Stands in for the mapabc map SDK (com.mapabc.mapapi): place search. Instead of the mapabc service it
// searches a few places in Changsha (city code "0731") that it holds itself: a place matches when its
// name contains the keyword. The stand-in holds no place categories, so the category is not used.
package com.mapabc.mapapi.poisearch;

import android.content.Context;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private static final String CITY = "0731";
	// name, address, latitude E6, longitude E6
	private static final Object[][] PLACES = {
			{ "五一广场", "芙蓉区五一大道与黄兴路交汇处", 28196000, 112977000 },
			{ "长沙火车站", "芙蓉区车站北路", 28194600, 113013100 },
			{ "长沙南站", "雨花区花侯路", 28150000, 113065000 },
			{ "岳麓山", "岳麓区登高路58号", 28185600, 112938000 },
			{ "橘子洲", "岳麓区橘子洲头", 28175000, 112960000 },
			{ "湖南省博物馆", "开福区东风路50号", 28213500, 112993500 },
			{ "天心阁", "天心区天心路17号", 28188000, 112985000 },
			{ "湖南大学", "岳麓区麓山南路2号", 28181000, 112944000 },
			{ "长沙黄花国际机场", "长沙县黄花镇", 28189200, 113220000 },
	};

	private final Query query;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public PoiPagedResult searchPOI() {
		List<PoiItem> found = new ArrayList<PoiItem>();
		if (CITY.equals(query.city)) {
			for (Object[] place : PLACES) {
				String name = (String) place[0];
				if (name.contains(query.keyword)) {
					found.add(new PoiItem(new GeoPoint((Integer) place[2], (Integer) place[3]), name,
							(String) place[1]));
				}
			}
		}
		return new PoiPagedResult(found);
	}

	public static class Query {
		private final String keyword;
		private final String category;
		private final String city;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}
	}
}
