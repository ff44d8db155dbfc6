/*
 * Reuses TuanGuoJoinActivity unchanged; onCreate only calls the parent's, so the form behaves
 * identically.
 */
package cn.com.elrotor.cs4android;

import android.os.Bundle;

public class TuanGuoJoinActivityPAD extends TuanGuoJoinActivity {
	
	@SuppressWarnings("unused")
	private final String TAG = "TuanGuoJoinActivityPAD";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
