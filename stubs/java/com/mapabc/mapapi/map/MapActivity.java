// Stands in for the mapabc map SDK (com.mapabc.mapapi): the base Activity of screens that show a MapView.
package com.mapabc.mapapi.map;

import android.app.Activity;
import android.os.Bundle;

public class MapActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
