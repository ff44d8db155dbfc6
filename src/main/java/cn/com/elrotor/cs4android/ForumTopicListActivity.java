/*
 * Shows the topics of one forum, whose id and display name arrive as intent extras, under five
 * segment buttons: all, top, dig, hot and search. Each segment owns a pull-to-refresh list; its
 * show method hides the others, marks its button through setBtnDisable and builds a TopicListView
 * for that list with the forum id on first display. The search segment builds its TopicListView
 * without a number and only queries once a non-empty keyword is submitted. When Preferences.ISPAD
 * is set the back button is hidden, and its handler pops the screen through MainApplication
 * instead of calling finish.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elrotor.cs.utils.Preferences;
import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

public class ForumTopicListActivity extends Activity {

	private final String TAG = "ForumTopicListActivity";

	MainApplication mMAPP;
	Context baseContext;

	/**
	 * Forum id passed to every TopicListView and to the post editor; stays 0 when the intent has
	 * no intent_extra_fid.
	 */
	private int mFid;
	/**
	 * Shown as the title and forwarded to the post editor; empty unless intent_extra_fidname is
	 * supplied.
	 */
	private String mFidname = "";

	Button btn_post;

	Button btn_allTopic, btn_topTopic, btn_digTopic, btn_schTopic, btn_hotTopic;
	/**
	 * The segment button currently selected, or null before the first segment is shown;
	 * setBtnDisable restores it when another is chosen.
	 */
	Button btn_Disable;
	private TextView txt_Keyword;
	private Button btn_Search;
	Button btn_back;
	LinearLayout searchView;
	LinearLayout segmentView;

	ImageView imgFavstate;
	TextView textTitle;

	CListView_PullToRefresh mAllTopicList_listview;
	CListView_PullToRefresh mTopTopicList_listview;
	CListView_PullToRefresh mDigTopicList_listview;
	CListView_PullToRefresh mHotTopicList_listview;
	CListView_PullToRefresh mSchTopicList_listview;

	TopicListView all_tlv;
	TopicListView top_tlv;
	TopicListView dig_tlv;
	TopicListView hot_tlv;
	TopicListView sch_tlv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_topiclist);

		// The extras are read before linkUiVar and ensureUi, which use mFidname for the title and
		// mFid for the lists.
		if (getIntent().hasExtra("intent_extra_fid"))
			mFid = getIntent().getIntExtra("intent_extra_fid", 0);

		if (getIntent().hasExtra("intent_extra_fidname"))
			mFidname = getIntent().getStringExtra("intent_extra_fidname");

		// Looked up here rather than in linkUiVar so its label can be changed when the screen is
		// opened with the from_tab_bbs extra.
		btn_back = (Button) findViewById(R.id.toolbar_back);
		if (getIntent().hasExtra("from_tab_bbs"))
			btn_back.setText("板块");

		baseContext = this;

		mMAPP = (MainApplication) this.getApplication();

		linkUiVar();

		bindListener();

		ensureUi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void linkUiVar() {

		btn_allTopic = (Button) findViewById(R.id.forum_topiclist_btn_all);
		btn_topTopic = (Button) findViewById(R.id.forum_topiclist_btn_top);
		btn_digTopic = (Button) findViewById(R.id.forum_topiclist_btn_dig);
		btn_hotTopic = (Button) findViewById(R.id.forum_topiclist_btn_hot);
		btn_schTopic = (Button) findViewById(R.id.forum_topiclist_btn_sch);

		mAllTopicList_listview = (CListView_PullToRefresh) findViewById(R.id.AllTopicList_listview);
		mTopTopicList_listview = (CListView_PullToRefresh) findViewById(R.id.TopTopicList_listview);
		mDigTopicList_listview = (CListView_PullToRefresh) findViewById(R.id.DigTopicList_listview);
		mSchTopicList_listview = (CListView_PullToRefresh) findViewById(R.id.SchTopicList_listview);
		mHotTopicList_listview = (CListView_PullToRefresh) findViewById(R.id.HotTopicList_listview);

		searchView = (LinearLayout) findViewById(R.id.SearchTopicList_listview);
		txt_Keyword = (TextView) findViewById(R.id.forum_topiclist_txt_keywords);
		btn_Search = (Button) findViewById(R.id.forum_topiclist_btn_Search);

		segmentView = (LinearLayout) findViewById(R.id.btn_Segment);

		imgFavstate = (ImageView) findViewById(R.id.forum_topiclist_img_Favstate);
		textTitle = (TextView) findViewById(R.id.forum_topiclist_text_Title);
		textTitle.setText(mFidname);

		btn_post = (Button) findViewById(R.id.toolbar_post);

	}

	private void bindListener() {
		btn_allTopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showAllTopic();
			}
		});

		btn_topTopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showTopTopic();
			}
		});

		btn_digTopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showDigTopic();
			}
		});

		btn_hotTopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showHotTopic();
			}
		});

		btn_schTopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showSchTopic();
			}
		});

		btn_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSchTopic();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With ISPAD set, MainApplication.PopDetailView is asked to remove this screen by
				// TAG; otherwise the activity finishes.
				if (Preferences.ISPAD) {
					mMAPP.PopDetailView(TAG);
				} else {
					finish();
				}

			}
		});

		btn_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The editor opens only when isLoginWithAlert returns true; otherwise the tap has
				// no further effect here.
				if (mMAPP.isLoginWithAlert(baseContext)) {

					Intent intent = new Intent();

					if (Preferences.ISPAD) {
						intent.setClass(baseContext,
								TopicPostEditActivityPAD.class);
					} else {
						intent.setClass(baseContext,
								TopicPostEditActivity.class);
					}

					// The editor receives this forum's id and name together with the new-topic
					// marker.
					intent.putExtra("intent_extra_fid", mFid);
					intent.putExtra("intent_extra_fidname", mFidname);
					intent.putExtra("intent_extra_type", "isAddTopic");
					baseContext.startActivity(intent);
				}

			}
		});
	}

	private void ensureUi() {

		// The back button is hidden when ISPAD is set, and the all segment is the one shown first.
		if (Preferences.ISPAD) {
			btn_back.setVisibility(View.GONE);
		}

		showAllTopic();

	}

	private void showAllTopic() {
		setBtnDisable(btn_allTopic);
		mAllTopicList_listview.setVisibility(View.VISIBLE);
		mTopTopicList_listview.setVisibility(View.GONE);
		mDigTopicList_listview.setVisibility(View.GONE);
		mHotTopicList_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);

		// Built on first display only, passing 3 and the forum id; later taps just switch
		// visibility.
		if (all_tlv == null) {
			all_tlv = new TopicListView(mAllTopicList_listview, this,
					3, mFid);
		}
	}

	private void showTopTopic() {
		setBtnDisable(btn_topTopic);
		mAllTopicList_listview.setVisibility(View.GONE);
		mTopTopicList_listview.setVisibility(View.VISIBLE);
		mDigTopicList_listview.setVisibility(View.GONE);
		mHotTopicList_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);

		if (top_tlv == null) {
			top_tlv = new TopicListView(mTopTopicList_listview, this,
					6, mFid);
		}
	}

	private void showDigTopic() {
		setBtnDisable(btn_digTopic);
		mAllTopicList_listview.setVisibility(View.GONE);
		mTopTopicList_listview.setVisibility(View.GONE);
		mDigTopicList_listview.setVisibility(View.VISIBLE);
		mHotTopicList_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);

		if (dig_tlv == null) {
			dig_tlv = new TopicListView(mDigTopicList_listview, this,
					7, mFid);
		}
	}

	private void showSchTopic() {
		setBtnDisable(btn_schTopic);
		mAllTopicList_listview.setVisibility(View.GONE);
		mTopTopicList_listview.setVisibility(View.GONE);
		mDigTopicList_listview.setVisibility(View.GONE);
		mHotTopicList_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);

		// The first visit only builds the search list, with null and 0 as arguments, and runs no
		// query; every later visit re-runs toSchTopic with the current keyword.
		if (sch_tlv == null) {
			sch_tlv = new TopicListView(mSchTopicList_listview, this, null, 0,
					mFid);
		} else {
			toSchTopic();
		}
	}

	private void toSchTopic() {
		// Nothing happens until the search list exists and the keyword is non-empty, so tapping
		// Search before the search segment was ever shown does nothing. Example: keyword ""
		// returns at once; keyword "abc" hides the keyboard and calls search("abc").
		final String keyword = txt_Keyword.getText().toString();
		if (sch_tlv != null && !TextUtils.isEmpty(keyword)) {

			// Both the window's soft input state and the open keyboard are hidden before the query
			// runs.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_Keyword.getWindowToken(), 0);

			sch_tlv.search(keyword);
		}
	}

	private void showHotTopic() {
		setBtnDisable(btn_hotTopic);
		mHotTopicList_listview.setVisibility(View.VISIBLE);
		mAllTopicList_listview.setVisibility(View.GONE);
		mTopTopicList_listview.setVisibility(View.GONE);
		mDigTopicList_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);

		if (hot_tlv == null) {
			hot_tlv = new TopicListView(mHotTopicList_listview, this,
					9, mFid);
		}
	}

	/**
	 * Restores the previous button to black text with a white shadow and enables it, then gives
	 * the new one white text with a black shadow and disables it. On the first call btn_Disable is
	 * null, so only the second half runs; passing the current button again restores and
	 * re-disables it, leaving it selected.
	 */
	private void setBtnDisable(Button toDisable) {
		if (btn_Disable != null) {
			btn_Disable.setTextColor(Color.rgb(0, 0, 0));
			btn_Disable.setShadowLayer(0.1f, 0.0f, 1.0f,
					Color.rgb(255, 255, 255));
			btn_Disable.setEnabled(true);
		}
		btn_Disable = toDisable;
		btn_Disable.setTextColor(Color.rgb(255, 255, 255));
		btn_Disable.setShadowLayer(0.1f, 0.0f, 1.0f, Color.rgb(0, 0, 0));
		btn_Disable.setEnabled(false);
	}

}
