/*
 * Variant of TopicPostEditActivity whose onCreate only runs the inherited setup, so behaviour is
 * identical.
 */
package cn.com.elrotor.cs4android;

import android.os.Bundle;

public class TopicPostEditActivityPAD extends TopicPostEditActivity {

	private final String TAG = "TopicPostEditActivityPAD";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
