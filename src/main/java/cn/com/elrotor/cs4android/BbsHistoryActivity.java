/*
 * Shows history in two tabs, browsed topics and posted topics, each in its own pull-to-refresh
 * list with only one visible at a time. onCreate links the views, binds the two toolbar buttons
 * and opens the browse tab. A TopicListView per tab is created on first display and reused
 * afterwards, and the selected tab's button is disabled.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

public class BbsHistoryActivity extends Activity {

	private final String TAG = "BbsHistoryActivity";
	MainApplication mMAPP;

	Button btn_hsybrowse, btn_hsypost;
	CListView_PullToRefresh mBrowseHistory_listview;
	CListView_PullToRefresh mPostHistory_listview;

	TopicListView bro_tlv;
	TopicListView pst_tlv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_history);

		mMAPP = (MainApplication) this.getApplication();

		linkUiVar();

		bindListener();

		ensureUi();
	}

	private void linkUiVar() {

		mBrowseHistory_listview = (CListView_PullToRefresh) findViewById(R.id.BrowseHistory_listview);
		mPostHistory_listview = (CListView_PullToRefresh) findViewById(R.id.PostHistory_listview);

		btn_hsybrowse = (Button) findViewById(R.id.toolbar_hsybrowse);
		btn_hsypost = (Button) findViewById(R.id.toolbar_hsypost);
	}

	private void bindListener() {
		btn_hsybrowse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showBroTopic();
			}
		});

		btn_hsypost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showPstTopic();
			}
		});

	}

	private void ensureUi() {

		showBroTopic();
	}

	private void showBroTopic() {
		// The active tab's button is disabled and the other enabled, so exactly one of the pair
		// can be tapped.
		btn_hsybrowse.setEnabled(false);
		btn_hsypost.setEnabled(true);
		mBrowseHistory_listview.setVisibility(View.VISIBLE);
		mPostHistory_listview.setVisibility(View.GONE);

		// Created once; repeated taps on this tab only toggle visibility.
		if (bro_tlv == null) {
			bro_tlv = new TopicListView(mBrowseHistory_listview, this, 4, 0);
		}
	}

	private void showPstTopic() {
		btn_hsybrowse.setEnabled(true);
		btn_hsypost.setEnabled(false);
		mBrowseHistory_listview.setVisibility(View.GONE);
		mPostHistory_listview.setVisibility(View.VISIBLE);

		// Same lazy pattern as the browse list, with a separate TopicListView bound to the
		// post-history list.
		if (pst_tlv == null) {
			pst_tlv = new TopicListView(mPostHistory_listview, this, 5, 0);
		}
	}

}
