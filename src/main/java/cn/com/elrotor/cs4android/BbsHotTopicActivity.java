/*
 * Shows a single pull-to-refresh topic list plus a login button that opens UserLoginActivity.
 * onCreate links the views, binds the listener and then hands the list to a new TopicListView.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

public class BbsHotTopicActivity extends Activity {

	private final String TAG = "BbsHotTopicActivity";
	MainApplication mMAPP;

	Button btn_login;
	Context baseContext;

	CListView_PullToRefresh mTopic_listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_hottopic);
		baseContext = this;

		mMAPP = (MainApplication) this.getApplication();

		linkUiVar();

		bindListener();

		ensureUi();

	}

	private void linkUiVar() {

		mTopic_listview = (CListView_PullToRefresh) findViewById(R.id.Topic_listview);

		btn_login = (Button) findViewById(R.id.toolbar_login);

	}

	private void bindListener() {
		
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// baseContext is this activity, so the login screen starts on top of it.
				intent.setClass(baseContext, UserLoginActivity.class);
				baseContext.startActivity(intent);
			}
		});
	}

	private void ensureUi() {

		// The instance is not stored; nothing in this activity refers to it again after
		// construction.
		new TopicListView(mTopic_listview, this, 1, 0);
	}
}
