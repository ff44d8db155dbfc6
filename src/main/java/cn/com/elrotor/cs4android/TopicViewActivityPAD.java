/*
 * Tablet entry point whose behaviour is entirely inherited from TopicViewActivity.
 */
package cn.com.elrotor.cs4android;

import android.os.Bundle;

public class TopicViewActivityPAD extends TopicViewActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
